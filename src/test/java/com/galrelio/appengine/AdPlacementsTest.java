/*
 * Checks where the app asks for ads by recording the attributes of every ad event from the shared
 * EventDispatcher while AppDriver taps through the menus. The recorder is added before each test
 * and removed after it, so events never reach a later test's list. gamesStarted counts started
 * intents aimed at the game or its tutorial, and answer drives the saved-game dialog and returns
 * the result it set.
 */
package com.galrelio.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galrelio.AppDriver;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.DialogNativeActivity;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.SavedGame;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorial;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.vip.VIPManager;
import com.galrelio.vip.VIPType;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    private static final String[] AD_EVENTS = {"SmartAdsEvent_WillPresentAd", "SmartAdsEvent_OnAdPresentation",
            "SmartAdsEvent_OnAdPresentationFinished", "SmartAdsEvent_NativeAdAvailability"};

    private final AppDriver app = new AppDriver();
    /**
     * Each event's attribute map, appended in arrival order by recorder.
     */
    private final List<Map<String, Object>> answers = new ArrayList<>();
    private final IEventObserver recorder = event -> answers.add(event.getAttributes());

    @Before
    public void recordAdAnswers() {
        for (String type : AD_EVENTS) {
            EventDispatcher.getInstance().addObserver(type, recorder);
        }
    }

    /**
     * Removal needs the same recorder instance that was added, which is why it is kept in a field.
     */
    @After
    public void stopRecording() {
        for (String type : AD_EVENTS) {
            EventDispatcher.getInstance().removeObserver(type, recorder);
        }
    }

    private MainMenu menu() {
        app.launch();
        return app.waitFor(MainMenu.class, 8000);
    }

    /**
     * Intents without a component never match; a count of 1 means exactly one game or tutorial
     * activity was started during the test.
     */
    private int gamesStarted() {
        int count = 0;
        for (Intent intent : app.started) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(BuracoItaliano.class.getName()) || name.equals(BuracoItalianoTutorial.class.getName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each tap must start the game whatever state the ads are in, and the answers must show the
     * match_start_sp trigger with isAdReady false at least once.
     */
    @Test
    public void twoPlayersGoesOnOnceWhileAdsStartAndOnceAfterTheNetworkAnswersNoFill() {
        menu();
        app.click(R.id.buttonSingleplayer);
        SPNewGame lobby = app.waitFor(SPNewGame.class, 1000);
        // A stored subscription turned out expired: ads were off and BillingHandler starts them as the player taps.
        SmartAdsHelper.INSTANCE.destroy();
        SmartAdsHelper.INSTANCE.initialize(new AppEngineHelper(lobby));
        app.click(R.id.button2Players);
        app.settle(1000);
        assertEquals(1, gamesStarted());

        // Finishing the game brings the lobby back for the second tap.
        app.front().finish();
        app.waitFor(SPNewGame.class, 1000);
        app.click(R.id.button2Players);
        app.settle(1000);
        assertEquals(2, gamesStarted());
        assertTrue(answers.toString(), answers.stream().anyMatch(a ->
                "match_start_sp".equals(a.get("triggerName")) && Boolean.FALSE.equals(a.get("isAdReady"))));
    }

    /**
     * A saved two-player game makes the singleplayer button open the saved-game dialog; each way
     * out is checked: continue starts the game, newGame opens the new-game screen and cancel stays
     * on the menu.
     */
    @Test
    public void theSavedGameDialogReturnsEachButtonAndTheMenuActsOnIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SavedGame saved = new SavedGame();
        saved.prefNumPlayers = 2;
        saved.level = 1;
        // The saved game holds a fresh two-player deal from a new pack.
        saved.game = new BuracoItalianoGameManager(2, BuracoItalianoGameManager.newPack());
        SaveGameManager.saveGame(context, saved);
        menu();

        assertEquals("continue", answer(R.id.alert_positive));
        app.settle(500);
        assertEquals(1, gamesStarted());
        app.front().finish();
        app.waitFor(MainMenu.class, 1000);

        assertEquals("newGame", answer(R.id.alert_negative));
        app.waitFor(SPNewGame.class, 1000).finish();
        app.waitFor(MainMenu.class, 1000);

        // Tapping the dialog's container gives cancel.
        assertEquals("cancel", answer(R.id.container_alert_native));
        assertTrue(app.front() instanceof MainMenu);
        // The dialog is the last started intent, so cancel started nothing after it.
        assertEquals(DialogNativeActivity.class.getName(), app.started.get(app.started.size() - 1).getComponent().getClassName());
    }

    /**
     * Taps singleplayer, waits for the dialog and 600 ms more, taps the view and returns the
     * result extra that the dialog set on its result intent.
     */
    private String answer(int viewId) {
        app.click(R.id.buttonSingleplayer);
        Activity dialog = app.waitFor(DialogNativeActivity.class, 1000);
        app.settle(600);
        app.click(viewId);
        return shadowOf(dialog).getResultIntent().getStringExtra("result");
    }

    /**
     * With a subscription stored before launch, the game must still start and not one ad event may
     * arrive, even for the banner trigger fired by hand.
     */
    @Test
    public void aSubscriberGetsNoAdRequestsAndStillReachesTheGame() {
        new VIPManager(RuntimeEnvironment.getApplication()).setVIP(true, VIPType.VIP_SUBSCRIPTION);
        menu();
        app.click(R.id.buttonSingleplayer);
        app.waitFor(SPNewGame.class, 1000);
        app.click(R.id.button2Players);
        // The multiplayer lobby asks for its banner whoever plays.
        AppEngineHelper.executeTrigger("show_banner_home");
        app.settle(1000);
        assertEquals(1, gamesStarted());
        assertEquals(0, answers.size());
    }
}
