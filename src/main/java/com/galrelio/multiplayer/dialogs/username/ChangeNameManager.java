/*
 * Runs a two-step username change dialog that first checks a proposed name with the server and
 * then saves it. The boolean isNickValidated drives a single button: while it is false the button
 * asks checkUsername whether the typed name is free, and once that succeeds it becomes a save
 * button that calls doChangeUsername. A text watcher clears the flag on every edit, so a name is
 * only saved if it has been checked and left unchanged since. Server replies are parsed as
 * DefaultResponse, and UI updates are posted through the Activity's UI thread.
 */
package com.galrelio.multiplayer.dialogs.username;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

/**
 * Class to handle the dialog used for change PlayerProfile's username
 *
 */
public enum ChangeNameManager {
	INSTANCE;

	private static final Gson gson = new GsonBuilder().create();

	private Dialog dialog;
	private ProgressBar loadingSpin;
	private Typeface font;

	private TextView nickMessage;
	private EditText nickInput;
	/**
	 * This flag selects the button's action: false means check the name, true means save it. It is
	 * written by the click handler, the text watcher, checkNewNick and the cancel button.
	 */
	private boolean isNickValidated;
	private Button nickCheckButton;


	public void initialize(Context context, String fontPath) {
		font = Typeface.createFromAsset(context.getAssets(), fontPath);
	}

	/**
	 * Get the dialog to change the username
	 * @param pContext
	 * @param callBack the callback to be executed when certain action occurs
	 * @return the dialog to be shown
	 */
	public Dialog getDialog(final Context pContext, final IChangeNameCallBack callBack) {
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.mp_change_nick);

		final TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setTypeface(font);

		nickInput = (EditText) dialog.findViewById(R.id.inputNick);
		// The current name is set before the filter and the watcher are installed, so this text is
		// neither filtered nor resets the state. Clicking without editing therefore hits the "must
		// be new" branch.
		nickInput.setText(PlayerProfile.INSTANCE.getUsername());
		nickInput.setEnabled(true);

		// Every call gets a new EditText, so the filter is appended to fresh filters rather than
		// piling up across dialogs.
		configureInputFilter();
		configureResetOnNameChanged(pContext);

		nickCheckButton = (Button) dialog.findViewById(R.id.button_check);
		nickMessage = (TextView) dialog.findViewById(R.id.message);

		nickCheckButton.setEnabled(true);
		nickCheckButton.setText(pContext.getResources().getString(R.string.check));
		nickMessage.setText(pContext.getResources().getString(R.string.change_nick_verify));
		nickMessage.setBackgroundColor(Color.TRANSPARENT);

		loadingSpin = (ProgressBar) dialog.findViewById(R.id.loadingSpin);
		loadingSpin.setVisibility(View.INVISIBLE);

		// Each new dialog starts in check mode, whatever state the previous dialog ended in.
		isNickValidated = false;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		final Activity currentActivity = (Activity) pContext;

		nickCheckButton.setTypeface(font);
		nickCheckButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// There are three branches in order: an unchanged name is rejected, a validated
				// name is saved, and anything else is checked.
				if (nickInput.getText().toString().equals(PlayerProfile.INSTANCE.getUsername())) {
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nickCheckButton.setEnabled(true);
							nickMessage.setText(pContext.getResources().getString(R.string.change_nick_must_be_new));
							nickMessage.setBackgroundColor(Color.RED);
						}
					});
				} else if (isNickValidated) {
					final String nick = nickInput.getText().toString();

					// The nick is captured at click time and the field is locked just below, so
					// the saved name matches the one that was checked.
					RestRequestsManager.INSTANCE.doChangeUsername(PlayerProfile.INSTANCE.getPlatformUserId(),
							nick, PlayerProfile.INSTANCE.getSiteAuthToken(),
							new IRestResponse() {
								@Override
								public void onReceive(
										final boolean responseReceived,
										final String responseBodyJSON) {

									currentActivity
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Both success and failure go to the callback, and
													// the spinner is hidden in every case.
													if (responseReceived) {

														DefaultResponse response = gson
																.fromJson(
																		responseBodyJSON,
																		DefaultResponse.class);

														if (response
																.isSuccessful()) {
															callBack.onNameChanged(nick);
														} else {
															callBack.onError(response
																	.getErrorMessage());
														}


													} else {
														callBack.onError(pContext.getResources().getString(R.string.cant_communicate_server));
													}
													loadingSpin.setVisibility(View.INVISIBLE);
												}
											});
								}
							});

					// These lines run right after the request is issued, before any reply.
					// Disabling the field stops the watcher from clearing the flag mid-save.
					nickInput.setEnabled(false);
					nickMessage.setText(pContext.getResources().getString(R.string.change_nick_saving));
					nickMessage.setBackgroundColor(Color.TRANSPARENT);
					nickCheckButton.setEnabled(false);
					loadingSpin.setVisibility(View.VISIBLE);

				} else {
					String nick = ((EditText) dialog
							.findViewById(R.id.inputNick)).getText()
							.toString();

					// For example, "ab" gets the min-3 message without a request, while "abc" is
					// sent to checkNewNick.
					if (nick.length() >= 3) {
						loadingSpin.setVisibility(View.VISIBLE);
						nickCheckButton.setEnabled(false);
						nickMessage.setText(pContext.getResources().getString(R.string.change_nick_checking));
						nickMessage.setBackgroundColor(Color.TRANSPARENT);

						checkNewNick(currentActivity, nick);

					} else {
						nickMessage.setBackgroundColor(Color.RED);
						nickMessage.setText(pContext.getResources().getString(R.string.change_nick_min_3_chars));
					}
				}
			}
		});

		((Button)dialog.findViewById(R.id.button_cancel)).setText(pContext.getResources().getString(com.lormeren.smartads.R.string.cancel));
		((Button)dialog.findViewById(R.id.button_cancel)).setTypeface(font);

		((Button) dialog.findViewById(R.id.button_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing the flag here does not dismiss the dialog; only the callback is
						// notified.
						isNickValidated = false;
						callBack.onCancel();
					}
				});
		return dialog;
	}


	private void configureResetOnNameChanged(final Context context) {

		nickInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any edit, including a paste or a deletion, turns a "save" button back into
				// "check" and discards the earlier validation.
				nickMessage.setText(context.getResources().getString(R.string.change_nick_verify));
				nickMessage.setBackgroundColor(Color.TRANSPARENT);
				isNickValidated = false;
				nickCheckButton.setText(context.getResources().getString(R.string.check));
			}
		});
	}


	private void configureInputFilter() {
		InputFilter filter = new InputFilter() {

			// The filter rejects the whole inserted chunk if any character is not a letter, digit,
			// '.' or '-'. For example, pasting "ab c" inserts nothing, while returning null keeps
			// the input unchanged.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {

					if (!Character.isLetterOrDigit(source.charAt(i)) &&
							!(source.charAt(i) == '.') && !(source.charAt(i) == '-')) {
						return "";
					}
				}
				return null;
			}
		};

		// Filters already on the field are kept, and this one is added last.
		InputFilter[] currentFilters = nickInput.getFilters();
		InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];

		for (int i = 0; i < currentFilters.length; i++) {
			newFilters[i] = currentFilters[i];
		}

		newFilters[newFilters.length - 1] = filter;
		nickInput.setFilters(newFilters);
	}

	/**
	 * Asks the server whether nick is available. UI changes are posted to the UI thread. On
	 * success the button becomes "save", unless the field no longer holds nick.
	 */
	private void checkNewNick(final Activity currentActivity, final String nick) {

		RestRequestsManager.INSTANCE.checkUsername(nick, PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {

			@Override
			public void onReceive(final boolean responseReceived, final String responseBodyJSON) {

				// There are three outcomes: the name is available, the server rejects it, or no
				// reply arrives. Each one hides the spinner and re-enables the button.
				if (responseReceived) {
					DefaultResponse response = gson.fromJson(responseBodyJSON, DefaultResponse.class);
					if (response.isSuccessful()) {

						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								loadingSpin.setVisibility(View.INVISIBLE);
								// A name edited while the check was pending stays unchecked.
								isNickValidated = nick.equals(nickInput.getText().toString());
								nickCheckButton.setEnabled(true);

								// If the field changed while the check was pending, the button is
								// re-enabled but keeps the "check" label that the watcher already
								// set.
								if (nickMessage != null && isNickValidated) {
									if (nickCheckButton != null) {
										nickCheckButton
												.setText(currentActivity
														.getResources()
														.getString(
																R.string.save));
									}

									nickMessage.setText(currentActivity.getResources().getString(R.string.change_nick_available));
									nickMessage
											.setBackgroundColor(Color.GREEN);
								}
							}
						});


					} else {

						// Unlike the other state changes, this is written on the callback's thread
						// directly rather than inside the posted Runnable.
						isNickValidated = false;
						if (nickMessage != null) {
							currentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									loadingSpin.setVisibility(View.INVISIBLE);
									nickCheckButton.setEnabled(true);
									nickMessage.setText(currentActivity
											.getResources().getString(
													R.string.change_nick_invalid));
									nickMessage.setBackgroundColor(Color.RED);
								}
							});
						}
					}
				} else {

					// With no reply, the button is re-enabled so the user can retry the same name.
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							loadingSpin.setVisibility(View.INVISIBLE);
							nickCheckButton.setEnabled(true);
							nickMessage.setText(currentActivity.getResources()
									.getString(R.string.connection_error));
							nickMessage.setBackgroundColor(Color.RED);
						}
					});
				}
			}
		});
	}
}
