/*
 * Keeps callback records per trigger name and routes events from the EventDispatcher back to them.
 * executeTrigger subscribes this object to the ad events, stores or overwrites the callbacks for
 * the trigger, then fires it with analytics params through AppEngineHelper. notifyEvent reports
 * the SmartAds initialized event to SmartAdsHelper. For other events it looks up the record by the
 * event's triggerName attribute and picks at most one of three callbacks by placement, event type
 * and which callbacks are set. Whenever a callback runs, all ad subscriptions are dropped, so each
 * trigger needs a fresh executeTrigger call to hear its next event.
 */
package com.galrelio.appengine

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.galrelio.appengine.model.AppEngineCallbackModel
import com.galrelio.appengine.model.ISmartAdsEventTypeCallback
import com.galrelio.appengine.model.ISmartAdsNativeAdCallback
import com.galrelio.appengine.model.ISmartAdsTypeEventResultCallBack

/**
 * In the shown code the activity is used only to post the event-type callback onto the UI thread.
 */
class AppEngineCallbackManager(private var activity: Activity) : IEventObserver {
    private val TAG = "AECallbackManager"
    private val logger = Logger.getLogger("SmartAdsHelper", javaClass.name)
    /**
     * Holds one record per trigger name with up to three callbacks; records are added or
     * overwritten here but never removed.
     */
    private val appEngineCallbackModels: MutableList<AppEngineCallbackModel> = ArrayList()

    public fun executeTrigger(
        triggerName: String,
        callback: ISmartAdsEventTypeCallback? = null, params: Map<String, String>?,
        callbackNativeAd: ISmartAdsNativeAdCallback? = null,
        callbackTypeEventResult: ISmartAdsTypeEventResultCallBack? = null
    ) {
        // Observers are re-added on every call because notifyEventCallbackModel removes them all
        // after dispatching one callback.
        this.addObservers()
        val appEngineCallbackModel = this.getAppEngineCallbackModel(triggerName)
        if (appEngineCallbackModel == null) {
            logger.debug("AppEngineCallbackModel with triggerName { $triggerName } does not exist -> adding to the list")
            val appEngineCallback =
                AppEngineCallbackModel(
                    triggerName,
                    callback,
                    callbackNativeAd,
                    callbackTypeEventResult
                )
            appEngineCallbackModels.add(appEngineCallback)
        } else {
            logger.debug("AppEngineCallbackModel with triggerName { $triggerName } found -> updating callback method")
            // All three callbacks are overwritten, so a null argument clears a callback stored by
            // an earlier call for the same trigger.
            appEngineCallbackModel.smartAdsEventTypeCallback = callback
            appEngineCallbackModel.smartAdsNativeAdCallback = callbackNativeAd
            appEngineCallbackModel.smartAdsTypeEventResultCallBack = callbackTypeEventResult
        }
        logger.debug("Executing Trigger: $triggerName")
        // The record is stored before the trigger fires, so an event dispatched during this call
        // can already find it.
        AppEngineHelper.executeTriggerWithAnalyticsParams(triggerName, params)
    }

    fun initializeSmartAds() {
        // The observer is registered before the trigger fires so the initialized event is not
        // missed; notifyEvent unregisters it after the first one arrives.
        EventDispatcher.getInstance()
            .addObserver("SmartAdsEvent_SmartAdsInitialized", this)
        AppEngine.instance().executeTrigger("SmartAds_Initialize")
    }

    private fun addObservers() {
        logger.debug("Adding smartads observers: { OnAdPresentationFinished, OnAdPresentation , SmartAdsEvent_WillPresentAd, CheckNativeAdAvailability, SmartAdsEvent_NativeAdAvailability}")
        EventDispatcher.getInstance()
            .addObserver("SmartAdsEvent_OnAdPresentationFinished", this)
        EventDispatcher.getInstance()
            .addObserver("SmartAdsEvent_OnAdPresentation", this)
        EventDispatcher.getInstance()
            .addObserver("SmartAdsEvent_WillPresentAd", this)
        EventDispatcher.getInstance()
            .addObserver("SmartAdsEvent_NativeAdAvailability", this)
        EventDispatcher.getInstance()
            .addObserver("CheckNativeAdAvailability", this)
            // notifyEvent only logs this event and calls no callback for it.
            EventDispatcher.getInstance()
                .addObserver("AppEngineEvent_FirebaseInitialized", this)
    }

    private fun removeObservers() {
        logger.debug("Removing smartads observers: { OnAdPresentationFinished, OnAdPresentation }")
        // Removes the same six subscriptions addObservers adds; the initialized subscription
        // belongs to initializeSmartAds and is removed inside notifyEvent.
        EventDispatcher.getInstance()
            .removeObserver("SmartAdsEvent_OnAdPresentationFinished", this)
        EventDispatcher.getInstance()
            .removeObserver("SmartAdsEvent_OnAdPresentation", this)
        EventDispatcher.getInstance()
            .removeObserver("SmartAdsEvent_WillPresentAd", this)
        EventDispatcher.getInstance()
            .removeObserver("SmartAdsEvent_NativeAdAvailability", this)
        EventDispatcher.getInstance()
            .removeObserver("CheckNativeAdAvailability", this)
            EventDispatcher.getInstance()
                .removeObserver("AppEngineEvent_FirebaseInitialized", this)

    }

    private fun getAppEngineCallbackModel(triggerName: String): AppEngineCallbackModel? {
        logger.debug("Searching AppEngineCallbackModel by triggerName: $triggerName")
        // Linear search returning the first match; since executeTrigger updates an existing record
        // instead of adding another, at most one record has a given name.
        for (appEngineCallbackModel: AppEngineCallbackModel in appEngineCallbackModels) {
            if (appEngineCallbackModel.triggerName == triggerName) {
                logger.debug("AppEngineCallbackModel with triggerName { $triggerName } found")
                return appEngineCallbackModel
            }
        }
        return null
    }

    /**
     * The Firebase event is only logged. Other events are dispatched only when they carry
     * attributes.
     */
    override fun notifyEvent(event: Event) {
        val eventType = event.type
        if (eventType == "SmartAdsEvent_SmartAdsInitialized") {
            logger.debug("SmartAds finished its initialization")
            EventDispatcher.getInstance()
                .removeObserver("SmartAdsEvent_SmartAdsInitialized", this)
            SmartAdsHelper.onInitialized()
        } else if ("AppEngineEvent_FirebaseInitialized" == eventType){
                        logger.debug("FirebaseInitialized finish execute")

        }else {
            event.attributes?.let {
                notifyEventWithAttributes(it, eventType)
            }
        }
    }

    private fun notifyEventWithAttributes(attributes: Map<String, Any?>, eventType: String) {
        // Missing values become "-", so an event without triggerName matches no record unless one
        // was registered under "-", and ends in the error log below.
        val triggerName = attributes["triggerName"]?.toString() ?: "-"
        val adPlacement = attributes["adPlacement"]?.toString() ?: "-"
        // A missing or null isAdReady counts as false.
        val isReady = attributes["isAdReady"] as Boolean? ?: false
        val eventDescription =
            "triggerName: $triggerName / adPlacement: $adPlacement / eventType: $eventType / isReady: $isReady"

        logger.debug("Received AppEngine Event -> $eventDescription")

        val appEngineCallbackModel = getAppEngineCallbackModel(triggerName)
        if (appEngineCallbackModel != null) {
            notifyEventCallbackModel(
                adPlacement,
                triggerName,
                eventType,
                isReady,
                appEngineCallbackModel
            )
        } else {
            logger.error("AppEngineCallbackModel with triggerName { $triggerName } not found")
        }
    }

    private fun notifyEventCallbackModel(
        adPlacement: String,
        triggerName: String,
        eventType: String,
        isReady: Boolean,
        appEngineCallbackModel: AppEngineCallbackModel
    ) {
        // Only the INGAME_SP placement is excluded; any other value, including "-" when
        // adPlacement was missing, counts as not single-player.
        val isNotSinglePlayer = adPlacement != "INGAME_SP"
        val isCallbackEvent =
            eventType == "SmartAdsEvent_OnAdPresentationFinished"
        // A WillPresentAd event with isReady false is handled like a finished presentation; with
        // isReady true it falls through to the later branches.
        val isWillPresentAndIsNotReady: Boolean =
            eventType == "SmartAdsEvent_WillPresentAd" && !isReady

        // Banner-closed callbacks only fire for non single-player placements with an event-type
        // callback and without a result callback
        if (isNotSinglePlayer && (isCallbackEvent || isWillPresentAndIsNotReady) && appEngineCallbackModel.smartAdsEventTypeCallback != null && appEngineCallbackModel.smartAdsTypeEventResultCallBack == null) {
            // Example: placement INGAME_MP with OnAdPresentationFinished, an event-type callback
            // and no result callback runs onBannerClosed here. The same event with INGAME_SP skips
            // this branch, and if the trigger is not CheckNativeAdAvailability and no result
            // callback is set, nothing runs and observers stay registered.
            logger.debug("Executing { $triggerName } callback")
            removeObservers()
            // The event-type callback runs on the UI thread, while the other two callbacks run on
            // the dispatching thread.
            activity.runOnUiThread(java.lang.Runnable {
                appEngineCallbackModel.smartAdsEventTypeCallback!!.onBannerClosed()
            })
        } else if ("CheckNativeAdAvailability".equals(
                triggerName,
                ignoreCase = true
            )
            && appEngineCallbackModel.smartAdsNativeAdCallback != null
        ) {
               logger.error("Executing smartAdsNativeAdCallback")
            removeObservers()
            appEngineCallbackModel.smartAdsNativeAdCallback?.onIsReady(isReady)
            // Clearing the callback makes it answer once; a later event for the same trigger then
            // falls through to the next branch.
            appEngineCallbackModel.smartAdsNativeAdCallback = null
        } else if (appEngineCallbackModel.smartAdsTypeEventResultCallBack != null) {
            removeObservers()
            appEngineCallbackModel.smartAdsTypeEventResultCallBack?.onIsReadyEventType(
                isReady,
                eventType
            )
        }
    }
}
