/*
 * Robolectric tests of the keyboard guide dialog's three buttons. click builds a fresh host
 * activity, presses one button in the latest dialog, and asserts that the host is finishing, so
 * every button both acts and closes the screen.
 */
package com.pelnenia.remotecontrol.server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.pelnenia.remotecontrol.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ImeGuiderDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void click(int buttonId) {
        Activity host = Robolectric.buildActivity(ImeGuiderDialogActivity.class).setup().get();
        // The latest dialog is the one this host just showed, since each click builds a new host.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void eachButtonFinishesTheHost() {
        click(R.id.btn_ime_guider_cancel);
        // Cancel starts no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(R.id.btn_ime_guider_ok);
        // OK opens the system's input method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        click(R.id.btn_ime_guider_not_notify);
        // The not-notify button stores false under imetips.
        assertFalse(PreferenceStore.getBoolean(app, "imetips", true));
    }
}
