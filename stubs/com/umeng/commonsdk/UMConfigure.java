/*
 * Stand-in for Umeng's common SDK, which no public registry serves: set-up does nothing, so no
 * analytics leave the device. Only the member that the app calls is here.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
