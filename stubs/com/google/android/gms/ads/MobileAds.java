// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: this device is no test device.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    /**
     * Always reports not-in-test-mode; opens no inspector.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(new AdInspectorError(
                AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "Not in test mode.", "com.google.android.gms.ads")));
    }
}
