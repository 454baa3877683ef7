/*
 * Checks for an active network and runs work only when one exists, otherwise showing a
 * connection-error toast.
 */
package com.galrelio.util

import android.content.Context
import android.net.ConnectivityManager

import com.galrelio.buracoitaliano.R

object ConnectivityHelper {
    /**
     * A network that is still connecting also counts, so true does not prove traffic can flow yet,
     * and a missing service yields false.
     */
    fun hasAnyNetworkConnection(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return connectivityManager != null && connectivityManager.activeNetworkInfo != null &&
            connectivityManager.activeNetworkInfo!!.isConnectedOrConnecting
    }

    fun runWithInternetOnly(
        context: Context,
        runnable: Runnable,
    ) {
        if (!hasAnyNetworkConnection(context)) {
            ViewUtils.showToast(context, context.getString(R.string.toast_connection_error))
            return
        }

        runnable.run()
    }
}
