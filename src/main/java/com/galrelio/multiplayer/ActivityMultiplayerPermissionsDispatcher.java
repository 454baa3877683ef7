/*
 * Sits between the multiplayer screen and the gallery pick: the check method calls
 * getAvatarFromGallery on the target straight away.
 */
package com.galrelio.multiplayer;

/**
 * Permission gate of the avatar gallery pick. The pick uses ACTION_GET_CONTENT, which needs no
 * runtime permission, so the gallery opens at once and no permission request is ever made.
 */
final class ActivityMultiplayerPermissionsDispatcher {

    private ActivityMultiplayerPermissionsDispatcher() {
    }

    static void getAvatarFromGalleryWithPermissionCheck(ActivityMultiplayer target) {
        target.getAvatarFromGallery();
    }

    /**
     * Accepts any permission result and leaves the target untouched.
     */
    static void onRequestPermissionsResult(ActivityMultiplayer target, int requestCode, int[] grantResults) {
    }
}
