package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkUtils {
    /** Whether the system settings screen was looked for, and found; guarded by NetworkUtils.class. */
    public static boolean settingsChecked;
    public static boolean settingsSupported;

    public static ResolveInfo resolveSettingsActivity(Context context) {
        return context.getPackageManager().resolveActivity(new Intent("android.settings.SETTINGS"), 0);
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The name of the connected Wi-Fi network, without quotes; "" when there is none. */
    public static String getWifiName(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getNetworkId() == -1 || TextUtils.isEmpty(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /** The IPv4 address of the Wi-Fi interface, else of any other that is up. */
    public static String getWifiIp() {
        String ip = getInterfaceIp("wlan");
        return TextUtils.isEmpty(ip) ? getInterfaceIp("") : ip;
    }

    /** The IPv4 address of the wired interface; "" when it is down. */
    public static String getEthernetIp() {
        return getInterfaceIp("eth");
    }

    private static String getInterfaceIp(String namePrefix) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || !networkInterface.getName().startsWith(namePrefix)) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the package manager can read the file as an apk. */
    public static boolean isValidApk(Context context, File file) {
        return file != null && file.isFile()
                && context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0) != null;
    }

    /** The free bytes of the data partition. */
    public static long getFreeSpace(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return statFs.getAvailableBytes();
    }

    /** Deletes the app's cache folders. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
