/*
 * Gets the logged player's games info over REST, connects to the game server through
 * ServerManager, and waits for server commands before opening either the multiplayer lobby or a
 * match being rejoined. onResume registers this activity as the connection callback, resets the
 * received flags and calls requestGameInfo, whose success leads to tryToConnectToServer.
 * onCommandReceived sets a flag for each command, and the next screen starts once "player" and
 * either "connectLobby" or "connectMatch" have both arrived, in any order. A "connectServer"
 * command moves the player to another host by disconnecting and connecting again after a delay.
 * isTryingToConnect limits error alerts to a running attempt.
 */
package com.galrelio.multiplayer.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.buracoitaliano.model.BuracoItalianoType;
import com.lormeren.ui.dialog.DialogAlert;
import com.lormeren.ui.dialog.DialogCallBack;
import com.lormeren.ui.dialog.DialogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.buracoitaliano.BuracoItaliano;
import com.galrelio.buracoitaliano.BuracoItalianoGameManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.ActivityMultiplayer;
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

/**
 * Registered with ServerManager in onResume, so server events for the current attempt arrive in
 * the callback methods below; the ones that show dialogs post that work with runOnUiThread.
 */
public class Lobby extends AppCompatActivity implements IServerConnectionCallBack {
    public Typeface font;
    /**
     * Shared by every instance; it parses both the REST games info response and the cmdData JSON
     * of each server command.
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Ids given to showDialog and matched in onCreateDialog; removeDialog with the same id drops
     * the cached dialog, so the next showDialog builds it again.
     */
    private static final int DIALOG_EXIT = 1;
    private static final int DIALOG_PLAYER_OPTIONS = 2;
    private static final int DIALOG_PLAYER_CHANGE_NICK = 3;
    private static final int DIALOG_PLAYER_CHANGE_AVATAR = 4;
    private static final int DIALOG_PLAYER_LOGOUT = 5;
    private static final int DIALOG_ERROR = 6;
    private static final int DIALOG_ERROR_MSG = 7;
    private static final int DIALOG_NOT_LOGGED = 9;
    private static final int DIALOG_ERROR_SERVER = 11;
    private String genericErrorTitle;
    private String genericErrorMsg;
    private ConnectivityManager connectivityManager;
    /**
     * Labels returned by getConnectionType and kept in connectionType.
     */
    private static final String CONNECTION_TYPE_WWAN = "3gOrEdgeConnection";
    private static final String CONNECTION_TYPE_WIFI = "WifiConnection";
    private static final String CONNECTION_TYPE_NO_CONNECTION = "NoConnection";
    private String connectionType;
    /**
     * Set by onCommandReceived and reset in onResume, so flags from an earlier attempt never count
     * toward a new one.
     */
    private boolean isPlayerReceived;
    private boolean isConnectLobbyReceived;
    private boolean isConnectMatchReceived;
    /**
     * Set by onLogin and reset before each connect, so onLoginError shows its alert only while no
     * login has succeeded in the current attempt.
     */
    private boolean isLoginSuccessful;
    /**
     * True from a connect call until its outcome; failure and lost callbacks show an alert only
     * while it is true and clear it, so a burst of events gives one alert.
     */
    private boolean isTryingToConnect;
    private AppEngineHelper appEngineHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_game_selection);
        // Kept for startMatchCheck, which passes it to SmartAdsHelper before opening a match.
        appEngineHelper = new AppEngineHelper(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");

        connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getConnectionType reads through connectivityManager, so it is only called when the
        // service exists.
        if (null == connectivityManager) {
            connectionType = CONNECTION_TYPE_NO_CONNECTION;
        } else {
            connectionType = getConnectionType();
        }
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
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the lobby starts a new request and
        // connection.
        if (PlayerProfile.INSTANCE.isLogged()) {
            // Registered before the request, so events from the connect it leads to reach this
            // activity.
            ServerManager.INSTANCE.setConnectionCallBack(Lobby.this);
            isPlayerReceived = false;
            isConnectLobbyReceived = false;
            isConnectMatchReceived = false;
            isTryingToConnect = false;
            requestGameInfo();
        } else {
            // Without a login nothing connects; the positive button ends any connection and
            // returns to the main menu, and the negative one leaves this screen open and idle.
            DialogAlert dialogAlert = DialogAlert.Companion.newInstance(getResources().getString(R.string.login), getResources().getString(R.string.need_to_be_logged), true);
            dialogAlert.setOnclick(new DialogCallBack() {
                @Override
                public void onPositiveButton() {
                    GameSoundsManager.INSTANCE.playAction();
                    ServerManager.INSTANCE.clearCallBacks();
                    ServerManager.INSTANCE.disconnect();

                    Lobby.this.finish();
                    Lobby.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                @Override
                public void onNegativeButton() {

                }
            });
            dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
        }
    }

    /**
     * Asks for games info with the player's id and token; the callback either stores the new info
     * and connects, connects with info stored earlier, or shows the error dialog when no info
     * exists.
     */
    private void requestGameInfo() {
        GamesInfoRequest.getGamesInfos(PlayerProfile.INSTANCE.getPlatformUserId(), PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {
            @Override
            public void onReceive(boolean success, String response) {
                // An answer after Back left the screen opens no connection.
                if (isFinishing()) return;
                // The error stays hidden when games info from an earlier request is still stored.
                // In that case a failed request connects with the stored games info.
                boolean showError = true;
                try {
                    // A transport success whose body reports isSuccess false keeps showError true
                    // and takes the same path as a failed request.
                    if (success) {
                        GamesInfoResponseData responseData = gson.fromJson(response, GamesInfoResponseData.class);
                        if(responseData.isSuccess()) {
                            PlayerProfile.INSTANCE.setGamesInfo(responseData.getServerInfo());
                            tryToConnectToServer();
                            showError = false;
                        }
                    }
                    // showDialogError shows a fragment dialog, so it is posted to the UI thread;
                    // tryToConnectToServer is called on the callback's own thread.
                    if (showError && PlayerProfile.INSTANCE.getGamesInfo() == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showDialogError();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (showError) {
                        tryToConnectToServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main menu and closes the activities
        // above it, instead of stacking a new one. The connection attempt ends as on leaving
        // through DIALOG_EXIT.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ServerManager.INSTANCE.clearCallBacks();
            ServerManager.INSTANCE.disconnect();
            finish();
            startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the shared game-type statics before the connect, so they are already in place when a
     * command later starts ActivityMultiplayer or BuracoItaliano.
     */
    public void tryToConnectToServer() {
        GameSoundsManager.INSTANCE.playAction();
        ActivityMultiplayer.burracoType = BuracoItalianoType.BURACO_ITALIANO;
        isTryingToConnect = true;
        // Cleared here so a login error from this attempt is reported even after an earlier
        // successful login.
        isLoginSuccessful = false;
        BuracoItalianoGameManager.burracoType = 4;

        ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
    }

    /**
     * The platform calls this the first time showDialog is used with an id and keeps the result
     * until removeDialog; each button below removes its dialog for that reason.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_EXIT:
                GameSoundsManager.INSTANCE.playWarning();
                dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave), getResources().getString(R.string.leave_to_menu), getResources().getString(R.string.leave), getResources().getString(com.lormeren.smartads.R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameSoundsManager.INSTANCE.playAction();
                        ServerManager.INSTANCE.clearCallBacks();
                        ServerManager.INSTANCE.disconnect();
                        // Removed before finish so no cached dialog is kept for an activity that
                        // is closing.
                        removeDialog(DIALOG_EXIT);
                        Lobby.this.finish();
                        Lobby.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(DIALOG_EXIT);
                    }
                });
                break;
            case DIALOG_PLAYER_OPTIONS:
                // The order of these items fixes the which values 0, 1 and 2 handled below.
                CharSequence[] menuItems = {
                        getResources().getString(R.string.change_nickname),
                        getResources().getString(R.string.change_avatar),
                        getResources().getString(R.string.leave_account)
                };

                AlertDialog.Builder profileChangeBuilder = new AlertDialog.Builder(this);
                profileChangeBuilder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removed first, so opening the options again builds a fresh list.
                        removeDialog(DIALOG_PLAYER_OPTIONS);
                        switch (which) {
                            case 0: {
                                GameSoundsManager.INSTANCE.playAction();
                                showDialog(DIALOG_PLAYER_CHANGE_NICK);
                                break;
                            }
                            case 1: {
                                GameSoundsManager.INSTANCE.playAction();
                                showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
                                break;
                            }
                            case 2: {
                                GameSoundsManager.INSTANCE.playAction();
                                showDialog(DIALOG_PLAYER_LOGOUT);
                                break;
                            }
                        }
                    }
                });
                dialog = profileChangeBuilder.create();
                break;
            // Confirming erases the saved login and the in-memory profile, then returns to the
            // main menu; cancelling only closes the dialog.
            case DIALOG_PLAYER_LOGOUT:
                GameSoundsManager.INSTANCE.playWarning();
                dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave), getResources().getString(R.string.disconnect_galrelio), getResources().getString(R.string.disconnect), getResources().getString(com.lormeren.smartads.R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameSoundsManager.INSTANCE.playAction();

                        //Remove the player's data.
                        LoginSavedManager.INSTANCE.clearLoginData(getApplicationContext());
                        PlayerProfile.INSTANCE.clear(getApplicationContext());
                        removeDialog(DIALOG_PLAYER_OPTIONS);

                        Lobby.this.finish();
                        Lobby.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameSoundsManager.INSTANCE.playAction();
                        removeDialog(DIALOG_PLAYER_LOGOUT);
                    }
                });
                break;
            // One button only: acknowledging the error closes this screen and returns to the main
            // menu.
            case DIALOG_ERROR_SERVER:
                GameSoundsManager.INSTANCE.playWarning();
                dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error), getResources().getString(R.string.cant_communicate_server), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameSoundsManager.INSTANCE.playAction();
                        removeDialog(DIALOG_ERROR_SERVER);
                        Lobby.this.finish();
                        Lobby.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
                break;
            default: {
                // Ids without a case go to the Activity default.
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * Keeps the title and message in fields, then shows them in a fragment dialog whose positive
     * button finishes only this activity, without starting the main menu as the other exits do.
     */
    public void showAlertDialog(String title, String msg) {
        genericErrorTitle = title;
        genericErrorMsg = msg;
        GameSoundsManager.INSTANCE.playWarning();
        DialogAlert dialogAlert = DialogAlert.Companion.newInstance(genericErrorTitle, genericErrorMsg, true);
        dialogAlert.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                GameSoundsManager.INSTANCE.playAction();
                Lobby.this.finish();
            }

            @Override
            public void onNegativeButton() {

            }
        });

        dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
    }

    /**
     * Starts the lobby once the player data and the lobby command have both arrived; this activity
     * stays open and registered, so returning to it runs onResume and a new connection.
     */
    private boolean startLobbyCheck() {
        if (isPlayerReceived && isConnectLobbyReceived) {
            isTryingToConnect = false;
            startActivity(new Intent(getApplicationContext(), ActivityMultiplayer.class));
            return true;
        }
        return false;
    }

    /**
     * Starts a rejoined match once the player data and the match command have both arrived;
     * callbacks are cleared first, so later events no longer reach this activity.
     */
    private boolean startMatchCheck() {
        if (isPlayerReceived && isConnectMatchReceived) {
            isTryingToConnect = false;
            ServerManager.INSTANCE.clearCallBacks();
            BuracoItalianoGameManager.gameMode = 2;
            // The match screen opens from SmartAdsHelper's completion callback; inside the lambda,
            // this still refers to the activity, since lambdas do not rebind it.
            SmartAdsHelper.INSTANCE.executeMatchReconnectMultiPlayer(appEngineHelper, () -> {
                startActivity(new Intent(this, BuracoItaliano.class));
            });
            return true;
        }
        return false;
    }


    /**
     * Reports a failed connect only during an attempt; clearing the flag keeps further failure
     * events from stacking alerts.
     */
    @Override
    public void onConnectionFailed(final BaseEvent event) {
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

    /**
     * A successful login only sets a flag; moving on waits for the server's commands.
     */
    @Override
    public void onLogin(BaseEvent event) {
        isLoginSuccessful = true;
    }

    /**
     * Ignored once onLogin has run for the current attempt, so an error after a successful login
     * shows no alert.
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

    /**
     * Handled like a failed connect; a drop caused by the connectServer redirect shows nothing,
     * because that branch clears isTryingToConnect before it disconnects.
     */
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

    /**
     * Each command carries its name under "cmd" and an SFSObject under "params" whose cmdData
     * string holds the JSON for the matching model class.
     */
    @Override
    public void onCommandReceived(BaseEvent event) {
        // Example: "player" first sets isPlayerReceived, both checks return false and nothing
        // starts; a later "connectLobby" finds both flags set and opens the lobby, and the reverse
        // order ends the same way.
        SFSObject data = (SFSObject) event.getArguments().get("params");
        String jsonData = data.getUtfString("cmdData");
        if (event.getArguments().get("cmd").equals("connectLobby")) {
            ConnectLobbyData lobbyData = gson.fromJson(jsonData, ConnectLobbyData.class);
            // The room name is stored before the next screen can start, so that screen finds it
            // set.
            ServerManager.INSTANCE.setCurrentRoomName(lobbyData.getLobbyName());
            isConnectLobbyReceived = true;
            startLobbyCheck();
        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            ConnectMatchData matchData = gson.fromJson(jsonData, ConnectMatchData.class);
            ServerManager.INSTANCE.setCurrentRoomName(matchData.getMatchRoomName());
            isConnectMatchReceived = true;
            startMatchCheck();
        } else if (event.getArguments().get("cmd").equals("connectServer")) {
            ConnectServerData connectServerData = gson.fromJson(jsonData, ConnectServerData.class);
            // The stored games info gets the new host, so the reconnect, which reads that info,
            // goes to it.
            PlayerProfile.INSTANCE.getGamesInfo().setServerHost(connectServerData.getHostName());
            // Cleared before the disconnect, so the connection lost event it raises shows no
            // error.
            isTryingToConnect = false;
            ServerManager.INSTANCE.disconnect();
            reconnect();
        } else if (event.getArguments().get("cmd").equals("player")) {
            PlayerData playerData = gson.fromJson(jsonData, PlayerData.class);
            PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
            isPlayerReceived = true;
            // The lobby is checked first; the match is tried only when the lobby command has not
            // arrived, and if neither has, the code waits for the next command.
            if (!startLobbyCheck()) {
                startMatchCheck();
            }
        } else if (event.getArguments().get("cmd").equals("profile")) {
            // A profile only updates PlayerProfile and sets no flag, so it never starts a screen.
            ProfileData profileData = gson.fromJson(jsonData, ProfileData.class);
            PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);
        }
    }

    /**
     * Maps the active network to a label: Wi-Fi and mobile have their own labels; other types, no
     * active network, or any exception, such as a null NetworkInfo, give the no-connection label.
     */
    private String getConnectionType() {
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                    return CONNECTION_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return CONNECTION_TYPE_WWAN;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CONNECTION_TYPE_NO_CONNECTION;
    }

    /**
     * Connects again to the host just stored by the connectServer branch after a short delay, on
     * the Timer's thread rather than the UI thread.
     */
    private void reconnect() {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // One run only: the cancel lets the Timer thread end.
                timer.cancel();
                // Set again so failures of the new connection show alerts, which the redirect had
                // turned off.
                isTryingToConnect = true;
                isLoginSuccessful = false;
                ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo(), PlayerProfile.INSTANCE.getPlatformUserId());
            }
        };
        // Delay in milliseconds before the single run.
        timer.schedule(timerTask, 500);

    }

    /**
     * Shows the same title and message as DIALOG_ERROR_SERVER, but as a fragment dialog; its
     * positive button returns to the main menu and the negative one does nothing.
     */
    private void showDialogError(){
        GameSoundsManager.INSTANCE.playWarning();
        DialogAlert dialogAlert = DialogAlert.Companion.newInstance(getResources().getString(R.string.communication_error), getResources().getString(R.string.cant_communicate_server), true);
        dialogAlert.setOnclick(new DialogCallBack() {
            @Override
            public void onPositiveButton() {
                GameSoundsManager.INSTANCE.playAction();
                Lobby.this.finish();
                Lobby.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onNegativeButton() {

            }
        });

        dialogAlert.show(getSupportFragmentManager(), "DialogAlert");
    }
}
