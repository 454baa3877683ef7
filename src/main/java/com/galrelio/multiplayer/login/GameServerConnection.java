/*
 * Runs the multiplayer connection screen. When the player profile is logged in, it fetches games
 * info over REST, connects to the game server through ServerManager, and waits for server commands
 * before opening the lobby or a match. The activity registers itself as ServerManager's connection
 * callback in onResume. Server commands set the received flags that the two start checks read, so
 * a screen opens only after player data and a lobby or match command have both arrived. A
 * connectServer command moves the connection to a new host after a short delay. Failures and
 * leaving go through numbered managed dialogs built in onCreateDialog.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.ui.dialog.DialogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.GamesInfoRequest;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.response.GamesInfoResponseData;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

public class GameServerConnection extends Activity  implements IServerConnectionCallBack {
	private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_PLAYER_OPTIONS = 2;
	private static final int DIALOG_PLAYER_CHANGE_NICK = 3;
	private static final int DIALOG_PLAYER_CHANGE_AVATAR = 4;
	private static final int DIALOG_PLAYER_LOGOUT = 5;
	private static final int DIALOG_ERROR = 6;
	private static final int DIALOG_ERROR_MSG = 7;
	private static final int DIALOG_NOT_LOGGED = 9;
	private static final int DIALOG_ERROR_SERVER = 11;
	
	/**
	 * One shared Gson instance parses both the REST reply and each server command's cmdData JSON.
	 */
	private static final Gson gson = new GsonBuilder().create();
 	
	public Typeface font;

	/**
	 * Title and text for DIALOG_ERROR_MSG, set by showAlertDialog just before that dialog is
	 * shown.
	 */
	private String genericErrorTitle;
	private String genericErrorMsg;

	/**
	 * Each flag is set by its server command and cleared in onResume. startLobbyCheck needs player
	 * plus connectLobby, and startMatchCheck needs player plus connectMatch.
	 */
	private boolean isConnectLobbyReceived;
	private boolean isPlayerReceived;
	private boolean isConnectMatchReceived;

	/**
	 * True from a connect call until a screen opens, a failure is reported or a host redirect
	 * happens. The connection-failed and connection-lost callbacks show an error only while it is
	 * set, and they clear it, so one attempt shows at most one such error.
	 */
	private boolean isTryingToConnect;

	/**
	 * Set by onLogin and cleared before each connect, so a login error reported after a successful
	 * login shows no dialog.
	 */
	private boolean isLoginSuccessful;

	private ConnectivityManager connectivityManager;
	/**
	 * Computed once in onCreate and used only as an analytics label for each connection attempt.
	 */
	private String connectionType;
	private static final String CONNECTION_TYPE_WIFI = "WifiConnection";
	private static final String CONNECTION_TYPE_WWAN = "3gOrEdgeConnection";
	private static final String CONNECTION_TYPE_NO_CONNECTION = "NoConnection";
	
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_game_selection);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        font=Typeface.createFromAsset(this.getAssets(),"fonts/KOMIKAX_0.ttf");
        
        // Without a connectivity service the type falls back to the no-connection label.
        // getConnectionType handles a missing active network the same way.
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
        	connectionType = getConnectionType();
		} else {
			connectionType = CONNECTION_TYPE_NO_CONNECTION;
		}
        
        String userType = PlayerProfile.INSTANCE.isVip() ? "Vip" : "Basico";
        AnalyticsManager.INSTANCE.sendEvent("MPUserLoginType", userType, userType, -1L);
    }
    
    
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period of the
		// screen is one session.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_key));
		AnalyticsManager.INSTANCE.sendView("MPSelection");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, not just the first. startMatchCheck clears the
		// server callbacks, so this activity must be registered again here. The flags are cleared
		// so that commands from an earlier attempt cannot open the lobby or match early.
		if (PlayerProfile.INSTANCE.isLogged()) {
			ServerManager.INSTANCE.setConnectionCallBack(this);
			
			isPlayerReceived = false;
			isConnectLobbyReceived = false;
			isConnectMatchReceived = false;

			isTryingToConnect = false;
			
			requestGameInfo();
			
		} else {
			// Without a login no request is made, and the not-logged dialog sends the player back
			// to the main menu.
			showDialog(DIALOG_NOT_LOGGED);
		}
	}
    
	/**
	 * Fetches the player's games info with the stored user id and token. The callback parses the
	 * reply, stores the server info in PlayerProfile and starts the connection, or falls back as
	 * below.
	 */
	private void requestGameInfo() {
		GamesInfoRequest.getGamesInfos(
				PlayerProfile.INSTANCE.getPlatformUserId(), PlayerProfile.INSTANCE.getSiteAuthToken(),
				new IRestResponse() {
					@Override
					public void onReceive(boolean success, String jsonResponse) {
						// An answer after Back left the screen opens no connection.
						if (isFinishing()) return;
						boolean error = false;
						try {
							if (success) {
								// A reply that is not valid JSON for this type throws, and the
								// outer catch prints it. The screen is then left with no dialog
								// and no connection attempt.
								GamesInfoResponseData gamesInfoResponse = gson.fromJson(jsonResponse, GamesInfoResponseData.class);
								if (gamesInfoResponse.isSuccess()) {
									PlayerProfile.INSTANCE.setGamesInfo(gamesInfoResponse.getServerInfo());
									tryToConnectToServer();
								} else {
									error = true;
								}
							} else {
								error = true;
							}
							
							// If games info is still cached from an earlier fetch, a failed
							// request connects with it instead of showing the error.
							if (error && PlayerProfile.INSTANCE.getGamesInfo() == null) {
								// showDialog is posted through runOnUiThread so it runs on the UI
								// thread, whichever thread delivers the response.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											showDialog(DIALOG_ERROR);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else if (error) {
								tryToConnectToServer();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After Back it still falls through to super.onKeyDown, and its result is returned.
			// The connection attempt ends as on leaving through DIALOG_EXIT.
			ServerManager.INSTANCE.clearCallBacks();
			ServerManager.INSTANCE.disconnect();
			finish();
			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu plays a sound and opens the options screen. It returns true so the key is
			// consumed and not passed to super.
			GameSoundsManager.INSTANCE.playAction();
			Intent intent = new Intent(this, OptionsActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts a connection attempt with the stored games info and user id. The results arrive later
	 * through the IServerConnectionCallBack methods below. It is called from the REST callback,
	 * either on success or with cached info.
	 */
	public void tryToConnectToServer() {
		AnalyticsManager.INSTANCE.sendEvent("MPSelectGame", "TryToConnectToServer", "Burraco", -1L);
		GameSoundsManager.INSTANCE.playAction();

		// These static fields are set before connecting, so the lobby and game screens opened
		// later find the game type already in place. The value 4 is stored as given.
		Lobby.burracoType = BuracoItalianoType.BURACO_ITALIANO;
		
		// Marks the attempt as live so a failure or lost connection shows an error. It also
		// forgets any earlier login, so a login error during this attempt is reported.
		isTryingToConnect = true;
		isLoginSuccessful = false;
		
		BuracoItalianoGameManager.burracoType = 4;
		
		ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
		AnalyticsManager.INSTANCE.sendEvent("MPServerConnection", "ConnectionType", connectionType, -1L);
	}
	
	/**
	 * Builds the managed dialogs by id and plays the warning sound when most of them are built.
	 * The click handlers mostly call removeDialog so the next showDialog builds a fresh dialog.
	 * Otherwise the activity reuses its cached dialog, and DIALOG_ERROR_MSG would keep the text
	 * from its first use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ERROR_SERVER:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error),
					getResources().getString(R.string.cant_communicate_server), 
			    	new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			removeDialog(DIALOG_ERROR_SERVER);
			    			finish();
			    			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    		}
			    	});
			break;
		// Leaving ends the connection attempt first. The server callbacks are cleared before the
		// disconnect, so this finishing activity is no longer the target for server events.
		case DIALOG_EXIT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave),
					getResources().getString(R.string.leave_to_menu),
					getResources().getString(R.string.leave), getResources().getString(R.string.cancel),
			    	new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			ServerManager.INSTANCE.clearCallBacks();
			    			ServerManager.INSTANCE.disconnect();
			    			removeDialog(DIALOG_EXIT);
			    			finish();
			    			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    		}
			    	}, 
			    	new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			removeDialog(DIALOG_EXIT);
			    		}
			    	});
			break;
		// Lists three player actions. After the list dialog is removed, index 0, 1 or 2 opens the
		// nickname, avatar or logout dialog.
		case DIALOG_PLAYER_OPTIONS:
			 	final CharSequence[] items = {getResources().getString(R.string.change_nickname),
			 			getResources().getString(R.string.change_avatar),
			 			getResources().getString(R.string.leave_account)};
				 			 
				AlertDialog.Builder builderOptions = new AlertDialog.Builder(this);
				builderOptions.setItems(items, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int item) {
						removeDialog(DIALOG_PLAYER_OPTIONS);

						switch (item) {
						case 0:
							GameSoundsManager.INSTANCE.playAction();
							showDialog(DIALOG_PLAYER_CHANGE_NICK);
							break;
						case 1:
							GameSoundsManager.INSTANCE.playAction();
							showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
							break;
						case 2:
							GameSoundsManager.INSTANCE.playAction();
							showDialog(DIALOG_PLAYER_LOGOUT);
							break;
						default:
							break;
						}
				    }
				});
				dialog = builderOptions.create(); 
				break;
		// Confirming clears the saved login and the in-memory profile, then returns to the main
		// menu. FLAG_ACTIVITY_CLEAR_TOP brings an existing main menu forward and closes the
		// screens above it.
		case DIALOG_PLAYER_LOGOUT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave),
					getResources().getString(R.string.disconnect_galrelio),
					getResources().getString(R.string.disconnect), getResources().getString(R.string.cancel),
			    	new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			LoginSavedManager.INSTANCE.clearLoginData(getApplicationContext());
			    			PlayerProfile.INSTANCE.clear(getApplicationContext());
			    			removeDialog(DIALOG_PLAYER_OPTIONS);
			    			finish();
			    			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    		}
			    	}, 
			    	new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			removeDialog(DIALOG_PLAYER_LOGOUT);
			    		}
			    	});
			break;
		// Shown when games info cannot be fetched and none is cached. Dismissing it leaves the
		// player on this screen with no connection attempt until onResume runs again.
		case DIALOG_ERROR:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error), 
										    	getResources().getString(R.string.cant_communicate_server),
										    	new View.OnClickListener() {
										    		@Override
													public void onClick(View v) {
										    			GameSoundsManager.INSTANCE.playAction();
										    			removeDialog(DIALOG_ERROR);
										    		}
										    	});

			break;
		// Used for connection and login errors through showAlertDialog. Its button finishes the
		// activity, returning to whatever screen is below it.
		case DIALOG_ERROR_MSG:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, genericErrorTitle, genericErrorMsg,
					new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			removeDialog(DIALOG_ERROR_MSG);
			    			finish();
			    		}
			    	});
			break;
		// Not cancelable, so Back cannot dismiss it. The button is the only way out, and it leads
		// to the main menu.
		case DIALOG_NOT_LOGGED:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.login),
					getResources().getString(R.string.need_to_be_logged),getResources().getString(com.lormeren.smartads.R.string.ok),
					new View.OnClickListener() {
			    		@Override
						public void onClick(View v) {
			    			GameSoundsManager.INSTANCE.playAction();
			    			ServerManager.INSTANCE.clearCallBacks();
			    			ServerManager.INSTANCE.disconnect();
			    			removeDialog(DIALOG_NOT_LOGGED);
			    			finish();
			    			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    		}
			    	});
			dialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Stores the texts before showDialog because onCreateDialog reads these fields when it builds
	 * DIALOG_ERROR_MSG. The callbacks in this activity reach it on the UI thread through
	 * runOnUiThread.
	 */
	public void showAlertDialog(String title, String msg) {
		genericErrorTitle = title;
		genericErrorMsg = msg;
		showDialog(DIALOG_ERROR_MSG);
	}
	
	/**
	 * Opens the lobby once player data and connectLobby have both arrived, in either order, and
	 * returns whether it did so the player handler can try a match instead. For example, if
	 * connectLobby arrives first, it sets its flag and this returns false. The later player
	 * command then finds both flags set and opens the lobby. Unlike the match check, it keeps this
	 * activity as the server callback.
	 */
	private boolean startLobbyCheck() {
		boolean started = false;
    	if (isPlayerReceived && isConnectLobbyReceived) {
    		isTryingToConnect = false;
    		started = true;
		Intent intent = new Intent(getApplicationContext(), Lobby.class);
		startActivity(intent);
    	}
    	
    	return started;
	}
	
	/**
	 * Same check for a match, with two extra steps. It clears the server callbacks, so match
	 * events no longer reach this screen, and it sets the static game mode before opening the game
	 * activity.
	 */
	private boolean startMatchCheck() {
		boolean started = false;
    	if (isPlayerReceived && isConnectMatchReceived) {
    		isTryingToConnect = false;
    		started = true;
    		ServerManager.INSTANCE.clearCallBacks();
    		
			BuracoItalianoGameManager.gameMode = 2;
			
			Intent intent = new Intent(this, BuracoItaliano.class);
			startActivity(intent);
    	}
    	
    	return started;
	}
	
	
	/**
	 * Connection failure and connection loss are handled the same way. On the UI thread, and only
	 * while an attempt is live, the flag is cleared and the generic server error is shown.
	 */
	@Override
	public void onConnectionFailed(BaseEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isTryingToConnect) {
						isTryingToConnect = false;
						showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_server));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onLogin(BaseEvent event) {
		// Only records the success for onLoginError; no UI work is done here.
		isLoginSuccessful = true;

	}

	/**
	 * Shows the login error unless onLogin has already reported success for the current attempt.
	 * Unlike the connection callbacks, it does not check isTryingToConnect.
	 */
	@Override
	public void onLoginError(BaseEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isLoginSuccessful) {
						isTryingToConnect = false;
						showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.could_not_login));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isTryingToConnect) {
						isTryingToConnect = false;
						showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_server));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onCommandReceived(BaseEvent event) {
	   // The JSON payload is read from the cmdData string of the params object for every command,
	   // before the cmd name is checked.
	   final String json = ((SFSObject) event.getArguments().get("params")).getUtfString("cmdData");

		if (event.getArguments().get("cmd").equals("connectLobby")) {
			 final ConnectLobbyData connectLobbyData = gson.fromJson(json, ConnectLobbyData.class);
			// The lobby and match commands store the room name in ServerManager before their start
			// check, so the name is set before any screen opens.
			ServerManager.INSTANCE.setCurrentRoomName(connectLobbyData.getLobbyName());
			isConnectLobbyReceived = true;
			
			startLobbyCheck();
			
		} else if (event.getArguments().get("cmd").equals("connectMatch")) {
			final ConnectMatchData connectMatchData = gson.fromJson(json, ConnectMatchData.class);
			ServerManager.INSTANCE.setCurrentRoomName(connectMatchData.getMatchRoomName());
			isConnectMatchReceived = true;
			startMatchCheck();

		} else if (event.getArguments().get("cmd").equals("connectServer")) {
			// connectServer redirects to another host. The host is written into the cached games
			// info, and the attempt is marked not live so a lost-connection event from the
			// deliberate disconnect shows no error. reconnect then connects again after a delay.
			final ConnectServerData connectServerData = gson.fromJson(json, ConnectServerData.class);

				PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());

				isTryingToConnect = false;
				ServerManager.INSTANCE.disconnect();
				reconnect();
		}
		else if (event.getArguments().get("cmd").equals("player")) {
			PlayerData playerData = gson.fromJson(json, PlayerData.class);
			PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
			// Player data can come before or after the lobby or match command, so both checks run
			// here. The match check is tried only when the lobby check did not open the lobby.
			isPlayerReceived = true;

			if (!startLobbyCheck()) {
				startMatchCheck();
			}

		} else if (event.getArguments().get("cmd").equals("profile")) {
			// Profile data only updates PlayerProfile and plays no part in the start checks.
			ProfileData profileData = gson.fromJson(json, ProfileData.class);
			PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);
		}
	}

	
	/**
	 * Maps the active network to an analytics label. Mobile and wifi each have their own label.
	 * Any other type gives the no-connection label, and so does having no active network, whose
	 * null info throws inside the try.
	 */
	private String getConnectionType() {
		try {
	  		switch (connectivityManager.getActiveNetworkInfo().getType()) {
	  		case ConnectivityManager.TYPE_MOBILE:
	  			return CONNECTION_TYPE_WWAN;
	  		case ConnectivityManager.TYPE_WIFI:
	  			return CONNECTION_TYPE_WIFI;
	  		}
		} catch (Exception e) {
			e.printStackTrace();
		}
  		return CONNECTION_TYPE_NO_CONNECTION;
	}
	
	/**
	 * Connects again 500 ms after a redirect, on a Timer thread, with the host already updated in
	 * games info. The flags are reset there the same way tryToConnectToServer resets them, but
	 * without its analytics and sound.
	 */
	private void reconnect() {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// One run only: the cancel lets the Timer thread end.
				timer.cancel();
				isTryingToConnect = true;
				isLoginSuccessful = false;

				ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(),
						PlayerProfile.INSTANCE.getPlatformUserId());
			}
		}, 500L);
	}
}
