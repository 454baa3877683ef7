/*
 * Builds Google Mobile Ads requests that follow the user's monetization consent in PrivacyManager.
 * When consent is not granted, an "npa" = "1" extras bundle is attached under AdMobAdapter. AdMob
 * and Ad Manager requests each check their own network's permission.
 */
package com.lormeren.smartads.networkAd.manager.googleAd

import android.os.Bundle
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.smartads.common.consent
import com.lormeren.smartads.entity.NetworkModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest

object GoogleAdsNetworkAdUtils {

    /**
     * Returns a finished request; callers that need to add targeting or other fields should use
     * the builder method instead.
     */
    fun createGoogleAdsAdRequest(): AdRequest = createGoogleAdsAdRequestBuilder().build()

    // Without monetization consent, ask for non-personalized ads
    fun createGoogleAdsAdRequestBuilder(): AdRequest.Builder =
        AdRequest.Builder().apply {
            if (!consent(
                    PrivacyManager.getPermission(
                        ProviderType.MONETIZATION,
                        NetworkModel.ADMOB.privacyName
                    )
                )
            ) {
                val bundle = Bundle()
                bundle.putString("npa", "1")
                addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            }
        }

    /**
     * Same consent rule, but it looks up the permission by AD_MANAGER's privacy name, so Ad
     * Manager consent is judged apart from AdMob. The extras still go under the AdMobAdapter
     * class.
     */
    fun createPublisherAdRequest(): AdManagerAdRequest = AdManagerAdRequest.Builder().apply {
        if (!consent(
                PrivacyManager.getPermission(
                    ProviderType.MONETIZATION,
                    NetworkModel.AD_MANAGER.privacyName
                )
            )
        ) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
    }.build()
}
