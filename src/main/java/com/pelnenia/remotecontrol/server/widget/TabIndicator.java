package com.pelnenia.remotecontrol.server.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The bar under the main screen's pages: its child (the highlight) takes one page's share of the
 * width and follows the page shown.
 */
public class TabIndicator extends FrameLayout {
    public int count = 1;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    /** Puts the highlight at the page, plus the offset (0 to 1) towards the next. */
    public void moveTo(int position, float offset) {
        getChildAt(0).setTranslationX((position + offset) * getWidth() / count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View course = getChildAt(0);
        course.layout(0, 0, (right - left) / count, bottom - top);
    }
}
