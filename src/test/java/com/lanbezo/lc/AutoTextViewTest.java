/*
 * Sets the shared ScreenScaler.scale to 2 and expects AutoTextView to double the 10px text size,
 * the 3px left padding and a later setAutoTextSize(7). The scale read when the test object is
 * built is put back after each test, so the changed static value does not leak into other tests.
 */
package com.lanbezo.lc;

import static org.junit.Assert.assertEquals;

import b1.ScreenScaler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoTextViewTest {
    private final float savedScale = ScreenScaler.scale;

    @After
    public void restoreScale() {
        ScreenScaler.scale = savedScale;
    }

    @Test
    public void scalesTextSizeAndPadding() {
        ScreenScaler.scale = 2f;
        AutoTextView view = new AutoTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "10px")
                .addAttribute(android.R.attr.paddingLeft, "3px").build());
        assertEquals(20f, view.getTextSize(), 0f);
        assertEquals(6, view.getPaddingLeft());
        view.setAutoTextSize(7f);
        assertEquals(14f, view.getTextSize(), 0f);
    }
}
