/*
 * Starts OneSignal push with an app Context and records that it did, so other code can check the
 * flag.
 */
package com.galrelio.push

import android.content.Context
import com.onesignal.OneSignal

/**
 * Starts push for this process once; push cannot be stopped again in the same process.
 */
object OneSignalWrapper {
    var initialized = false
        private set

    fun init(context: Context) {
        OneSignal.initWithContext(context)
        // Set only after initWithContext returns, so true means the call finished without
        // throwing.
        initialized = true
    }
}
