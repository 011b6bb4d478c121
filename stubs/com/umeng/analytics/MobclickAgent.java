/*
 * Stand-in for Umeng's analytics SDK, which no public registry serves: it sends nothing and
 * keeps nothing. Only the member that the app calls is here.
 */
package com.umeng.analytics;

public final class MobclickAgent {
    public static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
    }
}
