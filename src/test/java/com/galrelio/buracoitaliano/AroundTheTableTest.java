/*
 * Plays a single-player table through AppDriver taps, reusing GameRoundTest.playUserTurn for the
 * user's moves, and checks what surrounds it. describe turns the game state into text, so the
 * state before leaving and after continuing can be compared with equals. Stats is checked through
 * the statistics screen's texts in the long test and directly in the short one.
 */
package com.galrelio.buracoitaliano;

import static com.galrelio.buracoitaliano.BuracoItaliano.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galrelio.AppDriver;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.help.Rules;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.lormeren.gamestats.GameStatsActivity;
import com.lormeren.gamestats.model.GameStatsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Around a single-player table: leave and continue, the options, the rules, the statistics and sharing a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AroundTheTableTest {

    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aLeftGameContinuesAtTheSameTableWhoseOptionsChangeItAndItsResultIsCountedAndShared() throws Exception {
        // Stored before launch so the app reads them when it starts.
        BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(context);
        PreferenceInterface.setSpeed(context, "fast");
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 2000);
        app.click(R.id.button2Players);
        BuracoItaliano table = app.waitFor(BuracoItaliano.class, 2000);
        app.settle(500);
        GameRoundTest.playUserTurn(app, table);
        GameRoundTest.playUserTurn(app, table);
        // Snapshot after two user turns; the table that opens on continue must match it.
        String left = describe(table.game);

        table.onBackPressed();
        app.waitFor(DialogNativeActivity.class, 1000);
        // The leave dialog's positive button leaves the table; the back key on the new-game screen
        // then returns to the menu.
        app.click(R.id.alert_positive);
        app.waitFor(SPNewGame.class, 1000).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.waitFor(MainMenu.class, 1000);
        app.click(R.id.buttonSingleplayer);
        app.waitFor(DialogNativeActivity.class, 1000);
        // The saved game makes singleplayer open the dialog again, and its positive button
        // continues the game.
        app.click(R.id.alert_positive);
        table = app.waitFor(BuracoItaliano.class, 2000);
        app.settle(300);
        assertEquals(left, describe(table.game));

        app.tap(table.optionsButton.getX() + 5, table.optionsButton.getY() + 5);
        assertTrue(table.optionsMenu.isVisible());
        app.click(R.id.dialog_opt_deck_3);
        app.click(R.id.dialog_opt_table_2);
        app.click(R.id.dialog_opt_slow);
        // Slow is checked as 0.4 seconds per animation, then fast is chosen again so the rest of
        // the round plays quickly.
        assertEquals(0.4f, AnimationSpeed.getSeconds(), 0.001);
        app.click(R.id.dialog_opt_fast);
        app.click(R.id.preference_close);
        assertFalse(table.optionsMenu.isVisible());
        app.screenshot("target/around-options-table.png");
        Bitmap shot = BitmapFactory.decodeFile("target/around-options-table.png");
        // The felt is sampled 30 px from the right edge and 20 px above the bottom of the rival
        // melds, the card back inside the stock; table 2 must give red over twice the green, deck
        // 3 a back where green leads.
        int felt = shot.getPixel(shot.getWidth() - 30, (int) (RIVAL_MELDS_Y + RIVAL_MELDS_HEIGHT - 20));
        int back = shot.getPixel((int) (STOCK_X + 20), (int) (STOCK_Y + 60));
        assertTrue(Color.red(felt) > 2 * Color.green(felt));
        assertTrue(Color.green(back) > Color.red(back) && Color.green(back) > Color.blue(back));

        app.tap(table.optionsButton.getX() + 5, table.optionsButton.getY() + 5);
        app.click(R.id.preference_help);
        Rules rules = app.waitFor(Rules.class, 1000);
        assertEquals(rules.getString(R.string.url_local_rules), shadowOf((WebView) rules.findViewById(R.id.webView1)).getLastLoadedUrl());
        app.click(R.id.btnExit);
        // Back from the rules returns to the same table, whose back press must leave the options
        // menu hidden.
        app.waitFor(BuracoItaliano.class, 1000).onBackPressed();
        assertFalse(table.optionsMenu.isVisible());

        // Plays until the table leaves the front at the round's end; reaching 100 turns fails the
        // test.
        for (int turn = 0; app.front() == table; turn++) {
            assertTrue(turn < 100);
            GameRoundTest.playUserTurn(app, table);
        }
        EndRoundActivity end = app.waitFor(EndRoundActivity.class, 1000);
        // Index 6 of score is the total, the last of the seven score rows.
        int player = table.game.score(0)[6];
        int rival = table.game.score(1)[6];
        boolean won = player > rival;
        app.click(R.id.shareBtn);
        // Item 1 shares by mail: the last started intent carries the mail intent in EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle(100);
        Intent email = app.started.get(app.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        String link = end.getString(R.string.url_share_email);
        // A win needs a strictly higher total: totals 1200 and 900 give sharing_victory_sp with
        // 1200, 900 and the link; a tie or a loss gives sharing_defeat with the link only.
        assertEquals(won ? end.getString(R.string.sharing_victory_sp, player, rival, link) : end.getString(R.string.sharing_defeat, link),
                email.getStringExtra(Intent.EXTRA_TEXT));
        app.click(R.id.shareBtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.settle(200);
        assertEquals(end.getString(R.string.facebook_not_connected), ShadowToast.getTextOfLatestToast());

        app.click(R.id.buttonClose);
        app.waitFor(MainMenu.class, 1000);
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 1000);
        app.click(R.id.buttonMenuGameStats);
        app.waitFor(GameStatsActivity.class, 1000);
        app.screenshot("target/around-stats.png");
        // The one round played shows as 1 game, with either 1 win at 100% or 0 wins at 0%.
        assertEquals(Arrays.asList(context.getString(R.string.menu_game_stats), context.getString(R.string.stats_games_played), "1",
                context.getString(R.string.stats_games_won), won ? "1" : "0", context.getString(R.string.stats_win_rate), won ? "100%" : "0%"),
                app.texts());
    }

    @Test
    public void theRecordCountsGamesAndWins() {
        Stats.registerRound(context, true);
        Stats.registerRound(context, false);
        Stats.registerRound(context, false);
        List<String> shown = new ArrayList<>();
        for (GameStatsValue value : Stats.values(context)) {
            shown.add(value.getStringValue());
        }
        assertEquals(Arrays.asList("3", "1", "33.3%"), shown);
    }

    /** The table as the rules see it: whose turn, the hands, pots, stock, pile and each side's melds and pot. */
    private static String describe(BuracoItalianoGameManager game) {
        List<Deck> decks = new ArrayList<>(Arrays.asList(game.hands));
        decks.addAll(game.pots);
        decks.add(game.stock);
        decks.add(game.discard);
        // The text starts with turn and drawn, then each side's potTaken; every deck follows after
        // a bar, in the order hands, pots, stock, discard, then each side's melds.
        StringBuilder text = new StringBuilder(game.turn + " " + game.drawn);
        for (BuracoItalianoGameManager.Side side : game.sides) {
            decks.addAll(side.melds);
            text.append(' ').append(side.potTaken);
        }
        for (Deck deck : decks) {
            text.append(" |");
            // A null deck writes a bare bar, so the positions in the text still line up.
            for (int i = 0; deck != null && i < deck.numCards; i++) {
                text.append(' ').append(deck.get(i));
            }
        }
        return text.toString();
    }
}
