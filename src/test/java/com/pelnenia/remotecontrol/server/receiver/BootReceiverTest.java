/*
 * Robolectric tests of the boot receiver and the crash handler, both checked through the
 * crash_preference store. broadcast sends an action, runs the main looper so the receiver handles
 * it, and asserts that RemoteService was started in response.
 */
package com.pelnenia.remotecontrol.server.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelnenia.remotecontrol.server.RemoteService;

import f1.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences crashes = app.getSharedPreferences("crash_preference", Context.MODE_PRIVATE);

    /**
     * Each call consumes one started-service record, so every broadcast must start the service
     * again.
     */
    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void everyActionStartsTheServiceAndAnUpdateResetsTheCounters() {
        PreferenceStore.put(app, "serviceCreate", "created");
        crashes.edit().putInt("totalcrashednum", 4).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Boot keeps the crash count; only the package-replaced action below clears it and empties
        // serviceCreate.
        assertEquals(4, crashes.getInt("totalcrashednum", -1));

        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals("", PreferenceStore.get(app, "serviceCreate", null));
        assertEquals(0, crashes.getInt("totalcrashednum", -1));
    }

    @Test
    public void crashHandlerCountsEachCrashAndHandsItOn() {
        // Kept so the finally block can restore the process-wide default handler, which other
        // tests share.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the CrashHandler is built; the recorded list then shows that each crash
        // reached this handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            CrashHandler handler = new CrashHandler(app);
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            handler.uncaughtException(Thread.currentThread(), crash);
            // The same throwable sent twice counts twice; crashes are not merged.
            assertEquals(2, crashes.getInt("totalcrashednum", 0));
            assertEquals(List.of(crash, crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
