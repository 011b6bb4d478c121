/*
 * Reads three device ids: the wired MAC address, the ANDROID_ID setting and the build's serial
 * number.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;

public final class DeviceIds {
    /** The MAC address of the wired interface, as "aa:bb:cc:dd:ee:ff"; "" when there is none. */
    public static String getOldMac() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            // A device without an eth0 interface, or one that has no hardware address, gets "".
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // The colon goes only before the second and later bytes. The byte -1 formats
                    // as "ff", so bytes {10, -1} give "0a:ff".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The hardware serial number. */
    public static String getMId(Context context) {
        return Build.SERIAL;
    }
}
