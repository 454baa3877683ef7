/*
 * Routes ironSource demand-only interstitial and rewarded video traffic through one shared
 * listener object. Callers init the SDK for an ad unit, register a listener per instance id, then
 * request, check readiness and show by that id. SDK callbacks come back to this object and are
 * forwarded to whichever listener the id maps to. Callbacks for ids with no registered listener
 * are dropped.
 */
package com.lormeren.smartads.networkAd.manager.ironSource

import android.app.Activity
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.smartads.common.consent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import java.util.HashMap

/**
 * Being a Kotlin object, it is created once; its init block runs on first access, before any of
 * its methods.
 */
object IronSourceRouter : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {

    private val logger = DefaultLogger(IronSourceRouter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    /**
     * Keyed by ironSource instance id. Adding a listener again with the same id replaces the
     * earlier one. These HashMaps have no synchronization.
     */
    private val listenersInterstitial = HashMap<String, IronSourceRouterListener.InterstitialListener>()
    private val listenersRewarded = HashMap<String, IronSourceRouterListener.RewardedListener>()

    /**
     * Becomes true on the first initAsInterstitial or initAsRewarded call. It is set before the
     * SDK init call runs.
     */
    var initialized: Boolean = false

    init {
        // Registering here means callbacks reach the router even for instances whose listener is
        // added later. Those callbacks are simply ignored until a listener exists.
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)
    }

    // 01 - Init API
    private fun init(
        activity: Activity, appKey: String, adUnit: IronSource.AD_UNIT,
        mediationType: String?, permission: Permission
    ) {
        logger.verbose("ISRouter | initISRouter")

        // Consent and mediation type are applied before initISDemandOnly so the SDK starts with
        // them. Both shown callers pass a null mediationType, so setMediationType is skipped.
        initialized = true
        IronSource.setConsent(consent(permission))

        mediationType?.let {
            IronSource.setMediationType(it)
        }

        // Uses the activity's base context rather than the activity itself. Each call re-runs the
        // SDK init for the given ad unit.
        IronSource.initISDemandOnly(activity.baseContext, appKey, adUnit)
    }

    fun initAsInterstitial(
        activity: Activity,
        appKey: String,
        permission: Permission
    ) {
        logger.verbose("ISRouter | as interstitial")
        init(
            activity = activity,
            appKey = appKey,
            adUnit = IronSource.AD_UNIT.INTERSTITIAL,
            mediationType = null,
            permission = permission
        )
    }

    // 02 - Add Listener API

    fun addInterstitialListener(
        instanceId: String,
        listener: IronSourceRouterListener.InterstitialListener
    ) {
        listenersInterstitial[instanceId] = listener
    }

    // 03 - Request Ad API

    fun requestInterstitial(activity: Activity, instanceId: String) {
        logger.verbose("ISRouter | requestInterstitial - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
    }

    // 04 - Check Ad is Ready API

    fun isInterstitialReady(instanceId: String): Boolean {
        // The listener must be registered and the SDK must report the ad ready. For example, an id
        // that loaded but never got a listener returns false.
        return listenersInterstitial.containsKey(instanceId) &&
            listenersInterstitial[instanceId] != null &&
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
    }

    // 05 - Show Ad API

    fun showInterstitial(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")

        when {
            // Without a listener, nothing is shown and only an error is logged. The caller gets no
            // callback.
            listenersInterstitial.containsKey(instanceId) -> {
                logger.verbose("ISRouter | showing interstitial")
                IronSource.showISDemandOnlyInterstitial(instanceId)
            }
            else -> logger.error("ISRouter | No listener found for instance $instanceId")
        }
    }

    // 99 - Interstitial Listener API

    override fun onInterstitialAdReady(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdReady(0) - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]
            ?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onInterstitialAdLoadFailed - [instanceId = $instanceId]")
        // Every ironSource load error is reported with the OTHER error type, carrying only the
        // SDK's message.
        listenersInterstitial[instanceId]
            ?.onAdFailedToLoad(
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    ironSourceError.errorMessage
                )
            )
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdOpened - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]
            ?.onAdOpened()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdClosed - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]
            ?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.error("ISRouter | onInterstitialAdShowFailed - [instanceId = $instanceId] [error: $ironSourceError]")
        listenersInterstitial[instanceId]
            ?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdShowSucceeded - [instanceId = $instanceId]")
        // A click is reported as onAdLeftApplication.
        listenersInterstitial[instanceId]
            ?.onAdLeftApplication()
    }

    // 01 - Init API
    fun initAsRewarded(
        activity: Activity,
        appKey: String,
        permission: Permission
    ) {
        logger.verbose("ISRouter | as rewarded")
        init(
            activity = activity,
            appKey = appKey,
            adUnit = IronSource.AD_UNIT.REWARDED_VIDEO,
            mediationType = null,
            permission = permission
        )
    }

    // 02 - Add Listener API

    fun addRewardedListener(instanceId: String, listener: IronSourceRouterListener.RewardedListener) {
        listenersRewarded[instanceId] = listener
    }

    // 03 - Request Ad API

    fun requestRewarded(activity: Activity, instanceId: String) {
        logger.verbose("ISRouter | requestRewarded - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
    }

    // 04 - Check Ad is Ready API

    fun isRewardedReady(instanceId: String): Boolean {
        // Same two conditions as the interstitial check, using the SDK's rewarded availability
        // call.
        return listenersRewarded.containsKey(instanceId) &&
            listenersRewarded[instanceId] != null &&
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
    }

    // 05 - Show Ad API

    fun showRewarded(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")

        when {
            // As with interstitials, a missing listener means no show call and no callback.
            listenersRewarded.containsKey(instanceId) -> {
                logger.verbose("ISRouter | showing rewarded")
                IronSource.showISDemandOnlyRewardedVideo(instanceId)
            }
            else -> logger.error("ISRouter | No listener found for instance $instanceId")
        }
    }

    // 99 - Rewarded Listener API

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        logger.verbose("ISRouter | onRewardedVideoAdLoadFailed - [instanceId = $instanceId] [ironSourceError = ${ironSourceError?.errorMessage ?: "NO MESSAGE"}]")
        // instanceId may be null here. Since the map only holds non-null String keys, a null id
        // finds no listener and nothing is forwarded. A null error becomes the text "NO MESSAGE".
        listenersRewarded[instanceId]
            ?.onAdFailedToLoad(
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    ironSourceError?.errorMessage ?: "NO MESSAGE"
                )
            )
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdLoadSuccess - [instanceId = $instanceId]")
        listenersRewarded[instanceId]
            ?.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdOpened - [instanceId = $instanceId]")
        listenersRewarded[instanceId]
            ?.onAdOpened()
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdClosed - [instanceId = $instanceId]")
        listenersRewarded[instanceId]
            ?.onAdClosed()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onRewardedVideoAdShowFailed - [instanceId = $instanceId] [ironSourceError = ${ironSourceError.errorMessage}]")
        listenersRewarded[instanceId]
            ?.onAdShowFailed(ironSourceError.errorMessage)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdRewarded - [instanceId = $instanceId]")
        // This is the only callback that grants the reward to the listener. A closed callback
        // alone carries no reward.
        listenersRewarded[instanceId]
            ?.onAdRewarded()
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdClicked - [instanceId = $instanceId]")
        listenersRewarded[instanceId]
            ?.onAdLeftApplication()
    }
}
