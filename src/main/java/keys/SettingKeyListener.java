/*
 * A key listener that closes the player's settings when BACK is pressed on that view.
 */
package keys;

import android.view.KeyEvent;
import android.view.View;

import com.pelnenia.remotecontrol.server.widget.player.PlayerSettingView;

/**
 * BACK on the player's settings view itself closes it.
 */
public final class SettingKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting only on key down closes the view once per press. Returning true keeps BACK from
        // also leaving the player.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && view instanceof PlayerSettingView) {
            ((PlayerSettingView) view).closeSettings();
            return true;
        }
        return false;
    }
}
