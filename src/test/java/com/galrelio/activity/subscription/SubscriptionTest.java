/*
 * Drives the subscription flow through the real screens with AppDriver against the local platform
 * and billing servers. openPlans is the shared setup that ends on ActivitySubscription with prices
 * shown. The tests then decide the purchase outcome with BillingClient.completeNextPurchaseForTest
 * and BillingServer.acceptPurchaseForTest, both keyed by a token. Stored subscription data at
 * launch and a raw ServerHandler call cover validation outside the plan screen.
 */
package com.galrelio.activity.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galrelio.AppDriver;
import com.galrelio.StandIns;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.billing.subscription.SubscriptionData;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.buracoitaliano.R;
import com.galrelio.menu.MainMenu;
import com.galrelio.vip.VIPManager;
import com.galrelio.vip.VIPType;
import com.google.gson.Gson;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.billingv2.callback.IRetrieveAvailableItemsCallback;
import com.lormeren.billingv2.model.MobileVirtualGood;
import com.lormeren.billingv2.server.ServerHandler;
import com.lormeren.billingv2.utils.IActivityLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Starts the servers, waits for the main menu and for the application's SKU details before
     * tapping VIP, and returns only once €29.99 is on screen, so callers read a drawn plan list.
     */
    private ActivitySubscription openPlans() throws Exception {
        StandIns.start();
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        app.until(BuracoItalianoApplication::isSkuDetails, 5000);
        app.click(R.id.buttonVIP);
        ActivitySubscription plans = app.waitFor(ActivitySubscription.class, 3000);
        app.until(() -> app.texts().contains("€29.99"), 5000);
        return plans;
    }

    /**
     * Throws if no dialog has been shown or if the latest one has no android.R.id.message view.
     */
    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * No purchase completion is queued here, so the promotional plan tap is expected to end in the
     * purchase error dialog and leave the user without VIP.
     */
    @Test
    public void theVipButtonShowsTheCataloguePlansAndAnUnpaidPurchaseEndsInThePurchaseError() throws Exception {
        ActivitySubscription plans = openPlans();
        assertTrue(app.texts().toString(), app.texts().contains("3 days free, then €1.99 per week"));
        assertTrue(app.texts().contains("€4.99"));
        assertTrue(app.texts().contains("€29.99"));

        app.click(R.id.buttonSubscribePromotionalPlan);
        assertEquals(plans.getString(R.string.subscription_purchasse_error_message), dialogMessage());
        assertFalse(new VIPManager(plans).isVIP());
    }

    /**
     * Ads answer before the purchase; a completed purchase the server does not know yet gives the
     * validate error and a retry button; buying again only reports pending; once the server
     * accepts the token, retry validates, VIP is set, the become-VIP block is gone and ads stop.
     */
    @Test
    public void aPurchaseTheServerDoesNotKnowStaysPendingAndOnceKnownMakesTheUserVipWithoutAds() throws Exception {
        List<String> adAnswers = new ArrayList<>();
        // Only event types are kept, so the list's emptiness tells whether an ad was about to
        // show.
        EventDispatcher.getInstance().addObserver("SmartAdsEvent_WillPresentAd", event -> adAnswers.add(event.getType()));
        ActivitySubscription plans = openPlans();
        // The banner trigger is fired directly instead of by reaching a screen that asks for it.
        AppEngineHelper.executeTrigger("show_banner_home");
        app.settle(100);
        assertFalse(adAnswers.isEmpty());

        BillingClient.completeNextPurchaseForTest("paid-later");
        app.click(R.id.buttonSubscribePromotionalPlan);
        app.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertEquals(plans.getString(R.string.subscription_validate_error_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle(100);
        // Closing the error dialog with the negative button must leave the retry path open.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.buttonRetryValidation).getVisibility());
        // Called directly with a null View; while a purchase awaits validation, the result must be
        // the pending toast and still no VIP.
        plans.purchasePromotionalSubscription(null);
        app.settle(100);
        assertEquals("PENDING VALIDATION", ShadowToast.getTextOfLatestToast());
        assertFalse(new VIPManager(plans).isVIP());

        // From here the billing server knows paid-later, so the same token now validates.
        BillingServer.acceptPurchaseForTest("paid-later");
        app.click(R.id.buttonRetryValidation);
        app.until(() -> new VIPManager(plans).isVIP(), 5000);
        assertEquals(plans.getString(R.string.subscription_validate_success_message), dialogMessage());
        assertTrue(new VIPManager(plans).isVIP());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(MainMenu.class, 1000);
        assertEquals(View.GONE, app.front().findViewById(R.id.linearLayoutBecomeVip).getVisibility());
        adAnswers.clear();
        AppEngineHelper.executeTrigger("show_banner_home");
        app.settle(100);
        assertTrue(adAnswers.isEmpty());
    }

    /**
     * Stores subscription data with token never-paid together with a VIP_SUBSCRIPTION flag before
     * launch; the check at launch must clear both.
     */
    @Test
    public void atLaunchAStoredSubscriptionTheServerDoesNotKnowEndsVip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SubscriptionData stored = new SubscriptionData();
        stored.setBillingGameId(12);
        stored.setPurchaseToken("never-paid");
        stored.setPackageName(context.getPackageName());
        stored.setProductId("vip_weekly");
        // commit() writes synchronously, so the data is stored before the app launches and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SUBSCRIPTION_DATA", new Gson().toJson(stored)).commit();
        new VIPManager(context).setVIP(true, VIPType.VIP_SUBSCRIPTION);

        StandIns.start();
        app.launch();
        app.waitFor(MainMenu.class, 8000);
        // VIP may still be on when the menu appears, so the test polls for up to 5000 ms.
        app.until(() -> !new VIPManager(context).isVIP(), 5000);
        assertFalse(new VIPManager(context).isVIP());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("SUBSCRIPTION_DATA"));
    }

    /**
     * Calls ServerHandler directly, with a loader that has a context and no activity, for a
     * package the billing server does not know; the error text must carry the server's 404 status
     * line.
     */
    @Test
    public void anErrorAnswerOfTheBillingServerReachesTheCallerAsTheServersText() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        String[] error = new String[1];
        new ServerHandler(new IActivityLoader() {
            @Override
            public Context loadContext() {
                return context;
            }

            @Override
            public Activity loadActivity() {
                return null;
            }
        }).retrieveAvailableItems("unknown.app", new IRetrieveAvailableItemsCallback() {
            @Override
            public void onSuccess(List<MobileVirtualGood> items) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        // The answer comes back through the callback, so the test polls until onError has run.
        app.until(() -> error[0] != null, 5000);
        assertTrue(error[0], error[0].contains("404 Not Found"));
    }
}
