/*
 * Gates ad triggers behind an initialized flag and maps game moments such as match start,
 * continue, end, quit and reconnect to fixed trigger names. initialize hands setup to
 * AppEngineHelper, and the flag turns true only when onInitialized is called, which
 * AppEngineCallbackManager does on the initialized event; destroy clears it. Match methods pass
 * through three private gates that differ by callback type and by what happens before
 * initialization: the event-type gate answers at once with onBannerClosed, while the result and
 * native-ad gates send nothing and never answer. Quit methods bypass the flag.
 */
package com.galrelio.appengine

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import com.lormeren.appengine.log.Logger
import com.lormeren.ui.dialog.DialogManager
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback
import com.galrelio.appengine.model.ISmartAdsNativeAdCallback
import com.galrelio.appengine.model.ISmartAdsTypeEventResultCallBack
import com.galrelio.buracoitaliano.R
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

object SmartAdsHelper {
    private val logger = Logger.getLogger("SmartAdsHelper", javaClass.name)
    /**
     * Set only by onInitialized and cleared by destroy; the match-start, continue, end, reconnect
     * and native-ad methods check it before sending triggers.
     */
    private var isInitialized = false

    fun destroy() {
        Log.d(javaClass.name,"Destroy SmartAds called")
        // The flag is cleared before the destroy trigger is sent, so calls made afterwards take
        // the not-initialized path until onInitialized runs again.
        isInitialized = false
        AppEngineHelper.executeTrigger("SmartAds_Destroy")
    }

    fun initialize(appEngineHelper: AppEngineHelper) {
        logger.debug("Initializing smartads")
        appEngineHelper.initializeSmartAds()
    }

    /**
     * Being internal, this can be called from code in the same module, such as
     * AppEngineCallbackManager when it receives the initialized event.
     */
    internal fun onInitialized() {
        logger.debug("SmartAds isInitialized")
        isInitialized = true
    }

    fun getBannerHeightInPixels(activity: Activity): Int {
        // Reads the banner_height dimension resource converted to whole pixels for the current
        // display density.
        return activity.resources.getDimensionPixelSize(R.dimen.banner_height)
    }

    /**
     * Returns 0.0 for a null activity; otherwise the diagonal rounded to one decimal. For example,
     * 1080x1920 pixels at 420 dpi on both axes gives sqrt(2.571² + 4.571²) ≈ 5.245, and 52.45
     * rounds to 52, giving 5.2.
     */
    private fun screenSizeInInches(context: Activity?): Double {
        if (context == null) return 0.0
        val displayMetrics = DisplayMetrics()
        val inches = calculateInches(withMetrics(displayMetrics, context))
        logger.debug("screenSizeInInches: $inches")
        return (inches * 10.0).roundToInt() / 10.0
    }

    /**
     * Applies Pythagoras to the physical width and height in inches, each being the pixel count
     * divided by that axis's dpi.
     */
    private fun calculateInches(metrics: DisplayMetrics) =
        sqrt(
            (metrics.widthPixels / metrics.xdpi).toDouble().pow(2.0) +
                    (metrics.heightPixels / metrics.ydpi).toDouble().pow(2.0)
        )


    private fun withMetrics(metrics: DisplayMetrics, context: Activity): DisplayMetrics {
        // Fills the passed object in place and returns the same instance.
        context.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    fun tryToShowStandardBanner(showBannerTriggerName: String) {
        // A null dialog counts as not showing, so in that case the requested banner trigger is
        // sent.
        with(DialogManager.INSTANCE.dialog) {
            if ( this?.isShowing == true) {
                // While a dialog is showing, the banner is hidden instead, and
                // showBannerTriggerName is not sent.
                AppEngineHelper.executeTrigger("hide_banner")
            } else {
                AppEngineHelper.executeTrigger(showBannerTriggerName)

            }
        }
    }

    fun executeMatchStartSinglePlayer(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsEventTypeCallback,
        params: HashMap<String, String>
    ) {
        executeTriggerIfInitialized(
            "match_start_sp",
            appEngineHelper,
            callback,
            params
        )
    }

    fun executeMatchStartMultiPlayer(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsEventTypeCallback,
        params: HashMap<String, String>
    ) {
        executeTriggerIfInitialized(
            "match_start_mp",
            appEngineHelper,
            callback,
            params
        )
    }


    fun executeMatchContinue(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsEventTypeCallback,
        params: HashMap<String, String>
    ) {
        executeTriggerIfInitialized(
            "match_continue",
            appEngineHelper,
            callback,
            params
        )
    }

    fun executeMatchQuit(
        params: HashMap<String, String>
    ) {
        // Quit triggers skip the initialized check and register no callback, so they are sent even
        // before setup finishes.
        AppEngineHelper.executeTriggerWithAnalyticsParams(
            "match_quit",
            params
        )
    }

    fun executeMatchQuitMultiPlayer(
        params: HashMap<String, String>
    ) {
        // Sends match_end_mp, the same trigger name executeMatchEndMultiPlayer uses, but without a
        // result callback or the initialized check.
        AppEngineHelper.executeTriggerWithAnalyticsParams(
            "match_end_mp",
            params
        )
    }

    fun executeMatchEndMultiPlayer(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsTypeEventResultCallBack,
        params: HashMap<String, String>
    ) {
        executeTriggerIfInitializedTypeEvent(
            "match_end_mp",
            appEngineHelper,
            callback,
            params
        )
    }

    fun executeMatchEndSinglePlayer(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsTypeEventResultCallBack,
        params: HashMap<String, String>
    ) {
        executeTriggerIfInitializedTypeEvent(
            "match_end_sp",
            appEngineHelper,
            callback,
            params
        )
    }

    fun executeMatchReconnectMultiPlayer(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsEventTypeCallback
    ) {
        // Reconnect passes no params; executeTriggerIfInitialized turns that into an empty map.
        executeTriggerIfInitialized(
            "match_reconnect_mp",
            appEngineHelper,
            callback,
            null
        )
    }

    fun executeCheckNativeAdAvailability(
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsNativeAdCallback
    ) {
        // Before initialization nothing is sent and onIsReady is never called, so the caller gets
        // no answer at all.
        executeTriggerIfInitializedNativeAd(
            "CheckNativeAdAvailability",
            appEngineHelper,
            callback,
            null
        )
    }


    /**
     * When not initialized, onBannerClosed is called immediately and no trigger is sent, so the
     * callback runs once. Null params become an empty map.
     */
    private fun executeTriggerIfInitialized(
        triggerName: String,
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsEventTypeCallback,
        params: HashMap<String, String>?
    ) {
        if (!isInitialized) {
            callback.onBannerClosed()
            return
        }
        appEngineHelper.executeTrigger(triggerName, callback, params ?: HashMap())
    }

    private fun executeTriggerIfInitializedNativeAd(
        triggerName: String,
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsNativeAdCallback,
        params: HashMap<String, String>?
    ) {
        // The trigger is sent without params, and the callback is registered through the
        // two-argument executeTrigger.
        if (!isInitialized) return
        appEngineHelper.executeTrigger(triggerName, callback)
    }


    /**
     * Does nothing when not initialized; the result callback is never invoked in that case. Null
     * params become an empty map.
     */
    private fun executeTriggerIfInitializedTypeEvent(
        triggerName: String,
        appEngineHelper: AppEngineHelper,
        callback: ISmartAdsTypeEventResultCallBack,
        params: HashMap<String, String>?
    ) {
        if (!isInitialized) return
        appEngineHelper.executeTrigger(triggerName, callback, params ?: HashMap())
    }

}
