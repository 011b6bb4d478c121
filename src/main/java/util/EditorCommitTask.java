/*
 * Wraps a prepared preferences edit as a Runnable, so that its blocking commit can run wherever
 * the task is run.
 */
package util;

import android.content.SharedPreferences;

public final class EditorCommitTask implements Runnable {
    public final SharedPreferences.Editor editor;

    public EditorCommitTask(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.commit();
    }
}
