/*
 * After setup and one idle of the main looper, the test finds the privacy dialog by its tag and
 * agrees to it. Until the deadline, the loop then builds and starts each service the app asked
 * for, advances the looper, prints the main screen's three labels once and prints each new toast.
 */
package com.pelnenia.remotecontrol.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, as a new user would, and keeps it running for -Drun.seconds
 * (default 5) so that a phone can talk to UDP port 12315. Not part of the test run: README tells
 * how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("service_privacy");
        System.out.println("Privacy dialog shown: " + privacy.getDialog().isShowing() + "; pressing agree");
        ((AlertDialog) privacy.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Long.getLong reads the run.seconds system property; when it is unset, the run lasts 5000
        // ms.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("run.seconds", 5);
        int toasts = 0;
        boolean printed = false;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            // Robolectric only records startService calls, so each queued intent is drained here
            // and its service is built and started by hand.
            while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
                System.out.println("Started " + service.getSimpleName() + ", listening on UDP port 12315");
            }
            looper.idleFor(Duration.ofMillis(100));
            // The labels are printed after the first idle, so text set by tasks posted at startup
            // is already there.
            if (!printed) {
                printed = true;
                for (int id : new int[] {R.id.device_name, R.id.wifi_name, R.id.ip_address}) {
                    System.out.println("Main screen: " + ((TextView) activity.findViewById(id)).getText());
                }
            }
            // Counting toasts prints each new one once; if two appear in one pass, only the later
            // text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // idleFor only moves the looper's clock; this real sleep gives the server's own
            // threads time to run.
            Thread.sleep(100);
        }
    }
}
