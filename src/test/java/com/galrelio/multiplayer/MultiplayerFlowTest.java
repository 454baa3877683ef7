/*
 * Runs whole multiplayer flows against the servers `StandIns` provides: a guest's path through the
 * tutorial into a match with a bot, a blocked player and a cancelled search, a subscription tied
 * to the player id, and a connect that falls back to a known server or is abandoned. The tests
 * share the `MultiplayerSteps` helpers and check state through the app singletons `PlayerProfile`,
 * `ServerManager` and `LoginSavedManager`. Server pushes are faked by `player`, which builds the
 * extension-response event that `onCommandReceived` takes.
 */
package com.galrelio.multiplayer;

import static com.galrelio.multiplayer.MultiplayerSteps.alert;
import static com.galrelio.multiplayer.MultiplayerSteps.await;
import static com.galrelio.multiplayer.MultiplayerSteps.enterLobby;
import static com.galrelio.multiplayer.MultiplayerSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galrelio.AppDriver;
import com.galrelio.StandIns;
import com.galrelio.activity.subscription.ActivitySubscription;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorial;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.login.Lobby;
import com.galrelio.multiplayer.login.LoginGuest;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.core.SFSEvent;
import standin.BillingServer;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerFlowTest {

    /**
     * Returns null once the waiting dialog has been removed, which is how a started match is
     * detected.
     */
    private static DialogFragment waiting(ActivityMultiplayer lobby) {
        return (DialogFragment) lobby.getFragmentManager().findFragmentByTag("DialogMpWaitingPlayers");
    }

    @Test
    public void aGuestGoesFromTheMenuThroughTheTutorialIntoAMatchWhoseEmptySeatIsABot() throws Exception {
        // This test does not go through `enterLobby`, so it must start the servers itself.
        StandIns.start();
        AppDriver app = new AppDriver();
        app.launch();
        MainMenu menu = app.waitFor(MainMenu.class, 8000);
        app.click(R.id.buttonMultiplayer);
        // The first pass confirms the mobile-data alert and presses `buttonConnectFacebook`, which
        // only shows the "not connected" toast.
        tap(menu, "DialogAlert");
        app.click(R.id.buttonConnectFacebook);
        assertEquals(menu.getString(R.string.facebook_not_connected), ShadowToast.getTextOfLatestToast());

        app.click(R.id.buttonMultiplayer);
        tap(menu, "DialogAlert");
        ActivityMultiplayer lobby = app.waitFor(ActivityMultiplayer.class, 20000);
        app.settle(300);
        // The lobby must have been reached through the `LoginGuest` activity.
        assertTrue(app.started.stream().anyMatch(i -> i.getComponent().getClassName().equals(LoginGuest.class.getName())));
        assertTrue(app.texts().toString(), app.texts().contains(PlayerProfile.INSTANCE.getUsername()));
        assertTrue(LoginSavedManager.INSTANCE.isLogged(lobby));
        app.screenshot("target/multiplayer-lobby.png");

        app.click(R.id.button2Players);
        BuracoItalianoTutorial tutorial = app.waitFor(BuracoItalianoTutorial.class, 2000);
        // Back in the tutorial asks for confirmation; its positive button returns to the lobby,
        // where the search for players is already waiting.
        tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        app.waitFor(ActivityMultiplayer.class, 2000);
        assertTrue(waiting(lobby).getDialog().isShowing());

        // A long timeout, since the match only starts once the empty seat has been given to a bot.
        app.waitFor(BuracoItaliano.class, 200000);
        assertEquals(2, BuracoItalianoGameManager.gameMode);
        assertNull(waiting(lobby));
    }

    @Test
    public void aBlockedPlayerSeesHowLongACancelledPlayNowGetsNoMatchAndLeavingTheAccountSignsOut() throws Exception {
        // Marking the tutorial as shown makes the two-player button start matchmaking directly
        // instead of opening the tutorial.
        BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        ActivityMultiplayer lobby = enterLobby(app);

        // A block of 3725 is shown as 01:02:05 (one hour, two minutes, five seconds); the pattern
        // also accepts :04 because a second may pass before the click.
        lobby.onCommandReceived(player("{\"id\":\"p\",\"blockedToPlayGameAbandonedUntil\":3725}"));
        app.click(R.id.button2Players);
        assertTrue(alert(lobby), alert(lobby).matches("(?s).*\\n\\n.*: 01:02:0[45]"));
        tap(lobby, "DialogAlert");
        // A player command with the player's own id and no block field lifts the block.
        lobby.onCommandReceived(player("{\"id\":\"" + PlayerProfile.INSTANCE.getPlatformUserId() + "\"}"));

        app.click(R.id.button2Players);
        await(app, () -> waiting(lobby) != null);
        waiting(lobby).getDialog().findViewById(R.id.btn_lobby_cancel).performClick();
        // Keeps the app running 4 s past the cancel, so any delayed match start would have
        // happened before the check.
        long botWaitOver = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < botWaitOver) {
            app.settle(50);
        }
        assertTrue(app.front() instanceof ActivityMultiplayer);
        assertFalse(app.started.stream().anyMatch(i -> i.getComponent().getClassName().equals(BuracoItaliano.class.getName())));

        // Logging out needs the confirmation; afterwards every sign-in state must be cleared and
        // the disconnected player no longer counts online.
        app.click(R.id.buttonLogout);
        tap(lobby, "DialogAlertOptions");
        app.settle(200);
        assertTrue(app.front() instanceof MainMenu);
        assertFalse(PlayerProfile.INSTANCE.isLogged());
        assertFalse(LoginSavedManager.INSTANCE.isLogged(lobby));
        assertFalse(ServerManager.INSTANCE.isConnected());
        TextView online = app.front().findViewById(R.id.textViewPlayersOnline);
        await(app, () -> online.getText().length() > 0);
        assertEquals("0 players online", online.getText().toString());
    }

    @Test
    public void aGuestWhoSubscribesFromTheLobbyHasTheSubscriptionAssociatedWithTheirPlayerId() throws Exception {
        AppDriver app = new AppDriver();
        enterLobby(app);
        // Waits until the subscription prices have loaded, so the subscription screen can show
        // them.
        await(app, BuracoItalianoApplication::isSkuDetails);
        app.click(R.id.buttonVIP);
        app.waitFor(ActivitySubscription.class, 3000);
        await(app, () -> app.texts().contains("€29.99"));
        // Test hooks make the billing client complete the next purchase with token `lobby-vip` and
        // the billing server accept it.
        BillingClient.completeNextPurchaseForTest("lobby-vip");
        BillingServer.acceptPurchaseForTest("lobby-vip");
        app.click(R.id.buttonSubscribePromotionalPlan);
        await(app, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(ActivityMultiplayer.class, 1000);
        // The association with the player reaches the billing server asynchronously, so the test
        // waits for it before comparing ids.
        await(app, () -> BillingServer.associatedPlayer("lobby-vip") != null);
        assertEquals(PlayerProfile.INSTANCE.getPlatformUserId(), BillingServer.associatedPlayer("lobby-vip"));
    }

    @Test
    public void theConnectingLobbyUsesTheKnownServerWhenTheServerInfoFailsAndBackThereLeavesTheServer() throws Exception {
        AppDriver app = new AppDriver();
        ActivityMultiplayer lobby = enterLobby(app);
        // With the platform down the server info fails; after a disconnect the alert leads to a
        // new lobby instance that connects to the known server.
        StandIns.platformUp(false);
        try {
            ServerManager.INSTANCE.disconnect();
            await(app, () -> alert(lobby) != null);
            tap(lobby, "DialogAlert");
            assertTrue(app.until(() -> app.front() instanceof ActivityMultiplayer && app.front() != lobby, 10000));
        } finally {
            // Restored in `finally`, so a failed assertion does not leave the platform down for
            // later tests.
            StandIns.platformUp(true);
        }

        app.click(R.id.buttonBack);
        MainMenu menu = app.waitFor(MainMenu.class, 2000);
        await(app, () -> !ServerManager.INSTANCE.isConnected());
        app.click(R.id.buttonMultiplayer);
        tap(menu, "DialogAlert");
        // The game server's login waits for this lock, so the connection attempt stays in progress.
        synchronized (GameServer.class) {
            Lobby connecting = app.waitFor(Lobby.class, 8000);
            await(app, ServerManager.INSTANCE::isConnected);
            // Back is pressed while the login is still pending; once the lock is released the app
            // must end on the menu and disconnect.
            connecting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        app.settle(1000);
        assertTrue(String.valueOf(app.front()), app.front() instanceof MainMenu);
        await(app, () -> !ServerManager.INSTANCE.isConnected());
        assertFalse(ServerManager.INSTANCE.isConnected());
    }

    /**
     * Wraps the JSON under `cmdData` with command `player`, the shape the lobby reads from an
     * extension response.
     */
    private static SFSEvent player(String json) {
        SFSObject params = SFSObject.newInstance();
        params.putUtfString("cmdData", json);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cmd", "player");
        arguments.put("params", params);
        return new SFSEvent(SFSEvent.EXTENSION_RESPONSE, arguments);
    }
}
