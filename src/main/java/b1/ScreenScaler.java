package b1;

import android.view.View;

/**
 * Scales sizes laid out for a 1280 px wide screen to this one.
 */
public final class ScreenScaler {
    /** The screen's longer side / 1280; ServerApp sets it at start. */
    public static float scale = 1f;

    public static int scaled(int size) {
        return Math.round(size * scale);
    }

    /** Scales the view's padding. */
    public static void apply(View view) {
        view.setPadding(scaled(view.getPaddingLeft()), scaled(view.getPaddingTop()),
                scaled(view.getPaddingRight()), scaled(view.getPaddingBottom()));
    }
}
