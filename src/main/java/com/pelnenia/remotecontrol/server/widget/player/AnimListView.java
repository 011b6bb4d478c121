package com.pelnenia.remotecontrol.server.widget.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose items slide in one after another and out together; ListItemAnimListener marks the end.
 */
public class AnimListView extends ListView {
    public static final int ITEM_DURATION = 300;
    public static final int ITEM_DELAY = 60;

    /** Set while the items animate; ListItemAnimListener clears it as the last one ends. */
    public boolean animating;
    public HideListener listener;

    public AnimListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HideListener listener) {
        this.listener = listener;
    }

    /** Shows the list, each item sliding in after the one before. */
    public void showItems() {
        setVisibility(View.VISIBLE);
        // the shown list takes the keys, BACK among them
        requestFocus();
        animateItems(false);
    }

    /** Slides all items out together; the list hides as they end. */
    public void hideItems() {
        animateItems(true);
    }

    private void animateItems(boolean hide) {
        int count = getChildCount();
        animating = count > 0;
        float width = getWidth();
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            ObjectAnimator animator = hide
                    ? ObjectAnimator.ofFloat(item, "translationX", 0f, width)
                    : ObjectAnimator.ofFloat(item, "translationX", width, 0f);
            if (!hide) {
                item.setVisibility(View.INVISIBLE);
                animator.setStartDelay(i * ITEM_DELAY);
            }
            animator.setDuration(ITEM_DURATION);
            animator.addListener(new ListItemAnimListener(getFirstVisiblePosition() + i, item, this, hide));
            animator.start();
        }
    }

    /** Set on a list whose hiding may close the settings view (PlayerSettingView.DismissListener). */
    public interface HideListener {
    }
}
