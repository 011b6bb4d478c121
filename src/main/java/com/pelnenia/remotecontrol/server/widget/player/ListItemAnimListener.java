/*
 * Listens to one list item's animation: the item appears when it starts, and when it ends or is
 * cancelled a hiding run sets the list to GONE and may close the PlayerSettingView that is
 * dismissing. The last item's listener also clears the list's animating flag.
 */
package com.pelnenia.remotecontrol.server.widget.player;

import android.animation.Animator;
import android.view.View;

/**
 * 列表项动画结束时处理列表及设置视图的隐藏
 */
public final class ListItemAnimListener implements Animator.AnimatorListener {

    public final AnimListView list;
    public final View view;
    public final boolean hide;
    public final int position;
    public final void finishAnimation() {
        if (hide) {
            list.setVisibility(View.GONE);
            AnimListView.HideListener listener = list.listener;
            if (null != listener) {
                PlayerSettingView.DismissListener playerListener = (PlayerSettingView.DismissListener) listener;
                PlayerSettingView settingView = playerListener.getSettingView();
                if (settingView.dismissing) {
                    settingView.setVisibility(View.GONE);
                    settingView.dismissing = false;
                }
            }
        }
        // Only the item at the last index ends the run, so PlayerSettingView.isIdle stays false
        // until then; with 3 items, position 2 clears the flag.
        if (position == list.getCount() - 1) {
            list.animating = false;
        }
    }
    public ListItemAnimListener(int position, View view, AnimListView list, boolean hide) {
        this.list = list;
        this.view = view;
        this.hide = hide;
        this.position = position;
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        finishAnimation();
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        finishAnimation();
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
    @Override
    public void onAnimationStart(Animator animation) {
        // The item is made visible as soon as its animation starts.
        view.setVisibility(View.VISIBLE);
    }
}
