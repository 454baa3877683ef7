/*
 * Keeps the login type and the guest key in one private SharedPreferences file, reached through a
 * single enum instance. isLogged only checks that a login type was saved. clearLoginData removes
 * the type and the cached credentials but leaves the guest key.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrelio.security.CachedUserCredentials;

import java.util.UUID;

/**
 * How the player logs in to the platform (guest or Facebook), kept on the device, and the device's
 * guest key, which stays across logouts so a guest keeps the same account.
 */
public enum LoginSavedManager {
    INSTANCE;

    private static final String PREFERENCES = "galrelio_login";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_GUEST_KEY = "guestKey";
    private static final String LOGIN_GUEST = "guest";
    private static final String LOGIN_FACEBOOK = "facebook";

    public boolean isLogged(Context context) {
        return preferences(context).contains(KEY_LOGIN_TYPE);
    }

    public boolean hasLoginFacebook(Context context) {
        // A missing type compares as false, so anything other than a saved Facebook login counts
        // as not Facebook.
        return LOGIN_FACEBOOK.equals(preferences(context).getString(KEY_LOGIN_TYPE, null));
    }

    public void saveLogin(Context context, boolean facebook) {
        preferences(context).edit().putString(KEY_LOGIN_TYPE, facebook ? LOGIN_FACEBOOK : LOGIN_GUEST).apply();
    }

    /** Created on first use. */
    public String getGuestKey(Context context) {
        SharedPreferences preferences = preferences(context);
        String guestKey = preferences.getString(KEY_GUEST_KEY, null);
        if (guestKey == null) {
            guestKey = UUID.randomUUID().toString();
            // apply writes in the background, but the key is already returned here and reads
            // through the same preferences see it at once.
            preferences.edit().putString(KEY_GUEST_KEY, guestKey).apply();
        }
        return guestKey;
    }

    public void clearLoginData(Context context) {
        preferences(context).edit().remove(KEY_LOGIN_TYPE).apply();
        // The cached credentials are cleared together with the login type.
        new CachedUserCredentials(context).clear();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
