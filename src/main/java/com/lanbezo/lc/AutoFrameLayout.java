/*
 * A FrameLayout that rescales its own padding from the 1280 px layout to this screen as soon as it
 * is built.
 */
package com.lanbezo.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import b1.ScreenScaler;

public class AutoFrameLayout extends FrameLayout {
    public AutoFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ScreenScaler.apply(this);
    }
}
