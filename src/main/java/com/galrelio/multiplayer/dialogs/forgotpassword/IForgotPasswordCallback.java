/*
 * Lets the forgot-password dialog report a sent request, success, an error message or a cancel.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

/**
 * Results of the forgot-password dialog.
 */
public interface IForgotPasswordCallback {
    void onSendRequest();

    void onSuccess();

    void onError(String message);

    void onCancel();
}
