/*
 * Wraps AppEngine trigger calls in two forms. The static methods pass a trigger name, with or
 * without parameters, straight to AppEngine.instance() and need no helper instance. The instance
 * methods all go into AppEngineCallbackManager.executeTrigger. Each one fills exactly one of its
 * three callback slots and passes null for the other two, so the kind of answer is fixed by which
 * overload was called. initializeSmartAds forwards to that same manager.
 */
package com.galrelio.appengine;

import android.app.Activity;

import com.galrelio.appengine.model.ISmartAdsEventTypeCallback;
import com.galrelio.appengine.model.ISmartAdsNativeAdCallback;
import com.galrelio.appengine.model.ISmartAdsTypeEventResultCallBack;
import com.lormeren.appengine.AppEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Static members send plain triggers to AppEngine; instance members send triggers whose SmartAds
 * answer is routed back to a callback by this helper's AppEngineCallbackManager.
 */
public class AppEngineHelper {

    /**
     * One manager per helper, built from the activity given to the constructor and used by every
     * instance call.
     */
    private final AppEngineCallbackManager callbackManager;

    public AppEngineHelper(Activity activity) {
        this.callbackManager = new AppEngineCallbackManager(activity);
    }

    public static void executeTrigger(String triggerName) {
        AppEngine.instance().executeTrigger(triggerName);
    }

    /**
     * Both parameter variants reach the same AppEngine call. This one takes only string values,
     * while executeTriggerWithParams accepts a map with any value type.
     */
    public static void executeTriggerWithAnalyticsParams(String triggerName, Map<String, String> params) {
        AppEngine.instance().executeTrigger(triggerName, params);
    }

    public static void executeTriggerWithParams(String triggerName, Map<String, ?> params) {
        AppEngine.instance().executeTrigger(triggerName, params);
    }

    public void initializeSmartAds() {
        callbackManager.initializeSmartAds();
    }

    public void executeTrigger(String triggerName, ISmartAdsEventTypeCallback callback, HashMap<String, String> params) {
        callbackManager.executeTrigger(triggerName, callback, params, null, null);
    }

    /**
     * A native-ad request carries no parameters, so both params and the other callback slots are
     * passed as null.
     */
    public void executeTrigger(String triggerName, ISmartAdsNativeAdCallback callback) {
        callbackManager.executeTrigger(triggerName, null, null, callback, null);
    }

    public void executeTrigger(String triggerName, ISmartAdsTypeEventResultCallBack callback, HashMap<String, String> params) {
        callbackManager.executeTrigger(triggerName, null, params, null, callback);
    }
}
