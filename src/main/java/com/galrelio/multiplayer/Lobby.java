/*
 * Runs the multiplayer lobby screen. It shows the player's nick, avatar and VIP badge, lets the
 * player ask the game server for a 2- or 4-player match, and reacts to server commands until a
 * match room is assigned and the game activity starts. Button handlers build command objects, turn
 * them into JSON and send them through ServerManager; replies come back through onCommandReceived,
 * which updates the profile, the waiting dialog or the screen. The state field keeps a second
 * match request from being sent while one is pending. mustShowConnectionLost decides whether a
 * dropped connection opens the connection-lost dialog or is treated as expected. Dialogs are built
 * by id in onCreateDialog; they hide the ad banner while open and restore it on dismiss.
 */
package com.galrelio.multiplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.buracoitaliano.model.GameStateJson;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buracoitaliano.BuracoItaliano;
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
import com.galrelio.multiplayer.commands.model.GameInfoData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.dialogs.username.IChangeNameCallBack;
import com.galrelio.multiplayer.login.GameServerConnection;
import com.galrelio.multiplayer.login.LoginFacebook;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.loopj.android.image.SmartImageView;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Registered as the server command callback in onResume whenever the profile is logged in, and as
 * listener for the three ad-removal events from onCreate until onDestroy.
 */
public class Lobby extends FragmentActivity implements IServerCommandCallBack, AdManagerEvents.AdManagerEventsListener{
	/**
	 * Dialog ids passed to showDialog and removeDialog; each one that is shown here has its own
	 * case in onCreateDialog.
	 */
	private static final int DIALOG_CONNECTION_LOST_ID = 4;
	private static final int DIALOG_WAITING_PLAYERS = 8;
	private static final int DIALOG_NOT_LOGGED = 9;
	private static final int DIALOG_PLAYER_CHANGE_NICK = 30;
	private static final int DIALOG_PLAYER_CHANGE_AVATAR = 40;
	private static final int DIALOG_PLAYER_LOGOUT = 50;
	private static final int DIALOG_ERROR = 60;
	private static final int DIALOG_ERROR_MSG = 70;

	private static final double FULL_SCREEN_BANNER_PROBABILITY = 0.66;
	/**
	 * STATE_ON_LOBBY lets playNow send a request. STATE_ENTERING_ROOM is set once a request is
	 * sent and blocks further requests until a cancel, an error reply, cancelOpenToStart or
	 * onResume puts it back.
	 */
	private static final int STATE_ON_LOBBY = 1;
	private static final int STATE_ENTERING_ROOM = 2;
	/**
	 * A result with this code sets mustStartPlayNow, so the next onResume sends the match request
	 * that the tutorial interrupted.
	 */
	private static final int TUTORIAL_REQUEST_CODE = 192;
	
	private int state = STATE_ON_LOBBY;
	public Typeface font;
	/**
	 * Text view of the waiting dialog while it exists, else null; playNow replies write into it
	 * directly when it is set.
	 */
	private TextView descText = null;
	/**
	 * Holds the waiting message while no dialog is built; onCreateDialog copies it into descText,
	 * so text stored before showDialog is not lost.
	 */
	private StringBuilder descTextValue = new StringBuilder();

	private LayoutInflater inflater;
	private RelativeLayout mainLayout;
	/**
	 * Set only in checkVipLimitations, from VIP status; chooses ranked or unranked commands in
	 * playNow and onClickCancel.
	 */
	private boolean isRanked = false;
	/**
	 * Player count for the next request, set to 2 or 4 by the buttons; the robot match and cancel
	 * commands send it too.
	 */
	private int numPlayers = 4;
	private SmartImageView avatar;
	/**
	 * Filled by checkPlayerBlockedConditions before each match request; remainingBlockedTime is in
	 * seconds.
	 */
	private boolean isPlayerBlocked = false;
	private long remainingBlockedTime;
	private String blockedReason;
	private TextView numOnlineUsers;
	/**
	 * Set when the tutorial returns; read and cleared by the next logged-in onResume.
	 */
	private boolean mustStartPlayNow = false;
	/**
	 * When false, onConnectionLost shows nothing. It is cleared before intentional disconnects or
	 * leaving for login, and set again once a drop should be reported.
	 */
	private boolean mustShowConnectionLost = true;
	/**
	 * Connect-to-Facebook popup while it is on screen, else null; the back key checks it to close
	 * the popup instead of leaving the lobby.
	 */
	private View popupConnectFB;
	private LinearLayout loadingScreen;
	/**
	 * Static and not assigned in this class; connectMatch records it as the current interrupted
	 * game.
	 */
	public static BuracoItalianoType burracoType;
	public static String burracoTypeName = "";
	/**
	 * Title and message for DIALOG_ERROR_MSG, stored by showAlertDialog before that dialog is
	 * built.
	 */
	private String genericErrorTitle;
	private String genericErrorMsg;
	private SmartAds smartAds;

	/**
	 * One shared converter for all command payloads, outgoing through toJson and incoming through
	 * fromJson.
	 */
	private static GameStateJson jSonConverter = new GameStateJson();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mp_lobby);

		//hide the status bar
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

		numOnlineUsers = ((TextView) findViewById(R.id.numOnlineUsers));

		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

		inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		updatePlayerDetails();

		setupButtons();

		checkVipLimitations();

		loadingScreen = (LinearLayout)findViewById(R.id.loading_screen);
		// onPause, onResume and the dialog code call smartAds without a null check, so it must be
		// set here in onCreate.
		smartAds = new SmartAds(this);

		
		// The start-of-match ad shows unless the launching intent carries a show_banner extra;
		// only the key's presence counts, not its value.
		if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("show_banner")){
			if(smartAds != null) {				
				smartAds.showStartMatchMultiPlayer();
			}
		}
		// Unregistered in onDestroy; the events arrive in onPostedEvent.
		AdManagerEvents.registerListener(this,"kadsRemoved");
        AdManagerEvents.registerListener(this,"kadsNotRemoved");
        AdManagerEvents.registerListener(this,"kadsRemoveCanceled");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_key));
		AnalyticsManager.INSTANCE.sendView("Lobby");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		smartAds.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On every return to the front while logged in, the activity takes back the server
		// callback, resets the state and removes a waiting or connection-lost dialog that may
		// still be open.
		if (PlayerProfile.INSTANCE.isLogged()){
			ServerManager.INSTANCE.setCommandCallBack(this);
			state = STATE_ON_LOBBY;
			removeDialog(DIALOG_WAITING_PLAYERS);
			removeDialog(DIALOG_CONNECTION_LOST_ID);
			updatePlayerDetails();
			// The match request is posted to the UI thread and the flag cleared, so it fires once
			// per tutorial run.
			if (mustStartPlayNow){
				runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								playNow();
							}
						}
						);
				mustStartPlayNow = false;
			}

		}else{
			// Without a login the only way out is this dialog's button, which goes back to the
			// main menu.
			showDialog(DIALOG_NOT_LOGGED);
		}
		// No game is marked interrupted while in the lobby; connectMatch sets it again when a
		// match starts.
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
		
		smartAds.resume(this);
		// Shows the banner again unless ads were removed by purchase.
		updateBannerState();
	}

	@Override
	public void onDestroy() {
		AdManagerEvents.unregisterListener(this,"kadsRemoved");
        AdManagerEvents.unregisterListener(this,"kadsNotRemoved");
        AdManagerEvents.unregisterListener(this,"kadsRemoveCanceled");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Return should work as back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the Facebook popup is open, back only closes it and re-arms the
			// connection-lost dialog; otherwise it leaves the lobby and then falls through to the
			// default handling.
			if (popupConnectFB != null) {
				mustShowConnectionLost = true;
				closeConnectFBPopup();
				return true;
			}else{
				onClickBack(null);
			}

		}

		//show the options on the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU){
			GameSoundsManager.INSTANCE.playAction();
			startActivity(new Intent(this, OptionsActivity.class));

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tutorial code is handled here only; every other result goes to the Facebook login
		// and the ads purchase flow.
		if(requestCode == TUTORIAL_REQUEST_CODE) {
			mustStartPlayNow = true;
	    } else {
	    	FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	    	smartAds.onActivityResult(this,requestCode, resultCode,data);
	    }
	}


	/**
	 * Asks for a match with robots using the current numPlayers; unlike playNow it changes no
	 * state and opens no waiting dialog.
	 */
	public void onClickPlayWithRobots(View view){
		PlayNowData cmd = new PlayNowData();
		cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
		cmd.setNumPlayers(numPlayers);

		ServerManager.INSTANCE.sendCommand("createBotMatch", jSonConverter.toJson(cmd));
	}

	/**
	 * The flag is cleared first so a connection-lost callback caused by the disconnect shows
	 * nothing; the main menu is then started with CLEAR_TOP.
	 */
	public void onClickBack(View pView) {
		mustShowConnectionLost = false;
		ServerManager.INSTANCE.disconnect();

		finish();
		startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The invite dialog hides the banner; its close callback restores it through
	 * updateBannerState.
	 */
	public void onClickInviteFriends(View v){
		FragmentManager fm = getSupportFragmentManager();
		InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();
		inviteFriendsDialog.setCloseDialogCallback(new InviteFriendsDialog.ICloseDialog() {
			@Override
			public void onCloseDialog() {
				updateBannerState();
			}
		});
		
		inviteFriendsDialog.show(fm, "fragment_invite_friends");
		smartAds.setBannerHidden(true);
	}


	/**
	 * Posted through runOnUiThread so server command handlers can call it as well as UI code; any
	 * exception is printed and the rest of the update skipped.
	 */
	private void updatePlayerDetails() {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							((TextView)findViewById(R.id.playerNick)).setText(PlayerProfile.INSTANCE.getUsername());

							avatar = (SmartImageView)findViewById(R.id.playerAvatar);

							// A non-negative id means the avatar string names a bundled image; a
							// negative one means the string is loaded as an image URL.
							int avatarResourceID = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());

							if(avatarResourceID >= 0){
								avatar.setImageResource(avatarResourceID);
							}else if(avatarResourceID < 0){
								avatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
							}

							final TextView playerTypeVIP = (TextView)findViewById(R.id.playerTypeVIP);

							final Button loginOrSignUp = (Button)findViewById(R.id.loginOrSignup);
							
							// The login button is hidden once a Galrelio player id exists. The VIP
							// badge can only show in that case.
							if(GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) != null){
								loginOrSignUp.setVisibility(View.GONE);
								if(PlayerProfile.INSTANCE.isVip()){
									playerTypeVIP.setVisibility(View.VISIBLE);
								}else{
									playerTypeVIP.setVisibility(View.GONE);
								}
							}else{
								loginOrSignUp.setVisibility(View.VISIBLE);
								playerTypeVIP.setVisibility(View.GONE);
							}

							// Passes the current VIP status to the ads helper on every refresh.
							smartAds.registerPlayerVip(PlayerProfile.INSTANCE.isVip());
							
						}catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});
	}

	public void setupButtons() {
		ImageButton btn2Players = (ImageButton)findViewById(R.id.btn2Players);
		ButtonEffectHelper.addAlphaOnButtonPressed(btn2Players);

		ImageButton btn4Players = (ImageButton)findViewById(R.id.btn4Players);
		ButtonEffectHelper.addAlphaOnButtonPressed(btn4Players);

		ImageButton btnInviteFriends = (ImageButton)findViewById(R.id.btnInviteFriends);
		ButtonEffectHelper.addAlphaOnButtonPressed(btnInviteFriends);

	}

	/**
	 * Ranked play follows VIP status only: VIP players send ranked commands, all others unranked
	 * ones.
	 */
	private void checkVipLimitations() {
		if(PlayerProfile.INSTANCE.isVip()){
			isRanked = true;
		}else{
			isRanked = false;
		}
	}

	/**
	 * Runs on the UI thread; the text is the count, a space and the players_online string, e.g.
	 * 120 gives "120 " followed by that string.
	 */
	private void updateGameInfo(final GameInfoData gameInfo) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							numOnlineUsers.setText(gameInfo.getNumberOfPlayers() + " " + getResources().getString(R.string.players_online));
						}catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});		
	}

	/**
	 * Checks run in a fixed order: analytics and sound, then the connection, then the tutorial,
	 * then blocks, and only then the request.
	 */
	public void playNow() {
		String label;

		// Analytics label is count|type, e.g. a 4-player unranked request gives 4|NOT_RANKED.
		if (isRanked){
			label = numPlayers + "|" + "RANKED";
		}else{
			label = numPlayers + "|" + "NOT_RANKED";
		}

		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickPlayNow", label, -1L);

		GameSoundsManager.INSTANCE.playAction();

		// A dead connection is dropped and reported through onConnectionLost, which shows the
		// dialog only when mustShowConnectionLost is set.
		if(!ServerManager.INSTANCE.isConnected()){
			ServerManager.INSTANCE.disconnect();
			onConnectionLost(null);
		}
		else if(BuracoItalianoTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
			showTutorial();
		}
		else{
			checkPlayerBlockedConditions();
			if (isPlayerBlocked){
				// Message is the block reason, a blank line, then the remaining time as HH:MM:SS.
				showAlertDialog( getResources().getString(R.string.blocked), blockedReason + "\n\n" + getResources().getString(R.string.remaining_time) + ": " + getBlockedRemainingTime());
			}else{
				// Ignored while a request is pending, so repeated taps send only one command.
				if (state == STATE_ON_LOBBY){

					if (isRanked){
						PlayNowRankedData cmd = new PlayNowRankedData();
						cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
						cmd.setNumPlayers(numPlayers);
						ServerManager.INSTANCE.sendCommand("playNowRanked", jSonConverter.toJson(cmd));
					}else{
						PlayNowData cmd = new PlayNowData();
						cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
						cmd.setNumPlayers(numPlayers);
						ServerManager.INSTANCE.sendCommand("playNow", jSonConverter.toJson(cmd));
					}

					// The message goes into descTextValue before showDialog so onCreateDialog can
					// copy it into the new dialog; the playNow replies replace it later.
					state = STATE_ENTERING_ROOM;
					descTextValue.setLength(0);
					descTextValue.append(getResources().getString(R.string.effectuating_login_galrelio));
					showDialog(DIALOG_WAITING_PLAYERS);
				}
			}
		}
	}

	private void showTutorial() {
		// Marked as shown before starting, so it is not offered again on the next request.
		BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
		Intent tutorial = new Intent(this, BuracoItalianoTutorial.class);
		startActivityForResult(tutorial, TUTORIAL_REQUEST_CODE);
	}

	/**
	 * Only the first block with a positive limit is checked, in the order general, ranked,
	 * abandoned; later ones are skipped even when the first has run out.
	 */
	private void checkPlayerBlockedConditions() {
		isPlayerBlocked = false;

		if (PlayerProfile.INSTANCE.getBlockedToPlayUntil() > 0){						
			// Remaining = limit minus time since the block command arrived, all in seconds; e.g.
			// limit 600, received at 1000, now 1250 gives 600 - 250 = 350 seconds left.
			remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			if (remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getResources().getString(R.string.blocked_message);
			}
		}else if (PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() > 0){
			remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			if (remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getResources().getString(R.string.blocked_ranked_message);
			}
		}else if (PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() > 0){
			remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			if (remainingBlockedTime > 0){
				isPlayerBlocked = true;
				blockedReason = getResources().getString(R.string.blocked_abandoned);
			}
		}
	}

	/**
	 * Splits remainingBlockedTime seconds into hours, minutes and seconds; e.g. 3725 gives 62
	 * minutes and 5 seconds, then 1 hour and 2 minutes, so 01:02:05.
	 */
	private String getBlockedRemainingTime(){
		int minutes = (int) remainingBlockedTime / 60;
		int seconds = (int) (remainingBlockedTime - (minutes * 60));
		int hours = 0;
		if (minutes >= 60){
			hours = minutes / 60;
			minutes = minutes - (hours * 60);
		}

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * numPlayers must be set before playNow, which reads it for the command and the label.
	 */
	public void onClick2Players(View pView) {
		GameSoundsManager.INSTANCE.playAction();
		numPlayers = 2;
		playNow();
	}

	public void onClick4Players(View pView) {		
		GameSoundsManager.INSTANCE.playAction();
		numPlayers = 4;
		playNow();
	}

	/**
	 * The command name follows isRanked, as in playNow. descText is cleared so later replies write
	 * into descTextValue instead of a removed view, and the state returns to STATE_ON_LOBBY.
	 */
	public void onClickCancel(View pView) {
		GameSoundsManager.INSTANCE.playAction();
		
		CancelPlayNowRankedData cmd = new CancelPlayNowRankedData();
		cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
		cmd.setNumPlayers(numPlayers);

		if (isRanked){
			ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jSonConverter.toJson(cmd));
		}else{
			ServerManager.INSTANCE.sendCommand("cancelPlayNow", jSonConverter.toJson(cmd));
		}

		descText = null;
		state = STATE_ON_LOBBY;
		removeDialog(DIALOG_WAITING_PLAYERS);
	}

	public void onClickOptions(View pView) {
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickOptions", "Options", -1L);
		GameSoundsManager.INSTANCE.playAction();

		startActivity(new Intent(this, OptionsActivity.class));	
	}

	/**
	 * Guest users cannot change the avatar; they get the Facebook connect flow instead.
	 */
	public void onClickChangeAvatar(View v){
		if(!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())){
			showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
		}else{
			showPopupConnectFB();
		}
		
	}

	/**
	 * Same rule as for the avatar: guests are sent to the Facebook connect flow.
	 */
	public void onClickChangeNick(View v){
		if(!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())){
			showDialog(DIALOG_PLAYER_CHANGE_NICK);
		}else{
        	showPopupConnectFB();
		}
	}
	
	public void onClickLoginOrSignup(View view) {
		// Leaving for the login flow should not open the connection-lost dialog. Staying in the
		// lobby (later, back or a failed Facebook login) turns it on again.
		mustShowConnectionLost = false;
		showPopupConnectFB();
	}

	@Override
	public void onPostedEvent(String eventName, HashMap<String, Object> hashMap) {
		   switch (eventName) {
		   	case "kadsRemoved":
		   		onAdsRemoved();
		   		break;
		   	case "kadsNotRemoved":
		   		onAdsNotRemoved();
		   		break;
		   	case "kadsRemoveCanceled":
		   		onAdsRemoveCanceled();
		   		break;
	       }
	}
	
	private void onAdsRemoved() {
		showAlertDialog(getResources().getString(R.string.attention), getResources().getString(R.string.store_success));
	}

	private void onAdsNotRemoved() {
		showAlertDialog(getResources().getString(R.string.attention), getResources().getString(R.string.store_could_not_process));
	}
	
	private void onAdsRemoveCanceled() {
		updateBannerState();
	}

	/**
	 * The banner stays hidden during the purchase; the result comes back as one of the three
	 * events, and a cancel restores the banner.
	 */
	public void onClickRemoveAds(View v){
		smartAds.setBannerHidden(true);
		smartAds.purchaseRemoveAds();
	}

	/**
	 * Staying in the lobby re-arms the connection-lost dialog before the popup closes.
	 */
	public void onClickLater(View v){
		mustShowConnectionLost = true;
		closeConnectFBPopup();
	}

	/**
	 * On success the popup closes and LoginFacebook takes over; on error the popup closes, the
	 * connection-lost dialog is re-armed and a short toast is shown.
	 */
	public void onClickConnectFacebook(View v){
		FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {

			@Override
			public void onUserData(Object data) {
				closeConnectFBPopup();
				startActivity(new Intent(getApplicationContext(), LoginFacebook.class));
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
	 * Leaves the layout alone when no popup is shown, but in every case shows the banner again
	 * unless ads were removed.
	 */
	public void closeConnectFBPopup() {
		if(popupConnectFB != null) {
			mainLayout.removeView(popupConnectFB);
			popupConnectFB = null;
		}
		updateBannerState();
	}

	/**
	 * With a valid Facebook session it goes straight to LoginFacebook; otherwise it adds the popup
	 * over mainLayout and hides the banner until the popup closes.
	 */
	private void showPopupConnectFB() {
		if(FacebookManager.instance().isValidSession()){
			startActivity(new Intent(getApplicationContext(), LoginFacebook.class));
		}else{
			popupConnectFB = inflater.inflate(R.layout.popup_menu_connect_fb, mainLayout, false);
            GameSoundsManager.INSTANCE.playWarning();
            mainLayout.addView(popupConnectFB);
            smartAds.setBannerHidden(true);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		smartAds.setBannerHidden(true);
		
		switch (id) {
		// Not cancelable, so the button is the only way out: it disconnects with the
		// connection-lost dialog turned off and returns to the main menu.
		case DIALOG_NOT_LOGGED:
			GameSoundsManager.INSTANCE.playWarning();
			dialog =  DialogManager.INSTANCE.getAlert(Lobby.this, getResources().getString(R.string.login), getResources().getString(R.string.need_to_be_logged), getResources().getString(com.lormeren.smartads.R.string.ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_NOT_LOGGED);
					mustShowConnectionLost = false;
					ServerManager.INSTANCE.disconnect();
					Lobby.this.finish();
					startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
			dialog.setCancelable(false);
			break;
		case DIALOG_CONNECTION_LOST_ID:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = getConnectionLostDialog();
			break;
		// Not cancelable; it closes through the cancel button, connectMatch, cancelOpenToStart or
		// an error reply while entering a room.
		case DIALOG_WAITING_PLAYERS:
			dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.mp_waiting_players);
			
			// Keeping the view in descText lets playNow replies change the message while the
			// dialog is open.
			descText = (TextView) dialog.findViewById(R.id.txt_lobby_desc);
			descText.setText(descTextValue.toString());
			((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setTypeface(font);
			((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setText(getResources().getString(R.string.cancel));
			((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					onClickCancel(v);
				}
			});
			
			break;
			
		// On success the new nick is stored and shown before the alert; on error the server
		// message gets the nickname_once_per_week note appended.
		case DIALOG_PLAYER_CHANGE_NICK:			
			dialog = ChangeNameManager.INSTANCE.getDialog(Lobby.this, new IChangeNameCallBack() {
				
				@Override
				public void onNameChanged(String freeNick) {
					PlayerProfile.INSTANCE.setUsername(freeNick);
					updatePlayerDetails();
					removeDialog(DIALOG_PLAYER_CHANGE_NICK);

					showAlertDialog("Corretto", getResources().getString(R.string.success_change_nickname));
				}
				
				@Override
				public void onError(String message) {
					removeDialog(DIALOG_PLAYER_CHANGE_NICK);
					
					showAlertDialog(getResources().getString(R.string.error), message + getResources().getString(R.string.nickname_once_per_week));
				}
				
				@Override
				public void onCancel() {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_PLAYER_CHANGE_NICK);
				}
			});
			break;
		// On success the new avatar is stored and the header refreshed before the success alert.
		case DIALOG_PLAYER_CHANGE_AVATAR:
			dialog = ChangeAvatarManager.INSTANCE.getDialog(Lobby.this, new IChangeAvatarCallBack() {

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
				public void onAvatarChanged(String avatar) {
					PlayerProfile.INSTANCE.setAvatar(avatar);
					updatePlayerDetails();
					removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
					showAlertDialog(getResources().getString(com.lormeren.smartads.R.string.success), getResources().getString(R.string.success_change_avatar));
				}
			});
			break;
		// Disconnect clears the profile, the Facebook session and the saved login, then returns to
		// the main menu with CLEAR_TOP.
		case DIALOG_PLAYER_LOGOUT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog =  DialogManager.INSTANCE.getAlertOptions(Lobby.this,
					getResources().getString(R.string.leave),
					getResources().getString(R.string.disconnect_galrelio),
					getResources().getString(R.string.disconnect),
					getResources().getString(R.string.cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							PlayerProfile.INSTANCE.clear(getApplicationContext());
							FacebookManager.instance().logout();
							LoginSavedManager.INSTANCE.clearLoginData(getApplicationContext());

							removeDialog(2);

							finish();
							startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							removeDialog(DIALOG_PLAYER_LOGOUT);
						}
					});
			break;
		case DIALOG_ERROR:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(Lobby.this, getResources().getString(R.string.communication_error), getResources().getString(R.string.error_server), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_ERROR);
				}
			});
			break;
		// Uses the title and message stored by showAlertDialog.
		case DIALOG_ERROR_MSG:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(Lobby.this, genericErrorTitle, genericErrorMsg, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_ERROR_MSG);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		// Set on every dialog built here, whichever case produced it.
		dialog.setOnDismissListener(onDismissListener(id));
		return dialog;
	}

	/**
	 * Its only button closes the dialog and leaves the lobby for GameServerConnection with
	 * CLEAR_TOP.
	 */
	private Dialog getConnectionLostDialog() {
		return DialogManager.INSTANCE.getAlert(Lobby.this, getResources().getString(R.string.communication_error), getResources().getString(R.string.error_server), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_CONNECTION_LOST_ID);
				Lobby.this.finish();
				startActivity(new Intent(getApplicationContext(), GameServerConnection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	/**
	 * The fields are read when onCreateDialog builds DIALOG_ERROR_MSG; since the dialog is removed
	 * when closed, the next call builds it again with the new text.
	 */
	public void showAlertDialog(String title, String message) {
		genericErrorTitle = title;
		genericErrorMsg = message;
		showDialog(DIALOG_ERROR_MSG);
	}

	/**
	 * Shown while moving to another server after connectServer; hidden when connectLobby arrives.
	 */
	public void showLoadingScreen() {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							loadingScreen.setVisibility(View.VISIBLE);
							loadingScreen.bringToFront();
						}catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});				
	}

	public void hideLoadingScreen() {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							loadingScreen.setVisibility(View.INVISIBLE);
						}catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});				
	}

	@Override
	public void onCommandReceived(BaseEvent event) {
		SFSObject params = (SFSObject) event.getArguments().get("params");

		String jsonCmd = params.getUtfString("cmdData");

		// The playNowRanked and playNow replies only change the waiting text: in the open dialog
		// when descText is set, else in descTextValue for the next dialog built.
		if ((event.getArguments()).get("cmd").equals("playNowRanked")){						
			if (descText != null){
				runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								try {
									descText.setText(getResources().getString(R.string.wating_for_players));
								}catch (Exception e) {
									e.printStackTrace();
								} 
							}
						});				
			}else{
				descTextValue.setLength(0);
				descTextValue.append(getResources().getString(R.string.wating_for_players));
			}
		}else if ((event.getArguments()).get("cmd").equals("playNow")){						
			if (descText != null){
				runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								try {
									descText.setText(getResources().getString(R.string.wating_for_players));
								}catch (Exception e) {
									e.printStackTrace();
								} 
							}
						});				
			}else{
				descTextValue.setLength(0);
				descTextValue.append(getResources().getString(R.string.wating_for_players));
			}
		}else if ((event.getArguments()).get("cmd").equals("connectMatch")){
			// The waiting dialog closes, the room name is stored, connection callback and queued
			// commands are dropped, the game type and mode 2 are recorded, and only then the game
			// activity starts.
			ConnectMatchData goToGame = jSonConverter.fromJson(jsonCmd, ConnectMatchData.class);

			removeDialog(DIALOG_WAITING_PLAYERS);

			ServerManager.INSTANCE.setCurrentRoomName(goToGame.getMatchRoomName());
			ServerManager.INSTANCE.clearConnectionCallBack();
			ServerManager.INSTANCE.clearCommandQueue();
			PlayerProfile.INSTANCE.setCurrentInterruptedGame(Lobby.burracoType);
			BuracoItalianoGameManager.gameMode = 2;

			startActivity(new Intent(this, BuracoItaliano.class));

		}else if ((event.getArguments()).get("cmd").equals("connectServer")){
			// The server moves the player: the host is stored, the connection closed with the
			// dialog turned off, a reconnect scheduled and the loading screen shown until
			// connectLobby.
			ConnectServerData goToServer = jSonConverter.fromJson(jsonCmd, ConnectServerData.class);			
			PlayerProfile.INSTANCE.getGamesInfo().setServerHost(goToServer.getHostName());

			mustShowConnectionLost = false;
			ServerManager.INSTANCE.disconnect();

			reconnect();

			showLoadingScreen();

		}else if ((event.getArguments()).get("cmd").equals("connectLobby")){
			hideLoadingScreen();
		}else if ((event.getArguments()).get("cmd").equals("player")){
			// Only the profile is updated; unlike the profile command, no header refresh follows.
			PlayerData playerData = jSonConverter.fromJson(jsonCmd, PlayerData.class);

			PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);

		}else if ((event.getArguments()).get("cmd").equals("profile")){
			ProfileData profileData = jSonConverter.fromJson(jsonCmd, ProfileData.class);

			PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);

			updatePlayerDetails();
		}else if ((event.getArguments()).get("cmd").equals("gameInfo")){
			GameInfoData gameInfo = jSonConverter.fromJson(jsonCmd, GameInfoData.class);

			updateGameInfo(gameInfo);
		}else if ((event.getArguments()).get("cmd").equals("cancelOpenToStart")){
			removeDialog(DIALOG_WAITING_PLAYERS);
			state = STATE_ON_LOBBY;
			playNow();
		}else if ((event.getArguments()).get("cmd").equals("error") && (state == STATE_ENTERING_ROOM)){
			removeDialog(DIALOG_WAITING_PLAYERS);
			state = STATE_ON_LOBBY;
		}
	}

	/**
	 * Queued commands are not used in the lobby.
	 */
	@Override
	public void onCommandReceivedOnQueue(BaseEvent event) {
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
		// Silent while the flag is off, as during intentional disconnects or the login flow.
		if(mustShowConnectionLost){
			showDialog(DIALOG_CONNECTION_LOST_ID);
		}
	}

	/**
	 * Reconnects once after 500 ms on a Timer thread, re-arming the connection-lost dialog and
	 * connecting with the stored server info and platform user id.
	 */
	private void reconnect() {
		final Timer timer = new Timer();
		timer.schedule(
				new TimerTask() 
				{
					@Override
					public void run() 
					{
						// One run only: the cancel lets the Timer thread end.
						timer.cancel();
						mustShowConnectionLost = true;
						ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
					}
				},
				500);
	}
	/**
	 * Only ever shows the banner, and only when remove-ads has not been bought; hiding is done by
	 * the callers.
	 */
	private void updateBannerState() {
		if(!smartAds.isRemoveAdsPurchased()) {
			smartAds.setBannerHidden(false);
		}
	}
	
	/**
	 * The listener keeps its dialog id, so each dismissed dialog is removed by that id and is
	 * rebuilt on its next showDialog.
	 */
	private DialogInterface.OnDismissListener onDismissListener(final int dialogId) {
		return new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateBannerState();
				removeDialog(dialogId);
			}
		};
	}

}
