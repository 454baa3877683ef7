/*
 * Reports a chosen nickname, an error message or a cancel from the dialog.
 */
package com.galrelio.multiplayer.dialogs.username;

/**
 * Results of the change-nickname dialog.
 */
public interface IChangeNameCallBack {
    void onNameChanged(String nickname);

    void onError(String message);

    void onCancel();
}
