/*
 * Wraps a Google Mobile Ads AdView as a standard banner network ad for the mediation layer. On
 * construction it picks a banner size from the screen's diagonal in inches and builds a hidden
 * AdView bound to an inner listener adapter. loadAd sends a request, and the adapter's callbacks
 * set the ready flag, record which network and tag actually served the ad, and forward results to
 * the loader and viewer listeners. reset destroys the current view and builds a new one with the
 * same size, so callers must call getView again afterwards. Both init and reset need
 * AdTypeManager.instance to hold a non-null activity.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.network.AbstractStandardNetworkAd
import com.lormeren.smartads.common.mediatedNetwork
import com.lormeren.smartads.common.mediatedTag
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

abstract class GoogleAdsStandardNetworkAd(
    level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, definedNetwork, viewerListener) {

    private val logger = NetworkAdLogger(
        javaClass.simpleName,
        AdTypeModel.STANDARD.logValue, this
    )
    /**
     * A var because reset replaces it, and each replacement gets its own new listener adapter.
     */
    private var ad: AdView
    /**
     * Chosen once at construction; reset reuses it and getSize reports it.
     */
    private val adSize: AdSize
    /**
     * Set only by the listener callbacks and cleared by reset; loadAd leaves it unchanged.
     */
    private var isAdReady = false

    init {
        logger.verbose("Creating GoogleAdsStandardNetworkAd")
        // adSize must be assigned before createAd, which reads it; the !! throws if there is no
        // manager or no activity.
        adSize = findBetterBannerSize(AdTypeManager.instance?.activity!!)
        ad = createAd(
            AdTypeManager.instance?.activity!!,
            definedTag,
            adSize,
            GoogleStandardAdListenerAdapter()
        )
    }

    override fun getView(): View? {
        return ad
    }

    /**
     * Position comes from the view's current layout, which is zero before layout, and the last two
     * values come from the AdSize; for BANNER they are 320 and 50.
     */
    override fun getSize(): RectF {
        return RectF(
            ad.left.toFloat(),
            ad.top.toFloat(),
            adSize.width.toFloat(),
            adSize.height.toFloat()
        )
    }

    override fun isLoaded(): Boolean {
        return isAdReady
    }

    override fun loadAd() {
        logger.verbose("loadAd")
        // Requested network and tag go back to the defined values before each request; onAdLoaded
        // overwrites them with the mediated ones from the response.
        requestedNetwork = definedNetwork
        requestedTag = definedTag
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        requestedNetwork = definedNetwork
        requestedTag = definedTag
        // selfDestroy detaches the listener before destroying, so callbacks from the old view no
        // longer reach this object.
        selfDestroy()
        ad = createAd(
            AdTypeManager.instance?.activity!!,
            definedTag,
            adSize,
            GoogleStandardAdListenerAdapter()
        )
        // Cleared after the new view exists, so isLoaded stays false until the new view reports a
        // load.
        isAdReady = false
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        ad.adListener = null
        ad.destroy()
    }

    private fun createAd(
        activity: Activity,
        tag: String,
        adSize: AdSize,
        listener: AdListener
    ): AdView {
        return AdView(activity).apply {
            adUnitId = tag
            setAdSize(adSize)
            // Nothing in this class changes this visibility.
            visibility = View.GONE
            adListener = listener
        }
    }

    /**
     * @param activity Context from activity, required to get screen size
     * @return One of Google AdMob banner sizes: [AdSize.BANNER],
     * [AdSize.FULL_BANNER] or [AdSize.LEADERBOARD]
     */
    private fun findBetterBannerSize(activity: Activity): AdSize {
        // toInt truncates, so 6.9 inches gives 6 and BANNER, 7.5 gives 7 and FULL_BANNER, and 8.0
        // or more gives LEADERBOARD.
        val screenSize = ScreenMetrics.screenSizeInInches(activity).toInt()
        return when (screenSize) {
            in 0..6 -> AdSize.BANNER
            in 7..7 -> AdSize.FULL_BANNER
            else -> AdSize.LEADERBOARD
        }
    }

    override fun isInitialized(): Boolean {
        return true
    }

    /**
     * Only ERROR_CODE_NO_FILL counts as NO_FILL. Any code not listed becomes OTHER naming the code.
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        // Each listed code maps to a fixed message; an unlisted code 42 yields OTHER with the
        // message "Could not parse errorCode: 42".
        return when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Error code internal error"
            )
            AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Error code invalid request"
            )
            AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Error code network error"
            )
            AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString()
            )
            else -> NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                String.format("Could not parse errorCode: %s", errorCode)
            )
        }
    }

    /**
     * Inner so it can read and write ad, isAdReady and the requested fields of the enclosing
     * instance.
     */
    private inner class GoogleStandardAdListenerAdapter : AdListener() {

        override fun onAdLoaded() {
            // Reads the response of the current ad, which is the view this adapter was attached
            // to.
            requestedNetwork = ad.responseInfo.mediatedNetwork()
            requestedTag = ad.responseInfo.mediatedTag()
            isAdReady = true
            // The flag and the requested fields are set before notifying, so the loader sees
            // isLoaded true and the mediated values.
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsStandardNetworkAd)
            logger.verbose("onAdLoaded")
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // The whole LoadAdError is logged, but only its code is mapped into the reported
            // error.
            logger.verbose("onAdFailedToLoad - [errorCode = $adError]")
            isAdReady = false
            adLoaderListener?.onNetworkFailedLoadAd(
                this@GoogleAdsStandardNetworkAd,
                toAdRequestError(adError.code)
            )
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            // Clicks are reported through onNetworkAdOpened, the same call as onAdOpened, so the
            // viewer listener gets no separate click signal.
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdImpression() {
            // Impressions are only logged and are not forwarded to any listener.
            logger.verbose("onAdImpression")
        }
    }
}
