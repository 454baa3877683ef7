// Stand-in for the Facebook SDK's com.facebook.FacebookSdk.
package com.facebook;

public final class FacebookSdk {

    private static boolean autoLogAppEventsEnabled = true;

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }
}
