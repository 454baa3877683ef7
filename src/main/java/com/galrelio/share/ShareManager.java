/*
 * Offers a four-entry chooser for sharing a game result and starts the matching share flow.
 * getShareOptionsDialog stores the options on the single enum instance. The email, SMS and other
 * channels later read them in createShareMessage to build text with a channel-specific link. The
 * Facebook entry instead posts fixed caption and link resources through FacebookManager, logging
 * in first when there is no valid session. Because the options live in the shared instance,
 * opening a new dialog replaces the options used by any earlier one.
 */
package com.galrelio.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.widget.Toast;

import com.galrelio.buracoitaliano.R;
import com.galrelio.facebook.FacebookManager;

public enum ShareManager {

	INSTANCE;

	/**
	 * Set on each getShareOptionsDialog call and read only when an item is picked, so the message
	 * reflects the latest options passed in.
	 */
	private ShareOptions shareOptions;

	public AlertDialog getShareOptionsDialog(Activity activity, ShareOptions shareOptions) {
		this.shareOptions = shareOptions;
		final CharSequence[] items = new CharSequence[] { "Facebook", "Email", "SMS", activity.getResources().getString(R.string.sharing_other) };

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The cases follow the order of the items array: 0 Facebook, 1 Email, 2 SMS, 3 the
				// localized "other" entry.
				switch (item) {
					case 0:
						shareFacebook(activity);
						break;
					case 1:
						shareEmail(activity);
						break;
					case 2:
						shareSMS(activity);
						break;
					case 3:
						shareOther(activity);
						break;
				}

			}
		});

		return builder.create();
	}

	/**
	 * Picks a format resource by mode, outcome and player count; it returns null when no options
	 * were stored.
	 */
	private String createShareMessage(String link, Activity activity) {
		String message = null;

		if (this.shareOptions != null) {
			if (shareOptions.isSinglePlayer()) {
				// A single-player win formats player points, rival points and link; a loss in
				// either mode uses only the link.
				if (shareOptions.isPlayerWinner()) {
					message = String.format(activity.getResources().getString(R.string.sharing_victory_sp),
						shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), link);
				} else {
					message = String.format(activity.getResources().getString(R.string.sharing_defeat), link);
				}
			} else {
				if (shareOptions.isPlayerWinner()) {
					// Exactly 4 selects the format that names the partner and both rivals; any
					// other count, for example 3, uses the two-player format with only the rival
					// name.
					if (shareOptions.getNumPlayers() == 4) {
						message = String.format(activity.getResources().getString(R.string.sharing_victory_mp_4_players),
							shareOptions.getPartnerName(), shareOptions.getRivalName(), shareOptions.getRivalPartnerName(),
							shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), link);
					} else {
						message = String.format(activity.getResources().getString(R.string.sharing_victory_mp_2_players),
							shareOptions.getRivalName(), shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), link);
					}
				} else {
					message = String.format(activity.getResources().getString(R.string.sharing_defeat), link);
				}
			}
		}

		return message;
	}

	private void shareEmail(Activity activity) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		intent.setType("message/rfc822");
		// This flag removes the launched share activity from the task when the app's task is later
		// reset from the launcher.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.sharing_subject));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, createShareMessage(activity.getResources().getString(R.string.url_share_email), activity));
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
	}

	private void shareSMS(Activity activity) {

		// From KitKat on, the default SMS app can be queried; the text goes out through
		// ACTION_SEND aimed at that app when one exists, and otherwise goes to any text/plain
		// handler.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			String defaultAppPackage = Telephony.Sms.getDefaultSmsPackage(activity);
			Intent it = new Intent(android.content.Intent.ACTION_SEND);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_TEXT, createShareMessage(activity.getResources().getString(R.string.url_share_sms), activity));

			if(defaultAppPackage != null){
				it.setPackage(defaultAppPackage);
			}

			activity.startActivity(it);

		} else {
			// Older devices use the SMS view intent, with the body in the "sms_body" extra.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.putExtra("sms_body", createShareMessage(activity.getResources().getString(R.string.url_share_sms), activity));
			activity.startActivity(sendIntent);
		}
	}

	private void shareOther(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.sharing_subject));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, createShareMessage(activity.getResources().getString(R.string.url_share_other), activity));
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
	}

	private void shareFacebook(final Activity activity) {

		// Without a valid session, the post waits for login user data. A login error ends the flow
		// with no post and a toast.
		if (FacebookManager.instance().isValidSession()) {
			postToWallFacebook(activity);
		} else {
			FacebookManager.instance().login(activity, new FacebookManager.FBMLoginCallback() {

				@Override
				public void onError(String error) {
					Toast.makeText(activity, R.string.facebook_not_connected, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onUserData(Object userData) {
					postToWallFacebook(activity);
				}
			});
		}

	}

	private void postToWallFacebook(Activity activity) {
		// Posts fixed resources and an image instead of createShareMessage, so the stored options
		// are not used here; both callbacks are empty, so success and failure pass silently.
		FacebookManager.instance().postToWall(activity, activity.getResources().getString(R.string.game_name),
			activity.getResources().getString(R.string.sharing_caption), activity.getResources().getString(R.string.sharing_caption),
			activity.getResources().getString(R.string.url_share_facebook),
			"https://static.cardgames.example/mobile/img/burracoShareImage.png", new FacebookManager.FBMPostToWallCallback() {

				@Override
				public void onPostSuccess() {
				}

				@Override
				public void onError(String error) {
				}
			});
	}

}
