/*
 * Runs the single-player lobby, where the player picks a 2- or 4-player table and the screen
 * handles settings, stats, invites and banner ads. Both table buttons follow the same steps: clear
 * the saved game, store the player count, bump and read the match counter, then give an analytics
 * map and goToGame to SmartAdsHelper, which starts the match through that callback. goToGame sets
 * the static game mode and opens the tutorial first when it is still due. On resume and after each
 * dialog closes, updateBannerState shows or removes the banner based on VIP status read at that
 * moment.
 */
package com.galrelio.singleplayer;

import android.app.FragmentManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormeren.gamestats.GameStatsActivity;
import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogCallBack;
import com.galrelio.activity.subscription.ActivityBaseSubscription;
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
import com.galrelio.buracoitaliano.PreferenceRules;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorial;
import com.galrelio.buracoitaliano.tutorial.BuracoItalianoTutorialManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.util.ConnectivityHelper;
import com.galrelio.vip.VIPManager;

import java.util.HashMap;

public class SPNewGame extends ActivityBaseSubscription {

	private static final int DIALOG_ALERT 					= 1;
	private static final int DIALOG_UPDATE 					= 2;
	private String alertTextString;
	private AppEngineHelper   appEngineHelper;
	private PreferencesManager preferencesManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singleplayer);

		// Both helpers are created before any button can be clicked: appEngineHelper is handed to
		// SmartAdsHelper at match start, and preferencesManager keeps the single-player match
		// counter.
		appEngineHelper = new AppEngineHelper(this);
		preferencesManager = new PreferencesManager(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setupButtons();

		// Tells the subscription base class which advertisement type and flow moment this screen
		// belongs to.
		super.defineSubscriptionAdvertisementType(SubscriptionAdvertisementType.NO_ADS, SubscriptionFlowMomentType.GAME_SELECTION_SINGLEPLAYER);
		MenuConfiguration configuration =  new MenuConfiguration();
		configuration.setEnableGameStats(true);
		configuration.setEnableInviteFriends(true);
		configuration.setEnableSettings(true);
		// The loader works on the window's root view, so it runs after setContentView has inflated
		// the layout that holds the menu.
		new MenuViewLoader(getWindow().getDecorView().getRootView()).loadMenu(configuration);

		TextView textViewButtonVIPTitle = findViewById(R.id.textViewButtonVIPTitle);
		textViewButtonVIPTitle.setText(R.string.subscription_no_ads);

		AppEngineHelper.executeTrigger("view_lobby_sp_screen");

	}

	private void setupButtons() {
		// Both table buttons lead to handlers that differ only in the player count they store and
		// the table_type label they report.
		final View button2Players = this.findViewById(R.id.button2Players);
		button2Players.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				on2PlayersButtonClick(v);
			}
		});

		final View button4Players = this.findViewById(R.id.button4Players);
		button4Players.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				on4PlayersButtonClick(v);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	protected void onResume() {
		super.onResume();
		// The banner is re-evaluated on every resume, so a VIP status gained while another screen
		// was open takes effect on return.
		updateBannerState();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to FacebookManager first, whatever the request code; only then is
		// the interstitial case handled.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);

		// returning from the settings interstitial
		if(requestCode == ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT) {
			// The result code is not checked, so settings open whether the offer was accepted or
			// dismissed.
			goToConfigurationScreen();
		}
	}


	@Override
	public void loadPromotionalTexts(final PromotionalSubscriptionContent promotionalSubscriptionContent) {
		// runOnUiThread is needed because this method updates a view; the four values fill the
		// format string in order: trial count, trial period, price, charging period.
		runOnUiThread(new Runnable() {
			public void run() {
				final String promotionalText = String.format(getString(R.string.subscription_trial_plan_details), 
						promotionalSubscriptionContent.getTrialPeriodNumber(),
						promotionalSubscriptionContent.getTrialPeriod(),
						promotionalSubscriptionContent.getPrice(),
						promotionalSubscriptionContent.getChargingPeriod());

				TextView textViewVipDetails = (TextView) findViewById(R.id.textViewVipDetails);
				textViewVipDetails.setText(promotionalText);
			}
		});
	}

	@Override
	public SubscriptionScreenType getSubscriptionScreenType() {
		return null;
	}

	private void updateBannerState(){
		// A new VIPManager is built on each call, so VIP status is read at call time and never
		// cached.
		VIPManager vipManager = new VIPManager(this);
		if(vipManager.isVIP()) {
			SmartAdsHelper.INSTANCE.destroy();
		} else {
			SmartAdsHelper.INSTANCE.tryToShowStandardBanner("show_banner_lobby_sp");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// CLEAR_TOP removes any activities above an existing MainMenu instance; finish() then
			// closes this lobby, and returning true consumes the key.
			this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 *  Click no botão Configurações
	 */
	public void onSettingsButtonClick(View v)
	{
		GameSoundsManager.INSTANCE.playAction();

		VIPManager vipManager = new VIPManager(getApplicationContext());
		// VIP users go straight to settings; the interstitial is shown only when the device is
		// online and SKU details are loaded, so settings never become unreachable.
		if(vipManager.isVIP()) {
			goToConfigurationScreen();
		} else {
			if (ConnectivityHelper.INSTANCE.hasAnyNetworkConnection(this)
								&& BuracoItalianoApplication.isSkuDetails()) {
				Bundle bundle = ActivitySubscriptionInterstitial.loadActivityExtras(SubscriptionFlowMomentType.SETTINGS);
				Intent intent = new Intent(this, ActivitySubscriptionInterstitial.class);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, ActivitySubscriptionInterstitial.SUBSCRIPTION_INTERSTITIAL_RESULT);
			}
			else {
				goToConfigurationScreen();
			}
		}
	}

	public void onGameStatsButtonClick(View v)
	{
		GameSoundsManager.INSTANCE.playAction();
		AppEngineHelper.executeTrigger("view_stats_screen");
		this.startActivity(new Intent(this, GameStatsActivity.class));
	}

	public void on2PlayersButtonClick(View v)
	{
		GameSoundsManager.INSTANCE.playAction();
		// Clearing the saved game makes the new match start fresh instead of resuming an old one.
		SaveGameManager.clearSavedGame(getApplicationContext());
		PreferenceRules.setNumPlayers(this.getApplicationContext(), "2");
		// The counter is incremented before it is read, so match_count already includes the match
		// being started.
		preferencesManager.incrementSinglePlayerMatchCount();
		final int total = preferencesManager.getSinglePlayerMatchCount();
		HashMap<String, String> data = new HashMap<>();
		data.put("table_type", "2 players");
		data.put("match_count", String.valueOf(total));
		data.put("game_mode", "singleplayer");
		data.put("vip_user", String.valueOf(new VIPManager(this).isVIP()));

		// SmartAdsHelper decides when to run goToGame, which is passed as a method reference along
		// with the analytics map.
		SmartAdsHelper.INSTANCE.executeMatchStartSinglePlayer(appEngineHelper,this::goToGame,data);
	}

	public void on4PlayersButtonClick(View v)
	{
		GameSoundsManager.INSTANCE.playAction();
		SaveGameManager.clearSavedGame(getApplicationContext());
		// Same flow as the 2-player handler; only the stored count and the table_type label
		// differ.
		PreferenceRules.setNumPlayers(this.getApplicationContext(), "4");
		preferencesManager.incrementSinglePlayerMatchCount();
		final int total = preferencesManager.getSinglePlayerMatchCount();
		HashMap<String, String> data = new HashMap<>();
		data.put("table_type", "4 players");
		data.put("match_count", String.valueOf(total));
		data.put("game_mode", "singleplayer");
		data.put("vip_user", String.valueOf(new VIPManager(this).isVIP()));

		SmartAdsHelper.INSTANCE.executeMatchStartSinglePlayer(appEngineHelper,this::goToGame,data);
	}

	private void goToGame() {
		GameSoundsManager.INSTANCE.playAction();
		// The static game mode is set before either launch path so it is in place when the game
		// starts.
		BuracoItalianoGameManager.gameMode = 1;
		if(BuracoItalianoTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
			// The tutorial is marked as shown before it is launched; the nextActivity extra names
			// the game class to open after it.
			BuracoItalianoTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
			Intent intent =  new Intent(this, BuracoItalianoTutorial.class);
			intent.putExtra("nextActivity", BuracoItaliano.class);
			this.startActivity(intent);
		}
		else {
			this.startActivity(new Intent(this, BuracoItaliano.class));
		}
	}

	/**
	 *  Função chamada caso a compra de remoção de anúncios tenha tido sucesso
	 */
	private void onAdsRemoved()
	{
		// Both purchase-result handlers pass through showAlert, whose buttons refresh the banner.
		showAlert(this.getResources().getString(R.string.store_success));
	}

	/**
	 *  Função chamada caso a compra de remoção de anúncios tenha tido um problema
	 */
	private void onAdsNotRemoved()
	{
		showAlert(this.getResources().getString(R.string.store_could_not_process));
	}

	/**
	 *  Função chamada caso a compra de remoção de anúncios tenha sido cancelada pelo usuário
	 */
	@SuppressWarnings("UnusedDeclaration")
	private void onAdsRemoveCanceled()
	{
		updateBannerState();
	}

	@SuppressWarnings("UnusedParameters")
	public void onClickRemoveAds(View v)
	{
		// Both triggers fire in this order, with no local state change.
		AppEngineHelper.executeTrigger("hide_banner");
		AppEngineHelper.executeTrigger("PurchaseRemoveAds");
	}

	public void onInviteFriendsButtonClick(View view)
	{
		FragmentManager fm = getFragmentManager();
		InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();
		// When the invite dialog closes, the banner is re-evaluated; it was hidden through the
		// hide_banner trigger below.
		inviteFriendsDialog.setCloseDialogCallback(new InviteFriendsDialog.ICloseDialog() {
			@Override
			public void onCloseDialog() {
				updateBannerState();
			}
		});
		inviteFriendsDialog.show(fm, "fragment_invite_friends");

		AppEngineHelper.executeTrigger("hide_banner");
		AppEngineHelper.executeTrigger("click_invite_friends");
	}

	public void showAlert(String data) {
		// The text is kept in a field; both dialog buttons re-run updateBannerState, so the banner
		// comes back however the alert is dismissed.
		alertTextString = data;
		DialogAlert alertAndroid = DialogAlert.Companion.newInstance(getResources().getString(R.string.attention), alertTextString, true);
		alertAndroid.setOnclick(new DialogCallBack() {
			@Override
			public void onPositiveButton() {
				updateBannerState();
			}

			@Override
			public void onNegativeButton() {
				updateBannerState();
			}
		});
		alertAndroid.show(getSupportFragmentManager(), "DialogAlert");
	}

	private void goToConfigurationScreen()
	{
		this.startActivity(new Intent(this, OptionsActivity.class));
	}

	private String createAnalyticsLabel(int numPlayers) {
		// Joins the player count and difficulty with a pipe, for example 4 and the stored
		// difficulty give "4|" followed by that value.
		return numPlayers + "|" + PreferenceRules.getDifficult(getApplicationContext());
	}

}
