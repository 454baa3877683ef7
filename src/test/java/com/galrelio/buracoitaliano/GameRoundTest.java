/*
 * Plays whole rounds from the main menu by tapping table coordinates, then checks the end-of-round
 * screen against the game's own scores. playRound does the navigation and the turn loop and leaves
 * the table in the field. playUserTurn is the move sequence, also used by AroundTheTableTest: it
 * relies on AIManager to choose melds and the discard, on a copy of the game to test additions,
 * and on tapCard and tapFreeMeldSpace for coordinates.
 */
package com.galrelio.buracoitaliano;

import static com.galrelio.buracoitaliano.BuracoItaliano.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrelio.AppDriver;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitialVictory;
import com.galrelio.buracoitaliano.ai.AIManager;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Whole rounds against the robots, the user's moves tapped on the table, to the end-of-round screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRoundTest {

    /**
     * Score screen rows in the order of score()'s seven entries, with index 6 being the total.
     */
    private static final int[] ROWS = {R.id.player_clean, R.id.player_dirty, R.id.player_goingOut, R.id.player_hands,
            R.id.player_melded, R.id.player_pot, R.id.player_total};
    private static final int[] RIVAL_ROWS = {R.id.rival_clean, R.id.rival_dirty, R.id.rival_goingOut, R.id.rival_hands,
            R.id.rival_melded, R.id.rival_pot, R.id.rival_total};

    private final AppDriver app = new AppDriver();
    /**
     * Set by playRound and read by the tests after the round.
     */
    private BuracoItaliano table;

    @Test
    public void aTwoPlayerRoundEndsOnTheScoreScreenWhoseCloseLeadsBackToTheNewGameScreenAfterAVictoryOffer() throws Exception {
        playRound(R.id.button2Players, "2p");
        // A press that slides off Close (the touch cancelled) leaves it undimmed
        View close = app.front().findViewById(R.id.buttonClose);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            // Down, then cancel, at (5, 5), both with time 0 and no meta state.
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        assertEquals(255, close.getBackground().getAlpha());
        // A tie counts as no win, so no victory offer is expected then.
        boolean won = table.game.score(0)[6] > table.game.score(1)[6];
        // The SKU-details flag is on only around the Close tap, so later tests start with it off.
        BuracoItalianoApplication.setSkuDetails(true);
        app.click(R.id.buttonClose);
        BuracoItalianoApplication.setSkuDetails(false);
        if (won) {
            app.waitFor(ActivitySubscriptionInterstitialVictory.class, 1000).finish();
            app.settle(100);
        }
        app.waitFor(SPNewGame.class, 1000);
    }

    @Test
    public void aFourPlayerRoundEndsOnTheScoreScreenWhosePlayAgainDealsANewRound() throws Exception {
        playRound(R.id.button4Players, "4p");
        BuracoItalianoGameManager played = table.game;
        app.click(R.id.playAgainBtn);
        app.waitFor(BuracoItaliano.class, 1000);
        // Play again must build a new game object that is not over and gives every player a full
        // hand.
        assertNotSame(played, table.game);
        assertFalse(table.game.over);
        for (Deck hand : table.game.hands) {
            assertEquals(BuracoItalianoGameManager.HAND_SIZE, hand.numCards);
        }
    }

    private void playRound(int button, String name) throws Exception {
        BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(RuntimeEnvironment.getApplication());
        PreferenceInterface.setSpeed(RuntimeEnvironment.getApplication(), "fast");
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 2000);
        app.click(button);
        table = app.waitFor(BuracoItaliano.class, 2000);
        app.settle(500);
        // Ends when the table leaves the front; turn 6 gives the mid-round screenshot, and
        // reaching 100 turns fails the test.
        for (int turn = 0; app.front() == table; turn++) {
            assertTrue(turn < 100);
            playUserTurn(app, table);
            if (turn == 6) {
                app.screenshot("target/game-" + name + "-table.png");
            }
        }
        EndRoundActivity end = app.waitFor(EndRoundActivity.class, 1000);
        app.screenshot("target/game-" + name + "-end.png");
        int[] player = table.game.score(0);
        int[] rival = table.game.score(1);
        for (int row = 0; row < 7; row++) {
            assertEquals(String.valueOf(player[row]), ((TextView) end.findViewById(ROWS[row])).getText().toString());
            assertEquals(String.valueOf(rival[row]), ((TextView) end.findViewById(RIVAL_ROWS[row])).getText().toString());
        }
    }

    /** Draws from the stock, lays down the melds the robots would find, adds what fits, discards as they would. */
    static void playUserTurn(AppDriver app, BuracoItaliano table) {
        // Draws by tapping 10 px inside the stock's corner.
        app.tap(STOCK_X + 10, STOCK_Y + 10);
        Deck meld;
        while ((meld = AIManager.findMeld(table.game.hands[0], true)) != null) {
            int melds = table.game.sides[0].melds.size();
            for (int i = 0; i < meld.numCards; i++) {
                tapCard(app, meld.get(i));
            }
            tapFreeMeldSpace(app, table);
            // If the tap made no new meld, the cards are tapped again to unselect them and the
            // search stops, since findMeld would otherwise keep returning the same meld.
            if (table.game.sides[0].melds.size() == melds) {
                for (int i = 0; i < meld.numCards; i++) {
                    tapCard(app, meld.get(i));
                }
                break;
            }
        }
        Deck hand = table.humanHand.cards;
        List<MeldSprite> melds = table.playerMelds.getMelds();
        // Walks the hand from the end, so moving card i out leaves lower indexes valid, and keeps
        // at least two cards so one is left after the discard.
        for (int i = hand.numCards - 1; i >= 0 && hand.numCards > 2; i--) {
            // i < numCards is checked again because every added card shortens the hand.
            for (int m = 0; m < melds.size() && i < hand.numCards; m++) {
                Deck one = new Deck();
                one.addTop(hand.get(i));
                // Only a card that addToMeld accepts on game.copy() is tapped and then dropped 5
                // px inside meld m.
                if (table.game.copy().addToMeld(m, one)) {
                    tapCard(app, hand.get(i));
                    app.tap(melds.get(m).startX + 5, melds.get(m).startY + 5);
                }
            }
        }
        tapCard(app, AIManager.pickDiscard(table.game));
        app.tap(DISCARD_X + DISCARD_W - 10, DISCARD_Y + 10);
        // Waits in 100 ms steps, at most 600 of them, for the robots' turns to pass back to turn
        // 0, or for the table to leave the front when the round ends.
        for (int t = 0; t < 600 && table.game.turn != 0 && app.front() == table; t++) {
            app.settle(100);
        }
        app.settle(300);
    }

    private static void tapCard(AppDriver app, Card card) {
        app.tap(card.x + 3, card.y + 40);
    }

    /**
     * Scans at 60% of the player melds' height from the right edge leftwards in 20 px steps and
     * taps the first point outside every meld; a camera 800 wide tries 790, 770 and so on down to
     * 30. If no point is free nothing is tapped, and playUserTurn sees no new meld.
     */
    private static void tapFreeMeldSpace(AppDriver app, BuracoItaliano table) {
        float y = PLAYER_MELDS_Y + PLAYER_MELDS_HEIGHT * 0.6f;
        for (float x = table.getEngine().getCamera().getWidth() - 10; x > 20; x -= 20) {
            boolean free = true;
            for (MeldSprite m : table.playerMelds.getMelds()) {
                free &= x < m.startX || x > m.startX + m.getWidth() || y < m.startY || y > m.startY + m.getHeight();
            }
            if (free) {
                app.tap(x, y);
                return;
            }
        }
    }
}
