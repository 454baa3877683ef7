/*
 * Builds and runs an avatar-change dialog whose state lives in a singleton enum. initialize must
 * run first, since it loads the font and creates the upload service. getDialog then builds the
 * views and wires the grid, the upload, save and cancel buttons. A grid tap or setImageFromGallery
 * records the choice in the current-avatar view's tag and in galleryImageUri. Save sends either a
 * built-in avatar through RestRequestsManager or the gallery image through ServerRequestService,
 * and reports results to the caller's IChangeAvatarCallBack.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitial;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.security.CachedUserCredentials;
import com.galrelio.server.ServerRequestService;
import com.galrelio.server.model.UploadProfileImageResponse;
import com.galrelio.server.model.UploadProfileImageServiceParams;
import com.galrelio.util.ImageUtils;
import com.galrelio.vip.VIPManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single instance holds the dialog's views and choice, so each getDialog call replaces what the
 * earlier listeners and setImageFromGallery act on.
 */
public enum ChangeAvatarManager {
	INSTANCE;

	/**
	 * Shared parser for the built-in avatar save response; the upload error path builds its own
	 * Gson.
	 */
	private static final Gson gson = new GsonBuilder().create();
	private Dialog dialog;
	private ImageView imageViewCurrentAvatar;
	private AvatarImageAdapter avatarImageAdapter;
	private Typeface font;
	private Button btnSave;
	/**
	 * Non-null only while a gallery image is the pending choice; a grid tap and initialize both
	 * reset it to null.
	 */
	private Uri galleryImageUri;
	/**
	 * Created in initialize, so initialize must run before save or cancel is pressed.
	 */
	private ServerRequestService serverRequestService;
	private ProgressBar loadingSpin;

	/**
	 * Initializes the change avatar dialog with the needed informations.
	 */
	public void initialize(Context context, String fontPath) {
		font = Typeface.createFromAsset(context.getAssets(), fontPath);
		galleryImageUri = null;
		serverRequestService = new ServerRequestService(context);
	}

	/**
	 * Returns the change avatar dialog with the current setup.
	 *
	 * @param pContext    The context to create the dialog.
	 * @param callBack    The callback to notify the caller.
	 * @return The dialog.
	 */
	public Dialog getDialog(final Context pContext, final IChangeAvatarCallBack callBack) {
		// A fresh dialog each call; the fields below are overwritten so later clicks and
		// setImageFromGallery use these new views.
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.mp_change_avatar);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setTypeface(font);

		imageViewCurrentAvatar = (ImageView) dialog.findViewById(R.id.imageViewCurrentAvatar);
		PlayerProfile.INSTANCE.loadProfileImage(pContext, imageViewCurrentAvatar);

		loadingSpin = (ProgressBar) dialog.findViewById(R.id.loadingSpin);
		loadingSpin.setVisibility(View.GONE);
		btnSave = (Button) dialog.findViewById(R.id.button_save);
		btnSave.setEnabled(true);

		Button buttonUploadProfileImage = (Button) dialog.findViewById(R.id.buttonUploadProfileImage);
		buttonUploadProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// VIP status is checked on every tap: VIP players hand image picking to the
				// caller, others are sent to the subscription interstitial for the AVATAR moment.
				VIPManager vipManager = new VIPManager(pContext);
				if(vipManager.isVIP()){
					callBack.onUploadProfileImageButtonClick();
				}
				else{
					Bundle subscriptionExtras = ActivitySubscriptionInterstitial.loadActivityExtras(SubscriptionFlowMomentType.AVATAR);
					Intent subscriptionIntent = new Intent(pContext, ActivitySubscriptionInterstitial.class);
					subscriptionIntent.putExtras(subscriptionExtras);
					startActivity(pContext, subscriptionIntent);
				}
			}
		});

		GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
		// Cell size comes from a dimension resource, so it scales with the screen's density
		// bucket.
		final int avatarSizeFromScreenResolution = pContext.getResources().getDimensionPixelSize(R.dimen.change_avatar_grid_width);
		avatarImageAdapter = new AvatarImageAdapter(pContext, avatarSizeFromScreenResolution, 0);
		avatarImageAdapter.notifyDataSetChanged();

		gridview.setAdapter(avatarImageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Tapping the cell that is already selected changes nothing.
				if (avatarImageAdapter.getPlayerAvatarPos() == position) {
					return;
				}

				// Maps the grid position to a drawable resource id; storing it as the tag lets
				// save later test it with existsAvatarById.
				int playerChosenAvatarId = AvatarManager.INSTANCE.getAvatarIdFromArrayPosition(position);

				imageViewCurrentAvatar.setImageResource(playerChosenAvatarId);
				imageViewCurrentAvatar.setTag(playerChosenAvatarId);

                // A grid pick replaces any pending gallery image, so save takes the built-in
                // avatar branch.
                if(galleryImageUri != null) {
                    galleryImageUri = null;
                }

				v.setBackgroundResource(R.drawable.image_border);
				avatarImageAdapter.setPlayerAvatarPos(position);

				// Removes the highlight from every view recorded in the shared static list, then
				// keeps only the tapped view. For example, a list holding the previously
				// highlighted cell is cleared and becomes just [v], so the next tap can
				// un-highlight it.
				for (int i = AvatarImageAdapter.getPlayerAvatar().size() - 1; i >= 0; --i) {
					AvatarImageAdapter.getPlayerAvatar().get(i).setBackgroundDrawable(null);
					avatarImageAdapter.notifyDataSetChanged();
				}

				AvatarImageAdapter.getPlayerAvatar().clear();
				AvatarImageAdapter.getPlayerAvatar().add(v);
			}
		});

		// Preselects the grid cell matching the profile's current avatar. A negative id means no
		// local match, so the position stays as the adapter constructor set it. If the id array
		// were [a, b, c] and the id equalled c, position 2 would be selected.
		int avatarResourceIdLocatedOnServer = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
		if (avatarResourceIdLocatedOnServer >= 0) {
			for (int iterator = 0, sizeOfArray = AvatarManager.INSTANCE.getLocalAvatarIdArray().length; iterator < sizeOfArray; ++iterator) {
				if (AvatarManager.INSTANCE.getLocalAvatarIdArray()[iterator] == avatarResourceIdLocatedOnServer) {
					avatarImageAdapter.setPlayerAvatarPos(iterator);
					break;
				}
			}
		}

		// The cast requires pContext to be an Activity; it is used to move REST results onto the
		// UI thread.
		final Activity currentActivity = (Activity)pContext;

		btnSave.setText(R.string.save);
		btnSave.setTypeface(font);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // No tag means nothing has been picked in this dialog, so save does nothing.
                if (imageViewCurrentAvatar.getTag() == null) {
                    return;
                }

                // Spinner shown and save disabled while a request runs; the REST result handler
                // and the cancel button re-enable the save button.
                loadingSpin.setVisibility(View.VISIBLE);
                btnSave.setEnabled(false);

                // A gallery pick sets the tag to -1, which this check rejects, so control falls to
                // the gallery branch.
                if (AvatarManager.INSTANCE.existsAvatarById((Integer) imageViewCurrentAvatar.getTag())) {

                    // The name comes from the adapter's selected position, not the tag; a grid tap
                    // sets both together, so they name the same avatar.
                    final String avatar = AvatarManager.INSTANCE.getAvatarFromIdArrayPosition(avatarImageAdapter.getPlayerAvatarPos());
                    String playerPlatformId = PlayerProfile.INSTANCE.getPlatformUserId();
                    int avatarId = AvatarManager.INSTANCE.getIdOfAvatar(avatar);
                    String playerAuthToken = PlayerProfile.INSTANCE.getSiteAuthToken();

                    if (avatar != null && playerPlatformId != null && playerAuthToken != null) {

                        RestRequestsManager.INSTANCE.doChangeAvatar(playerPlatformId, avatarId, playerAuthToken,
                                new IRestResponse() {
                                    @Override
                                    public void onReceive(final boolean responseReceived, final String responseJSON) {

                                        // onReceive may run off the main thread, and the views
                                        // below must be touched on the UI thread.
                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (responseReceived) {

                                                    // The success path passes the avatar name with a
                                                    // null URL; the gallery path does the reverse.
                                                    DefaultResponse defaultResponse = gson.fromJson(responseJSON, DefaultResponse.class);

                                                    if (defaultResponse.isSuccessful()) {
                                                        callBack.onAvatarChanged(avatar, null);
                                                    } else {
                                                        callBack.onError(defaultResponse.getErrorMessage());
                                                    }

                                                } else {
                                                    callBack.onError(pContext.getString(R.string.failed_connecting_to_server));
                                                }

                                                loadingSpin.setVisibility(View.GONE);
                                                btnSave.setEnabled(true);
                                            }
                                        });
                                    }});
                    }
                    else {
                        callBack.onError(pContext.getString(R.string.upload_avatar_failed));
                    }
                }
				else if(galleryImageUri != null){
					try {
						// Deselects the grid position because the gallery image is what gets
						// uploaded.
						avatarImageAdapter.setPlayerAvatarPos(-1);
						final CachedUserCredentials cachedUserCredentials = new CachedUserCredentials(pContext);
						final String authToken = cachedUserCredentials.getWebAuthToken();
						final String language = pContext.getResources().getConfiguration().locale.toString();
						final UploadProfileImageServiceParams uploadProfileImageServiceParams = new UploadProfileImageServiceParams();
						uploadProfileImageServiceParams.setAppName(pContext.getString(R.string.application_id));
						uploadProfileImageServiceParams.setWebAuthToken(authToken);
						// The picked image is decoded in full and written to a file through
						// ImageUtils. The upload only starts if that file exists, and it carries
						// both the file and the original URI plus the locale string, such as
						// "en_US".
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(pContext.getContentResolver(), galleryImageUri);
						String imagemPath = ImageUtils.saveImage(pContext, bitmap);
						File imageFile = new File(imagemPath);
						if(imageFile.exists()){
							uploadProfileImageServiceParams.setImageFile(imageFile);
							uploadProfileImageServiceParams.setImageUri(galleryImageUri);
							uploadProfileImageServiceParams.setLanguage(language);
							serverRequestService.uploadProfileImage(uploadProfileImageServiceParams, getUploadProfileImageCallback(pContext, callBack));
						}
						else{
							callBack.onError(pContext.getString(R.string.get_image_from_gallery_failed));
						}
					}
					catch (IOException e) {
						e.printStackTrace();
						callBack.onError(pContext.getString(R.string.get_image_from_gallery_failed));
					}
				}
			}
		});

		((Button) dialog.findViewById(R.id.button_cancel)).setText(R.string.cancel_b);
		((Button) dialog.findViewById(R.id.button_cancel)).setTypeface(font);
		((Button) dialog.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Cancels pending requests of both save paths, since either one may be in flight.
                RestRequestsManager.INSTANCE.cancelPending();
				serverRequestService.cancelPendingUploadProfileImageRequest();
                btnSave.setEnabled(true);

                callBack.onCancel();
            }
		});

		return dialog;
	}

	/**
	 * Starts the activity through the SafeDK logging wrapper, skipping a null intent.
	 */
	private static void startActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * The URI is stored before decoding, so it stays set even if the bitmap cannot be read. Uses
	 * views from getDialog, so a dialog must already exist. Tag -1 steers save into the gallery
	 * branch.
	 */
	public void setImageFromGallery(Context context, Uri imageUri){
		galleryImageUri = imageUri;
		Bitmap imageBitmap = ImageUtils.getBitmapFromUri(context, imageUri);
		if(imageBitmap != null){
			imageViewCurrentAvatar.setImageBitmap(imageBitmap);
			imageViewCurrentAvatar.setTag(-1);
			// No grid avatar stays selected, so tapping the one preselected picks it again.
			avatarImageAdapter.setPlayerAvatarPos(-1);
			clearAvatarSelectedBackground();
		}
	}

	/**
	 * Only clears backgrounds; the views stay in the shared list, and the next grid tap empties
	 * it.
	 */
	private void clearAvatarSelectedBackground(){
		for (int i = 0; i < AvatarImageAdapter.getPlayerAvatar().size(); ++i) {
			AvatarImageAdapter.getPlayerAvatar().get(i).setBackgroundDrawable(null);
		}
	}

	/**
	 * A 2xx reply whose body reports success passes the new avatar URL, with a null name, to
	 * onAvatarChanged. Otherwise the body's validation messages go to onError. For a non-2xx reply
	 * the error body's message is used, falling back to its validation messages. If parsing fails,
	 * the generic upload-failed text is logged and reported.
	 */
	private Callback<UploadProfileImageResponse> getUploadProfileImageCallback(final Context context, final IChangeAvatarCallBack callBack){
		return new Callback<UploadProfileImageResponse>() {
			@Override
			public void onResponse(Call<UploadProfileImageResponse> call, Response<UploadProfileImageResponse> response) {
				if(response.isSuccessful()){
					UploadProfileImageResponse uploadProfileImageResponse = response.body();
					if(uploadProfileImageResponse.getSuccess()){
						callBack.onAvatarChanged(null, uploadProfileImageResponse.getAvatarURL());
					}
					else{
						callBack.onError(uploadProfileImageResponse.getFormattedValidationMessages());
					}
				}
				else{
					String errorMessage = context.getString(R.string.upload_avatar_failed);
					try{
						if(response.errorBody() != null){
							String responseJson = response.errorBody().string();
							Gson gson = new Gson();
							UploadProfileImageResponse uploadProfileImageResponse = gson.fromJson(responseJson, UploadProfileImageResponse.class);
							errorMessage = uploadProfileImageResponse.getErrorMessage() != null? uploadProfileImageResponse.getErrorMessage() : uploadProfileImageResponse.getFormattedValidationMessages();
						}
						Log.e("UploadProfileImage", errorMessage);
					}
					catch(Exception e){
						Log.e("UploadProfileImage", String.valueOf(e.getMessage()));
					}
					callBack.onError(errorMessage);
				}
			}

			@Override
			public void onFailure(Call<UploadProfileImageResponse> call, Throwable t) {
				Log.e("UploadProfileImage", String.valueOf(t.getMessage()));
				// OkHttp reports a cancelled call with the message "Canceled", so uploads stopped
				// by the cancel button raise no error.
				if(!"Canceled".equals(t.getMessage())){
					callBack.onError(context.getString(R.string.upload_avatar_failed));
				}
			}
		};
	}

}
