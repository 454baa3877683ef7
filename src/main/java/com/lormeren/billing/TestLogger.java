/*
 * Thin static wrapper that forwards debug messages to Android's Log.d.
 */
package com.lormeren.billing;

import android.util.Log;

public class TestLogger {

    public static void debug(String TAG, String msg){
        Log.d(TAG, msg);
    }

}
