/*
 * Logs the intent scheme of each received broadcast, then passes it to two tracking receivers in
 * turn with the same context and intent, so one install broadcast feeds both.
 */
package com.galrelio.buracoitaliano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class InstallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("REFERRER", "Intent: " + intent.getScheme());
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
		new CampaignTrackingReceiver().onReceive(context, intent);

	}
}
