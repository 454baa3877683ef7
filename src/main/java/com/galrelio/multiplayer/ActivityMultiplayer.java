/*
 * Runs the online multiplayer lobby. The player picks a 2- or 4-player table, and the activity
 * sends search or cancel commands through the shared ServerManager, then reacts to the server's
 * replies. Once onResume registers this activity as the command callback, replies arrive in
 * onCommandReceived. A connectMatch reply hands off to the game activity, and a connectServer
 * reply makes the activity disconnect and reconnect to another host. A two-value state (lobby or
 * entering a room) stops a second search from being sent, and the mustShowConnectionLost flag
 * hides the connection-lost alert whenever the activity drops the connection itself. Around this
 * it shows the profile (nickname, avatar, VIP badge), sends non-VIP players through subscription
 * screens before ranking or options, and shows or hides the banner to match.
 */
package com.galrelio.multiplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.buracoitaliano.model.GameStateJson;
import com.lormeren.smartlayout.view.SmartImageViewAutoSize;
import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogAlertOptions;
import com.lormeren.ui.dialog.DialogCallBack;
import com.lormeren.ui.dialog.DialogMpWaitingPlayers;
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
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorial;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.dialogs.username.IChangeNameCallBack;
import com.galrelio.multiplayer.login.Lobby;
import com.galrelio.multiplayer.login.LoginFacebook;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.util.ConnectivityHelper;
import com.galrelio.util.ViewUtils;
import com.galrelio.vip.VIPManager;
import com.safedk.android.utils.Logger;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import permissions.dispatcher.PermissionRequest;

import sfs2x.client.core.BaseEvent;

/**
 * Lobby activity that also serves as the server command callback. In onCreate it gives its
 * subscription base class the JOIN_RANKING advertisement type and the multiplayer game-selection
 * moment.
 */
public class ActivityMultiplayer extends ActivityBaseSubscription implements IServerCommandCallBack {

    private static final String TAG = "ActivityMultiplayer";
    private static final double FULL_SCREEN_BANNER_PROBABILITY = 0.66;

    /**
     * STATE_ON_LOBBY lets playNow send a request. STATE_ENTERING_ROOM is set once a request goes
     * out and blocks further requests. A cancel, an error reply, a cancelOpenToStart reply or the
     * next onResume sets the state back to lobby.
     */
    private static final int STATE_ON_LOBBY = 1;
    private static final int STATE_ENTERING_ROOM = 2;

    /**
     * Ids for the showDialog/onCreateDialog dialog path. In the code shown, onCreateDialog builds
     * only the nickname and avatar dialogs itself; every other id goes to the base class.
     */
    private static final int DIALOG_WAITING_PLAYERS = 8;
    private static final int DIALOG_NOT_LOGGED = 9;
    private static final int DIALOG_CONNECTION_LOST_ID = 4;
    private static final int DIALOG_PLAYER_CHANGE_NICK = 30;
    private static final int DIALOG_PLAYER_CHANGE_AVATAR = 40;
    private static final int DIALOG_PLAYER_LOGOUT = 50;
    private static final int DIALOG_ERROR = 60;
    private static final int DIALOG_ERROR_MSG = 70;

    /**
     * Request code for the tutorial activity. onActivityResult reacts to this code whatever the
     * result code is, so the search starts on return even if the tutorial was left early.
     */
    private static final int TUTORIAL_REQUEST_CODE = 192;

    /**
     * Static field that connectMatch reads to record which game type may be left interrupted.
     * onResume clears that record again.
     */
    public static BuracoItalianoType burracoType;
    public static String burracoTypeName = "";
    private RelativeLayout mainLayout;
    private LayoutInflater inflater;
    private AppEngineHelper appEngineHelper;
    // Layout's variables
    public Typeface font;

    /**
     * One converter shared by all instances. It serializes outgoing command data and parses the
     * cmdData string of incoming replies.
     */
    private static GameStateJson jSonConverter = new GameStateJson();
    private int state = STATE_ON_LOBBY;

    /**
     * While this view is non-null, onCommandReceived sets its text directly on the UI thread.
     * While it is null, the message goes into descTextValue instead. Both cancel paths set it back
     * to null.
     */
    private TextView descText = null;
    /**
     * Reused builder that showDialogWaitingPlayers hands to the waiting dialog. It is cleared with
     * setLength(0) and refilled rather than replaced, so the dialog and this activity keep the
     * same instance.
     */
    private StringBuilder descTextValue = new StringBuilder();

    private SmartImageViewAutoSize avatar;

    /**
     * Non-null exactly while the Facebook connect popup is attached to mainLayout. onKeyDown
     * checks it to decide whether Back closes the popup or leaves the screen.
     */
    private View popupConnectFB;
    private LinearLayout loadingScreen;

    /**
     * True for VIP players. It is set only in onCreate by checkVipLimitations and chooses between
     * the ranked and plain command names for both searching and cancelling.
     */
    private boolean isRanked = false;

    /**
     * Seconds left on the block found by checkPlayerBlockedConditions. getBlockedRemainingTime
     * formats this value into the blocked alert.
     */
    private long remainingBlockedTime;
    private boolean isPlayerBlocked = false;
    private String blockedReason;

    /**
     * Table size sent with every search and every cancel, and also used in the match-start
     * analytics. The 2- and 4-player buttons set it just before calling playNow; until one is
     * pressed, 4 is used.
     */
    private int numPlayers = 4;

    private String genericErrorTitle;
    private String genericErrorMsg;

    /**
     * Set by onActivityResult when the tutorial returns. onResume runs after onActivityResult,
     * starts the search, then clears the flag.
     */
    private boolean mustStartPlayNow = false;
    /**
     * While false, onConnectionLost shows nothing. It is turned off before each deliberate
     * disconnect and when login starts. It is turned back on by reconnect's timer task, the Later
     * button, Back with the popup open, or a failed Facebook login.
     */
    private boolean mustShowConnectionLost = true;
    private PreferencesManager preferencesManager;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer);

        appEngineHelper = new AppEngineHelper(this);
        preferencesManager = new PreferencesManager(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come after setContentView, because setupButtons finds the two table buttons by id
        // in the inflated layout.
        this.setupButtons();

        super.defineSubscriptionAdvertisementType(SubscriptionAdvertisementType.JOIN_RANKING, SubscriptionFlowMomentType.GAME_SELECTION_MULTIPLAYER);

        MenuConfiguration menuConfiguration = new MenuConfiguration();
        menuConfiguration.setEnableRanking(true);
        menuConfiguration.setEnableInviteFriends(true);
        // The shared menu bar is loaded into the decor view with both the ranking and
        // invite-friends entries turned on.
        new MenuViewLoader(getWindow().getDecorView().getRootView()).loadMenu(menuConfiguration);

        font = Typeface.createFromAsset(this.getAssets(), "fonts/KOMIKAX_0.ttf");
        // Both dialog managers get the same font asset path that the screen's own Typeface is
        // loaded from, so their dialogs match the lobby text.
        ChangeAvatarManager.INSTANCE.initialize(this, "fonts/KOMIKAX_0.ttf");
        ChangeNameManager.INSTANCE.initialize(this, "fonts/KOMIKAX_0.ttf");
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // updatePlayerDetails posts its work to the UI thread. checkVipLimitations fixes isRanked
        // for the life of this activity instance.
        updatePlayerDetails();
        checkVipLimitations();

        // Looked up after updatePlayerDetails has been posted. showLoadingScreen and
        // hideLoadingScreen rely on this field being set.
        loadingScreen = (LinearLayout) findViewById(R.id.loading_screen);

        AppEngineHelper.executeTrigger("view_lobby_mp_screen");
        AppEngineHelper.executeTrigger("show_banner_home");
    }

    private void setupButtons() {

        final View btn2Players = findViewById(R.id.button2Players);
        final View btn4Players = findViewById(R.id.button4Players);

        btn2Players.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                on2PlayersButtonClick(v);
            }
        });

        btn4Players.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                on4PlayersButtonClick(v);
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
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in player can use the lobby. Anyone else gets a single-button alert whose
        // positive action disconnects and returns to the main menu.
        if (PlayerProfile.INSTANCE.isLogged()) {

            // Registered again on every resume, so server replies reach the lobby whenever it
            // comes back to the foreground.
            ServerManager.INSTANCE.setCommandCallBack(this);

            // Coming back to the lobby resets any half-finished search. The state returns to
            // lobby, and any leftover waiting dialog or alert is dismissed by its fragment tag.
            state = STATE_ON_LOBBY;
            dismissDialogFragment("DialogMpWaitingPlayers");
            dismissDialogFragment("DialogAlert");

            updatePlayerDetails();

            // onResume already runs on the UI thread, so runOnUiThread calls playNow at once. The
            // flag is then cleared, so the search starts only once per tutorial return.
            if (mustStartPlayNow) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        playNow();
                    }
                });
                mustStartPlayNow = false;
            }

        } else {
            DialogAlert dialogAlert = DialogAlert.Companion.newInstance(getResources().getString(R.string.login), getResources().getString(R.string.need_to_be_logged), true);

            dialogAlert.setOnclick(new DialogCallBack() {
                @Override
                public void onPositiveButton() {
                    GameSoundsManager.INSTANCE.playAction();

                    // Turned off before disconnecting, so a lost-connection report caused by this
                    // disconnect opens no second alert.
                    mustShowConnectionLost = false;
                    ServerManager.INSTANCE.disconnect();
                    finish();
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainMenu and drops every
                    // activity stacked above it.
                    safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer.this, new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                @Override
                public void onNegativeButton() {

                }
            });
            GameSoundsManager.INSTANCE.playWarning();

            dialogAlert.show(getSupportFragmentManager(), "DialogAlert");

        }

        // Being in the lobby means no match is running, so the interrupted-game marker is cleared.
        // connectMatch sets it again when a match starts.
        PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
        updateBannerState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the popup open, Back closes it, turns alerts back on and consumes the event.
        // Without the popup, Back leaves through onClickBack and the key is still passed to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupConnectFB != null) {
                mustShowConnectionLost = true;
                closeConnectFBPopup();
                return true;
            } else {
                onClickBack(null);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public SubscriptionScreenType getSubscriptionScreenType() {
        return null;
    }

    @Override
    public void loadPromotionalTexts(final PromotionalSubscriptionContent promotionalSubscriptionContent) {
        // Runs on the UI thread because it writes to a view. The format string is filled with
        // trial count, trial period, price and charging period, in that order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String promotionalText = String.format(ActivityMultiplayer.this.getString(R.string.subscription_trial_plan_details), promotionalSubscriptionContent.getTrialPeriodNumber(), promotionalSubscriptionContent.getTrialPeriod(), promotionalSubscriptionContent.getPrice(), promotionalSubscriptionContent.getChargingPeriod());
                ((TextView) findViewById(R.id.textViewVipDetails)).setText(promotionalText);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the tutorial code skips FacebookManager. Every other code, including the crop,
        // gallery and subscription codes, is forwarded to it before the checks below run.
        if (requestCode == TUTORIAL_REQUEST_CODE) {
            mustStartPlayNow = true;
        } else {
            FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        }
        // Last step of the avatar flow. A successful crop sets the new avatar image, a crop error
        // is logged and shown as a toast, and a cancelled crop does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                ChangeAvatarManager.INSTANCE.setImageFromGallery(this, resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e(TAG, "crop image error: " + result.getError().getMessage());
                ViewUtils.showToast(this, getString(R.string.crop_image_from_gallery_failed));
            }
        } else if (requestCode == 57) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    CropImage.activity(data.getData()).start(this);
                }
            }
        } else if (requestCode == 2017) {
            showRank();
        } else if (requestCode == ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT) {
            goToConfigurationScreen();
        }
    }

    /**
     * Asks the server for a bot match with the current table size. Unlike playNow, it checks no
     * connection, tutorial or block, leaves the state unchanged and shows no waiting dialog.
     */
    public void onClickPlayWithRobots(View v) {
        PlayNowData playNowData = new PlayNowData();

        playNowData.setPlayerId(PlayerProfile.INSTANCE.getId());
        playNowData.setNumPlayers(numPlayers);
        ServerManager.INSTANCE.sendCommand("createBotMatch", jSonConverter.toJson(playNowData));

    }

    public void onClickBack(View v) {

        // Alerts are turned off before the deliberate disconnect, then the lobby is finished and
        // replaced by the main menu.
        mustShowConnectionLost = false;
        ServerManager.INSTANCE.disconnect();
        finish();
        safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(this, new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void onInviteFriendsButtonClick(View v) {
        // Uses the framework fragment manager from android.app, not the support manager used for
        // the alerts. The banner is hidden while the dialog is open, and the close callback
        // restores it.
        FragmentManager fragmentManager = getFragmentManager();
        InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();
        inviteFriendsDialog.setCloseDialogCallback(new InviteFriendsDialog.ICloseDialog() {
            @Override
            public void onCloseDialog() {
                updateBannerState();
            }
        });

        inviteFriendsDialog.show(fragmentManager, "fragment_invite_friends");
        AppEngineHelper.executeTrigger("hide_banner");
        AppEngineHelper.executeTrigger("click_invite_friends");
    }

    /**
     * VIP players go straight to the ranking. Others see the subscription offer when there is a
     * network and SKU details have loaded; otherwise they get a toast and the ranking anyway.
     */
    public void onRankingButtonClick(View v) {
        final VIPManager vipManager = new VIPManager(this);

        if (vipManager.isVIP()) {
            showRank();
        } else {
            if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(this) && BuracoItalianoApplication.isSkuDetails()) {

                Bundle extras = ActivitySubscription.loadActivityExtras(SubscriptionAdvertisementType.JOIN_RANKING, SubscriptionFlowMomentType.RANKING_BUTTON_RESULTS);
                Intent intent = new Intent(this, ActivitySubscription.class);
                intent.putExtras(extras);
                safedk_ActivityMultiplayer_startActivityForResult_4f8dee73b85c59236ca5ed5909c41de2(this, intent, 2017);
            } else {
                ViewUtils.showToast(this, getString(R.string.not_info_subscription_detail));
                showRank();
            }
        }
    }

    /**
     * Always opens the ranking for BURACO_ITALIANO, passing both its string id and its display
     * name as extras, whatever burracoType holds.
     */
    private void showRank() {
        GameSoundsManager.INSTANCE.playAction();
        final Intent intent = new Intent(getApplicationContext(), WebRankingActivity.class);

        intent.putExtra("gameName", BuracoItalianoType.getString(BuracoItalianoType.BURACO_ITALIANO));
        intent.putExtra("gameHeader", BuracoItalianoType.getName(BuracoItalianoType.BURACO_ITALIANO));
        safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(this, intent);

    }

    private void updatePlayerDetails() {
        // Posted to the UI thread so server replies can call it. Any exception while filling the
        // views is printed and does not escape the runnable.
        runOnUiThread(() -> {
            try {

                final TextView nickField = (TextView) findViewById(R.id.playerNick);
                nickField.setText(PlayerProfile.INSTANCE.getUsername());

                avatar = (SmartImageViewAutoSize) findViewById(R.id.playerAvatar);
                PlayerProfile.INSTANCE.loadProfileImage(ActivityMultiplayer.this, avatar);
                updatePlayerLoggedInfo();

                VIPManager vipManager = new VIPManager(getApplicationContext());
                // VIP players have their ad views torn down here as well as in updateBannerState.
                if (vipManager.isVIP()) {
                    SmartAdsHelper.INSTANCE.destroy();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Touches views, so it runs inside updatePlayerDetails's UI-thread runnable. Registered
     * players get a hidden, disabled login button and the VIP badge only if VIP. Guests get an
     * enabled login button and never the badge.
     */
    private void updatePlayerLoggedInfo() {
        TextView vipPlayerField = (TextView) findViewById(R.id.playerTypeVIP);
        final Button loginSignup = (Button) findViewById(R.id.loginOrSignup);

        if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
            loginSignup.setEnabled(false);
            loginSignup.setVisibility(View.GONE);
            VIPManager vipManager = new VIPManager(this);
            if (vipManager.isVIP()) {
                vipPlayerField.setVisibility(View.VISIBLE);
            } else {
                vipPlayerField.setVisibility(View.GONE);
            }
        } else {
            loginSignup.setEnabled(true);
            loginSignup.setVisibility(View.VISIBLE);
            vipPlayerField.setVisibility(View.GONE);
        }
    }

    private void checkVipLimitations() {
        VIPManager vipManager = new VIPManager(getApplicationContext());
        // VIP status maps directly onto isRanked: VIP players always search ranked tables, and
        // everyone else searches plain ones.
        if (vipManager.isVIP()) {
            this.isRanked = true;
        } else {
            this.isRanked = false;
        }
    }

    public void playNow() {
        GameSoundsManager.INSTANCE.playAction();

        // A dropped connection is reported through onConnectionLost. The alert therefore appears
        // only while mustShowConnectionLost is on, and no command is sent.
        if (!ServerManager.INSTANCE.isConnected()) {
            ServerManager.INSTANCE.disconnect();
            onConnectionLost(null);
            return;
        }

        // On a player's first search the tutorial opens instead. registerTutorialShown runs before
        // it starts, so this branch is not taken twice, and the tutorial result sets
        // mustStartPlayNow so the search resumes on return.
        if (BuracoItalianoTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
            showTutorial();
            return;
        }

        // Must run before the check below, because it recomputes isPlayerBlocked, blockedReason
        // and remainingBlockedTime from the profile.
        checkPlayerBlockedConditions();

        if (isPlayerBlocked) {
            // The alert text is the block reason, a blank line, then the remaining time, such as
            // "Remaining time: 01:02:05".
            showAlertDialog(getResources().getString(R.string.blocked), blockedReason + "\n\n" + getResources().getString(R.string.remaining_time) + ": " + getBlockedRemainingTime());
        } else {
            // Only the lobby state sends a request. Taps while a room is being entered play the
            // click sound and send nothing.
            if (state == STATE_ON_LOBBY) {
                if (this.isRanked) {
                    PlayNowRankedData playNowRankedData = new PlayNowRankedData();

                    playNowRankedData.setPlayerId(PlayerProfile.INSTANCE.getId());
                    playNowRankedData.setNumPlayers(numPlayers);
                    ServerManager.INSTANCE.sendCommand("playNowRanked", jSonConverter.toJson(playNowRankedData));
                } else {
                    PlayNowData playNowData = new PlayNowData();

                    playNowData.setPlayerId(PlayerProfile.INSTANCE.getId());
                    playNowData.setNumPlayers(numPlayers);
                    ServerManager.INSTANCE.sendCommand("playNow", jSonConverter.toJson(playNowData));
                }

                // The state changes before the dialog opens, so a second tap cannot send another
                // request. The dialog first shows the login message, and a playNow or
                // playNowRanked reply replaces it with the waiting message.
                state = STATE_ENTERING_ROOM;

                descTextValue.setLength(0);
                descTextValue.append(getResources().getString(R.string.effectuating_login_galrelio));
                showDialogWaitingPlayers();
            }
        }
    }

    private void showDialogWaitingPlayers() {
        // The positive button cancels through the no-argument onClickCancel. That method sends the
        // cancel and resets the state but does not call dismissDialogFragment.
        DialogMpWaitingPlayers dialogMpWaitingPlayers = DialogMpWaitingPlayers.Companion.newInstance(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                GameSoundsManager.INSTANCE.playAction();
                ActivityMultiplayer.this.onClickCancel();
            }

            @Override
            public void onNegativeButton() {

            }
        }, descTextValue);

        dialogMpWaitingPlayers.show(getSupportFragmentManager(), "DialogMpWaitingPlayers");
    }

    private void showTutorial() {
        BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
        Intent tutorialIntent = new Intent(this, BuracoItalianoTutorial.class);
        safedk_ActivityMultiplayer_startActivityForResult_4f8dee73b85c59236ca5ed5909c41de2(this, tutorialIntent, TUTORIAL_REQUEST_CODE);
    }

    /**
     * Checks the three block kinds in a fixed order: general, then ranked, then abandoned. Only
     * the first one with a positive value is looked at. That value counts seconds from when the
     * block command was received. Example: a value of 600 received at second 1000, checked at
     * second 1200, leaves 600 - (1200 - 1000) = 400 seconds. isPlayerBlocked is reset on each
     * call, while blockedReason keeps its old text when nothing blocks.
     */
    private void checkPlayerBlockedConditions() {

        isPlayerBlocked = false;
        if (PlayerProfile.INSTANCE.getBlockedToPlayUntil() > 0) {
            // currentTimeMillis is divided by 1000 so that it matches the receipt time, which is
            // counted in seconds.
            remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayUntil() - ((System.currentTimeMillis() / 1000) - (PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getResources().getString(R.string.blocked_message);
            }
        } else if (PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() > 0) {
            remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() - ((System.currentTimeMillis() / 1000) - (PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getResources().getString(R.string.blocked_ranked_message);
            }
        } else if (PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() > 0) {
            remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() - ((System.currentTimeMillis() / 1000) - (PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand()));
            if (remainingBlockedTime > 0) {
                isPlayerBlocked = true;
                blockedReason = getResources().getString(R.string.blocked_abandoned);
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds. Example: 3725 gives 62 minutes and 5
     * seconds; since 62 is at least 60, that becomes 1 hour and 2 minutes, so the result is
     * "01:02:05".
     */
    private String getBlockedRemainingTime() {
        long _blockedRemainingTime = remainingBlockedTime;

        int hours = 0;
        // The int cast applies before the division, which is harmless for any block shorter than
        // about 68 years.
        int minutes = (int) _blockedRemainingTime / 60;
        int seconds = (int) _blockedRemainingTime - (minutes * 60);

        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes - (hours * 60);
        }

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void on2PlayersButtonClick(View v) {
        GameSoundsManager.INSTANCE.playAction();
        // Set before playNow because playNow reads numPlayers when it builds the request. 2 and 4
        // are the only values the buttons set.
        numPlayers = 2;
        playNow();
    }

    public void on4PlayersButtonClick(View v) {
        GameSoundsManager.INSTANCE.playAction();
        numPlayers = 4;
        playNow();
    }

    /**
     * Cancel from a view click. Both ranked and plain cancels send the same
     * CancelPlayNowRankedData payload; only the command name follows isRanked, so it must match
     * the kind of search that playNow sent.
     */
    public void onClickCancel(View v) {
        GameSoundsManager.INSTANCE.playAction();
        CancelPlayNowRankedData cancelPlayNowRankedData = new CancelPlayNowRankedData();
        cancelPlayNowRankedData.setPlayerId(PlayerProfile.INSTANCE.getId());
        cancelPlayNowRankedData.setNumPlayers(numPlayers);
        if (this.isRanked) {
            ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jSonConverter.toJson(cancelPlayNowRankedData));
        } else {
            ServerManager.INSTANCE.sendCommand("cancelPlayNow", jSonConverter.toJson(cancelPlayNowRankedData));
        }
        descText = null;
        state = STATE_ON_LOBBY;
        // This variant also dismisses the waiting dialog. The no-argument variant below leaves it
        // alone.
        dismissDialogFragment("DialogMpWaitingPlayers");
    }

    /**
     * Called from the waiting dialog's positive button. It sends the same cancel and resets the
     * state, without dismissing the fragment.
     */
    public void onClickCancel() {
        GameSoundsManager.INSTANCE.playAction();
        CancelPlayNowRankedData cancelPlayNowRankedData = new CancelPlayNowRankedData();
        cancelPlayNowRankedData.setPlayerId(PlayerProfile.INSTANCE.getId());
        cancelPlayNowRankedData.setNumPlayers(numPlayers);
        if (this.isRanked) {
            ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jSonConverter.toJson(cancelPlayNowRankedData));
        } else {
            ServerManager.INSTANCE.sendCommand("cancelPlayNow", jSonConverter.toJson(cancelPlayNowRankedData));
        }
        descText = null;
        state = STATE_ON_LOBBY;
    }

    public void onClickOptions(View v) {

        VIPManager vipManager = new VIPManager(getApplicationContext());
        // Same gate as the ranking button. VIP players go straight in, and non-VIP players see the
        // interstitial when offers can load; otherwise they get a toast and the options screen.
        if (vipManager.isVIP()) {
            goToConfigurationScreen();
        } else {

            if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(this) && BuracoItalianoApplication.isSkuDetails()) {
                Bundle extras = ActivitySubscriptionInterstitial.loadActivityExtras(SubscriptionFlowMomentType.SETTINGS);
                Intent intent = new Intent(this, ActivitySubscriptionInterstitial.class);
                intent.putExtras(extras);
                safedk_ActivityMultiplayer_startActivityForResult_4f8dee73b85c59236ca5ed5909c41de2(this, intent, ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT);
            } else {
                ViewUtils.showToast(this, getString(R.string.not_info_subscription_detail));
                goToConfigurationScreen();
            }
        }
    }

    private void goToConfigurationScreen() {
        GameSoundsManager.INSTANCE.playAction();
        Intent intent = new Intent(this, OptionsActivity.class);
        safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(this, intent);
    }

    public void onClickChangeAvatar(View v) {
        // Guests cannot change their avatar. They get the Facebook popup, or go straight to the
        // Facebook login screen when a session is already valid.
        if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
            showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
        } else {
            showPopupConnectFB();
        }
    }

    public void onClickChangeNick(View v) {
        // Same guest check as the avatar: only registered players reach the nickname dialog.
        if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
            showDialog(DIALOG_PLAYER_CHANGE_NICK);
        } else {
            showPopupConnectFB();
        }
    }

    /**
     * From here on, connection-lost dialogs stay hidden until the player stays in the lobby (later,
     * back or a failed Facebook login) or reconnect turns them back on.
     */
    public void onClickLoginOrSignup(View v) {
        mustShowConnectionLost = false;
        showPopupConnectFB();
    }

    /**
     * Purchase result handlers. Success and failure each show their own alert, and a cancelled
     * purchase only restores the banner.
     */
    private void onAdsRemoved() {
        showAlertDialog(getResources().getString(R.string.attention), getResources().getString(R.string.store_success));
    }

    private void onAdsNotRemoved() {
        showAlertDialog(getResources().getString(R.string.attention), getResources().getString(R.string.store_could_not_process));
    }

    private void onAdsRemoveCanceled() {
        updateBannerState();
    }

    @SuppressWarnings("unused")
    public void onClickRemoveAds(View v) {
        // Hides the banner first so the purchase flow started by the second trigger is not covered
        // by it.
        AppEngineHelper.executeTrigger("hide_banner");
        AppEngineHelper.executeTrigger("PurchaseRemoveAds");
    }

    public void onClickLater(View v) {
        // Undoes what onClickLoginOrSignup did: alerts come back on and the popup is removed.
        mustShowConnectionLost = true;
        closeConnectFBPopup();
    }

    public void onClickConnectFacebook(View v) {
        // On success the popup closes and LoginFacebook opens, and alerts stay off. On error,
        // alerts come back on, the popup closes and a short toast tells the player Facebook did
        // not connect.
        FacebookManager.instance().login(ActivityMultiplayer.this, new FacebookManager.FBMLoginCallback() {
            @Override
            public void onUserData(Object user) {
                closeConnectFBPopup();
                safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer.this, new Intent(getApplicationContext(), LoginFacebook.class));
            }

            @Override
            public void onError(String message) {
                mustShowConnectionLost = true;
                closeConnectFBPopup();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Leaves the layout untouched when no popup is open, but always refreshes the banner, which
     * showPopupConnectFB hid.
     */
    public void closeConnectFBPopup() {
        if (popupConnectFB != null) {
            mainLayout.removeView(popupConnectFB);
            popupConnectFB = null;
        }
        updateBannerState();
    }

    private void showPopupConnectFB() {
        // With a valid Facebook session, the login screen opens directly and no popup appears.
        if (FacebookManager.instance().isValidSession()) {
            safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(this, new Intent(getApplicationContext(), LoginFacebook.class));
        } else {
            // Inflated with mainLayout as parent only for layout params (attach false), then added
            // by hand. That also sets popupConnectFB, which onKeyDown checks.
            popupConnectFB = inflater.inflate(R.layout.popup_menu_connect_fb, mainLayout, false);
            GameSoundsManager.INSTANCE.playWarning();
            mainLayout.addView(popupConnectFB);
            AppEngineHelper.executeTrigger("hide_banner");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The banner is hidden whenever a dialog is built. The dismiss listener attached below
        // restores it.
        AppEngineHelper.executeTrigger("hide_banner");
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PLAYER_CHANGE_NICK:
                dialog = ChangeNameManager.INSTANCE.getDialog(this, new IChangeNameCallBack() {
                    @Override
                    public void onNameChanged(String nickname) {
                        PlayerProfile.INSTANCE.setUsername(nickname);
                        updatePlayerDetails();
                        // The dialog is removed, not just dismissed, so the next showDialog builds
                        // a fresh one with new callbacks.
                        removeDialog(DIALOG_PLAYER_CHANGE_NICK);

                        showAlertDialog("Corretto", getResources().getString(R.string.success_change_nickname));
                    }

                    @Override
                    public void onError(String message) {
                        removeDialog(DIALOG_PLAYER_CHANGE_NICK);
                        // The server's message is shown with the once-per-week nickname notice
                        // appended straight after it.
                        showAlertDialog(getResources().getString(R.string.error), message + getResources().getString(R.string.nickname_once_per_week));
                    }

                    @Override
                    public void onCancel() {
                        GameSoundsManager.INSTANCE.playAction();
                        removeDialog(DIALOG_PLAYER_CHANGE_NICK);
                    }
                });
                break;

            case DIALOG_PLAYER_CHANGE_AVATAR:
                dialog = ChangeAvatarManager.INSTANCE.getDialog(this, new IChangeAvatarCallBack() {
                    @Override
                    public void onError(String message) {
                        removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
                        showAlertDialog(getResources().getString(R.string.error), message);
                    }

                    @Override
                    public void onCancel() {
                        GameSoundsManager.INSTANCE.playAction();
                        removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
                    }

                    @Override
                    public void onUploadProfileImageButtonClick() {
                        // Gallery access goes through ActivityMultiplayerPermissionsDispatcher
                        // with a permission check, instead of calling getAvatarFromGallery
                        // directly.
                        ActivityMultiplayerPermissionsDispatcher.getAvatarFromGalleryWithPermissionCheck(ActivityMultiplayer.this);
                    }

                    @Override
                    public void onAvatarChanged(String avatarName, String avatarUrl) {
                        // The new avatar is saved to the profile before updatePlayerDetails
                        // reloads the image view from it.
                        PlayerProfile.INSTANCE.setImageProfile(ActivityMultiplayer.this, avatarName, avatarUrl);

                        updatePlayerDetails();
                        removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);

                        showAlertDialog(getResources().getString(R.string.success_b), getResources().getString(R.string.success_change_avatar));
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        // The listener restores the banner and removes the dialog by id, so the banner state is
        // right however the dialog closes.
        dialog.setOnDismissListener(onDismissListener(id));
        return dialog;
    }

    private void showConnectionLostDialog() {
        // Shown only through onConnectionLost while alerts are enabled. Its button finishes this
        // screen and opens Lobby with FLAG_ACTIVITY_CLEAR_TOP.
        GameSoundsManager.INSTANCE.playWarning();

        DialogAlert dialogAlert = DialogAlert.Companion.newInstance(getResources().getString(R.string.communication_error), getResources().getString(R.string.error_server), true);

        dialogAlert.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                finish();
                safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer.this, new Intent(getApplicationContext(), Lobby.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onNegativeButton() {

            }
        });

        dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
    }

    public void showAlertDialog(String title, String msg) {
        genericErrorTitle = title;
        genericErrorMsg = msg;

        // Uses the same "DialogAlert" tag as the other alerts, so the dismissDialogFragment call
        // in onResume finds it.
        DialogAlert dialogAlert = DialogAlert.Companion.newInstance(genericErrorTitle, msg, true);

        dialogAlert.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                GameSoundsManager.INSTANCE.playAction();
            }

            @Override
            public void onNegativeButton() {

            }
        });

        dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
    }

    public void showLoadingScreen() {
        // Shown after connectServer and hidden by connectLobby. Both methods post to the UI thread
        // and print exceptions instead of throwing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingScreen.setVisibility(View.VISIBLE);
                    loadingScreen.bringToFront();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideLoadingScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingScreen.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCommandReceived(BaseEvent baseEvent) {
        // Each reply carries its command name under "cmd" and its JSON payload as the "cmdData"
        // string inside "params". cmdData is read before dispatch, even for commands that ignore
        // it.
        SFSObject data = ((SFSObject) baseEvent.getArguments().get("params"));
        String cmdData = data.getUtfString("cmdData");
        // Both search replies confirm the player is queued, so the waiting text changes from the
        // login message to waiting for players.
        if (baseEvent.getArguments().get("cmd").equals("playNowRanked")) {
            if (descText != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            descText.setText(getResources().getString(R.string.wating_for_players));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                descTextValue.setLength(0);
                descTextValue.append(getResources().getString(R.string.wating_for_players));
            }
        } else if (baseEvent.getArguments().get("cmd").equals("playNow")) {
            if (descText != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            descText.setText(getResources().getString(R.string.wating_for_players));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                descTextValue.setLength(0);
                descTextValue.append(getResources().getString(R.string.wating_for_players));
            }
        } else if (baseEvent.getArguments().get("cmd").equals("connectMatch")) {
            // A match was found. The waiting dialog closes, the room name is stored, and the
            // connection callback and command queue are cleared before the game screen takes over.
            ConnectMatchData connectMatchData = jSonConverter.fromJson(cmdData, ConnectMatchData.class);
            dismissDialogFragment("DialogMpWaitingPlayers");
            ServerManager.INSTANCE.setCurrentRoomName(connectMatchData.getMatchRoomName());
            ServerManager.INSTANCE.clearConnectionCallBack();
            ServerManager.INSTANCE.clearCommandQueue();

            PlayerProfile.INSTANCE.setCurrentInterruptedGame(burracoType);

            // multiplayer game mode
            BuracoItalianoGameManager.gameMode = 2;
            // The counter is incremented before it is read, so a player's first match reports
            // match_count "1".
            preferencesManager.incrementMultiplayerMatchCount();
            int matchCount = preferencesManager.getMultiplayerMatchCount();

            // Example: on a 4-player table for a non-VIP player, the params are table_type "4
            // players", match_count as counted, game_mode "multiplayer" and vip_user "false".
            HashMap<String, String> params = new HashMap<>();
            params.put("table_type", numPlayers + " players");
            params.put("match_count", String.valueOf(matchCount));
            params.put("game_mode", "multiplayer");
            params.put("vip_user", String.valueOf(new VIPManager(this).isVIP()));

            // The match-start ad step runs first on the UI thread. The game activity is started
            // from its completion callback, not directly.
            runOnUiThread(() -> SmartAdsHelper.INSTANCE.executeMatchStartMultiPlayer(appEngineHelper, () -> safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer.this, new Intent(ActivityMultiplayer.this, BuracoItaliano.class)), params));
        } else if (baseEvent.getArguments().get("cmd").equals("connectServer")) {
            // The server sends the player to another host. The host is stored in gamesInfo, which
            // reconnect passes to connect.
            ConnectServerData connectServerData = jSonConverter.fromJson(cmdData, ConnectServerData.class);
            PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());

            // Alerts are turned off so this planned disconnect shows nothing. reconnect turns them
            // back on after its 500 ms delay, and the loading screen stays up until connectLobby
            // arrives.
            mustShowConnectionLost = false;
            ServerManager.INSTANCE.disconnect();
            reconnect();
            showLoadingScreen();

        } else if (baseEvent.getArguments().get("cmd").equals("connectLobby")) {
            hideLoadingScreen();
        } else if (baseEvent.getArguments().get("cmd").equals("player")) {
            // Player data is stored without refreshing any view. A profile reply, by contrast,
            // also calls updatePlayerDetails.
            PlayerData playerData = jSonConverter.fromJson(cmdData, PlayerData.class);
            PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
        } else if (baseEvent.getArguments().get("cmd").equals("profile")) {
            ProfileData profileData = jSonConverter.fromJson(cmdData, ProfileData.class);
            PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);
            updatePlayerDetails();
        } else if (baseEvent.getArguments().get("cmd").equals("gameInfo")) {
            // ignored on this screen
        } else if (baseEvent.getArguments().get("cmd").equals("cancelOpenToStart")) {
            // The server reopened the search, so the state is reset and playNow runs again with
            // the same numPlayers and isRanked.
            dismissDialogFragment("DialogMpWaitingPlayers");
            state = STATE_ON_LOBBY;
            playNow();
        } else if (baseEvent.getArguments().get("cmd").equals("error")) {
            // An error reply matters only during a search. It then closes the waiting dialog and
            // returns to the lobby state; in the lobby state it is ignored.
            if (this.state == STATE_ENTERING_ROOM) {
                dismissDialogFragment("DialogMpWaitingPlayers");
                this.state = ActivityMultiplayer.STATE_ON_LOBBY;
            }
        }
    }

    @Override
    public void onCommandReceivedOnQueue(BaseEvent baseEvent) {

    }

    @Override
    public void onConnectionLost(BaseEvent baseEvent) {
        // Every deliberate disconnect in this class turns the flag off first, so only unexpected
        // losses open the alert.
        if (mustShowConnectionLost)
            showConnectionLostDialog();
    }

    private void reconnect() {
        // The delay gives the disconnect 500 ms before connecting again. The task runs on the
        // Timer's thread with the host that connectServer stored.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One run only: the cancel lets the Timer thread end.
                timer.cancel();
                mustShowConnectionLost = true;

                ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
            }
        }, 500);
    }

    /**
     * Called on resume, when the popup closes and when dialogs are dismissed. VIP players have
     * their ads destroyed, and everyone else gets the lobby banner.
     */
    private void updateBannerState() {
        VIPManager vipManager = new VIPManager(this);
        if (vipManager.isVIP()) {
            SmartAdsHelper.INSTANCE.destroy();
        } else {
            SmartAdsHelper.INSTANCE.tryToShowStandardBanner("show_banner_lobby_mp");
        }
    }

    /**
     * Built per dialog id, so each dismiss removes exactly the dialog that closed.
     */
    private DialogInterface.OnDismissListener onDismissListener(final int id) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateBannerState();
                removeDialog(id);
            }
        };
    }

    /** The waiting dialog and the alerts are fragments, which removeDialog does not reach. */
    private void dismissDialogFragment(String tag) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, which can happen when replies arrive while it is in the background.
            dialog.dismissAllowingStateLoss();
        }
    }


    void getAvatarFromGallery() {
        // setType clears the data URI set by the constructor, and setAction replaces ACTION_PICK.
        // The intent that is sent is therefore a GET_CONTENT request for any image type, under
        // request code 57.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        safedk_ActivityMultiplayer_startActivityForResult_4f8dee73b85c59236ca5ed5909c41de2(this, intent, 57);
    }

    void showRationaleForAvatarFromGallery(final PermissionRequest request) {
        // proceed lets the pending permission request go on to the system prompt, and cancel drops
        // it.
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_avatar_from_gallery_rationale)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Denied and never-ask-again both end with the same toast, and no gallery is opened.
     */
    void showDeniedForAvatarFromGallery() {
        ViewUtils.showToast(this, getString(R.string.permission_avatar_from_gallery_denied));
    }

    void showNeverAskForAvatarFromGallery() {
        ViewUtils.showToast(this, getString(R.string.permission_avatar_from_gallery_denied));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is also forwarded to ActivityMultiplayerPermissionsDispatcher, which handles
        // the gallery permission request.
        ActivityMultiplayerPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void showDialogPlayerLogout(View v) {
        // Unlike the other alerts, this options dialog has a confirm and a cancel button, labelled
        // disconnect and cancel.
        DialogAlertOptions dialogAlertOptions = DialogAlertOptions.Companion.newInstance(getResources().getString(R.string.leave), getResources().getString(R.string.disconnect_galrelio), false, getResources().getString(R.string.disconnect), getResources().getString(com.lormeren.smartads.R.string.cancel));
        dialogAlertOptions.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                GameSoundsManager.INSTANCE.playAction();
                // Full logout order: clear the profile, end the Facebook session, erase the saved
                // login, turn alerts off, disconnect, then return to the main menu.
                PlayerProfile.INSTANCE.clear(ActivityMultiplayer.this.getApplicationContext());
                FacebookManager.instance().logout();
                LoginSavedManager.INSTANCE.clearLoginData(ActivityMultiplayer.this.getApplicationContext());
                mustShowConnectionLost = false;
                ServerManager.INSTANCE.disconnect();
                finish();
                safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer.this, new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onNegativeButton() {
                GameSoundsManager.INSTANCE.playAction();

            }
        });

        dialogAlertOptions.show(getSupportFragmentManager(), "DialogAlertOptions");
    }

    /**
     * Every startActivityForResult call in this class goes through this static helper. It logs a
     * fixed line with Logger.d, returns without starting anything when the intent is null, and
     * otherwise starts the activity for the given request code.
     */
    public static void safedk_ActivityMultiplayer_startActivityForResult_4f8dee73b85c59236ca5ed5909c41de2(ActivityMultiplayer context, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galrelio/multiplayer/ActivityMultiplayer;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same pattern for startActivity: a fixed Logger.d line, a null-intent guard, then the start
     * itself.
     */
    public static void safedk_ActivityMultiplayer_startActivity_c3f3f05f8c8872238b31cb811fa00bb4(ActivityMultiplayer context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/galrelio/multiplayer/ActivityMultiplayer;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
