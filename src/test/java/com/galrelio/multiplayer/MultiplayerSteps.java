/*
 * Holds the steps the multiplayer tests share. `enterLobby` starts the servers, launches the app
 * only when nothing is in front, answers the mobile-connection alert, dismisses the optional Later
 * button and waits for the lobby. `tap` and `alert` find fragment dialogs by tag, while `await`
 * runs the app in 50 ms steps against real time so the servers can answer.
 */
package com.galrelio.multiplayer;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.galrelio.AppDriver;
import com.galrelio.StandIns;
import com.galrelio.buracoitaliano.R;
import com.galrelio.menu.MainMenu;

import java.util.function.BooleanSupplier;

/** Steps the multiplayer tests share: signing in from the launcher, dialogs, waiting on the servers. */
public final class MultiplayerSteps {

    private MultiplayerSteps() {
    }

    /** From the launcher or the menu: Multiplayer, the mobile-connection question, the Facebook popup's Later when it shows. */
    public static ActivityMultiplayer enterLobby(AppDriver app) throws Exception {
        StandIns.start();
        // An already running app is reused, so a test can return to the menu and call this again.
        if (app.front() == null) {
            app.launch();
        }
        MainMenu menu = app.waitFor(MainMenu.class, 8000);
        app.click(R.id.buttonMultiplayer);
        tap(menu, "DialogAlert");
        if (menu.findViewById(R.id.buttonLater) != null) {
            app.click(R.id.buttonLater);
        }
        ActivityMultiplayer lobby = app.waitFor(ActivityMultiplayer.class, 20000);
        app.settle(300);
        return lobby;
    }

    /** Presses the button of the fragment alert (or the positive one of the options alert) with that tag. */
    static void tap(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // Plain alerts tagged `DialogAlert` have a single `dialog_button`; every other tag is
        // treated as an options alert with a positive button.
        dialog.getDialog().findViewById(tag.equals("DialogAlert") ? R.id.dialog_button : R.id.dialog_positive_button).performClick();
    }

    /** The text of the showing fragment alert, or null. */
    static String alert(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogAlert");
        // Null when the fragment is missing, has no dialog or is no longer showing, so callers can
        // poll for the alert's appearance.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.dialog_description)).getText().toString();
    }

    /** Runs the app until the condition holds, giving the servers up to 10 s of real time. */
    public static void await(AppDriver app, BooleanSupplier condition) {
        // Gives up silently after 10 s, so callers assert the condition themselves afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            app.settle(50);
        }
    }
}
