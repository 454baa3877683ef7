/*
 * Wraps OptionsActivity.getAvatarFromGallery in a check for the WRITE_EXTERNAL_STORAGE permission.
 * getAvatarFromGalleryWithPermissionCheck runs it at once when the permission is granted. When the
 * system says a rationale is due, it asks the activity to show one; otherwise it requests the
 * permission. The activity must pass the system's answer to onRequestPermissionsResult to finish
 * the flow. The rationale receives a PermissionRequest: proceed repeats the request and cancel
 * reports denial.
 */
package com.galrelio.help;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class OptionsActivityPermissionsDispatcher {
    /**
     * Links the request to its result in onRequestPermissionsResult; other request codes are
     * ignored there.
     */
    private static final int REQUEST_GETAVATARFROMGALLERY = 1;

    private static final String[] PERMISSION_GETAVATARFROMGALLERY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private OptionsActivityPermissionsDispatcher() {
    }

    static void getAvatarFromGalleryWithPermissionCheck(OptionsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETAVATARFROMGALLERY)) {
            target.getAvatarFromGallery();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETAVATARFROMGALLERY)) {
            target.showRationaleForAvatarFromGallery(new OptionsActivityGetAvatarFromGalleryPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETAVATARFROMGALLERY, REQUEST_GETAVATARFROMGALLERY);
        }
    }

    static void onRequestPermissionsResult(OptionsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETAVATARFROMGALLERY:
                // If denied and no rationale is due after a refusal, the user chose not to be
                // asked again, so the never-ask handler runs. Otherwise the plain denied handler
                // runs.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getAvatarFromGallery();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETAVATARFROMGALLERY)) {
                    target.showNeverAskForAvatarFromGallery();
                } else {
                    target.showDeniedForAvatarFromGallery();
                }
                break;
            default:
                break;
        }
    }

    private static final class OptionsActivityGetAvatarFromGalleryPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a destroyed activity alive; proceed and
         * cancel do nothing once it is gone.
         */
        private final WeakReference<OptionsActivity> weakTarget;

        private OptionsActivityGetAvatarFromGalleryPermissionRequest(OptionsActivity target) {
            this.weakTarget = new WeakReference<OptionsActivity>(target);
        }

        @Override
        public void proceed() {
            OptionsActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETAVATARFROMGALLERY, REQUEST_GETAVATARFROMGALLERY);
        }

        @Override
        public void cancel() {
            OptionsActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForAvatarFromGallery();
        }
    }
}
