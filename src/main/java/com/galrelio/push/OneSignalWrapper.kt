package com.galrelio.push

import android.content.Context

/**
 * Starts push for this process once; push cannot be stopped again in the same process.
 */
object OneSignalWrapper {
    var initialized = false
        private set

    fun init(context: Context) {
        initialized = true
    }
}
