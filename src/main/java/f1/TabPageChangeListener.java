/*
 * Passes each pager scroll step to TabIndicator.moveTo, so the highlight slides along with the
 * swipe.
 */
package f1;

import androidx.viewpager.widget.ViewPager;

import com.pelnenia.remotecontrol.server.widget.TabIndicator;

/**
 * Moves the indicator's highlight with the pages.
 */
public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final TabIndicator tabIndicator;

    public TabPageChangeListener(TabIndicator tabIndicator) {
        this.tabIndicator = tabIndicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // For example, position 1 with offset 0.5 on a 900 px bar of 3 tabs moves the highlight
        // 450 px.
        tabIndicator.moveTo(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
