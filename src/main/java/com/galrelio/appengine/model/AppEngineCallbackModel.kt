package com.galrelio.appengine.model

/**
 * The callbacks waiting for the SmartAds answer to one trigger.
 */
class AppEngineCallbackModel(
    val triggerName: String,
    var smartAdsEventTypeCallback: ISmartAdsEventTypeCallback?,
    var smartAdsNativeAdCallback: ISmartAdsNativeAdCallback?,
    var smartAdsTypeEventResultCallBack: ISmartAdsTypeEventResultCallBack?
)
