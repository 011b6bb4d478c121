/*
 * Reads and writes the app's settings in one private preferences file, opened afresh on each call.
 * Writes go through put, which picks the editor method from the value's boxed type and then
 * applies the change. The static handler thread is started once, when the class loads.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The app's settings, kept in the "mySharedPreferences" file.
 */
public final class PreferenceStore {
    /** Commits editors off the main thread. */
    public static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("preference-store");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        // getAll hands back the stored object whatever its type, so callers must cast it; def
        // comes back only when the key is absent.
        Object value = getPreferences(context).getAll().get(key);
        return value == null ? def : value;
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Strings and any other type are stored as their text, and a null value becomes the
            // string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory copy at once and writes the file in the background.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        put(context, key, value);
    }
}
