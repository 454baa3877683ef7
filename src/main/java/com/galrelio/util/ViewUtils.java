/*
 * Small helpers that show a short toast and build and show modal AlertDialogs on an Activity.
 */
package com.galrelio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class ViewUtils {

    public static void showToast(Context context, String message) {
        // A toast needs no Activity, so an application context also works here.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable: the button is the only way out.
     */
    public static void showAlertDialog(Activity activity, String message, String buttonText,
                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    /**
     * Two-button form; like the one-button form, back and outside touches do not close it, so the
     * user must press one of the two buttons.
     */
    public static void showAlertDialog(Activity activity, String message, String positiveText,
                                       DialogInterface.OnClickListener positiveListener, String negativeText,
                                       DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * Shows a non-cancelable message; the caller closes it.
     */
    public static AlertDialog showProgressDialog(Activity activity, String message) {
        // Has no buttons and is not cancelable, so it stays on screen until the caller dismisses
        // the returned dialog; a caller that drops the reference cannot close it.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }
}
