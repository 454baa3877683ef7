/*
 * Shows a reusable password-reset dialog and reports its outcome through an
 * IForgotPasswordCallback. initialize should run first, because it loads the font that every later
 * getDialog call puts on the title. The send button reads the email field at click time and passes
 * it to RestRequestsManager.forgotPassword. It then parses the JSON reply as a DefaultResponse and
 * maps it to onSuccess or onError. The cancel button only notifies the callback.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ForgotPasswordManager {
    INSTANCE;

    /**
     * One shared parser turns every reply body into a DefaultResponse.
     */
    private static final Gson gson = new GsonBuilder().create();

    private Dialog dialog;
    /**
     * This is null until initialize runs, and it is shared by every dialog built afterwards.
     */
    private Typeface font;

    private EditText emailInput;
    private Button sendButton;
    private Button cancelButton;

    public void initialize(Context context, String fontPath) {
        font = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public Dialog getDialog(Context context, String userEmail,
                            final IForgotPasswordCallback callBack) {
        // Each call builds a fresh dialog and overwrites the view fields, so the singleton only
        // refers to the most recently built dialog.
        dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mp_forgot_my_password);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTypeface(font);

        emailInput = (EditText) dialog.findViewById(R.id.userEmail);
        // A null email leaves the field empty for the user to fill in.
        if (userEmail != null) {
            emailInput.setText(userEmail);
        }
        emailInput.setEnabled(true);

        sendButton = (Button) dialog.findViewById(R.id.button_send_fp);
        sendButton.setText("Invia");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears about the send before the request goes out, so it can react
                // while the reply is pending.
                callBack.onSendRequest();
                // The email is read at click time, so any edits made after the dialog opened are
                // sent.
                RestRequestsManager.INSTANCE.forgotPassword(emailInput.getText().toString(),
                        new IRestResponse() {
                            @Override
                            public void onReceive(boolean responseReceived,
                                                  String responseBodyJSON) {
                                // False means no reply arrived, which is reported with a fixed
                                // message instead of parsing a body.
                                if (responseReceived) {

                                    DefaultResponse response = gson
                                            .fromJson(responseBodyJSON,
                                                    DefaultResponse.class);

                                    if (response.isSuccessful()) {
                                        callBack.onSuccess();
                                    } else {
                                        callBack.onError(response
                                                .getErrorMessage());
                                    }

                                } else {
                                    callBack.onError("Impossibile comunicare con il server");
                                }
                            }

                        });
            }
        });

        cancelButton = (Button) dialog.findViewById(R.id.button_cancel_fp);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not dismiss the dialog; closing it is left to the callback. The back
                // key still closes it because the dialog is cancelable, but no callback fires in
                // that case.
                callBack.onCancel();
            }
        });
        return dialog;
    }
}
