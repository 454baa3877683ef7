/*
 * Keeps the web auth token from the last platform login in a private shared preferences file of
 * its own.
 */
package com.galrelio.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The web auth token of the last platform login, kept on the device.
 */
public class CachedUserCredentials {
    private static final String PREFERENCES = "galrelio_credentials";
    private static final String KEY_WEB_AUTH_TOKEN = "webAuthToken";

    private final SharedPreferences preferences;

    public CachedUserCredentials(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getWebAuthToken() {
        // Null when no token was stored or after clear.
        return preferences.getString(KEY_WEB_AUTH_TOKEN, null);
    }

    public void setWebAuthToken(String webAuthToken) {
        preferences.edit().putString(KEY_WEB_AUTH_TOKEN, webAuthToken).apply();
    }

    public void clear() {
        // Wipes only this file, not the player data kept by GalrelioPlayerManager.
        preferences.edit().clear().apply();
    }
}
