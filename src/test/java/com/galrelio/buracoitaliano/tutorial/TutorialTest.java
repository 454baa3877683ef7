/*
 * Drives the singleplayer tutorial under Robolectric. Opening the first two-player game from the
 * main menu shows BuracoItalianoTutorial, whose leave dialog on Back either keeps it open or goes
 * straight to the game. The scripted test steps through the balloons with tapContinue, draws,
 * melds and discards by tapping, and reads the tutorial's private sprites and decks through
 * reflection. Finishing the script marks the tutorial as shown.
 */
package com.galrelio.buracoitaliano.tutorial;

import static com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorial.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.galrelio.AppDriver;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.R;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.lormeren.ui.button.ButtonSprite;

import org.anddev.andengine.entity.scene.Scene.ITouchArea;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

    private final AppDriver app = new AppDriver();
    private BuracoItalianoTutorial tutorial;

    @Test
    public void theFirstGameOpensTheTutorialWhoseScriptedTurnLeadsToTheGame() throws Exception {
        pressBackAndAnswer(R.id.negative_button);
        // The negative answer only closes the dialog and leaves the tutorial in front.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.front() == tutorial);

        tapContinue();
        app.screenshot("target/tutorial-deal.png");
        MeldSprite discardPile = field("discardPile");
        Card first = discardPile.meld.getTop();
        // The sprite manager must render the same card the model holds at the top of the pile.
        assertEquals(first.toString(), CardSpriteManager.get(first).toString());
        // Four balloons come before the step that expects a tap on the stock.
        for (int i = 0; i < 4; i++) {
            tapContinue();
        }
        app.tap(STOCK_X + 10, STOCK_Y + 10);
        app.settle(1000);
        tapContinue();

        PlayerHandTutorial hand = field("humanPlayerHand");
        // By rank = face + 5, ranks 8 to 12 of suit 4 are faces 3 to 7, which the meld string
        // below lists as 34 to 74.
        for (int rank = 8; rank <= 12; rank++) {
            tapCard(hand.getCards().getOfSameRankAndSuit(rank, 4));
        }
        // Tapping the middle of the player's meld area lays the selected cards down as one meld.
        // That takes 12 cards (11 dealt plus the draw) down to 7.
        app.tap(PLAYER_MELDS_AREA_X + PLAYER_MELDS_AREA_WIDTH / 2, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT / 2);
        app.settle(1000);
        app.screenshot("target/tutorial-meld.png");
        List<MeldSprite> melds = ((MeldsOnTable) field("playerMelds")).getMelds();
        assertEquals(1, melds.size());
        assertEquals("[34(0), 44(1), 54(1), 64(1), 74(1)]", cards(melds.get(0).meld));
        assertEquals(7, hand.getCards().numCards);

        for (int i = 0; i < 3; i++) {
            tapContinue();
        }
        // Rank 11 of suit 2 is the 6 of suit 2, which shows on the pile as 62; the hand drops to
        // 6.
        tapCard(hand.getCards().getOfSameRankAndSuit(11, 2));
        app.tap(DISCARD_X + DISCARD_W / 2, DISCARD_Y + 10);
        app.settle(1000);
        assertEquals("[34(1), 62(1)]", cards(discardPile.meld));
        assertEquals(6, hand.getCards().numCards);

        tapContinue();
        // The third visible button switches the hand to sort type 1.
        tap(buttons().get(2));
        assertEquals(1, hand.sortType);
        tapContinue();
        tapContinue();
        app.waitFor(BuracoItaliano.class, 2000);
        // Once the script reaches the game, the manager no longer asks for the tutorial.
        assertFalse(BuracoItalianoTutorialManager.INSTANCE.mustShowTutorial(tutorial));
    }

    @Test
    public void leavingTheTutorialGoesOnToTheGame() {
        pressBackAndAnswer(R.id.positive_button);
        app.waitFor(BuracoItaliano.class, 2000);
        // Leaving by the positive answer destroys the tutorial activity rather than keeping it
        // behind the game.
        assertTrue(tutorial.isDestroyed());
    }

    /** Opens the tutorial as the first game does, presses Back and answers its leave dialog with the button. */
    private void pressBackAndAnswer(int button) {
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 2000);
        app.click(R.id.button2Players);
        tutorial = app.waitFor(BuracoItalianoTutorial.class, 4000);
        app.settle(500);
        // Back goes straight to onKeyDown, which must raise the leave dialog before it is
        // answered.
        tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        app.settle(100);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // Throws if the tutorial's field is renamed, failing the test rather than reading a wrong
        // value.
        java.lang.reflect.Field field = BuracoItalianoTutorial.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(tutorial);
    }

    private static String cards(Deck deck) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < deck.numCards; i++) {
            out.add(deck.get(i).toString());
        }
        return out.toString();
    }

    private List<ButtonSprite> buttons() {
        List<ButtonSprite> out = new ArrayList<>();
        // Only visible ButtonSprites count, kept in the order the scene registered them.
        for (ITouchArea area : tutorial.getEngine().getScene().getTouchAreas()) {
            if (area instanceof ButtonSprite && ((ButtonSprite) area).isVisible()) {
                out.add((ButtonSprite) area);
            }
        }
        return out;
    }

    private void tap(ButtonSprite button) {
        // Taps the centre using the scaled size, so buttons drawn at a scale are still hit.
        app.tap(button.getX() + button.getWidthScaled() / 2, button.getY() + button.getHeightScaled() / 2);
        app.settle(1000);
    }

    /** The balloon's button is the last one put on the scene. */
    private void tapContinue() {
        List<ButtonSprite> buttons = buttons();
        // Relies on the balloon's button being registered after every other visible button.
        tap(buttons.get(buttons.size() - 1));
    }

    private void tapCard(Card card) {
        // The offsets land inside the card sprite's visible top part.
        app.tap(card.x + 5, card.y + 40);
    }
}
