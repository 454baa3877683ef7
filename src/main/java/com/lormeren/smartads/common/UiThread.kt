/*
 * Two helpers for putting work on the main thread; runDelayed checks the activity again when the
 * delay ends.
 */
package com.lormeren.smartads.common

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** Runs block on the main thread after delayMs, unless the activity is finishing by then. */
fun runDelayed(activity: Activity, block: () -> Unit, delayMs: Long) {
    Handler(Looper.getMainLooper()).postDelayed({
        // Checked when the delay ends, not when posted.
        if (!activity.isFinishing) block()
    }, delayMs)
}

/** Runs block on the activity's UI thread. */
fun runOnUIThread(activity: Activity, block: () -> Unit) {
    activity.runOnUiThread { block() }
}
