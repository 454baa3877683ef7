/*
 * Adapts a Unity Ads interstitial placement to the shared interstitial network-ad contract, and
 * the class itself serves as the SDK's load and show listener. Construction decodes definedTag
 * into gameId and placementId, and isInitialized needs the SDK ready plus both ids. loadAd clears
 * placementIsLoaded and asks the SDK to load the placement; the load callbacks then set or clear
 * that flag before telling adLoaderListener. presentAd shows the placement in the manager's
 * activity, and the show callbacks forward to adViewerListener, clearing the flag on completion or
 * failure so the next show needs a fresh load.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.UnityAdsLoadError
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError

internal class UnityAdsInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.UNITY_ADS, viewerListener),
    IUnityAdsShowListener, IUnityAdsLoadListener {
    private val logger = NetworkAdLogger(
        javaClass.simpleName,
        AdTypeModel.INTERSTITIAL.logValue,
        this
    )
    /**
     * Only onUnityAdsAdLoaded sets this true; loadAd, reset, load failure, show failure and show
     * completion all set it false.
     */
    private var placementIsLoaded = false
    private var gameId: String? = null
    private var placementId: String? = null

    override fun isInitialized(): Boolean {
        // gameId is read only here. A failed decode in init leaves both ids null, so this stays
        // false.
        return UnityAds.isInitialized() && gameId != null && placementId != null
    }

    override fun isLoaded(): Boolean {
        return placementIsLoaded
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // Throws NullPointerException when AdTypeManager.getInstance() returns null.
        UnityAds.show(AdTypeManager.getInstance()!!.activity, placementId, this)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        placementIsLoaded = false
        // placementId!! throws if init could not decode it, so callers must see isInitialized
        // return true first.
        UnityAds.load(placementId!!, this)
    }

    override fun reset() {
        logger.verbose("reset")
        placementIsLoaded = false
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onUnityAdsAdLoaded(placementId: String?) {
        logger.verbose(LOG_LOADED)
        placementIsLoaded = true
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onUnityAdsFailedToLoad(
        placementId: String?,
        error: UnityAdsLoadError?,
        message: String?
    ) {
        logger.verbose(LOG_FAIL, "[error = $message]")
        placementIsLoaded = false
        // A NO_FILL error becomes NO_FILL with message "NO_FILL". Any other value becomes OTHER,
        // and a null error gives the message "null" from toString.
        val errorType =
            if (error == UnityAdsLoadError.NO_FILL) NetworkAdRequestErrorType.NO_FILL else NetworkAdRequestErrorType.OTHER
        adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(errorType, error?.name.toString())
        )
    }

    override fun onUnityAdsShowFailure(
        placementId: String?,
        error: UnityAdsShowError?,
        message: String?
    ) {
        logger.verbose(LOG_FAIL, "[error = $message]")
        placementIsLoaded = false
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(AD_ERROR, message)
        )
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onUnityAdsShowComplete(
        placementId: String?,
        state: UnityAdsShowCompletionState?
    ) {
        // The completion state is not inspected, so every completion is reported as a close.
        logger.verbose(LOG_CLOSE)
        placementIsLoaded = false
        adViewerListener?.onNetworkAdClosed(this)
    }

    /**
     * This runs after the property initializers above it. The ids assigned here are therefore not
     * overwritten by their = null initializers, and logger already exists.
     */
    init {
        logger.verbose("Creating UnityAdsInterstitial")
        // definedTag carries the game and placement ids as a query string
        try {
            val params = URLHelper.decodeQueryString(definedTag)
            gameId = params["gameId"]
            placementId = params["placement"]
        } catch (e: Exception) {
            logger.error("Could not decode definedTag correctly: $definedTag")
        }
    }
}
