/*
 * Exercises the settings, help and invite screens under Robolectric through AppDriver. Settings
 * entries are found by their visible text and clicked, web screens are checked by the last URL
 * their WebView loaded, and sharing is checked by the intents AppDriver recorded. The privacy test
 * relies on the consent form's answer being queued before its entry is clicked.
 */
package com.galrelio.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.galrelio.AppDriver;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitial;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.galrelio.buracoitaliano.R;
import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.menu.MainMenu;
import com.galrelio.push.OneSignalWrapper;
import com.galrelio.vip.VIPManager;
import com.galrelio.vip.VIPType;
import com.google.android.ump.UserMessagingPlatform;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndHelpTest {

    private final AppDriver app = new AppDriver();

    private MainMenu menu() {
        app.launch();
        MainMenu menu = app.waitFor(MainMenu.class, 8000);
        app.settle(1000);
        return menu;
    }

    /** Clicks the settings entry showing this text. */
    private void entry(int text) {
        // Resolves the label in the front activity and clicks the first view with that text. A
        // label shown on two views reaches whichever is found first.
        String label = app.front().getString(text);
        ArrayList<View> found = new ArrayList<>();
        app.front().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        app.settle(500);
    }

    private String page() {
        return shadowOf((WebView) app.front().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theMenuOpensSettingsWhoseEntriesOpenTheirScreens() throws Exception {
        MainMenu menu = menu();
        // With plan details available, the settings button first shows the subscription
        // interstitial, and closing it leads on to OptionsActivity.
        BuracoItalianoApplication.setSkuDetails(true); // the store listed the plans
        app.click(R.id.buttonMenuSettings);
        app.waitFor(ActivitySubscriptionInterstitial.class, 1000);
        app.click(R.id.buttonClose);
        app.waitFor(OptionsActivity.class, 1000);
        app.screenshot("target/settings.png");

        entry(R.string.options_privacy_policy);
        assertEquals(menu.getString(R.string.url_privacy_policy), page());
        // btnExit closes each page and returns to the settings list before the next entry is
        // opened.
        app.click(R.id.btnExit);
        entry(R.string.options_manage_subscription);
        assertEquals(menu.getString(R.string.url_manager), page());
        app.click(R.id.btnExit);
        entry(R.string.options_feedback);
        assertTrue(page().startsWith(BuracoItalianoConstants.URL_PREFIX + "mobile/feedback/send.do?"));
        ((GalrelioFeedback) app.front()).onClickClose(null);
        app.settle(200);

        List<String> posted = new ArrayList<>();
        IEventObserver observer = event -> posted.add(event.getType());
        // The observer is registered only around the privacy entry, so exactly one consent change
        // should be counted. The form's answer must be queued before the click that shows it.
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", observer);
        UserMessagingPlatform.answerNextFormForTest("CPtest", "1111111111", "1");
        entry(R.string.options_privacy_choices);
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_ConsentChanged", observer);
        assertEquals(1, posted.size());
        // Push notifications are expected to be initialized once consent has been given.
        assertTrue(OneSignalWrapper.INSTANCE.getInitialized());

        entry(R.string.options_profile_picture);
        // Without a login, the picture entry only shows a toast.
        assertEquals(menu.getString(R.string.need_to_be_logged), ShadowToast.getTextOfLatestToast());

        // As a VIP the settings button must lead straight to OptionsActivity, with no interstitial
        // in between.
        new VIPManager(menu).setVIP(true, VIPType.VIP_SUBSCRIPTION);
        app.click(R.id.btnExit);
        app.waitFor(MainMenu.class, 1000);
        app.click(R.id.buttonMenuSettings);
        app.waitFor(OptionsActivity.class, 1000);
    }

    @Test
    public void theFeedbackPageCarriesThePlayerTheAppAndTheLanguage() {
        // Starts the feedback screen alone. Its URL carries an empty nickname, id and email, the
        // user status, the app name, the device model, the app version and the en language.
        GalrelioFeedback feedback = Robolectric.setupActivity(GalrelioFeedback.class);
        String url = shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BuracoItalianoConstants.URL_PREFIX
                + "mobile/feedback/send.do?action=init&game=BURACO_ITALIANO&userNickname=&userId=&userStatus=Basico"
                + "&appName=Burraco%20Android&userEmail=&deviceModel="));
        assertTrue(url, url.contains("&appVersion=1.6.0%28564%29"));
        assertTrue(url, url.endsWith("&lang=en"));
    }

    @Test
    public void aPageThatFailsToLoadShowsNoConnectionAndOkClosesTheScreen() {
        // Each web screen is given a load error. Idling the main looper runs the posted alert, the
        // screen stays open until OK is clicked, and only then does it finish.
        for (Class<? extends Activity> screen : List.of(PrivacyPolicy.class, ManageSubscriptionActivity.class,
                GalrelioFeedback.class, AgreementDelas.class)) {
            Activity activity = Robolectric.setupActivity(screen);
            WebView page = activity.findViewById(R.id.webView);
            shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "http://127.0.0.1:8082/");
            shadowOf(Looper.getMainLooper()).idle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(screen.getName(), alert.isShowing());
            assertFalse(activity.isFinishing());
            alert.findViewById(R.id.dialog_button).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void inviteFriendsSendsTheMessageBySmsAndOtherApps() {
        MainMenu menu = menu();
        String message = "https://play.google.com/store/apps/details?id=com.galrelio.buracoitaliano&hl=en";

        app.click(R.id.buttonMenuInviteFriends);
        invite(R.id.inviteFriendsBtnFacebook);
        assertEquals(menu.getString(R.string.facebook_not_connected), ShadowToast.getTextOfLatestToast());
        invite(R.id.inviteFriendsBtnSms);
        // The SMS button shares through ACTION_SEND, and the message text ends with the store
        // link.
        Intent sms = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).endsWith(message));

        app.click(R.id.buttonMenuInviteFriends);
        invite(R.id.inviteFriendsBtnOther);
        Intent chooser = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries the same message.
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith(message));
    }

    private void invite(int button) {
        // The invite dialog is looked up by its fragment tag in the front activity each time,
        // since the menu button opens it anew.
        DialogFragment dialog = (DialogFragment) app.front().getFragmentManager().findFragmentByTag("fragment_invite_friends");
        dialog.getDialog().findViewById(button).performClick();
        app.settle(200);
    }
}
