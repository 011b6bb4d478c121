/*
 * Thin wrappers over the package manager. One eagerly built shared instance reads a package's
 * version code or name, and those calls throw NameNotFoundException when the package is not
 * installed.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class PackageHelper {
    private static final PackageHelper instance = new PackageHelper();

    public static PackageHelper getInstance() {
        return instance;
    }

    public int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }

    public String getVersionName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
    }

    /**
     * Unlike PackageManager.queryIntentActivities, this method takes the flags first.
     */
    public static List<ResolveInfo> queryIntentActivities(int flags, Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, flags);
    }
}
