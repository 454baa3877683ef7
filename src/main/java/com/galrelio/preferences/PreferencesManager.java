/*
 * Reads and writes app settings in the default shared preferences of the Context. The pending
 * subscription validation is three keys: a flag and the purchase and product, each kept as Gson
 * JSON. The match counters are read, raised by one and written back, and the first-session flag is
 * only written here. Every write uses commit, so the value is on disk when the call returns.
 */
package com.galrelio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lormeren.billingv2.model.PurchaseResponseData;
import com.lormeren.billingv2.model.sku.SkuDetails;

/**
 * App settings and counters kept in the default shared preferences: the pending subscription
 * validation (with its purchase and product as JSON), match counts and the first-session flag.
 */
public class PreferencesManager {

    private static final String PENDING_SUBSCRIPTION_VALIDATION_KEY = "PENDING_SUBSCRIPTION_VALIDATION";
    private static final String PENDING_PURCHASE_RESPONSE_DATA_KEY = "PENDING_PURCHASE_RESPONSE_DATA";
    private static final String PENDING_SKU_DETAILS_KEY = "PENDING_SKU_DETAILS";
    private static final String SINGLE_PLAYER_MATCH_COUNT_KEY = "SINGLE_PLAYER_MATCH_COUNT";
    private static final String MULTIPLAYER_MATCH_COUNT_KEY = "MULTIPLAYER_MATCH_COUNT";
    private static final String FIRST_SESSION_KEY = "FIRST_SESSION";

    private final SharedPreferences preferences;
    /**
     * One Gson per manager, used both to write and to read the purchase and product JSON.
     */
    private final Gson gson = new Gson();

    public PreferencesManager(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean hasPendingSubscriptionValidation() {
        return preferences.getBoolean(PENDING_SUBSCRIPTION_VALIDATION_KEY, false);
    }

    public PurchaseResponseData getPurchaseResponseData() {
        // Gson returns null for a null string, so with no stored purchase this returns null.
        return gson.fromJson(preferences.getString(PENDING_PURCHASE_RESPONSE_DATA_KEY, null), PurchaseResponseData.class);
    }

    public SkuDetails getSkuDetails() {
        return gson.fromJson(preferences.getString(PENDING_SKU_DETAILS_KEY, null), SkuDetails.class);
    }

    public void setPendingSubscriptionValidation(boolean pending, PurchaseResponseData purchaseResponseData, SkuDetails skuDetails) {
        // The flag and both JSON values go through one editor, so a single commit stores them
        // together.
        SharedPreferences.Editor editor = preferences.edit().putBoolean(PENDING_SUBSCRIPTION_VALIDATION_KEY, pending);
        if (purchaseResponseData != null) {
            editor.putString(PENDING_PURCHASE_RESPONSE_DATA_KEY, gson.toJson(purchaseResponseData));
        } else {
            // A null argument removes the old JSON, so a later read returns null instead of an
            // earlier purchase.
            editor.remove(PENDING_PURCHASE_RESPONSE_DATA_KEY);
        }
        if (skuDetails != null) {
            editor.putString(PENDING_SKU_DETAILS_KEY, gson.toJson(skuDetails));
        } else {
            editor.remove(PENDING_SKU_DETAILS_KEY);
        }
        editor.commit();
    }

    public void incrementSinglePlayerMatchCount() {
        // Reads the current value and writes it back raised by one, e.g. 3 becomes 4; a missing
        // count starts at 0 and becomes 1.
        preferences.edit().putInt(SINGLE_PLAYER_MATCH_COUNT_KEY, getSinglePlayerMatchCount() + 1).commit();
    }

    public int getSinglePlayerMatchCount() {
        return preferences.getInt(SINGLE_PLAYER_MATCH_COUNT_KEY, 0);
    }

    public void incrementMultiplayerMatchCount() {
        preferences.edit().putInt(MULTIPLAYER_MATCH_COUNT_KEY, getMultiplayerMatchCount() + 1).commit();
    }

    public int getMultiplayerMatchCount() {
        return preferences.getInt(MULTIPLAYER_MATCH_COUNT_KEY, 0);
    }

    public void setFirstSession(boolean firstSession) {
        preferences.edit().putBoolean(FIRST_SESSION_KEY, firstSession).commit();
    }
}
