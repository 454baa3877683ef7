/*
 * Screen of settings entries, each of which plays the action sound before acting. Most entries
 * open another activity; privacy choices go through the consent center, and the profile picture
 * goes through a managed dialog. Replacing the picture runs a chain: the avatar dialog's upload
 * button goes through a permission check, getAvatarFromGallery opens an image picker,
 * onActivityResult hands the pick to the crop screen and then the cropped image back to
 * ChangeAvatarManager.
 */
package com.galrelio.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ViewUtils;
import com.lormeren.appengine.privacymanager.IConsentInfo;
import com.lormeren.appengine.privacymanager.PrivacyGdpr;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.ui.dialog.DialogAlert;
import com.theartofdev.edmodo.cropper.CropImage;

import permissions.dispatcher.PermissionRequest;

/**
 * Settings: privacy policy, feedback, manage subscription, privacy choices and the profile
 * picture. The entries are wired by XML onClick in layout activity_options.
 */
public class OptionsActivity extends AppCompatActivity {
    /**
     * Id for showDialog and onCreateDialog; removeDialog with it discards the cached dialog so the
     * next showDialog builds a fresh one.
     */
    private static final int DIALOG_CHANGE_AVATAR = 1;
    /**
     * Request code that onActivityResult matches to tell the picker's result from the crop
     * screen's.
     */
    private static final int REQUEST_AVATAR_FROM_GALLERY = 57;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onClickPrivacyPolicy(View v) {
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, PrivacyPolicy.class));
    }

    public void onClickFeedback(View v) {
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, GalrelioFeedback.class));
    }

    public void onClickManageSubscription(View v) {
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, ManageSubscriptionActivity.class));
    }

    /**
     * Shows the consent form again (a changed answer posts PrivacyEvent_ConsentChanged); without a
     * form the privacy policy opens instead.
     */
    public void onClickPrivacyChoices(View v) {
        GameSoundsManager.INSTANCE.playAction();
        PrivacyGdpr.INSTANCE.showPrivacyCenter(new IConsentInfo() {
            @Override
            public void onConsentInfo() {
                PrivacyManager.INSTANCE.updateConsent(null);
            }

            @Override
            public void onOpenPrivacy() {
                startActivity(new Intent(OptionsActivity.this, PrivacyPolicy.class));
            }
        });
    }

    /**
     * Only a logged-in player who is not a guest has a profile picture to change.
     */
    public void onClickProfilePicture(View v) {
        GameSoundsManager.INSTANCE.playAction();
        if (LoginSavedManager.INSTANCE.isLogged(getApplicationContext())
                && !GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
            // initialize must run before showDialog, because onCreateDialog builds the dialog
            // through ChangeAvatarManager.getDialog.
            ChangeAvatarManager.INSTANCE.initialize(this, "fonts/KOMIKAX_0.ttf");
            showDialog(DIALOG_CHANGE_AVATAR);
        } else {
            ViewUtils.showToast(this, getString(R.string.need_to_be_logged));
        }
    }

    public void onClickExit(View v) {
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields null, which the framework treats as no dialog.
        if (id != DIALOG_CHANGE_AVATAR) {
            return null;
        }
        return ChangeAvatarManager.INSTANCE.getDialog(this, new IChangeAvatarCallBack() {
            @Override
            public void onError(String message) {
                // Removed before the alert so the failed dialog is not reused on the next
                // showDialog.
                removeDialog(DIALOG_CHANGE_AVATAR);
                showAlert(getString(R.string.error), message);
            }

            @Override
            public void onCancel() {
                GameSoundsManager.INSTANCE.playAction();
                // Removing rather than dismissing means reopening starts from a new dialog.
                removeDialog(DIALOG_CHANGE_AVATAR);
            }

            @Override
            public void onUploadProfileImageButtonClick() {
                // Goes through the PermissionsDispatcher helper, which calls getAvatarFromGallery
                // once the permission is held and otherwise one of the rationale, denied or
                // never-ask methods below; they stay package-private so that helper can call them.
                OptionsActivityPermissionsDispatcher.getAvatarFromGalleryWithPermissionCheck(OptionsActivity.this);
            }

            @Override
            public void onAvatarChanged(String avatarName, String avatarUrl) {
                // The new avatar is saved to the profile before the dialog goes and the success
                // alert appears.
                PlayerProfile.INSTANCE.setImageProfile(OptionsActivity.this, avatarName, avatarUrl);
                removeDialog(DIALOG_CHANGE_AVATAR);
                showAlert(getString(R.string.success_b), getString(R.string.success_change_avatar));
            }
        });
    }

    private void showAlert(String title, String message) {
        DialogAlert.Companion.newInstance(title, message, false).show(getSupportFragmentManager(), "DialogAlert");
    }

    /**
     * A picked image is cropped first; the cropped one goes to the open avatar dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super first so fragments of this activity still get their results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR_FROM_GALLERY) {
            // A cancelled pick or one without a URI is dropped silently.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                CropImage.activity(data.getData()).start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only RESULT_OK and the crop error code are handled; a cancelled crop shows nothing.
            if (resultCode == RESULT_OK) {
                // getActivityResult reads the crop library's result out of data; getUri is the
                // cropped image.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                ChangeAvatarManager.INSTANCE.setImageFromGallery(this, resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                ViewUtils.showToast(this, getString(R.string.crop_image_from_gallery_failed));
            }
        }
    }

    void getAvatarFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_AVATAR_FROM_GALLERY);
    }

    void showRationaleForAvatarFromGallery(final PermissionRequest request) {
        // proceed lets the dispatcher ask the system for the permission; cancel ends the request
        // as refused.
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_avatar_from_gallery_rationale)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void showDeniedForAvatarFromGallery() {
        ViewUtils.showToast(this, getString(R.string.permission_avatar_from_gallery_denied));
    }

    /**
     * Refused once or refused for good, the player sees the same toast.
     */
    void showNeverAskForAvatarFromGallery() {
        ViewUtils.showToast(this, getString(R.string.permission_avatar_from_gallery_denied));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the dispatcher can learn the outcome and run the matching method.
        OptionsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
