/*
 * Follows the launcher `Splash` into `MainMenu` and checks the menu's buttons and back handling:
 * "more games" fires a VIEW intent, the mobile-data alert closes on back, and the menu's own back
 * opens a leave confirmation. That confirmation ignores back and finishes the menu only when its
 * positive button is pressed.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;

import com.galrelio.AppDriver;
import com.galrelio.buracoitaliano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashToMainMenuTest {

    @Test
    public void theLauncherSplashLeadsToTheMenuWhoseBackAsksBeforeLeaving() {
        AppDriver app = new AppDriver();
        // `launch` returns the first activity, which must be the splash rather than the menu.
        assertTrue(app.launch() instanceof Splash);
        MainMenu menu = app.waitFor(MainMenu.class, 8000);
        assertTrue(app.texts().toString(), app.texts().contains(menu.getString(R.string.single_player)));

        app.click(R.id.buttonMoreGames);
        // The most recently started intent is the one fired by the click.
        Intent store = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));

        app.click(R.id.buttonMultiplayer);
        DialogFragment mobileData = (DialogFragment) menu.getFragmentManager().findFragmentByTag("DialogAlert");
        // This alert closes on back, unlike the leave confirmation below.
        mobileData.getDialog().onBackPressed();
        assertFalse(mobileData.getDialog().isShowing());

        menu.onBackPressed();
        app.settle(200);
        DialogFragment leave = (DialogFragment) menu.getFragmentManager().findFragmentByTag("DialogAlertOptions");
        assertNotNull(leave);
        leave.getDialog().onBackPressed();
        // Back must not dismiss the leave confirmation, so only an explicit answer can close it.
        assertTrue(leave.getDialog().isShowing());
        leave.getDialog().findViewById(R.id.dialog_positive_button).performClick();
        app.settle(200);
        assertTrue(menu.isFinishing());
    }
}
