/*
 * Robolectric tests of the main screen. launch builds and sets up MainActivity, then drains the
 * main looper so posted work and dialogs are in place before any assertion; press clicks an alert
 * button and drains it again. startedService pops the next service intent the app recorded, so
 * each call consumes one. The tests follow consent from the privacy dialog to the started service,
 * then cover the network labels, the guide pager, the plugin install and showPolicyOrStart.
 */
package com.pelnenia.remotecontrol.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b1.ScreenScaler;

import com.pelnenia.remotecontrol.server.controller.systemprocess.InstallPluginActivity;

import f1.PrivacyAgreeListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import q1.StorageManager;
import util.AppFileUtils;
import util.DeviceInfo;
import util.NetworkUtils;
import util.PreferenceStore;
import x1.PrivacyDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final ServerApp app = (ServerApp) RuntimeEnvironment.getApplication();
    /**
     * The default handler is captured when the test object is built and put back after each test,
     * so a crash handler set during one test does not reach the next.
     */
    final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment lastDialog(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks backwards so the newest DialogFragment wins, and returns null when the manager
        // holds none.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment) {
                return (DialogFragment) fragments.get(i);
            }
        }
        return null;
    }

    static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void appScalesAtStartAndSetsUpSdksOnceAfterConsent() throws Exception {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // The scale is the longer screen side over 1280, so a 1920 by 1080 screen gives 1.5.
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels) / 1280f, ScreenScaler.scale, 1e-6);
        assertFalse(app.sdkInitialized);

        // Agreeing is what flips sdkInitialized, so the setup waits for consent.
        press(lastDialog(launch()), AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.sdkInitialized);
        File root = new File(Environment.getExternalStoragePublicDirectory("Download"), "WKHelper");
        assertEquals(root, StorageManager.getInstance().getRootDir());
        // The plugin folder may appear later, so await polls for it while pumping the main looper.
        RemoteServiceTest.await(() -> new File(root, "plugin").isDirectory());

        StorageManager.getInstance().setRootDir(null);
        // After the root is cleared, a second initSdks must leave it null, which shows the setup
        // does not run twice.
        app.initSdks();
        assertNull(StorageManager.getInstance().getRootDir());
    }

    @Test
    public void refuseKeepsServicesOffAndAgreeStartsThemForGood() {
        press(lastDialog(launch()), AlertDialog.BUTTON_NEGATIVE);
        assertNull(startedService());

        // Refusing stored nothing, so a fresh launch shows the dialog again.
        MainActivity activity = launch();
        press(lastDialog(activity), AlertDialog.BUTTON_POSITIVE);
        // get returns the stored Boolean, which equals the boxed true.
        assertEquals(true, PreferenceStore.get(app, "PRIVACY_SERVICES_SHOWED", false));
        assertEquals(RemoteService.class.getName(), startedService().getComponent().getClassName());
        assertEquals("Device:" + DeviceInfo.getDeviceName(app), text(activity, R.id.device_name));
        assertEquals("Network:Wired network", text(activity, R.id.wifi_name));
        // The label is compared with what getWifiIp returns on the machine running the test, not
        // with a fixed address.
        assertEquals("IP: " + NetworkUtils.getWifiIp(), text(activity, R.id.ip_address));

        MainActivity later = launch();
        // With consent stored, no dialog is added and the service is started straight away.
        assertNull(lastDialog(later));
        assertNotNull(startedService());
        assertEquals("Device:" + DeviceInfo.getDeviceName(app), text(later, R.id.device_name));
    }

    @Test
    public void connectivityChangeRefreshesTheNetwork() {
        PreferenceStore.put(app, "PRIVACY_SERVICES_SHOWED", true);
        MainActivity activity = launch();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // getWifiName strips the quotes and needs a network id other than -1, so the label reads
        // HomeNet.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf(wifi).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The broadcast is delivered only once the main looper is drained.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Network:HomeNet", text(activity, R.id.wifi_name));

        // With no active network, the label changes and the IP row is hidden but keeps its space.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("No network connection", text(activity, R.id.wifi_name));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ip_layout).getVisibility());
    }

    @Test
    public void pagerShowsThreeGuidePagesAndTheHighlightFollows() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        idle();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, which is how
        // page 2 is found.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertEquals(app.getResources().getStringArray(R.array.main_guide_pages)[2], ((TextView) page.getView()).getText());
        View tab = activity.findViewById(R.id.tab);
        View course = activity.findViewById(R.id.course);
        assertTrue(tab.getWidth() > 0);
        // The highlight is a third of the tab wide and, at page 2, shifted two thirds across: a
        // 900-pixel tab gives a 300-pixel highlight at 600. The 0.5 tolerance allows for rounding.
        assertEquals(tab.getWidth() / 3, course.getWidth());
        assertEquals(2f * tab.getWidth() / 3, course.getTranslationX(), 0.5f);
    }

    @Test
    public void pluginApkIsHandedToThePackageInstaller() throws Exception {
        PreferenceStore.put(app, "PRIVACY_SERVICES_SHOWED", true);
        PreferenceStore.put(app, "pluginTipsNew", 3);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.pelnenia.remotecontrol.remoteplugin";
        shadowOf(app.getPackageManager()).installPackage(plugin);

        MainActivity first = launch();
        // with no apk in the assets, the task leaves an empty copy and starts nothing
        RemoteServiceTest.await(() -> new File(app.getFilesDir(), "plugin.apk").exists());
        // Waiting for the file alone is not enough; the pause and idle let the task finish, so any
        // activity it would start has been posted before the check.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(first).getNextStartedActivity());

        Properties config = new Properties();
        // The build's test config names a real resource apk, so the copy is a file the package
        // manager can read.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = AppFileUtils.getFile(app, "plugin", "plugin.apk");
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath());
        MainActivity second = launch();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand back the intent it pops, since captured
        // locals must be effectively final.
        RemoteServiceTest.await(() -> (install[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(InstallPluginActivity.class.getName(), install[0].getComponent().getClassName());
        assertEquals(apk.getAbsolutePath(), install[0].getStringExtra("targetapkpath"));

        // Creating the installer activity is expected to open exactly one package installer
        // session and to finish the activity.
        InstallPluginActivity installer = Robolectric.buildActivity(InstallPluginActivity.class, install[0]).create().get();
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        assertEquals(1, sessions.size());
        assertTrue(installer.isFinishing());
    }

    @Test
    public void showPolicyOrStartAsksFirstThenStartsStraightAway() {
        MainActivity activity = launch();
        MainActivity.showPolicyOrStart(activity);
        idle();
        PrivacyDialogFragment dialog = (PrivacyDialogFragment) lastDialog(activity);
        // The dialog that showPolicyOrStart shows carries a PrivacyAgreeListener, and no service
        // starts until agree is pressed.
        assertTrue(dialog.listener instanceof PrivacyAgreeListener);
        assertNull(startedService());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(startedService());

        // The second call, with consent stored, starts the service without adding any fragment, as
        // the equal counts show.
        int fragments = activity.getSupportFragmentManager().getFragments().size();
        MainActivity.showPolicyOrStart(activity);
        idle();
        assertNotNull(startedService());
        assertEquals(fragments, activity.getSupportFragmentManager().getFragments().size());
    }
}
