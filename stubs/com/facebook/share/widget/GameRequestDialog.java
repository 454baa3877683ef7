// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: every request ends as when the user cancels.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public GameRequestDialog(Activity activity) {
    }

    /**
     * Opens no dialog, unlike the SDK.
     */
    public void show(GameRequestContent content) {
    }
}
