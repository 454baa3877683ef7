/*
 * Runs the game's home screen. It sends the player into single-player (offering to continue a
 * saved game), into multiplayer (after an update check, a network check and a login choice), to
 * subscription and settings screens, and to the invite dialog. Most flows hide the home banner
 * while a popup or dialog is open and restore it through updateBannerState when the popup or
 * dialog closes. On resume the screen may show the notification-permission dialog. The Google Play
 * services check waits until that dialog is answered or the permission is granted, and the
 * isCheckPermissionNotification flag keeps that order.
 */
package com.galrelio.menu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogAlertOptions;
import com.lormeren.ui.dialog.DialogCallBack;
import com.lormeren.ui.dialog.DialogUpdate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galrelio.activity.subscription.ActivityBaseSubscription;
import com.galrelio.activity.subscription.ActivitySubscription;
import com.galrelio.activity.subscription.ActivitySubscriptionInterstitial;
import com.galrelio.activity.subscription.model.PromotionalSubscriptionContent;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.activity.subscription.model.SubscriptionScreenType;
import com.galrelio.activity.view.menu.MenuConfiguration;
import com.galrelio.activity.view.menu.MenuViewLoader;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.DialogNativeActivity;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.SavedGame;
import com.galrelio.buracoitaliano.Stats;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.login.LoginFacebook;
import com.galrelio.multiplayer.login.LoginGuest;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.onlineservice.IGalrelioOnlineCallBack;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.rating.AppRater;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.ConnectivityHelper;
import com.galrelio.util.PermissionUtil;
import com.galrelio.util.SharedPreferenceBuracoItalianoHandler;
import com.galrelio.util.ViewUtils;
import com.galrelio.vip.VIPManager;

import java.util.HashMap;

/**
 * Most dialogs here are DialogFragments shown through the support fragment manager. The saved-game
 * choice is a separate activity whose answer comes back through onActivityResult.
 */
public class MainMenu extends ActivityBaseSubscription {

    public final static String SP_FILL_MATCHES_KEY = "spFillMatchesNow";

    /**
     * DIALOG_REQUEST_CODE and REQUEST_CODE_PERMISSION_NOTIFICATION are request codes. They must
     * stay different from each other and from SUBSCRIPTION_INTERSTITIAL_RESULT, which
     * onActivityResult handles separately.
     */
    private final static int DIALOG_CONTINUE_GAME = 1,
            DIALOG_NO_CONNECTION = 4,
            DIALOG_3G_CONNECTION = 5,
            DIALOG_END_GAME = 6,
            DIALOG_UPDATE_SINGLE = 10,
            DIALOG_UPDATE_MULTI = 11,
            DIALOG_REQUEST_CODE = 5555,
            DIALOG_PERMISSION_NOTIFICATION = 5566,
            REQUEST_CODE_PERMISSION_NOTIFICATION = 5567;

    /**
     * Key in the default SharedPreferences. It is set to true the first time the Facebook connect
     * popup is offered, so later multiplayer entries go straight to guest login.
     */
    private final static String LOGIN_POPUP_ALREADY_SHOWN_KEY = "loginPopupAlreadyShownKey";
    private final static String LIST_OF_APPS_FROM_GALRELIO_URL = "https://play.google.com/store/apps/developer?id=Example+Games";

    /**
     * Views looked up in onCreate after setContentView; any lookup made before the layout is set
     * would return null.
     */
    private View buttonMoreGames;
    /**
     * Non-null exactly while the Facebook connect popup is attached to mainLayout; back handling
     * and closePopup test it to know whether the popup is open.
     */
    private View popupConnectFB;
    private RelativeLayout mainLayout;
    private LayoutInflater inflater;
    private TextView textViewPlayersOnline;

    private PreferencesManager preferencesManager;
    private AppEngineHelper appEngineHelper;

    /**
     * Each banner restore below is skipped while this is true.
     */
    private Boolean isNative = false;
    /**
     * Read only by the Play services check, where it decides whether the exit native ad is hidden
     * too.
     */
    private boolean isSavedPlayerMediumNativeAd = false;
    /**
     * Counts long presses on the logo for the mediation debugger; it wraps back to zero on the
     * fifth press.
     */
    private int countClickMediationDebugger = 0;
    /**
     * Set by updateBannerState when a banner was requested for a non-VIP user and cleared for VIP
     * users. checkPermissionNotification reads it to avoid asking for the banner again on every
     * resume.
     */
    private boolean isShowBanner = false;
    /**
     * True while the notification-permission dialog is waiting for an answer. It stops
     * checkPermissionNotification from running the Play services check in the meantime.
     */
    private boolean isCheckPermissionNotification = false;
    /**
     * Kept so a repeated resume does not stack a second permission dialog, and so other popups can
     * dismiss it.
     */
    private DialogAlertOptions dialogAlertOptionsNotification;
    private MenuViewLoader menuViewLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are built before anything else because later steps, including
        // executeContinueAlert, use them.
        appEngineHelper = new AppEngineHelper(this);

        preferencesManager = new PreferencesManager(this);

        // Fullscreen is requested before setContentView so the layout is measured without the
        // status bar. The hardware volume keys then control the music stream rather than the
        // ringer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // setupButtons, MenuViewLoader and every findViewById below depend on this layout already
        // being set.
        setContentView(R.layout.activity_main_screen);

        setupButtons();

        MenuConfiguration menuConfiguration = new MenuConfiguration();
        menuConfiguration.setEnableInviteFriends(true);
        menuConfiguration.setEnableSettings(true);

        // MenuViewLoader works on the decor view's root, so it can reach every view of the layout
        // just set.
        menuViewLoader = new MenuViewLoader(getWindow().getDecorView().getRootView());
        menuViewLoader.loadMenu(menuConfiguration);

        textViewPlayersOnline = (TextView) findViewById(R.id.textViewPlayersOnline);

        mainLayout = (RelativeLayout) findViewById(R.id.mainScreenLayoutRoot);
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        Stats.load(getApplicationContext());
        AppUpdateManager.INSTANCE.checkLatestVersion(getApplicationContext());
        AppEngineHelper.executeTrigger("view_home_screen");

        // VIP users get their ad objects torn down at once, before any banner trigger later in
        // startup can show one.
        VIPManager vipManager = new VIPManager(getApplicationContext());
        if (vipManager.isVIP()) {
            SmartAdsHelper.INSTANCE.destroy();
        }

        AppEngineHelper.executeTrigger("RestorePurchases");

        // Waits for the first layout pass so the rating prompt appears over a measured screen. The
        // listener removes itself at once, so this block runs only once for the activity.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The newer removal method is used above JELLY_BEAN; the deprecated one is used at
                // or below that level.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Of the two listeners, the first hides the banner and closes any pending
                // permission dialog, so the rating dialog is not shown under it. The second puts
                // the banner back and re-runs the permission check, unless isNative is set.
                AppRater.app_launched(
                        MainMenu.this,
                        "fonts/KOMIKAX_0.ttf",
                        di -> {
                            AppEngineHelper.executeTrigger("hide_banner");
                            dismissDialogPermissionNotification();
                        },
                        di -> {
                            if (!isNative) {
                                AppEngineHelper.executeTrigger("show_banner_home");
                                checkPermissionNotification();
                            }
                        }
                );

                // Cleared after the first layout, so anything reading the first-session flag sees
                // true only during that first launch.
                preferencesManager.setFirstSession(false);

            }
        });

        // Installs the hidden long-press counter on the logo.
        clickMainScreenLayoutRoot();

    }

    /**
     * Only these four buttons are wired in code. The other menu buttons reach their public
     * handlers below through the layout.
     */
    private void setupButtons() {
        buttonMoreGames = findViewById(R.id.buttonMoreGames);
        buttonMoreGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreGamesButtonClick(v);
            }
        });

        View buttonRemoveAds = findViewById(R.id.buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveAdsButtonClick();
            }
        });

        View buttonSingleplayer = findViewById(R.id.buttonSingleplayer);
        buttonSingleplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleplayerButtonClick(v);
            }
        });

        View buttonMultiplayer = findViewById(R.id.buttonMultiplayer);
        buttonMultiplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMultiplayerButtonClick(v);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Both ad triggers fire before super.onPause so no ad stays over whatever screen comes
        // next.
        AppEngineHelper.executeTrigger("hide_banner");
        AppEngineHelper.executeTrigger("hide_exit_player_advanced_native_ad");

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // On each return to the menu this stops the trace trigger, refreshes the online count,
        // restores the banner and re-runs the permission check. The permission check also notices
        // a grant made in the system prompt.
        AppEngine.instance().executeTrigger("perform_trace_stop");
        updateNumberOfPlayersOnline();
        updateBannerState();
        checkPermissionNotification();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the connect popup is open, back only closes it. Returning true consumes the key,
        // so the exit dialog is not opened as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupConnectFB != null) {
            closePopup();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded so FacebookManager can finish a login started from the connect
        // popup.
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);

        // SUBSCRIPTION_INTERSTITIAL_RESULT comes from the settings interstitial started in
        // onSettingsButtonClick. Settings open whatever the result, including a cancel.
        if (requestCode == ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT) {
            goToConfigurationScreen();
        }

        // Handles the answer of the saved-game activity started by openDialogContinue.
        switch (requestCode) {
            case DIALOG_REQUEST_CODE:
                // A missing intent or a missing "result" extra leaves this empty, so it matches
                // neither word. For example, data == null gives "" and the new-game branch runs.
                // The match ignores case, so "Continue" also resumes.
                String result = "";
                if (data != null && data.hasExtra("result")) {
                    result = data.getStringExtra("result");
                }
                if (result.equalsIgnoreCase("continue")) {
                    executeContinueAlert();
                } else if (result.equalsIgnoreCase("cancel")) {
                    // do nothing
                } else {
                    newGameAlert();
                }
                break;
        }
    }

    /**
     * Builds an analytics payload and hands the resume action to SmartAdsHelper, which decides
     * when to run it. For a saved four-player table with eight finished matches and no VIP this
     * sends table_type "4 players", match_count "8" and vip_user "false". table_type is omitted
     * when no saved game can be read.
     */
    private void executeContinueAlert() {
        AppEngineHelper.executeTrigger("click_savegame_continue");
        SavedGame savedGame = (SavedGame) SaveGameManager.getSavedGame(this);
        HashMap<String, String> payload = new HashMap<>();
        if (savedGame != null) {
            payload.put("table_type", savedGame.prefNumPlayers + " players");
        }

        payload.put("match_count", String.valueOf(preferencesManager.getSinglePlayerMatchCount()));

        payload.put("vip_user", String.valueOf(new VIPManager(MainMenu.this).isVIP()));

        SmartAdsHelper.INSTANCE.executeMatchContinue(appEngineHelper, () -> {
            // gameMode is set before the game activity starts so that activity can read it on
            // launch. The value 1 is the one this resume path uses.
            BuracoItalianoGameManager.gameMode = 1;
            Intent intent = new Intent(MainMenu.this, BuracoItaliano.class);
            startActivity(intent);
        }, payload);
    }

    /**
     * Used when the player declines to continue: it only logs the click and opens the new-game
     * setup. The saved game is not touched here.
     */
    private void newGameAlert() {
        AppEngineHelper.executeTrigger("click_savegame_new_game");
        Intent intent = new Intent(MainMenu.this, SPNewGame.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The same popup check as onKeyDown. With no popup open, back asks for exit confirmation
        // instead of finishing at once.
        if (this.popupConnectFB != null) {
            closePopup();
        } else {
            showDialogEndGame();
        }
    }

    public String getStringFromResource(int id) {
        return getResources().getString(id);
    }

    /**
     * The callback may arrive on a worker thread, so the TextView is updated through
     * runOnUiThread. A total of "120" shows as "120 " followed by the players_online string.
     */
    private void updateNumberOfPlayersOnline() {
        GalrelioOnlineService.INSTANCE.getTotalOnlineWithCallBack(new IGalrelioOnlineCallBack() {
            @Override
            public void onReceiveTotalOnline(final String totalOnline) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        textViewPlayersOnline.setText(totalOnline + " " + getResources().getString(R.string.players_online));
                    }
                });
            }
        });
    }

    /**
     * An outdated single-player version goes to the update dialog. From there
     * proceedWithSinglePlayer is still reached unless the update is mandatory.
     */
    public void onSingleplayerButtonClick(View v) {
        if (!isLastUpdateSP()) {
            showDialogUpdateSingle();
        } else {
            this.proceedWithSinglePlayer();
        }
    }

    private void proceedWithSinglePlayer() {
        GameSoundsManager.INSTANCE.playAction();
        // A stored game makes the player choose between continuing and starting over; otherwise
        // the new-game setup opens directly.
        if (SaveGameManager.hasSavedGame(this)) {
            openDialogContinue();
        } else {
            Intent intent = new Intent(MainMenu.this, SPNewGame.class);
            startActivity(intent);
        }
    }

    public void onMultiplayerButtonClick(View v) {
        if (!isLastUpdateMP()) {
            showDialogUpdateMulti();
        } else {
            this.proceedWithMultiPlayer();
        }
    }

    /**
     * Picks one of three outcomes. No active network, or any exception while reading it, shows the
     * no-connection dialog. A mobile-data network asks for confirmation first. Any other network
     * type, such as Wi-Fi, goes straight to login.
     */
    private void proceedWithMultiPlayer() {
        boolean throwConfirmationDialog = false;
        boolean hasConnection = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                throwConfirmationDialog = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } else {
                hasConnection = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasConnection = false;
        }

        if (!hasConnection) {
            showDialogNoConnection();
        } else if (throwConfirmationDialog) {
            showDialog3GConnection();
        } else {
            proceedWithPlayingOnline();
        }
    }

    @Override
    public void onVipButtonClick(View v) {
        // Opens the ranking subscription only when a network is present and
        // BuracoItalianoApplication.isSkuDetails() is true; otherwise a toast explains that
        // subscription details are unavailable.
        if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(this) && BuracoItalianoApplication.isSkuDetails()) {
            Bundle extras = ActivitySubscription.loadActivityExtras(SubscriptionAdvertisementType.JOIN_RANKING,
                    SubscriptionFlowMomentType.RANKING_BUTTON_HOME);
            Intent intent = new Intent(this, ActivitySubscription.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            ViewUtils.showToast(this, getString(R.string.not_info_subscription_detail));
        }
    }

    public void onRemoveAdsButtonClick() {
        // Unlike the VIP button, this needs only a network connection. isSkuDetails is not
        // checked.
        if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(this)) {
            Bundle extras = ActivitySubscription.loadActivityExtras(SubscriptionAdvertisementType.NO_ADS,
                    SubscriptionFlowMomentType.CLOSE_ADS_HOME);
            Intent intent = new Intent(this, ActivitySubscription.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            ViewUtils.showToast(this, getString(R.string.not_info_subscription_detail));
        }
    }

    public void onMoreGamesButtonClick(View v) {
        Intent intentOtherGames = new Intent(Intent.ACTION_VIEW, Uri.parse(MainMenu.LIST_OF_APPS_FROM_GALRELIO_URL));
        // The activity is started from the application context, which is not an Activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intentOtherGames.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intentOtherGames);
    }

    @Override
    public SubscriptionScreenType getSubscriptionScreenType() {
        return null;
    }

    private boolean isLastUpdateSP() {
        return AppUpdateManager.INSTANCE.isLatestSPVersion(getApplicationContext());
    }

    private boolean isLastUpdateMP() {
        return AppUpdateManager.INSTANCE.isLatestMPVersion(getApplicationContext());
    }

    /**
     * A saved Facebook login goes straight to LoginFacebook. Otherwise auto-login is switched off.
     * The first time, the connect popup is offered; after that, guest login opens.
     */
    private void proceedWithPlayingOnline() {
        GameSoundsManager.INSTANCE.playAction();

        if (LoginSavedManager.INSTANCE.hasLoginFacebook(getApplicationContext())) {
            // direto para tabela
            Intent intent = new Intent(getApplicationContext(), LoginFacebook.class);
            startActivity(intent);
        } else {
            PlayerProfile.INSTANCE.setAutoLogin(false);
            // verificar se é a primeira vez que abre o popup de "Conecte-se com Facebook" ou não
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean alreadyShownPopupLogin = prefs.getBoolean(MainMenu.LOGIN_POPUP_ALREADY_SHOWN_KEY, false);
            if (!alreadyShownPopupLogin) {
                // The flag is written before the popup is shown, so closing the popup with back
                // still counts as shown. apply() writes in the background.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean(MainMenu.LOGIN_POPUP_ALREADY_SHOWN_KEY, true);
                editor.apply();
                showPopupConnectFB();
            } else {
                Intent intent = new Intent(MainMenu.this, LoginGuest.class);
                startActivity(intent);
            }
        }
    }

    // onclick from xml
    public void onClickLater(View v) {
        Intent intent = new Intent(MainMenu.this, LoginGuest.class);
        startActivity(intent);
    }

    // onclick from xml
    public void onSettingsButtonClick(View v) {
        // VIP users go straight to settings. If a network is present and
        // BuracoItalianoApplication.isSkuDetails() is true, the subscription interstitial opens
        // first.
        GameSoundsManager.INSTANCE.playAction();
        VIPManager vipManager = new VIPManager(getApplicationContext());
        // VIP users and offline users go straight to settings. Otherwise the interstitial opens
        // for SUBSCRIPTION_INTERSTITIAL_RESULT, and onActivityResult then opens settings.
        if (vipManager.isVIP()) {
            goToConfigurationScreen();
        } else if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(getApplicationContext()) && BuracoItalianoApplication.isSkuDetails()) {
            Bundle extras = ActivitySubscriptionInterstitial.loadActivityExtras(SubscriptionFlowMomentType.SETTINGS);
            Intent intent = new Intent(MainMenu.this, ActivitySubscriptionInterstitial.class);

            intent.putExtras(extras);
            MainMenu.this.startActivityForResult(intent, ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT);
        } else {
            goToConfigurationScreen();
        }
    }

    /**
     * Reached directly, or from onActivityResult once the settings interstitial returns.
     */
    private void goToConfigurationScreen() {
        Intent intent = new Intent(this, OptionsActivity.class);
        startActivity(intent);
    }

    /**
     * A valid Facebook session skips the popup. Otherwise the popup is inflated without attaching
     * to the parent, so it gets mainLayout's layout params, and is then added by hand. The banner
     * is hidden first so it does not cover the popup.
     */
    private void showPopupConnectFB() {
        if (FacebookManager.instance().isValidSession()) {
            Intent intent = new Intent(getApplicationContext(), LoginFacebook.class);
            startActivity(intent);
        } else {
            AppEngineHelper.executeTrigger("hide_banner");

            popupConnectFB = inflater.inflate(R.layout.popup_menu_connect_fb, mainLayout, false);

            TextView description = (TextView) popupConnectFB.findViewById(R.id.connectFbDesc);
            description.setText(getResources().getString(R.string.play_free_with_friends));

            GameSoundsManager.INSTANCE.playWarning();
            mainLayout.addView(popupConnectFB);
        }
    }

    // onclick from xml
    public void onClickConnectFacebook(View v) {
        // Both outcomes close the popup first. Success then opens LoginFacebook; an error shows a
        // short toast and leaves the player on the menu.
        FacebookManager.instance().login(MainMenu.this, new FacebookManager.FBMLoginCallback() {
            @Override
            public void onUserData(Object response) {
                closePopup();
                Intent intent = new Intent(getApplicationContext(), LoginFacebook.class);
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                closePopup();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing when no popup is open or the activity is finishing. Clearing the field lets
     * back handling fall through to the exit dialog again, and the banner is restored.
     */
    public void closePopup() {
        if (this.popupConnectFB != null && !isFinishing()) {
            this.mainLayout.removeView(this.popupConnectFB);
            this.popupConnectFB = null;
            updateBannerState();
        }
    }

    public void onInviteFriendsButtonClick(View v) {
        FragmentManager fm = getFragmentManager();

        InviteFriendsDialog dialog = new InviteFriendsDialog();
        // The banner is hidden just after the dialog is shown and restored only when the dialog
        // reports that it closed.
        dialog.setCloseDialogCallback(() -> {
            updateBannerState();
        });

        dialog.show(fm, "fragment_invite_friends");

        AppEngineHelper.executeTrigger("hide_banner");
        AppEngineHelper.executeTrigger("click_invite_friends");
    }

    /**
     * Builds a dismiss listener for a managed dialog id. It restores the banner unless isNative is
     * set and calls removeDialog, so the Activity drops its cached dialog and builds it fresh the
     * next time that id is shown.
     */
    private DialogInterface.OnDismissListener onDismissListener(int dialog) {
        return di -> {
            if (!isNative) {
                AppEngineHelper.executeTrigger("show_banner_home");
            }
            removeDialog(dialog);
        };
    }

    /**
     * VIP users have their ad objects destroyed and the flag cleared. Other users get a banner
     * request unless isNative is set. When isNative is set and the user is not VIP, nothing
     * changes.
     */
    private void updateBannerState() {
        VIPManager vipManager = new VIPManager(this);
        if (vipManager.isVIP()) {
            SmartAdsHelper.INSTANCE.destroy();
            isShowBanner = false;
        } else if (!isNative) {
            isShowBanner = true;
            SmartAdsHelper.INSTANCE.tryToShowStandardBanner("show_banner_home");
        }
    }

    //<editor-fold desc="Load Promotional Subscription Content">
    @Override
    public void loadPromotionalTexts(PromotionalSubscriptionContent promotionalContent) {
        // The text is set on the UI thread because it changes a view. The four values fill the
        // resource's format arguments in this order: trial length, trial unit, price and charging
        // period.
        runOnUiThread(() -> {
            final String subscriptionTrialDetails = String.format(
                    getString(R.string.subscription_trial_plan_details),
                    promotionalContent.getTrialPeriodNumber(),
                    promotionalContent.getTrialPeriod(),
                    promotionalContent.getPrice(),
                    promotionalContent.getChargingPeriod()
            );

            TextView textViewVipDetails = (TextView) findViewById(R.id.textViewVipDetails);
            textViewVipDetails.setText(subscriptionTrialDetails);
        });
    }
    //</editor-fold>

    //<editor-fold desc="Alert Dialog Implementation">
    private void checkGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playServicesAvailableStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (playServicesAvailableStatus != ConnectionResult.SUCCESS) {

            dismissDialogPermissionNotification();

            final Dialog googlePlayServicesUpdateDialog = googleApiAvailability.getErrorDialog(this, playServicesAvailableStatus, 1);
            // Dismissing the error dialog, by any button or by cancelling, ends the whole process
            // with System.exit(0). The menu is never usable without Play services.
            googlePlayServicesUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    googlePlayServicesUpdateDialog.dismiss();
                    System.runFinalization();
                    System.exit(0);
                }
            });

            if (isSavedPlayerMediumNativeAd) {
                AppEngineHelper.executeTrigger("hide_exit_player_advanced_native_ad");
            }
            AppEngineHelper.executeTrigger("hide_banner");

            googlePlayServicesUpdateDialog.show();
        }
    }

    /**
     * Counts long presses on the logo. Every fifth one posts "ShowMediationDebugger" through the
     * EventDispatcher and resets the count. Returning false leaves the long click unconsumed. For
     * example, presses one to four only count up, and the fifth posts the event and resets to 0.
     */
    private void clickMainScreenLayoutRoot() {
        findViewById(R.id.imageViewLogoMenu).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                countClickMediationDebugger++;
                if (countClickMediationDebugger >= 5) {
                    countClickMediationDebugger = 0;
                    EventDispatcher.getInstance().postEvent("ShowMediationDebugger", this);
                }
                return false;
            }
        });
    }

    /**
     * The permission dialog is shown only while POST_NOTIFICATIONS is denied, and only if the user
     * never answered it (no stored date) or PermissionUtil accepts the stored date. The Play
     * services check and the banner run only when the permission is granted and no permission
     * dialog is pending.
     */
    private void checkPermissionNotification() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            String dateSharedPreference = new SharedPreferenceBuracoItalianoHandler(this).getStr("pref_date_not_permission_push_notification");
            // An empty stored date means the user has never answered the dialog.
            if (dateSharedPreference.trim().length() == 0) {
                AppEngineHelper.executeTrigger("hide_banner");
                showDialogPermissionNotification();
            } else if ((dateSharedPreference.trim().length() > 0) && PermissionUtil.INSTANCE.dateAlertPermissionNotification(dateSharedPreference)) {
                AppEngineHelper.executeTrigger("hide_banner");
                showDialogPermissionNotification();
            }
        } else {
            // With the permission granted, the Play services check and the banner wait while a
            // permission dialog is still pending. The banner is requested only if none was
            // requested yet.
            if (!isCheckPermissionNotification) {
                checkGooglePlayServicesAvailable();
                if (!isShowBanner) {
                    updateBannerState();
                }
            }
        }
    }

    /**
     * VIP users have ads destroyed outright; others only have the banner hidden while the
     * saved-game choice is up.
     */
    private void openDialogContinue() {
        VIPManager vipManager = new VIPManager(MainMenu.this);
        if (vipManager.isVIP()) {
            SmartAdsHelper.INSTANCE.destroy();
        } else {
            AppEngineHelper.executeTrigger("hide_banner");
        }

        GameSoundsManager.INSTANCE.playWarning();

        AppEngineHelper.executeTrigger("view_popup_savegame");

        // The choice is a separate activity rather than a fragment. Its answer returns to
        // onActivityResult under DIALOG_REQUEST_CODE as a "result" extra of "continue" or
        // "cancel"; anything else starts a new game.
        Intent intent = new Intent(this, DialogNativeActivity.class);
        intent.putExtra("title", getResources().getString(R.string.saved_game));
        intent.putExtra("description", getResources().getString(R.string.incomplete_game));
        intent.putExtra("dialog_positive_button", getResources().getString(R.string.dialog_continue));
        intent.putExtra("dialog_negative_button", getResources().getString(R.string.new_game));
        intent.putExtra("dialog_type", DIALOG_CONTINUE_GAME);
        startActivityForResult(intent, DIALOG_REQUEST_CODE);
    }

    private void showDialogUpdateSingle() {
        AppEngineHelper.executeTrigger("hide_banner");

        // Positive opens the store page for the app. Negative goes on to single player unless the
        // update is mandatory, in which case it only plays the warning sound and the player stays
        // on the menu.
        DialogUpdate dialog = DialogUpdate.Companion.newInstance(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                AppEngineHelper.executeTrigger("show_banner_home");

                GameSoundsManager.INSTANCE.playAction();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.buracoitaliano")));
            }

            @Override
            public void onNegativeButton() {
                AppEngineHelper.executeTrigger("show_banner_home");

                if (AppUpdateManager.INSTANCE.isSPUpdateObrigatory()) {
                    GameSoundsManager.INSTANCE.playWarning();
                } else {
                    GameSoundsManager.INSTANCE.playAction();
                    proceedWithSinglePlayer();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "DialogUpdate");
    }

    private void showDialogUpdateMulti() {
        AppEngineHelper.executeTrigger("hide_banner");

        // Same flow as the single-player version, but for multiplayer, with its own mandatory
        // flag. Here the banner is restored only when isNative is false.
        DialogUpdate dialog = DialogUpdate.Companion.newInstance(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                if (!isNative) {
                    AppEngineHelper.executeTrigger("show_banner_home");
                }

                GameSoundsManager.INSTANCE.playAction();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.buracoitaliano")));
            }

            @Override
            public void onNegativeButton() {
                if (!isNative) {
                    AppEngineHelper.executeTrigger("show_banner_home");
                }

                if (AppUpdateManager.INSTANCE.isMPUpdateObrigatory()) {
                    GameSoundsManager.INSTANCE.playWarning();
                } else {
                    GameSoundsManager.INSTANCE.playAction();
                    proceedWithMultiPlayer();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "DialogUpdate");
    }

    private void showDialogNoConnection() {
        AppEngineHelper.executeTrigger("hide_banner");
        GameSoundsManager.INSTANCE.playWarning();

        DialogAlert dialog = DialogAlert.Companion.newInstance(
                getResources().getString(R.string.no_connection_title),
                getResources().getString(R.string.no_connection_desc),
                true);
        // Only the positive button restores the banner.
        dialog.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                updateBannerState();
            }

            @Override
            public void onNegativeButton() {
            }
        });

        dialog.show(getSupportFragmentManager(), "DialogAlert");
    }

    private void showDialog3GConnection() {
        AppEngineHelper.executeTrigger("hide_banner");

        DialogAlert dialog = DialogAlert.Companion.newInstance(
                getResources().getString(R.string.important),
                getResources().getString(R.string.unstable_connection_desc),
                true);
        // Confirming mobile-data play restores the banner and goes to login without checking the
        // network again.
        dialog.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                updateBannerState();
                proceedWithPlayingOnline();
            }

            @Override
            public void onNegativeButton() {
            }
        });

        dialog.show(getSupportFragmentManager(), "DialogAlert");
    }

    private void showDialogEndGame() {
        AppEngineHelper.executeTrigger("hide_banner");
        // Asks before leaving. Confirming finishes this activity; declining keeps the menu and
        // restores the banner.
        DialogAlertOptions dialog = DialogAlertOptions.Companion.newInstance(
                getStringFromResource(R.string.dialog_leave_title),
                getStringFromResource(R.string.dialog_leave_message),
                false,
                getStringFromResource(R.string.dialog_leave_confirm),
                getStringFromResource(R.string.dialog_leave_denied)
        );
        dialog.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                finish();
            }

            @Override
            public void onNegativeButton() {
                updateBannerState();
            }
        });

        dialog.show(getSupportFragmentManager(), "DialogAlertOptions");
    }

    /**
     * The banner is hidden even when the early return below keeps an already added dialog, so a
     * resume never shows the banner over it.
     */
    private void showDialogPermissionNotification() {
        AppEngineHelper.executeTrigger("hide_banner");

        // A resume while the dialog shows keeps that one dialog.
        if (dialogAlertOptionsNotification != null && dialogAlertOptionsNotification.isAdded()) {
            return;
        }

        // Set before the dialog is shown, so a resume that happens while it is open skips the Play
        // services check.
        isCheckPermissionNotification = true;

        dialogAlertOptionsNotification = DialogAlertOptions.Companion.newInstance(
                getStringFromResource(R.string.permission_notification_title),
                getStringFromResource(R.string.permission_notification_description),
                true,
                getStringFromResource(R.string.permission_notification_yes),
                getStringFromResource(R.string.permission_notification_not)
        );
        dialogAlertOptionsNotification.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                // The runtime request exists only from TIRAMISU on; on older versions only the
                // date is stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(MainMenu.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PERMISSION_NOTIFICATION);
                }
                // Dated as a decline too: if the system prompt is denied, the dialog waits like after no.
                new SharedPreferenceBuracoItalianoHandler(MainMenu.this).saveStr("pref_date_not_permission_push_notification", PermissionUtil.INSTANCE.dateNowAction());

                isCheckPermissionNotification = false;
                checkGooglePlayServicesAvailable();
            }

            @Override
            public void onNegativeButton() {
                String dateCurrent = PermissionUtil.INSTANCE.dateNowAction();

                // The date of this refusal decides, through PermissionUtil, when
                // checkPermissionNotification asks again. The Play services check then runs, since
                // the dialog no longer blocks it.
                new SharedPreferenceBuracoItalianoHandler(MainMenu.this).saveStr("pref_date_not_permission_push_notification", dateCurrent);

                checkGooglePlayServicesAvailable();
                isCheckPermissionNotification = false;
            }
        });

        dialogAlertOptionsNotification.show(getSupportFragmentManager(), "DialogAlertOptions");
    }

    /**
     * Closes the dialog if one was ever created. The field keeps its reference, so a later
     * showDialogPermissionNotification sees it as not added and builds a new one.
     */
    private void dismissDialogPermissionNotification() {
        if (dialogAlertOptionsNotification != null) {
            dialogAlertOptionsNotification.dismiss();
        }
    }
    //</editor-fold>


}
