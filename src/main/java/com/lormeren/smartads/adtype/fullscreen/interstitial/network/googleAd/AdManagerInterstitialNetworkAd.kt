/*
 * Adapts a Google Ad Manager interstitial to the shared interstitial network-ad contract, using
 * definedTag as the ad unit. loadAd requests an ad with the request built by
 * GoogleAdsNetworkAdUtils. On success, the ad object is kept in publisherInterstitialAd, whose
 * non-null state is what isLoaded reports, and the loader listener is told. presentAd attaches a
 * full-screen callback to that object, shows it in the manager's activity and forwards show events
 * to adViewerListener. The stored ad is cleared once it opens or fails to show, so each loaded ad
 * is presented at most once and must then be reloaded.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AbstractInterstitialNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AdManagerInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(
    level, adUnitId, NetworkModel.AD_MANAGER,
    viewerListener
) {
    private val logger = NetworkAdLogger(
        javaClass.simpleName,
        AdTypeModel.INTERSTITIAL.logValue,
        this
    )
    /**
     * Holds the last successfully loaded ad. It is null before any load, after a load failure, and
     * once the ad has opened or failed to show.
     */
    private var publisherInterstitialAd: AdManagerInterstitialAd? = null

    init {
        logger.verbose("Creating AdManagerInterstitial")
    }

    override fun isInitialized(): Boolean {
        // No SDK state is checked, so this adapter always reports itself ready to load.
        return true
    }

    override fun isLoaded(): Boolean {
        return publisherInterstitialAd != null
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        AdManagerInterstitialAd.load(
            AdTypeManager.getInstance()?.activity!!,
            definedTag,
            GoogleAdsNetworkAdUtils.createPublisherAdRequest(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    publisherInterstitialAd = interstitialAd
                    logger.verbose(LOG_LOADED)
                    // The requested network is recorded and InterstitialMediationInfo is reset
                    // before the loader listener is called, so the listener already sees the
                    // updated values.
                    requestedNetwork =
                        MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
                    InterstitialMediationInfo.reset()
                    adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerInterstitialNetworkAd)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load also discards any earlier ad still held, so isLoaded is false
                    // afterwards.
                    publisherInterstitialAd = null
                    logger.verbose(LOG_FAIL, "Load error [code = " + adError.code + "]")
                    adLoaderListener?.onNetworkFailedLoadAd(
                        this@AdManagerInterstitialNetworkAd,
                        toAdRequestError(adError.code)
                    )
                }
            })
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        if (publisherInterstitialAd != null) {
            // The callback is attached before show so that no full-screen event is missed.
            publisherInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    publisherInterstitialAd = null
                    val e = NetworkAdPresentationError(AD_ERROR, adError?.message)
                    adViewerListener?.onNetworkAdError(this@AdManagerInterstitialNetworkAd, e)
                }

                override fun onAdShowedFullScreenContent() {
                    // Cleared as soon as the ad opens, so isLoaded is already false while it is on
                    // screen; dismissal then only reports the close.
                    publisherInterstitialAd = null
                    logger.verbose(LOG_SHOWN)
                    adViewerListener?.onNetworkAdOpened(this@AdManagerInterstitialNetworkAd)
                }

                override fun onAdDismissedFullScreenContent() {
                    logger.verbose(LOG_CLOSE)
                    adViewerListener?.onNetworkAdClosed(this@AdManagerInterstitialNetworkAd)
                }
            }
            publisherInterstitialAd?.show(AdTypeManager.getInstance()?.activity!!)
        } else {
            // With no loaded ad, the failure is reported through the viewer listener instead of
            // being thrown.
            val e = NetworkAdPresentationError(
                AD_ERROR,
                "not found"
            )
            adViewerListener?.onNetworkAdError(this, e)
        }
    }

    override fun reset() {
        logger.verbose("reset")
        // selfDestroy only logs, so this call has no other effect.
        selfDestroy()
        val instance = AdTypeManager.getInstance()
        // The stored ad is dropped only when the manager and its activity both exist. Otherwise it
        // is kept and isLoaded stays true.
        if (instance != null && instance.activity != null) {
            publisherInterstitialAd = null
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }

    /**
     * For example, an unlisted code 42 yields OTHER with the message "Could not parse errorCode:
     * 42".
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        // Only NO_FILL maps to NO_FILL; the other three listed codes become OTHER with a fixed
        // message, and any unlisted code becomes OTHER naming the code.
        return when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER,
                "Error code internal error"
            )
            AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER,
                "Error code invalid request"
            )
            AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER,
                "Error code network error"
            )
            AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(
                NetworkAdRequestErrorType.NO_FILL,
                NetworkAdRequestErrorType.NO_FILL.name
            )
            else -> NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER,
                String.format("Could not parse errorCode: %s", errorCode)
            )
        }
    }
}
