/*
 * JSON-backed base for billing records. Subclasses read typed fields through getValue, which falls
 * back to the given default when the key is missing, and write through setValue, which only prints
 * a stack trace when put fails.
 */
package com.lormeren.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic object for billing modules.
 */
public class BillingObject extends JSONObject {

    public BillingObject(String data) throws JSONException {
        super(data);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getValue(String key, T defaultValue) {
        try {
            return (T) this.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected <T> void setValue(String key, T value) {
        try {
            this.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
