/*
 * A callback with a single method that takes one readiness flag and returns nothing.
 */
package com.galrelio.appengine.model

/**
 * Receives whether a native ad is ready.
 */
interface ISmartAdsNativeAdCallback {
    fun onIsReady(isReady: Boolean)
}
