/*
 * Robolectric shadow of Activity whose removeDialog first dismisses the dialog found for the id,
 * then lets the inherited removal forget it.
 */
package com.galrelio;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Android's removeDialog dismisses the managed dialog before it forgets it; Robolectric's only forgets it. */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        // With no dialog found for the id, only the inherited removal runs.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
