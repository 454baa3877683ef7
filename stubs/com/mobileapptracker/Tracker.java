// Stand-in for MobileAppTracker's com.mobileapptracker.Tracker install-referrer receiver (no tracking service here).
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
