/*
 * Stores and reads a VIP flag and its type in the default shared preferences, so every instance
 * over the same app context sees the same values.
 */
package com.galrelio.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's VIP status, kept in the default shared preferences. Only the billing server's
 * validation answer sets it.
 */
public class VIPManager {

    private static final String VIP_KEY = "VIP";
    private static final String VIP_TYPE_KEY = "VIP_TYPE";

    private final SharedPreferences preferences;

    public VIPManager(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isVIP() {
        // Reads false until setVIP has been called at least once.
        return preferences.getBoolean(VIP_KEY, false);
    }

    public void setVIP(boolean vip, VIPType vipType) {
        // commit writes synchronously, so the values are stored when the method returns; vipType
        // must not be null, since its name() is stored.
        preferences.edit()
                .putBoolean(VIP_KEY, vip)
                .putString(VIP_TYPE_KEY, vipType.name())
                .commit();
    }
}
