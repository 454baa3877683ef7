/*
 * Drives the main menu under Robolectric against the servers `StandIns` starts once per class,
 * covering the players-online count, the version check that gates single player, the rating
 * dialog's timing and the notification prompt's throttling. `serveVersion` writes a JSON config to
 * a temp file and points the `standin.appVersion` property at it, and `defaults` clears that
 * property after each test so no config leaks into the next one. `menu` launches the app and polls
 * until the online count is filled in. `backFromSinglePlayer` leaves and re-enters the menu so
 * that its resume-time prompts run again, and `shown` finds the showing dialog that holds a given
 * view.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrelio.AppDriver;
import com.galrelio.StandIns;
import com.galrelio.buracoitaliano.R;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.PermissionUtil;
import com.galrelio.util.SharedPreferenceBuracoItalianoHandler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuServicesTest {

    /**
     * JUnit builds a new instance for every test method, so each test drives its own `AppDriver`.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void servers() throws Exception {
        // Static and run once, so every test in the class talks to the same running servers.
        StandIns.start();
    }

    @After
    public void defaults() {
        // Without this, a config chosen by one test would still be served to whichever test runs
        // next.
        System.clearProperty("standin.appVersion");
    }

    /** Makes the platform stand-in serve this version config (the app is 564). */
    private static void serveVersion(String sp, boolean spRequired, String status) throws Exception {
        // Each call writes a fresh file, so a later call switches the config simply by moving the
        // property to the new path.
        Path config = Files.createTempFile("app-version", ".json");
        // Only the single-player fields and the call status vary; the multiplayer version stays at
        // 564 and is never required.
        Files.writeString(config, "{\"callStatus\":{\"status\":\"" + status + "\"},\"currentSingleplayerVersion\":\"" + sp
                + "\",\"currentSingleplayerVersionRequired\":" + spRequired
                + ",\"currentMultiplayerVersion\":\"564\",\"currentMultiplayerVersionRequired\":false}");
        // Only the file is cleaned up at JVM exit; the property is cleared separately in
        // `defaults`.
        config.toFile().deleteOnExit();
        System.setProperty("standin.appVersion", config.toString());
    }

    /** A guest logged in to the game server, whom the platform counts online. */
    private static Socket playerOnline() throws Exception {
        // Logs in as a guest over HTTP, then uses the `platformUserId` from the JSON reply as the
        // user name for the raw socket login on the game port.
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:8082/mobile/login/guest").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("guestKey=online".getBytes(StandardCharsets.UTF_8));
        String id = JsonParser.parseString(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("platformUserId").getAsString();
        Socket socket = new Socket("127.0.0.1", 9933);
        // The request is one JSON object ended by a newline, so the server can read it as a single
        // line.
        socket.getOutputStream().write(("{\"request\":\"login\",\"userName\":\"" + id + "\"}\n").getBytes(StandardCharsets.UTF_8));
        // Reading one reply line blocks until the login is answered, so the player counts as
        // online before the menu asks.
        new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // The socket stays open because closing it takes the player offline; the caller closes it
        // once the count has been checked.
        return socket;
    }

    /** Launches the app and waits until the menu has the platform stand-in's answers. */
    private MainMenu menu() throws InterruptedException {
        app.launch();
        MainMenu menu = app.waitFor(MainMenu.class, 8000);
        TextView online = menu.findViewById(R.id.textViewPlayersOnline);
        // Polls at most 300 times, each round sleeping 10 ms and running the app for 50 ms; if the
        // text never fills in, it returns anyway and the caller's assertion fails.
        for (int i = 0; i < 300 && online.getText().length() == 0; i++) {
            Thread.sleep(10);
            app.settle(50);
        }
        return menu;
    }

    @Test
    public void aNewerVersionStopsSinglePlayerAtTheUpdateDialogWhoseLaterGoesOn() throws Exception {
        serveVersion("565", false, "SUCCESS_WITH_CONTENT");
        Socket player = playerOnline();
        MainMenu menu = menu();
        // Exactly one player, the guest whose socket `playerOnline` left open.
        assertEquals("1 players online", ((TextView) menu.findViewById(R.id.textViewPlayersOnline)).getText().toString());
        player.close();

        // 565 is newer than the app's 564 but not required, so single player stops at the update
        // dialog instead of opening at once.
        app.click(R.id.buttonSingleplayer);
        DialogFragment update = (DialogFragment) menu.getFragmentManager().findFragmentByTag("DialogUpdate");
        assertNotNull(update);
        shot(update.getDialog(), "target/update-dialog.png");
        // The negative button is the "later" choice; pressing it must still carry the user on into
        // the new single-player game.
        update.getDialog().findViewById(R.id.buttonNegative).performClick();
        app.waitFor(SPNewGame.class, 1000);
    }

    /** Asks the stand-in for the config as the menu does and answers whether single player may go on. */
    private static boolean latest(Context context) throws InterruptedException {
        // Idling the main looper first runs any pending tasks, so the wait below only ends for the
        // callback of this check.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        AppUpdateManager.INSTANCE.checkLatestVersion(context);
        // Sleeps up to 500 × 10 ms until the check's answer posts a task to the main looper, then
        // the second `idle` runs that task so the saved config is updated before it is read.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
        return AppUpdateManager.INSTANCE.isLatestSPVersion(context);
    }

    @Test
    public void theVersionConfigDecidesWhetherAnUpdateIsOfferedOrRequired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        serveVersion("564", false, "SUCCESS_WITH_CONTENT");
        // The served 564 equals the app's own version, so single player may go on.
        assertTrue(latest(context));
        serveVersion("570", true, "SUCCESS_WITH_CONTENT");
        // 570 is newer and marked required, so single player is blocked and the update becomes
        // obligatory.
        assertFalse(latest(context));
        assertTrue(AppUpdateManager.INSTANCE.isSPUpdateObrigatory());
        // a failed answer keeps the config saved last
        serveVersion("564", false, "ERROR");
        // Still false because the saved 570 config stays in force when the call status is ERROR.
        assertFalse(latest(context));
        serveVersion("1.7.0", false, "SUCCESS_WITH_CONTENT");
        // A version written as "1.7.0" does not count as newer than 564.
        assertTrue(latest(context));
    }

    @Test
    public void theRatingDialogComesOnTheSecondLaunchADayAfterTheFirst() throws Exception {
        menu();
        // On the first launch the rating dialog must not appear.
        assertNull(shown(R.id.btnRate));
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // the first launch a day ago
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - Duration.ofDays(1).toMillis()).commit();
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        app.settle(500);
        assertNotNull(shown(R.id.btnRate));
    }

    /** The showing dialog that has this view. */
    private static Dialog shown(int view) {
        // `getShownDialogs` also keeps dialogs that have since been dismissed, so only those still
        // showing count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(view) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aRefusedNotificationPromptStaysAwayFifteenDays() throws Exception {
        MainMenu menu = menu();
        // The notification prompt shows on the first menu; refusing it stores today's date under
        // `pref_date_not_permission_push_notification`.
        shown(R.id.dialog_negative_button).findViewById(R.id.dialog_negative_button).performClick();
        app.settle(200);
        SharedPreferenceBuracoItalianoHandler prefs = new SharedPreferenceBuracoItalianoHandler(menu);
        // The stored value must be the same date string that `dateNowAction` produces.
        assertEquals(PermissionUtil.INSTANCE.dateNowAction(), prefs.getStr("pref_date_not_permission_push_notification"));
        backFromSinglePlayer();
        assertNull(shown(R.id.dialog_negative_button));

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        long day = Duration.ofDays(1).toMillis();
        // A refusal 14 days old is still too recent for the prompt to return.
        assertFalse(PermissionUtil.INSTANCE.dateAlertPermissionNotification(format.format(new Date(System.currentTimeMillis() - 14 * day))));
        // Backdating the refusal to 15 days makes the next resume show the prompt again.
        prefs.saveStr("pref_date_not_permission_push_notification", format.format(new Date(System.currentTimeMillis() - 15 * day)));
        backFromSinglePlayer();
        assertNotNull(shown(R.id.dialog_negative_button));
    }

    @Test
    public void theNotificationPromptShowsOnceAndAYesTheSystemPromptDoesNotGrantKeepsItAwayAsANoDoes() throws Exception {
        menu();
        // the menu resumes while the prompt shows
        backFromSinglePlayer();
        // The resume happens while the prompt is already showing, and it must not stack a second
        // copy; `distinct` counts each dialog object only once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.dialog_positive_button) != null).distinct().count());
        // Under Robolectric the system permission is not granted after this Yes, yet the prompt
        // must stay away just as it does after a No.
        shown(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
        app.settle(200);
        backFromSinglePlayer();
        assertNull(shown(R.id.dialog_positive_button));
    }

    /**
     * Opening and finishing the single-player screen brings `MainMenu` back to the front, which
     * re-runs its resume logic.
     */
    private void backFromSinglePlayer() {
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 1000).finish();
        app.waitFor(MainMenu.class, 1000);
    }

    private static void shot(Dialog dialog, String path) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // `Bitmap.createBitmap` throws when a dimension is zero, and a decor view that was never
        // laid out measures 0 × 0, so each size is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
