/*
 * Main screen: it shows the device name, the current network (Wi-Fi name or wired) with its IP,
 * and a ViewPager with a three-dot tab indicator. Until the PRIVACY_SERVICES_SHOWED preference is
 * true, the network views are not filled in, the privacy dialog is shown, and startServices runs
 * only from the dialog's agree callback. Once the preference is true, startServices asks ServerApp
 * to initialize its SDKs, runs the plugin-install task and starts RemoteService. A connectivity
 * receiver is registered in onResume and unregistered in onPause, and it refreshes the network
 * views on each change.
 */
package com.pelnenia.remotecontrol.server;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import b1.ScreenScaler;

import com.pelnenia.remotecontrol.server.controller.systemprocess.InstallPluginActivity;
import com.pelnenia.remotecontrol.server.widget.TabIndicator;

import f1.MainPagerAdapter;
import f1.PrivacyAgreeListener;
import f1.TabPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import x1.BackgroundTask;
import x1.PrivacyDialogFragment;

import util.AppFileUtils;
import util.DeviceInfo;
import util.NetworkUtils;
import util.PreferenceStore;

public class MainActivity extends FragmentActivity {
    /**
     * These view fields are bound in onCreate, and refreshNetworkStatus writes to them.
     */
    public TextView deviceNameView;
    public ImageView networkImageView;
    public View ipLayoutView;
    public TextView ipAddressView;
    public TextView wifiNameView;

    /**
     * One instance is made per activity, so onPause unregisters the same receiver that onResume
     * registered.
     */
    public NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    public static final int initialCount = 0;

    /**
     * Fills the device name and network views from the current connectivity; before privacy
     * consent it leaves every view untouched.
     */
    public final void refreshNetworkStatus() {
        if (!((Boolean) PreferenceStore.get(this, "PRIVACY_SERVICES_SHOWED", Boolean.FALSE)).booleanValue()) {
            return;
        }
        this.deviceNameView.setText(getString(R.string.devices) + ":" + DeviceInfo.getDeviceName(this));
        // Any exception inside is swallowed, so a failure partway through leaves the views partly
        // updated.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isAvailable = false;
            // A missing ConnectivityManager counts as no network.
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                isAvailable = ni != null && ni.isAvailable();
            }
            if (isAvailable) {
                String wifiName = NetworkUtils.getWifiName(this);
                String ip = NetworkUtils.getWifiIp();
                if (TextUtils.isEmpty(wifiName)) {
                    String ethernetIp = NetworkUtils.getEthernetIp();
                    if (!TextUtils.isEmpty(ethernetIp)) {
                        ip = ethernetIp;
                    }
                }
                this.networkImageView.setVisibility(View.VISIBLE);
                // With an empty IP, the network name and icon keep their previous values, while
                // the IP line still shows its label alone.
                if (!TextUtils.isEmpty(ip)) {
                    if (TextUtils.isEmpty(wifiName)) {
                        this.wifiNameView.setText(getString(R.string.current_network) + ":" + getString(R.string.wired_network));
                        this.networkImageView.setImageResource(R.drawable.icon_wired_network);
                    } else {
                        this.wifiNameView.setText(getString(R.string.current_network) + ":" + wifiName);
                        this.networkImageView.setImageResource(R.drawable.icon_wifi);
                    }
                }
                this.ipAddressView.setText(getString(R.string.txt_network_ip) + ip);
                this.ipLayoutView.setVisibility(View.VISIBLE);
                // Returns early so the no-network branch below runs only when no network is
                // available.
                return;
            }
            this.wifiNameView.setText(getString(R.string.current_not_network));
            this.networkImageView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the IP row's space in the layout.
            this.ipLayoutView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Finds a plugin apk that passes NetworkUtils.isValidApk on a background thread, then opens
     * InstallPluginActivity for it on completion. An empty path means there is nothing to install.
     */
    @SuppressLint("StaticFieldLeak")
    public final class PluginInstallTask extends BackgroundTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String apkPath = "";
            // Only runs when the pluginTipsNew count is at least 3 and NetworkUtils.isAppInstalled
            // reports true for the plugin package; otherwise the result is the empty string.
            if (PreferenceStore.getInt(MainActivity.this, "pluginTipsNew") >= 3 && NetworkUtils.isAppInstalled(MainActivity.this, "com.pelnenia.remotecontrol.remoteplugin")) {
                MainActivity mainActivity = MainActivity.this;
                // Candidates are tried in order: the app's plugin file, then
                // /data/local/tmp/plugin.apk, then a copy of the bundled asset.
                File file = AppFileUtils.getFile(mainActivity, "plugin", "plugin.apk");
                if (!NetworkUtils.isValidApk(mainActivity, file)) {
                    file = new File("/data/local/tmp/plugin.apk");
                    if (!NetworkUtils.isValidApk(mainActivity, file)) {
                        // Fall back to the apk bundled in the assets, copied into the app's files dir.
                        try {
                            FileOutputStream out = mainActivity.openFileOutput("plugin.apk", Context.MODE_WORLD_READABLE);
                            try {
                                InputStream in = mainActivity.getAssets().open("plugin.apk");
                                byte[] buffer = new byte[2048];
                                while (true) {
                                    // Copies in 2048-byte chunks until read returns -1. Any
                                    // failure is swallowed, and the isValidApk check below decides
                                    // whether the copy is used.
                                    int read = in.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    out.write(buffer, 0, read);
                                }
                                in.close();
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                            }
                        } catch (FileNotFoundException e2) {
                        }
                        // Points at the copy target whether or not the copy succeeded; the check
                        // below filters out a missing or broken file.
                        file = new File(mainActivity.getFilesDir(), "plugin.apk");
                    }
                }
                if (NetworkUtils.isValidApk(mainActivity, file)) {
                    apkPath = file.getAbsolutePath();
                }
            }
            return apkPath;
        }

        @Override
        public final void onPostExecute(Object result) {
            // This is the String returned by doInBackground.
            String apkPath = (String) result;
            if (!TextUtils.isEmpty(apkPath)) {
                Intent intent = new Intent(MainActivity.this, InstallPluginActivity.class);
                intent.putExtra("targetapkpath", apkPath);
                intent.putExtra("packagename", "com.pelnenia.remotecontrol.remoteplugin");
                // NEW_TASK is set on the flags, which replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts with a null context are ignored.
            if (context != null) {
                MainActivity.this.refreshNetworkStatus();
            }
        }
    }

    /**
     * Shows the privacy dialog when consent is not recorded, or starts services directly when it
     * is. Refusing in the dialog does nothing, so services stay stopped.
     */
    public final void showPrivacyOrStart() {
        if (!((Boolean) PreferenceStore.get(this, "PRIVACY_SERVICES_SHOWED", Boolean.FALSE)).booleanValue()) {
            PrivacyDialogFragment privacyDialogFragment = new PrivacyDialogFragment();
            privacyDialogFragment.listener = new PrivacyDialogFragment.PrivacyDialogListener() {
                @Override
                public final void onAgree() {
                    startServices();
                }

                @Override
                public final void onRefuse() {
                }
            };
            FragmentManager fragmentManager = getSupportFragmentManager();
            privacyDialogFragment.show(fragmentManager, "service_privacy");
            return;
        }
        startServices();
    }

    /**
     * Makes the same choice as showPrivacyOrStart, but the dialog's listener is a
     * PrivacyAgreeListener, and the dialog is built even when it is not shown.
     */
    public static void showPolicyOrStart(MainActivity activity) {
        PrivacyDialogFragment privacyPolicyFragment = new PrivacyDialogFragment();
        privacyPolicyFragment.listener = new PrivacyAgreeListener(activity);
        if (!((Boolean) PreferenceStore.get(activity, "PRIVACY_SERVICES_SHOWED", Boolean.FALSE)).booleanValue()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            privacyPolicyFragment.show(fragmentManager, "service_privacy");
        } else {
            activity.startServices();
        }
    }

    /**
     * A static route to the private startServices for callers outside this class.
     */
    public static void launchServices(MainActivity activity) {
        activity.startServices();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.deviceNameView = (TextView) findViewById(R.id.device_name);
        this.wifiNameView = (TextView) findViewById(R.id.wifi_name);
        this.ipLayoutView = findViewById(R.id.ip_layout);
        this.ipAddressView = (TextView) findViewById(R.id.ip_address);
        this.networkImageView = (ImageView) findViewById(R.id.network_img);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        TabIndicator tabIndicator = (TabIndicator) findViewById(R.id.tab);
        // The indicator count is fixed here and is set apart from the pager adapter.
        tabIndicator.setCount(3);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.main_indicator_bg));
        // The corner radius is scaled, so the pill shape keeps its proportions across screen
        // sizes.
        gradientDrawable.setCornerRadius(ScreenScaler.scaled(23));
        tabIndicator.setBackgroundDrawable(gradientDrawable);
        View courseView = findViewById(R.id.course);
        GradientDrawable courseDrawable = new GradientDrawable();
        courseDrawable.setColor(getResources().getColor(R.color.main_indicator_course_bg));
        courseDrawable.setCornerRadius(ScreenScaler.scaled(23));
        courseView.setBackgroundDrawable(courseDrawable);
        TabPageChangeListener tabPageChangeListener = new TabPageChangeListener(tabIndicator);
        viewPager.addOnPageChangeListener(tabPageChangeListener);
        // After consent, services start and refresh the views; the call below refreshes them again
        // so the views are filled before consent is given too, as far as refreshNetworkStatus
        // allows.
        showPrivacyOrStart();
        refreshNetworkStatus();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes at once so changes made while paused show before any broadcast arrives.
        refreshNetworkStatus();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.networkReceiver, intentFilter);
    }

    private void startServices() {
        Application application = getApplication();
        // The SDK setup is skipped if the Application is of another type.
        if (application instanceof ServerApp) {
            ((ServerApp) application).initSdks();
        }
        // Runs the plugin lookup off the main thread; its result may open the install screen.
        new PluginInstallTask().execute(new Void[0]);
        startService(new Intent(this, RemoteService.class));
        refreshNetworkStatus();
    }
}
