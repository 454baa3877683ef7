/*
 * Wraps the version reply as a JSON object and exposes the single and multiplayer version numbers
 * and required-update flags, returning 0 or false instead of throwing when a key is missing or its
 * value doesn't convert.
 */
package com.galrelio.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateVersion {

    private JSONObject intern;

    /**
     * Unparseable text leaves an empty object rather than null, so every getter can run without a
     * null check.
     */
    public AppUpdateVersion(String json) {
        try {
            intern = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            intern = new JSONObject();
        }
    }

    /**
     * Keeps the given object itself, not a copy, so changes made through getJson show up here;
     * null becomes an empty object.
     */
    public AppUpdateVersion(JSONObject json) {
        intern = json;
        if (intern == null) {
            intern = new JSONObject();
        }
    }

    public int getSPVersion() {
        int retorno = 0;
        try {
            // The version is stored as a string and parsed; "42" gives 42, while "4.2" or a
            // missing key give 0.
            retorno = Integer.parseInt(intern.getString("currentSingleplayerVersion"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public boolean isSPRequiredUpdate() {
        boolean retorno = false;
        try {
            retorno = intern.getBoolean("currentSingleplayerVersionRequired");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public int getMPVersion() {
        int retorno = 0;
        try {
            retorno = Integer.parseInt(intern.getString("currentMultiplayerVersion"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public boolean isMPRequiredUpdate() {
        boolean retorno = false;
        try {
            retorno = intern.getBoolean("currentMultiplayerVersionRequired");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    @Override
    public String toString() {
        return intern.toString();
    }

    public JSONObject getJson() {
        return intern;
    }
}
