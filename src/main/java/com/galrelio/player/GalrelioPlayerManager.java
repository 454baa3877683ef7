/*
 * Keeps the signed-in player's id, name and email in a private shared preferences file of their
 * own. PlayerProfile.loadFromLogin writes them and PlayerProfile.clear wipes them, and screens
 * read them back through the Context they pass. A missing id is how a guest is told apart.
 */
package com.galrelio.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in player as kept on the device for the screens outside multiplayer (ranking,
 * feedback, subscriptions). The player id is the platform user id.
 */
public enum GalrelioPlayerManager {
    INSTANCE;

    private static final String PREFERENCES = "galrelio_player";
    private static final String KEY_PLAYER_ID = "playerId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_EMAIL = "userEmail";

    /** Null when no player is signed in. */
    public String getPlayerId(Context context) {
        // Null when the key was never written or after clear.
        return preferences(context).getString(KEY_PLAYER_ID, null);
    }

    public String getUserName(Context context) {
        // Unlike the id, a missing name or email comes back as an empty string.
        return preferences(context).getString(KEY_USER_NAME, "");
    }

    public String getUserEmail(Context context) {
        return preferences(context).getString(KEY_USER_EMAIL, "");
    }

    /** A player signed in to the platform, by the guest login too, has an account of their own. */
    public boolean isGuestUser(Context context) {
        // True when no player id is stored, e.g. right after clear.
        return getPlayerId(context) == null;
    }

    public void savePlayer(Context context, String playerId, String userName, String userEmail) {
        // One editor writes all three keys together; apply writes to disk in the background.
        preferences(context).edit()
                .putString(KEY_PLAYER_ID, playerId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_EMAIL, userEmail)
                .apply();
    }

    public void clear(Context context) {
        // Wipes only this file, so the stored credentials and the app settings stay.
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
