/*
 * Declares one callback that a listener implements to be told a banner closed.
 */
package com.galrelio.appengine.model

interface ISmartAdsEventTypeCallback {
    fun onBannerClosed()
}
