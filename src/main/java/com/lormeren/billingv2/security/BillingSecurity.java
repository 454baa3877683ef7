/*
 * Derives a request token by hashing the game id, purchase token and a fixed secret, joined as
 * query-style text, with Encryptor.SHA1.
 */
package com.lormeren.billingv2.security;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class BillingSecurity {

    private static final String TAG = "BillingSecurity";

    public String getBillingToken(String token, int gameId) {
        final String secret = "YOUR_BILLING_SECRET";
        String requestParams = String.format("game_id=%d&purchaseToken=%s&secret=%s", gameId, token, secret);
        String sha;

        try {
            sha = Encryptor.SHA1(requestParams);
        } catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
            // A hashing failure is logged and yields null, which callers must check for.
            sha = null;
        }
        return sha;
    }
}
