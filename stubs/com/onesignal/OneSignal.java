// Stand-in for the OneSignal push SDK's com.onesignal.OneSignal (no push service here).
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    private OneSignal() {
    }

    /**
     * Initializes nothing.
     */
    public static void initWithContext(Context context) {
    }
}
