/*
 * A callback with a single method that pairs the readiness flag with an event-type string.
 */
package com.galrelio.appengine.model

/**
 * Receives whether the ad was ready and the SmartAds event type that answered.
 */
interface ISmartAdsTypeEventResultCallBack {
    fun onIsReadyEventType(isReady: Boolean, eventType: String)
}
