/*
 * A TextView that scales its XML text size, compound-drawable padding and line-spacing extra by
 * the global ScreenScaler.scale factor when it is built.
 */
package com.lanbezo.lc;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import b1.ScreenScaler;

public class AutoTextView extends TextView {
    public AutoTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        ScreenScaler.apply(this);
        // getTextSize returns pixels, so the scaled value is set in pixels: with scale 1.5, 20px
        // becomes 30px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scale * getTextSize());
        setCompoundDrawablePadding(ScreenScaler.scaled(getCompoundDrawablePadding()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setLineSpacing(ScreenScaler.scale * getLineSpacingExtra(), getLineSpacingMultiplier());
        }
    }

    public void setAutoTextSize(float size) {
        // Sizes set later are scaled the same way.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scale * size);
    }
}
