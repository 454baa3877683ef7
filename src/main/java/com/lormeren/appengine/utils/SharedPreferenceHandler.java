/*
 * Every call looks up the file again through AppEngine; nothing is cached here.
 */
package com.lormeren.appengine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.appengine.AppEngine;

/** String values in the engine's own preferences file; needs AppEngine to hold the Application. */
public class SharedPreferenceHandler {

    private static final String PREFERENCES_NAME = "appengine";

    public String getStr(String key) {
        String value = preferences().getString(key, "");
        // A missing key gives "", never null.
        return value == null ? "" : value;
    }

    public void saveStr(String key, String value) {
        // apply() updates memory at once and disk later, so an immediate getStr sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }

    private SharedPreferences preferences() {
        return AppEngine.instance().getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
