/*
 * Decides from counters kept in the "apprater" preferences whether to show a rate-the-app dialog,
 * and builds that dialog. app_launched must run first, because it loads the typeface and the
 * preferences that the private helpers read. Each launch increments a counter and records the
 * first-launch time once. The dialog appears from the second launch on, once at least a day has
 * passed since that time. Rating or declining sets a flag that stops later prompts, while
 * remind-later restarts the one-day wait.
 */
package com.galrelio.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.R;

public class AppRater {

	/**
	 * With these values the dialog first appears on the second launch and no sooner than one day
	 * after the recorded first-launch time.
	 */
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 2;
	private final static String APP_TITLE = "Burraco Deluxe";
	private final static String APP_PNAME = "com.galrelio.buracoitaliano";

	/**
	 * Both fields are set by app_launched and then shared with showRateDialog and the preference
	 * helpers.
	 */
	private static Typeface font;
	private static SharedPreferences prefs;
	private static final String DO_NOT_SHOW_AGAIN_KEY = "dontshowagainKey";

	public static void app_launched(Context mContext, String buttonsTypeface, DialogInterface.OnShowListener onShowListener,
			DialogInterface.OnDismissListener onDismissListener) {

		//set Typeface
		font = Typeface.createFromAsset(mContext.getAssets(), buttonsTypeface);

		prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

		//should not show
		if (shouldNotShow()) {
			// Once the flag is set, neither the counter nor the date is written again.
			return;
		}

		//increment launch counter
		long launch_count = getLaunchCount();
		launch_count = launch_count + 1;
		setLaunchCount(launch_count);

		//get date of first launch
		Long date_firstLaunch = getDateFirstLaunch();
		// On the very first launch the stored value is 0, so this records the current time; on
		// later launches the stored time is passed back and nothing changes.
		setDateFirstLaunch(date_firstLaunch);

		//whether it is time to show the dialog
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Example: a first launch at time T stores T with count 1; a second launch at T plus
			// 25 hours has count 2 and passes T + 86,400,000 ms, so the dialog opens.
			if (System.currentTimeMillis() >= (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L))) {

				// The editor is used only by the rate and never-again buttons to save the flag.
				showRateDialog(mContext, prefs.edit(), onShowListener, onDismissListener);
			}
		}

	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final DialogInterface.OnShowListener onShowListener,
			final DialogInterface.OnDismissListener onDismissListener) {
		AppEngineHelper.executeTrigger("view_popup_ratebox");
		final Dialog dialog = new Dialog(mContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_rate);

		TextView header = (TextView) dialog.findViewById(R.id.rating_title);
		header.setText(mContext.getResources().getString(R.string.rating_header) + " " + APP_TITLE);
		if (font != null) {
			((TextView) (dialog.findViewById(R.id.rating_title))).setTypeface(font);
		}

		TextView text = (TextView) dialog.findViewById(R.id.rating_message);
		text.setText(String.format(mContext.getResources().getString(R.string.rating_text) + "\n", APP_TITLE));

		Button rateButton = (Button) dialog.findViewById(R.id.btnRate);
		if (font != null) {
			rateButton.setTypeface(font);
		}
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null editor the flag is not saved, and the prompt can come back on later
				// launches.
				if (editor != null) {
					editor.putBoolean(DO_NOT_SHOW_AGAIN_KEY, true);
					editor.commit();
				}

				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				dialog.dismiss();
			}
		});

		Button remindLaterButton = (Button) dialog.findViewById(R.id.btnLater);
		if (font != null) {
			remindLaterButton.setTypeface(font);
		}
		remindLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing 0 makes setDateFirstLaunch store the current time, so the next prompt
				// waits another full day; the launch count is kept, so the first launch after that
				// day shows the dialog again.
				setDateFirstLaunch(Long.valueOf(0));

				dialog.dismiss();
			}
		});

		Button notShowAgainButton = (Button) dialog.findViewById(R.id.btnNotShowAgain);
		if (font != null) {
			notShowAgainButton.setTypeface(font);
		}
		notShowAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(DO_NOT_SHOW_AGAIN_KEY, true);
					editor.commit();
				}

				dialog.dismiss();
			}

		});

		// Every button dismisses the dialog and it is cancelable, so the caller's dismiss listener
		// runs after any choice as well as after a cancel.
		dialog.setOnShowListener(onShowListener);
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}

	private static long getLaunchCount() {

		return prefs.getLong("launch_count", 0);
	}

	private static void setLaunchCount(long launch_count) {

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("launch_count", launch_count);
		edit.commit();
	}

	private static long getDateFirstLaunch() {

		return prefs.getLong("date_firstlaunch", 0);
	}

	private static boolean shouldNotShow() {

		return prefs.getBoolean(DO_NOT_SHOW_AGAIN_KEY, false);
	}

	// Stores the current time only when no first-launch date is set yet
	private static void setDateFirstLaunch(Long date_firstLaunch) {

		SharedPreferences.Editor edit = prefs.edit();
		// Any nonzero argument leaves the stored date unchanged; the commit still runs with
		// nothing added.
		if (date_firstLaunch == 0) {
			edit.putLong("date_firstlaunch", System.currentTimeMillis());
		}
		edit.commit();
	}
}
