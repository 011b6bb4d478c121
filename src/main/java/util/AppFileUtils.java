package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;

import java.io.File;

import q1.StorageManager;

public final class AppFileUtils {
    /** The Wi-Fi MAC address as the platform reports it; "" when unknown. */
    public static String getNewMac(Context context) {
        WifiInfo info = NetworkUtils.getWifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /** The release channel, from the manifest's UMENG_CHANNEL meta-data. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /** Makes the folder if needed; whether it is there now. */
    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The file name in the app's folder, whose folder is made. */
    public static File getFile(Context context, String folder, String name) {
        return new File(getAppDir(context, folder, ""), name);
    }

    /** The folder folder/name under the storage root (the files dir while none is set), made if needed. */
    public static File getAppDir(Context context, String folder, String name) {
        File root = StorageManager.getInstance().getRootDir();
        File dir = new File(new File(root == null ? context.getFilesDir() : root, folder), name);
        ensureDir(dir);
        return dir;
    }
}
