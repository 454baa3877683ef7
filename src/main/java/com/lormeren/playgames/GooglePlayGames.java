/*
 * Wraps one GoogleApiClient for Play Games and Plus, handling sign-in, achievements, leaderboards,
 * events, scores and OAuth credentials for an app. createInstance builds the singleton, restoring
 * persisted flags from default SharedPreferences. connect or signIn starts a connection.
 * onConnected flushes submissions cached in GPGCacheManager and then fires the pending
 * ConnectCallback, while onConnectionFailed launches a resolution activity whose result the host
 * activity must forward to onActivityResult. connectCallback and credentialsCallback each hold one
 * pending request, and the persisted playerSignedOut flag stops automatic connects until signIn
 * clears it.
 */
package com.lormeren.playgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

/**
 * Callbacks from apiClient arrive here. Public methods take an Activity that is kept in
 * currentActivity, so resolution screens and UI-thread callbacks use the most recently supplied
 * one.
 */
public class GooglePlayGames implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

//--------------------------------------------
  // Constants
  //--------------------------------------------

  public static final int ACHIEVEMENTS_REQUEST_CODE   = 52;
  /**
   * Request codes passed to startActivityForResult. onActivityResult dispatches on them, so they
   * must not collide with request codes the host activity uses itself.
   */
  public static final int LEADERBOARD_REQUEST_CODE    = 51;
  public static final int RESOLUTION_REQUEST_CODE     = 50;
  public static final int PLUS_OAUTH_REQUEST_CODE     = 53;

  /**
   * Values handed to onFailed of both callback interfaces. CANCELED or INTERRUPTED map to 3,
   * network errors, timeouts and license failures to 2, and everything else to 1.
   */
  public static final int ERROR_CODE_LOGIN_ERROR         = 1;
  public static final int ERROR_CODE_LOGIN_FAILED        = 2;
  public static final int ERROR_CODE_LOGIN_USER_CANCELED = 3;

  /**
   * Keys in the default SharedPreferences. INITIALIZED records that defaults have been written
   * once, so setupConfigs knows whether to read or write.
   */
  private static final String INITIALIZED = "initialized";
  private static final String PLAYER_SIGNED_OUT = "player_signed_out";
  private static final String SHOULD_SHOW_TOP_POPUPS = "should_show_top_popups";

  //--------------------------------------------
  // Class Properties
  //--------------------------------------------

  private static GooglePlayGames instance;

  //--------------------------------------------
  // Instance Properties
  //--------------------------------------------

  private Context           appCtx;
  /**
   * Used to start resolution and consent activities and to post callbacks onto the UI thread, so
   * it must be set before any connection attempt reaches onConnectionFailed.
   */
  private Activity          currentActivity;
  private GoogleApiClient   apiClient;
  private SharedPreferences prefs;
  private GPGCacheManager   cacheManager;
  /**
   * Only one connect request can be pending; a new connect call replaces the previous callback
   * without notifying it.
   */
  private ConnectCallback   connectCallback;
  /**
   * Kept across the OAuth consent activity so requestForOauthToken can retry or fail the same
   * caller.
   */
  private CredentialsCallback credentialsCallback;

  /**
   * Persisted; while true, shouldConnect refuses and events are dropped instead of cached. Only
   * signIn sets it back to false.
   */
  private boolean playerSignedOut              = false;
  /**
   * True while a resolution activity is on screen, so that onConnectionFailed does not start a
   * second one. Every exit path of the resolution resets it.
   */
  private boolean resolvingConnectionFailure   = false;
  private boolean shouldShowTopPopups          = false;
  /**
   * Kept only in memory, so the signed-in toast appears on the first successful connection of each
   * process, not once per install.
   */
  private boolean showFirstLoginMessage        = true;
  /**
   * Set once a resolution result reports status code 4, after which shouldConnect requires
   * network. No shown path clears it.
   */
  private boolean preventConnectWithoutInternet = false;

  //--------------------------------------------
  // Constructors
  //--------------------------------------------

  private GooglePlayGames(Context context) {
    log(getClass(), "constructor called");
    // Keeps the application context rather than the passed one, so the long-lived singleton does
    // not hold on to an Activity.
    appCtx = context.getApplicationContext();
    prefs  = PreferenceManager.getDefaultSharedPreferences(appCtx);

    // Must run before the client is built so the restored shouldShowTopPopups decides the popup
    // gravity below.
    setupConfigs();

    // Lets Play Games show its own connecting popup during apiClient.connect.
    Games.GamesOptions gameOptions = Games.GamesOptions.builder().setShowConnectingPopup(true).build();

    apiClient = new GoogleApiClient.Builder(appCtx)
        .addApi(Games.API, gameOptions)                 .addScope(Games.SCOPE_GAMES)
        .addApi(Plus.API)                               .addScope(Plus.SCOPE_PLUS_PROFILE)
        .addScope(Plus.SCOPE_PLUS_LOGIN)                .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .setGravityForPopups(shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER)
        .build();

    // Offline submissions live in their own private preferences file, apart from the flags kept in
    // the default preferences.
    cacheManager = new GPGCacheManager(context.getSharedPreferences("events_cache_manager", Context.MODE_PRIVATE));
  }

  //--------------------------------------------
  // Singleton
  //--------------------------------------------

  public static GooglePlayGames instance() {

    // Returns null until createInstance has been called.
    return instance;
  }

  //--------------------------------------------
  // Class Methods
  //--------------------------------------------

  public static void createInstance(Context context) {
    // Only the first call builds the client; later calls ignore their context.
    if(instance == null) {
      instance = new GooglePlayGames(context);
    }
  }

  //--------------------------------------------
  // Libray Level Methods
  //--------------------------------------------

  static void log(Class clazz, String format, Object... args) {
    // Arguments are applied with String.format, so callers embed %s or %d placeholders; output
    // goes to standard out prefixed with the class.
    System.out.println(String.format("%s - %s", clazz, String.format(format, args)));
  }

  //--------------------------------------------
  // Public Methods
  //--------------------------------------------

  public void connect(final Activity activity) {
    connect(activity, null);
  }

  /**
   * Stores the activity and callback, then clears resolvingConnectionFailure before the check.
   * When shouldConnect refuses, for example because the client is already connected, neither
   * callback method runs from here.
   */
  public void connect(final Activity activity, final ConnectCallback callback) {
    this.currentActivity         = activity;
    this.connectCallback         = callback;
    this.resolvingConnectionFailure = false;

    log(getClass(), "connect()");
    log(getClass(), "playerSignedOut: %s - resolvingConnectionFailure: %s - apiClient.isConnected: %s - apiClient.isConnecting: %s",
      playerSignedOut, resolvingConnectionFailure, apiClient.isConnected(), apiClient.isConnecting());

    if (shouldConnect()) {
      log(getClass(), "trying to connect...");
      apiClient.connect();
    }
  }

  private boolean shouldConnect() {
    // Example: not signed out, idle client, no network, and preventConnectWithoutInternet false
    // gives a connect attempt anyway. Once status 4 has been seen, the same state gives no
    // attempt.
    return !playerSignedOut && !resolvingConnectionFailure
      && !apiClient.isConnected() && !apiClient.isConnecting()
      && (InternetStatus.isInternetAvailable(appCtx) || !preventConnectWithoutInternet);
  }

  public void disconnect() {
    log(getClass(), "disconnect()");
    // Leaves playerSignedOut untouched, so a later connect may reconnect without user action.
    if (apiClient.isConnected() || apiClient.isConnecting()) {
      log(getClass(), "trying to disconnect...");
      apiClient.disconnect();
    }
  }

  /**
   * The explicit user path: clears and persists the sign-out flag so shouldConnect can pass, then
   * wraps the caller's callback so it runs on the UI thread.
   */
  public void signIn(final Activity activity, final ConnectCallback callback) {
    currentActivity = activity;
    log(getClass(), "signIn()");
    if (playerSignedOut) {
      playerSignedOut = false;
      prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
    }

    connect(activity, new ConnectCallback() {
      @Override
      public void onSuccess() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onSuccess();
            }
          }
        });
        // Cleared so a later onConnected from an automatic reconnect does not call the caller
        // again.
        connectCallback = null;
      }

      @Override
      public void onFailed(final int error) {
        // Reset so the next attempt may start a new resolution.
        resolvingConnectionFailure = false;
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onFailed(error);
            }
          }
        });
        connectCallback = null;
      }
    });
  }

  public void signOut() {
    signOut(false);
  }

  /**
   * onlyDisconnect skips Games.signOut and just drops the connection. Both branches set and
   * persist playerSignedOut, so even when nothing is connected, automatic connects stop
   * afterwards.
   */
  public void signOut(boolean onlyDisconnect) {
    log(getClass(), "signOut()");
    if (!playerSignedOut && apiClient.isConnected()) {
      if (!onlyDisconnect) {
        Games.signOut(apiClient);
      }
      apiClient.disconnect();

      playerSignedOut = true;
      prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();

      log(getClass(), "trying to sign out...");
    } else {
      log(getClass(), "already signed out, nothing will be done...");
      playerSignedOut = true;
      prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
    }
  }

  public boolean isConnected() {
    return apiClient.isConnected();
  }

  public boolean playerExplicitlySignedOut(){
    return playerSignedOut;
  }

  public void setGravityForPopups(boolean shouldShowTopPopups) {
    this.shouldShowTopPopups = shouldShowTopPopups;
    // Applied to the live client and then persisted through saveConfigs, so the constructor
    // restores the same gravity next launch.
    Games.setGravityForPopups(apiClient, shouldShowTopPopups ? Gravity.TOP : Gravity.CENTER);
    saveConfigs();
  }

  public void setViewForPopups(View view) {
    try {
      // Any exception from binding the view is printed and swallowed.
      Games.setViewForPopups(apiClient, view);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void showLeaderboards(final Activity activity) {
    currentActivity                  = activity;
    resolvingConnectionFailure = false;

    // When disconnected, connects and then calls itself again on the UI thread, which now takes
    // the connected branch. A failed connection drops the request without telling the caller.
    if (isConnected()) {
      log(getClass(), "showLeaderboards: presenting leaderboards UI...");
      currentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), LEADERBOARD_REQUEST_CODE);
    } else {
      log(getClass(), "showLeaderboards: not connected...");
      connect(activity, new ConnectCallback() {
        @Override
        public void onSuccess() {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showLeaderboards(activity);
            }
          });
          // Cleared so this one-shot callback is not reused by a later reconnect.
          connectCallback = null;
        }

        @Override
        public void onFailed(int error) {
          resolvingConnectionFailure = false;
          connectCallback = null;
        }
      });
    }
  }

  public void submitEvent(String eventId, int value) {
    log(getClass(), "submitEvent(eventId: %s, value: %d)", eventId, value);

    // Three outcomes: sent now when connected, cached for onConnected when merely disconnected,
    // and dropped when the player signed out.
    if (isConnected()) {
      log(getClass(), "submitEvent: isConnected() - sending right now");
      Games.Events.increment(apiClient, eventId, value);
    } else if (!playerSignedOut) {
      log(getClass(), "submitEvent: not connected, caching event, eventId-%s, value-%d", eventId, value);
      cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId, value);
    } else {
      log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s, value-%d", eventId, value);

    }
  }

  public void submitEvent(String eventId) {
    log(getClass(), "submitEvent(eventId: %s)", eventId);

    if (isConnected()) {
      log(getClass(), "submitEvent: isConnected() - sending right now");
      // Same routing as the counted variant with an increment of 1; the cached entry uses the
      // cache's two-argument form.
      Games.Events.increment(apiClient, eventId, 1);
    } else if (!playerSignedOut) {
      log(getClass(), "submitEvent: not connected, caching event, eventId-%s", eventId);
      cacheManager.addObject(GPGCacheManager.ObjectType.EVENT, eventId);
    } else {
      log(getClass(), "submitEvent: playerSignedOut, not sending and not caching - eventId-%s", eventId);
    }
  }

  public void showAchievements(final Activity activity) {
    currentActivity                  = activity;
    resolvingConnectionFailure = false;

    if (isConnected()) {
      log(getClass(), "showAchievements: presenting achievements UI...");
      currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), ACHIEVEMENTS_REQUEST_CODE);
    } else {
      log(getClass(), "showAchievements: not connected...");
      connect(activity, new ConnectCallback() {
        @Override
        public void onSuccess() {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showAchievements(activity);
            }
          });
          connectCallback = null;
        }

        @Override
        public void onFailed(int error) {
          resolvingConnectionFailure = false;
          connectCallback = null;
        }
      });
    }
  }

  public void submitScore(Activity currentActivity, final int boardResId, final int score) {
    // The board id comes from a string resource resolved through the application context.
    final String boardId = appCtx.getString(boardResId);

    if (isConnected()) {
      log(getClass(), "submitScore: submiting score: " + score + " for boardId: " + boardId);
      Games.Leaderboards.submitScore(apiClient, boardId, score);
    } else {
      log(getClass(), "submitScore: not connected...");
      log(getClass(), "submitScore: caching score, board-" + boardId + ", score-" + score);
      cacheManager.addObject(GPGCacheManager.ObjectType.SCORE, boardId, score);
    }
  }

  public void unlockAchievement(Activity currentActivity, int achievementResId) {
    final String achievementId = appCtx.getString(achievementResId);

    if (isConnected()) {
      log(getClass(), "addObject: unlocking achievement id: " + achievementId);
      // Disconnected unlocks go to the cache whatever the sign-out state is, and are published on
      // the next onConnected.
      Games.Achievements.unlock(apiClient, achievementId);
    } else {
      log(getClass(), "addObject: not connected...");
      log(getClass(), "addObject: caching achievement, achievement id-" + achievementId);
      cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, achievementId);
    }
  }

  public void incrementAchievement(Activity currentActivity, int achievementResId, int steps) {
    final String achievementId = appCtx.getString(achievementResId);

    if (isConnected()) {
      log(getClass(), "addObject: incrementing " + steps + " steps for achievement id: " + achievementId);
      // Disconnected increments are cached with their step count, for example 3 steps stored under
      // the achievement id.
      Games.Achievements.increment(apiClient, achievementId, steps);
    } else {
      log(getClass(), "addObject: not connected...");
      log(getClass(), "addObject: caching achievement, achievement id-" + achievementId + ", steps-" + steps);
      cacheManager.addObject(GPGCacheManager.ObjectType.ACHIEVEMENT, achievementId, steps);
    }
  }

  public void incrementAchievement(Activity currentActivity, int achievementResId) {
    // Defaults to a single step.
    incrementAchievement(currentActivity, achievementResId, 1);
  }

  //--------------------------------------------
  // Implemented Methods
  //--------------------------------------------

  @Override
  public void onConnected(Bundle bundle) {
    // Order matters here: toast, then flush the cached submissions, then notify. A caller's
    // success callback therefore runs after queued work has been handed to the client.
    log(getClass(), "onConnected: " + bundle);

    if(showFirstLoginMessage) {
      Toast.makeText(appCtx, R.string.play_signed_in, Toast.LENGTH_LONG).show();
      showFirstLoginMessage = false;
    }

    cacheManager.publishPendingObjects(apiClient);

    if(connectCallback != null) {
      connectCallback.onSuccess();
    }
  }

  /**
   * Needs a connection first. When disconnected, runs signIn and re-enters this method on success;
   * when connected, fetches the account name and token off the main thread, because
   * GoogleAuthUtil.getToken blocks.
   */
  public void requestSignedUserCredentials(final Activity activity, final CredentialsCallback callback) {
    currentActivity = activity;

    if(!isConnected()) {
      signIn(activity, new ConnectCallback() {
        @Override
        public void onSuccess() {
          // Runs on the thread that delivered onConnected; the recursive call now takes the
          // connected branch.
          requestSignedUserCredentials(activity, callback);
          connectCallback = null;
        }

        @Override
        public void onFailed(final int error) {
          resolvingConnectionFailure = false;
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onFailed(error);
              }
            }
          });
          connectCallback = null;
        }
      });
    } else {
      // Stored so a consent-screen round trip through onActivityResult can reach the same caller.
      credentialsCallback = callback;
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          // Stays null if the account lookup throws; errors there are printed and the token
          // request proceeds anyway.
          String name = null;
          try {
            log(getClass(), "onConnect Plus API getting account name!");
            name = Plus.AccountApi.getAccountName(apiClient);
            log(getClass(), "onConnect Plus API getAccountName: " + name);
          } catch (SecurityException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          final String email = name;
          try {
            log(getClass(), "onConnect GoogleAuthUtil getting Oauth Token!");
            // The scope string is the oauth2: prefix followed by space-separated scopes, the
            // format getToken expects.
            final String auth = GoogleAuthUtil.getToken(appCtx, email, "oauth2:" + Scopes.PROFILE + " " + Scopes.EMAIL);
            log(getClass(), "onConnect GoogleAuthUtil getToken: token received");
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onSuccess(email, auth);
                }
              }
            });
          } catch (final UserRecoverableAuthException ex) {
            // The exception carries the consent intent; its result returns under
            // PLUS_OAUTH_REQUEST_CODE and is handled by requestForOauthToken.
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                activity.startActivityForResult(ex.getIntent(), PLUS_OAUTH_REQUEST_CODE);
              }
            });
            // The callback stays set for the retry once the user answers the consent screen.
            return;
          } catch (IOException e) {
            e.printStackTrace();
            // I/O problems are reported as LOGIN_FAILED, while auth and other exceptions below
            // become LOGIN_ERROR.
            if (callback != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  callback.onFailed(ERROR_CODE_LOGIN_FAILED);
                }
              });
            }
          } catch (GoogleAuthException e) {
            e.printStackTrace();
            if (callback != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  callback.onFailed(ERROR_CODE_LOGIN_ERROR);
                }
              });
            }
          }
          // Reached on every path except the consent-screen return, which keeps the callback for
          // the retry.
          credentialsCallback = null;
        }
      });
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    log(getClass(), "onConnectionFailed: " + result.toString());

    // Failures arriving while a resolution screen is already shown are ignored.
    if (!resolvingConnectionFailure) {
      if (result.hasResolution()) {
        log(getClass(), "onConnectionFailed: trying resolution...");
        try {
          // Set before starting the resolution so that a second failure arriving meanwhile is
          // ignored.
          resolvingConnectionFailure = true;
          result.startResolutionForResult(currentActivity, RESOLUTION_REQUEST_CODE);
        } catch (Exception e) {
          // The resolution could not be started, so the flag is reset and the caller gets
          // LOGIN_ERROR.
          e.printStackTrace();
          Crashlytics.logException(e);
          resolvingConnectionFailure = false;
          currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (connectCallback != null) {
                connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
              }
            }
          });
        }
      } else {
        log(getClass(), "onConnectionFailed: no resolution, showing error...");

        resolvingConnectionFailure = false;

        int loginErrorCode = ERROR_CODE_LOGIN_ERROR;
        // Every unresolvable failure is recorded in Crashlytics as a non-fatal exception before
        // being mapped to a code.
        Exception ex = new GPGLoginErrorException(result.toString());
        Crashlytics.logException(ex);

        // Example: a CANCELED result gives 3, a TIMEOUT gives 2, and any other code such as
        // SIGN_IN_REQUIRED without resolution gives 1.
        if (result.getErrorCode() == ConnectionResult.CANCELED
            || result.getErrorCode() == ConnectionResult.INTERRUPTED) {
          loginErrorCode = ERROR_CODE_LOGIN_USER_CANCELED;
        } else if (result.getErrorCode() == ConnectionResult.NETWORK_ERROR
            || result.getErrorCode() == ConnectionResult.TIMEOUT) {
          loginErrorCode = ERROR_CODE_LOGIN_FAILED;
        }

        final int error = loginErrorCode;
        currentActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (connectCallback != null) {
              connectCallback.onFailed(error);
            }
          }
        });
      }
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Only logged; no callback is invoked and no state changes.
    log(getClass(), "onConnectionSuspended: " + cause);
  }

  /**
   * The host activity must forward its onActivityResult here, or resolutions, consent screens and
   * reconnect-required results are never handled.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    String intentExtraInfo = (intent == null || intent.getExtras() == null ? "null" : intent.getExtras().toString());

    log(getClass(), "onActivityResult: code - " + requestCode + ", result - " + resultCode + ", intent - " + intentExtraInfo);

    // Checked before dispatch, so the network flag is set even when the resolution itself reports
    // an error.
    if(isInternetError(requestCode, resultCode, intent)) {
      preventConnectWithoutInternet = true;
    }

    switch (requestCode) {
      case RESOLUTION_REQUEST_CODE:
        requestForResolution(resultCode, intent);
        break;
      case LEADERBOARD_REQUEST_CODE:
        requestForLeaderboards(resultCode, intent);
        break;
      case ACHIEVEMENTS_REQUEST_CODE:
        requestForAchievements(resultCode, intent);
        break;
      case PLUS_OAUTH_REQUEST_CODE:
        requestForOauthToken(resultCode, intent);
        break;
      default:
        log(getClass(), "onActivityResult: unknown request code...");
        break;
    }
  }

  void requestForResolution(int result, Intent intent) {
    // Cleared first so that the reconnect in the RESULT_OK branch passes shouldConnect.
    resolvingConnectionFailure = false;

    switch (result) {
      case Activity.RESULT_OK:
        log(getClass(), "onActivityResult: result_ok");
        // Retries with the same activity and callback that started the failed attempt.
        connect(currentActivity, connectCallback);
        break;
      case Activity.RESULT_CANCELED:
        log(getClass(), "onActivityResult: result_canceled");

        // A cancelled sign-in is persisted like an explicit sign-out, so the app stops prompting
        // until signIn is called.
        playerSignedOut = true;
        prefs.edit().putBoolean(PLAYER_SIGNED_OUT, playerSignedOut).apply();
        log(getClass(), "onActivityResult: remembering that the user canceled the sign in");

        if (connectCallback != null) {
          connectCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);
        }
        break;
      case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
        log(getClass(), "onActivityResult: license failed...");
        if (connectCallback != null) {
          connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
        }
        break;
      case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
        log(getClass(), "onActivityResult: app misconfigured...");
        if (connectCallback != null) {
          connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
        }
        break;
      case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
        log(getClass(), "onActivityResult: sign in failed...");
        if (connectCallback != null) {
          connectCallback.onFailed(ERROR_CODE_LOGIN_FAILED);
        }
        break;
      default:
        // Any other result is logged with the Play services availability message for diagnosis and
        // reported as LOGIN_ERROR.
        GoogleApiAvailability gmsAvailability = GoogleApiAvailability.getInstance();
        int availability = gmsAvailability.isGooglePlayServicesAvailable(currentActivity);
        String errorStr = GoogleApiAvailability.getInstance().getErrorString(availability);
        log(getClass(), "onActivityResult: error - " + errorStr);

        if (connectCallback != null) {
          connectCallback.onFailed(ERROR_CODE_LOGIN_ERROR);
        }
        break;
    }
  }

  void requestForAchievements(int resultCode, Intent intent) {
    log(getClass(), "requestForAchievements(" + resultCode + ", " + intent + ")");

    // A reconnect-required result from the achievements screen disconnects without Games.signOut
    // and marks the player signed out.
    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
      signOut(true);
    }
  }

  void requestForLeaderboards(int resultCode, Intent intent) {
    log(getClass(), "requestForLeaderboards(" + resultCode + ", " + intent + ")");
    // Same handling as the achievements screen.
    if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
      signOut(true);
    }
  }

  void requestForOauthToken(int result, Intent intent) {
    // On approval, retries the credentials request with the stored activity and callback. Any
    // other result counts as a user cancel.
    if(result == Activity.RESULT_OK) {
      log(getClass(), "Oauth token intent extras: " + intent.getExtras());
      requestSignedUserCredentials(currentActivity, credentialsCallback);
    } else {
      log(getClass(), "requestForOauthToken result: " + result);
      if(credentialsCallback != null) {
        credentialsCallback.onFailed(ERROR_CODE_LOGIN_USER_CANCELED);
      }
      credentialsCallback = null;
    }
  }

  //--------------------------------------------
  // Private Methods
  //--------------------------------------------

  private void setupConfigs() {
    // First launch writes the in-memory defaults; later launches restore the sign-out and popup
    // flags from preferences.
    boolean initialized = prefs.getBoolean(INITIALIZED, false);
    log(getClass(), "setupConfigs: initialized - " + initialized + ", playerSignedOut - " + playerSignedOut);

    if (!initialized) {
      saveConfigs();
    } else {
      playerSignedOut = prefs.getBoolean(PLAYER_SIGNED_OUT, false);
      shouldShowTopPopups = prefs.getBoolean(SHOULD_SHOW_TOP_POPUPS, false);
    }
  }

  private void saveConfigs() {
    SharedPreferences.Editor editor = prefs.edit();
    // Writes all three keys in one apply, so INITIALIZED never appears without the flags.
    editor.putBoolean(INITIALIZED, true);
    editor.putBoolean(PLAYER_SIGNED_OUT, playerSignedOut);
    editor.putBoolean(SHOULD_SHOW_TOP_POPUPS, shouldShowTopPopups);
    editor.apply();
  }

  public static boolean isInternetError(int requestCode, int resultCode, Intent intent) {
    // True only for resolution results whose extras hold a Status parcelable under "status" with
    // status code 4. Missing intent, extras or status all give false.
    if(RESOLUTION_REQUEST_CODE == requestCode && intent != null) {
      Bundle extras = intent.getExtras();
      if(extras != null) {
        Status status = (Status) extras.getParcelable("status");
        if(status != null) {
          return (4 == status.getStatusCode());
        }
      }
    }
    return false;
  }

  //--------------------------------------------
  // Interfaces
  //--------------------------------------------

  public interface ConnectCallback {
    /**
     * Both methods may be called from the client's callback thread, except where signIn or the
     * display helpers repost them to the UI thread.
     */
    void onSuccess();
    void onFailed(int error);
  }

  public interface CredentialsCallback {
    /**
     * email is the Plus account name and auth the OAuth token; both are delivered on the UI
     * thread.
     */
    void onSuccess(String email, String auth);
    void onFailed(int error);
  }

}
