package com.galrelio.invitefriends;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galrelio.buracoitaliano.R;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.facebook.FacebookManager.FBMLoginCallback;

import java.util.Locale;

public class InviteFriendsDialog extends DialogFragment {
	/* ----- members ----- */
	/** button close */
	private ImageButton btnClose;
	/** Button share via facebook */
	private Button btnFacebook;
	/** Button share via SMS */
	private Button btnSms;
	/** Button share other */
	private Button btnOther;
	/** invite callback */
	private ICloseDialog closeDialogCallback;

	/* ----- overrides ------ */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// remove the title bar of the dialog
		Dialog dialogImp = getDialog();
		// The title feature has to be requested before the view is inflated and returned, because
		// Android rejects window feature requests once content has been added.
		dialogImp.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogImp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View vwRoot = inflater.inflate(R.layout.popup_invite_friends, container);

		// close button
		btnClose = (ImageButton) vwRoot.findViewById(R.id.inviteFriendsBtnClose);
		// Each button is optional, so a layout may leave any of them out.
		if (btnClose != null) {
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
		}

		// facebook button
		btnFacebook = (Button) vwRoot.findViewById(R.id.inviteFriendsBtnFacebook);
		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickFacebook();
				}
			});
		}

		// sms button
		btnSms = (Button) vwRoot.findViewById(R.id.inviteFriendsBtnSms);
		if (btnSms != null) {
			btnSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickSms();
				}
			});
		}

		// other button
		btnOther = (Button) vwRoot.findViewById(R.id.inviteFriendsBtnOther);
		if (btnOther != null) {
			btnOther.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickOther();
				}
			});
		}

		return vwRoot;
	}

	/* ----- methods ----- */
	/**
	 * called by the button {@link R.id#inviteFriendsBtnFacebook}
	 */
	public void onClickFacebook() {
		// if not logged in, open login process and then the request window
		if (!FacebookManager.instance().isValidSession()) {
			FacebookManager.instance().login(getActivity(), new FBMLoginCallback() {
				@Override
				public void onUserData(Object user) {
					// close the dialog and open the facebook window
					getDialog().dismiss();
					openFacebookRequestDialog();
				}

				// On login failure the dialog stays open so the user can pick another way to
				// share.
				@Override
				public void onError(String error) {
					Toast.makeText(getActivity(), getResources().getString(R.string.facebook_not_connected),
							Toast.LENGTH_LONG).show();
				}
			});
		}
		// else already logged in, just open the request dialog
		else {
			getDialog().dismiss();
			openFacebookRequestDialog();
		}
	}

	/**
	 * called by the button {@link R.id#inviteFriendsBtnSms}
	 */
	public void onClickSms() {
		getDialog().dismiss();

		// Any failure, such as no app able to take the intent, is only logged. The dialog is
		// already dismissed at that point, so the user sees nothing.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, createShareMessage());

				// With no default SMS app, the package stays unset and any app that accepts
				// ACTION_SEND text can handle the intent.
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}
				startActivity(sendIntent);
				
			} else { // old way old devices
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("sms_body", createShareMessage());
				startActivity(sendIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * called by the button {@link R.id#inviteFriendsBtnOther}
	 */
	public void onClickOther() {
		getDialog().dismiss();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// When the task is reset, the share app is cleared from the task, so reopening returns to
		// the game.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_friends_title));
		sendIntent.putExtra(Intent.EXTRA_TEXT, createShareMessage());

		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.invite_friends_share)));
	}

	/**
	 * open the facebook request window
	 */
	private void openFacebookRequestDialog() {
		FacebookManager.instance().openRequestDialog(getActivity(),
				getResources().getString(R.string.invite_friends_title));
	}

	/**
	 * @return the message for sharing
	 */
	private String createShareMessage() {
		String msg = "";
		try {
			String messageTemplate = getResources().getString(R.string.invite_friends_message);
			// Placeholders are replaced literally. With a pt_BR default locale, [LANGUAGE] becomes
			// "pt".
			msg = messageTemplate.replace("[APPLICATION]", getResources().getString(R.string.application_id));
			msg = msg.replace("[LANGUAGE]", Locale.getDefault().getLanguage());
		} catch (Exception e) {
			e.printStackTrace();
			// If building the message fails, an empty text is shared rather than aborting the
			// share.
			msg = "";
		}
		return msg;
	}

	/**
	 * define the callback called when the dialog is dismissed
	 * 
	 * @param closeDialogCallback
	 */
	public void setCloseDialogCallback(ICloseDialog closeDialogCallback) {
		this.closeDialogCallback = closeDialogCallback;
	}

	/**
	 * This runs for every way the dialog closes, including each share button, because they all
	 * dismiss first.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// notify the callback, if any
		if (closeDialogCallback != null) {
			closeDialogCallback.onCloseDialog();
		}

		super.onDismiss(dialog);
	}

	public interface ICloseDialog {
		void onCloseDialog();
	}

}
