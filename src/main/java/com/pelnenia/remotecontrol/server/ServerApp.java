/*
 * Sets up the app process: onCreate computes the global ScreenScaler.scale from the display's
 * longer side, then calls initSdks. initSdks installs crash handling, crash reporting, the storage
 * root and analytics, but only once privacy consent is recorded. MainActivity.startServices calls
 * initSdks again, and the sdkInitialized flag makes only the first call after consent do the work.
 */
package com.pelnenia.remotecontrol.server;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import b1.ScreenScaler;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import f1.CrashHandler;
import f1.BackgroundInitRunnable;

import java.io.File;

import q1.StorageManager;

import util.AppFileUtils;
import util.PreferenceStore;

public class ServerApp extends Application {
    /**
     * Set before any setup step, so a second call is skipped even if a later step throws.
     */
    public boolean sdkInitialized;

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }

    public final void initSdks() {
        if (((Boolean) PreferenceStore.get(this, "PRIVACY_SERVICES_SHOWED", Boolean.FALSE)).booleanValue() && !this.sdkInitialized) {
            this.sdkInitialized = true;
            CrashHandler crashHandler = new CrashHandler(this);
            // CrashHandler becomes the default handler, and MobclickAgent is told not to catch
            // uncaught exceptions itself.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            MobclickAgent.setCatchUncaughtExceptions(false);
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
            userStrategy.setAppChannel(AppFileUtils.getChannel(this));
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, userStrategy);
            Context applicationContext = getApplicationContext();
            // Prefer Download/WKHelper, then the app's external files dir, then internal storage.
            File storageDir = null;
            File rootDir = null;
            boolean usable = false;
            try {
                // Any Throwable here, such as a failed storage lookup, leaves usable false and
                // moves on to the next option.
                storageDir = Environment.getExternalStoragePublicDirectory("Download");
                rootDir = new File(storageDir, "WKHelper");
                usable = AppFileUtils.ensureDir(rootDir);
            } catch (Throwable e) {
            }
            if (!usable) {
                try {
                    storageDir = applicationContext.getExternalFilesDir(null);
                    rootDir = new File(storageDir, "WKHelper");
                } catch (Exception e) {
                }
                // With no external files dir, or when the WKHelper folder cannot be made there,
                // the internal files dir is used directly, with no WKHelper subfolder.
                if (storageDir == null || !AppFileUtils.ensureDir(rootDir)) {
                    rootDir = applicationContext.getFilesDir();
                }
            }
            // The root dir is set before the background init thread starts.
            StorageManager.getInstance().setRootDir(rootDir);
            new Thread(new BackgroundInitRunnable(this)).start();
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppFileUtils.getChannel(this), 2, "");
        }
    }

    @Override
    public final void onCreate() {
        int longerSide;
        super.onCreate();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // Using the longer side keeps the scale the same in both orientations.
        if (widthPixels > heightPixels) {
            longerSide = widthPixels;
        } else {
            longerSide = heightPixels;
        }
        // For example, 1920x1080 gives 1920 / 1280 = 1.5, and 720x1280 gives 1.0.
        ScreenScaler.scale = longerSide / 1280.0F;
        // On first launch, before consent, this returns without doing anything;
        // MainActivity.startServices calls it again later.
        initSdks();
    }
}
