/*
 * An uncaught-exception handler that adds one to a crash count kept in preferences, then passes
 * the exception to whichever handler was the default when it was built.
 */
package f1;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts crashes in "totalcrashednum" (BootReceiver resets it), then hands on to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // The previous handler is read here. So build this before making it the default; otherwise
        // it would call itself.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        SharedPreferences preferences = context.getSharedPreferences("crash_preference", Context.MODE_PRIVATE);
        // commit writes at once, before the process dies. An absent count starts at 0.
        preferences.edit().putInt("totalcrashednum", preferences.getInt("totalcrashednum", 0) + 1).commit();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
