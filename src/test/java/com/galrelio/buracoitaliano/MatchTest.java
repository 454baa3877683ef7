/*
 * Plays multiplayer matches end to end under Robolectric. The app, driven by AppDriver, enters the
 * lobby, opens a table and plays its own seat by tapping the stock, the card the robots would
 * discard, and then the discard pile. In the two-client test, Rival joins the same GameServer over
 * a SmartFox client and plays the other seat by sending whole game states. Rival.read must be
 * called often to drain its inbox, since it keeps only the last gameState it received, and
 * Rival.deal must follow entering the match and each newRound. The last test checks
 * BuracoItalianoGameManager.rotate on its own.
 */
package com.galrelio.buracoitaliano;

import static com.galrelio.buracoitaliano.BuracoItaliano.*;
import static com.galrelio.multiplayer.MultiplayerSteps.await;
import static com.galrelio.multiplayer.MultiplayerSteps.enterLobby;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.galrelio.AppDriver;
import com.galrelio.buracoitaliano.ai.AIManager;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.multiplayer.ActivityMultiplayer;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.server.ServerRequestService;
import com.galrelio.server.model.LoginResponse;
import com.lormeren.buracoitaliano.model.GameStateJson;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import standin.GameServer;

/** Multiplayer matches (gameMode 2) at the table, through the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest {

    private final AppDriver app = new AppDriver();

    /**
     * Runs before each test. Marking the tutorial as shown keeps the first table from opening the
     * tutorial instead, and the fast speed shortens the animations that the waits below depend on.
     */
    @Before
    public void fastTableWithoutTutorial() {
        BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(RuntimeEnvironment.getApplication());
        PreferenceInterface.setSpeed(RuntimeEnvironment.getApplication(), "fast");
    }

    @Test
    public void aMatchAgainstABotSeatResumesAfterTheConnectionIsLostPlaysToTheVoteForANewRoundAndEndsOnLeaving() throws Exception {
        enterLobby(app);
        app.click(R.id.button2Players);
        BuracoItaliano table = app.waitFor(BuracoItaliano.class, 10000);
        app.until(() -> userTurn(table), 5000);
        playUserTurn(table);
        assertTrue(app.until(() -> userTurn(table), 10000));
        // Keeps the hand from before the disconnect, so the resumed table can be checked for the
        // same cards; hasCards checked both ways means each deck contains the other.
        Deck hand = table.game.hands[0];

        // Dropping the connection should raise an alert whose positive button opens a new
        // BuracoItaliano activity, distinct from table, with a restored game.
        ServerManager.INSTANCE.disconnect();
        app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> app.front() instanceof BuracoItaliano && app.front() != table
                && ((BuracoItaliano) app.front()).game != null, 10000));
        BuracoItaliano resumed = (BuracoItaliano) app.front();
        assertTrue(app.until(() -> userTurn(resumed), 10000));
        assertTrue(resumed.game.hands[0].hasCards(hand) && hand.hasCards(resumed.game.hands[0]));
        app.settle(1500);
        app.screenshot("target/match-resumed.png");

        // Plays the user's turns until the resumed table leaves the front. The cap on t fails the
        // test instead of looping forever on a round that never ends.
        for (int t = 0; app.front() == resumed; t++) {
            assertTrue(t < 3000);
            if (userTurn(resumed)) {
                playUserTurn(resumed);
            } else {
                app.settle(50);
            }
        }
        EndRoundActivity end = app.waitFor(EndRoundActivity.class, 1000);
        // A visible vote view for player 1 shows that the end screen offers a vote on a new round.
        assertEquals(View.VISIBLE, end.findViewById(R.id.player_vote1).getVisibility());
        app.screenshot("target/match-end.png");
        // Keeps the finished game so the test can prove that playAgainBtn gives the same activity
        // a fresh game manager, not yet over and dealt HAND_SIZE cards.
        BuracoItalianoGameManager played = resumed.game;
        app.click(R.id.playAgainBtn);
        app.waitFor(BuracoItaliano.class, 5000);
        assertNotSame(played, resumed.game);
        assertFalse(resumed.game.over);
        assertEquals(BuracoItalianoGameManager.HAND_SIZE, resumed.game.hands[0].numCards);

        // Back asks for confirmation through DialogNativeActivity, and confirming returns to the
        // multiplayer lobby.
        resumed.onBackPressed();
        app.waitFor(DialogNativeActivity.class, 1000);
        app.click(R.id.alert_positive);
        app.waitFor(ActivityMultiplayer.class, 10000);
    }

    @Test
    public void twoClientsPlayARoundThroughTheServerVoteANewOneAndABotTakesTheSeatOfOneWhoLeaves() throws Exception {
        enterLobby(app);
        // A one-element array lets the anonymous callback hand back the rival's id. A failed login
        // leaves it null, so the await never succeeds.
        String[] rivalId = new String[1];
        new ServerRequestService(app.front()).loginGuest("match-test-rival", new Callback<LoginResponse>() {
            @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                rivalId[0] = response.body().getPlatformUserId();
            }

            @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
        await(app, () -> rivalId[0] != null);
        Rival rival = new Rival(rivalId[0]);
        await(app, () -> rival.read("connectLobby"));
        // The rival asks playNow for a two-player game before the app clicks its own button, so
        // both clients land in the same match.
        rival.send("playNow", "{\"playerId\":\"" + rivalId[0] + "\",\"numPlayers\":2}");
        await(app, () -> rival.read("playNow"));
        app.click(R.id.button2Players);
        BuracoItaliano table = app.waitFor(BuracoItaliano.class, 10000);
        await(app, () -> rival.read("connectMatch"));
        // The rival enters only after the app's table is open and its connectMatch has come. Once
        // match arrives it deals, because its seat deals.
        rival.send("enterMatch", "{}");
        await(app, () -> rival.read("match"));
        rival.deal();

        // Each pass drains the rival's inbox so rival.game mirrors the latest state. The rival
        // plays when its own seat 0 has the turn; otherwise the app plays if it is the user's
        // turn, else time advances.
        for (int t = 0; !(app.front() instanceof EndRoundActivity); t++) {
            assertTrue(t < 3000);
            rival.read("");
            if (rival.game.turn == 0 && !rival.game.over) {
                rival.playTurn();
            } else if (userTurn(table)) {
                playUserTurn(table);
            } else {
                app.settle(50);
            }
        }
        rival.read("");
        // Each client sees itself at seat 0, so one client's row for side 0 must equal the other's
        // row for side 1.
        assertArrayEquals(rival.game.score(0), table.game.score(1));
        assertArrayEquals(rival.game.score(1), table.game.score(0));

        app.click(R.id.playAgainBtn);
        // The app's vote reaches the rival as "vote" while the app still shows the end screen.
        // Only after the rival also votes yes does newRound come, and the rival deals again.
        await(app, () -> rival.read("vote"));
        assertTrue(app.front() instanceof EndRoundActivity);
        rival.send("vote", "{\"seat\":0,\"vote\":true}");
        await(app, () -> rival.read("newRound"));
        rival.deal();
        app.waitFor(BuracoItaliano.class, 5000);
        await(app, () -> !table.game.over);
        // In a two-player round the seats are 0 and 2, so the app's own hand must be the rival's
        // hands[2].
        assertTrue(table.game.hands[0].hasCards(rival.game.hands[2]) && rival.game.hands[2].hasCards(table.game.hands[0]));

        rival.send("quitMatch", "{}");
        // The turn can come back to the app within the wait only if a bot plays the seat the rival
        // left.
        assertTrue(app.until(() -> table.game.turn == 0, 10000));
        rival.fox.disconnect();
    }

    @Test
    public void aFourPlayerRoundSeenFromSeatOneHasItsPlayerAtSeatZeroOnTheOtherSideAndTurnsBackWhole() {
        // After seat 0 draws and discards, the turn passes to seat 1 of four. Seat 1 then gets a
        // taken pot on its side and is marked as having closed.
        BuracoItalianoGameManager round = new BuracoItalianoGameManager(4, BuracoItalianoGameManager.newPack());
        round.drawStock();
        round.discard(round.hands[0].getTop());
        round.sides[1].potTaken = true;
        round.closedBy = 1;
        Deck seatOne = round.hands[1];
        // Rotating by 3 moves every seat index s to (s + 3) mod 4. Hand 1, the turn and closedBy
        // all land on 0, and side 1 becomes side 0; rotating by 1 more brings each of them back.
        round.rotate(3);
        assertSame(seatOne, round.hands[0]);
        assertEquals(0, round.turn);
        assertTrue(round.sides[0].potTaken);
        assertEquals(0, round.closedBy);
        round.rotate(1);
        assertSame(seatOne, round.hands[1]);
        assertEquals(1, round.turn);
        assertTrue(round.sides[1].potTaken && !round.sides[0].potTaken);
        assertEquals(1, round.closedBy);
    }

    private static boolean userTurn(BuracoItaliano table) {
        // The user may act only when seat 0 has the turn, has not drawn yet and the round is not
        // over. game is null before the table has a round.
        return table.game != null && table.game.turn == 0 && !table.game.drawn && !table.game.over;
    }

    /** Draws from the stock and discards the card the robots would. */
    private void playUserTurn(BuracoItaliano table) {
        // The order matters: draw first, then select the chosen card (the offsets land inside its
        // sprite), then tap the pile's right side to discard it.
        app.tap(STOCK_X + 10, STOCK_Y + 10);
        Card card = AIManager.pickDiscard(table.game);
        app.tap(card.x + 3, card.y + 40);
        app.tap(DISCARD_X + DISCARD_W - 10, DISCARD_Y + 10);
    }

    /**
     * The second player: a client of the game server in the test, over the SmartFox client stand-in, playing
     * its seat (0, the first: it deals) with the game's rules and robots.
     */
    private static final class Rival {
        /**
         * One client per Rival. Extension responses are queued in inbox and consumed only by read,
         * and game holds the last state read or dealt.
         */
        final SmartFox fox = new SmartFox();
        final BlockingQueue<BaseEvent> inbox = new LinkedBlockingQueue<>();
        final GameStateJson json = new GameStateJson();
        BuracoItalianoGameManager game;

        Rival(String platformUserId) {
            // Login is sent only once the connection event arrives, on the local GameServer port.
            fox.addEventListener(SFSEvent.CONNECTION, event -> fox.send(new LoginRequest(platformUserId)));
            fox.addEventListener(SFSEvent.EXTENSION_RESPONSE, inbox::add);
            fox.connect("127.0.0.1", GameServer.PORT);
        }

        void send(String cmd, String data) {
            SFSObject params = SFSObject.newInstance();
            // Every command carries its payload as a JSON string under cmdData, which is also
            // where read looks for incoming gameState data.
            params.putUtfString("cmdData", data);
            fox.send(new ExtensionRequest(cmd, params));
        }

        /** Takes the commands that came, keeping the round of the last move; whether cmd was among them. */
        boolean read(String cmd) {
            boolean seen = false;
            BaseEvent event;
            while ((event = inbox.poll()) != null) {
                String name = (String) event.getArguments().get("cmd");
                // Only gameState replaces game, and each later one overwrites the earlier, so
                // after draining, game is the last move.
                if (name.equals("gameState")) {
                    game = json.fromJson(((SFSObject) event.getArguments().get("params")).getUtfString("cmdData"),
                            BuracoItalianoGameManager.class);
                }
                // Any matching command among those drained makes the result true, so one read call
                // can both update game and report cmd.
                seen |= name.equals(cmd);
            }
            return seen;
        }

        void deal() {
            // Shuffles a full pack, builds a two-player round from it and sends the whole state as
            // the deal.
            Deck pack = BuracoItalianoGameManager.newPack();
            pack.riffle();
            game = new BuracoItalianoGameManager(2, pack);
            send("gameState", json.toJson(game));
        }

        void playTurn() {
            AIManager.draw(game);
            // Sending after each step lets the server and the app see the draw, the melds and the
            // discard as separate moves.
            send("gameState", json.toJson(game));
            AIManager.meld(game);
            send("gameState", json.toJson(game));
            AIManager.discard(game);
            send("gameState", json.toJson(game));
        }
    }
}
