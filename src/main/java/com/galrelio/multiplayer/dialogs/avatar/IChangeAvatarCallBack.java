/*
 * Lets the change-avatar dialog report its outcome to its host: an upload request, a new avatar,
 * an error message or a cancel.
 */
package com.galrelio.multiplayer.dialogs.avatar;

/**
 * Results of the change-avatar dialog.
 */
public interface IChangeAvatarCallBack {
    void onUploadProfileImageButtonClick();

    /** A bundled avatar picked from the grid comes as avatarName; an uploaded image as avatarUrl. */
    void onAvatarChanged(String avatarName, String avatarUrl);

    void onError(String message);

    void onCancel();
}
