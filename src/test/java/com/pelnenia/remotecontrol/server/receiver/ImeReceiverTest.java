/*
 * Robolectric tests of when the keyboard hint appears and how its host activity ends. receive
 * writes the default input method into secure settings, calls ImeReceiver.onReceive directly, and
 * returns the activity it started, or null if none.
 */
package com.pelnenia.remotecontrol.server.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.pelnenia.remotecontrol.server.ui.ImeHintDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receive(String defaultIme, String action) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                defaultIme);
        new ImeReceiver().onReceive(app, new Intent(action));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hintShowsOnceWhenThisKeyboardBecomesTheDefault() {
        // The default input method id for this app's keyboard: the package name followed by the
        // service class.
        String ours = app.getPackageName() + "/.ime.PinyinIME";
        assertNull(receive("com.example.keyboard/.Ime", Intent.ACTION_INPUT_METHOD_CHANGED));
        // The hint needs both this keyboard as the default and the input-method-changed action; a
        // boot broadcast does not show it.
        assertNull(receive(ours, Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ImeHintDialogActivity.class.getName(),
                receive(ours, Intent.ACTION_INPUT_METHOD_CHANGED).getComponent().getClassName());
        // A second change to the same keyboard starts nothing, so the hint shows only once.
        assertNull(receive(ours, Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    @Test
    public void hintActivityFinishesWhenItsDialogCloses() {
        Activity host = Robolectric.buildActivity(ImeHintDialogActivity.class).setup().get();
        // its only button, OK
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Lets the work that follows the click run on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
