/*
 * Sets up app-wide services when the process starts, tracks which activity is in front, and asks
 * the store once whether it offers subscription plans. onCreate registers lifecycle callbacks that
 * pass each created or resumed activity to AppEngine and clear it when that activity is destroyed.
 * It then initializes sounds, privacy handling and the dialog managers, all with one font path.
 * loadSdkValidation keeps a single BillingHandler in a static field while a request runs, and
 * every callback path clears that field. A failed or empty result therefore lets a later call try
 * again, while a non-empty plan list sets skuDetails and stops further requests.
 */
package com.galrelio.buracoitaliano;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galrelio.billing.BillingHandler;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.forgotpassword.ForgotPasswordManager;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.buracoitaliano.sound.GameSoundsManager;
import com.galrelio.privacy.PrivacyChangeHandler;
import com.lormeren.appengine.AppEngine;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.model.sku.SkuDetails;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.lormeren.newbilling.InitBilling;
import com.lormeren.ui.dialog.DialogManager;

import java.util.List;

public class BuracoItalianoApplication extends Application {

    private static final String FONT_PATH = "fonts/KOMIKAX_0.ttf";

    // True once the store has listed the subscription plans; gates the subscription screens.
    private static volatile boolean skuDetails = false;
    /**
     * Non-null only while a store request is in flight, so it also keeps loadSdkValidation from
     * starting a second request.
     */
    private static BillingHandler sdkValidationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        AppEngine.instance().setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppEngine.instance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppEngine.instance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A new activity is created and resumed before the old one is destroyed, so
                // clearing unconditionally would drop the activity that is now in front.
                if (AppEngine.instance().getCurrentActivity() == activity) {
                    AppEngine.instance().setCurrentActivity(null);
                }
            }
        });

        GameSoundsManager.INSTANCE.init(this);
        PrivacyChangeHandler.INSTANCE.init();
        DialogManager.INSTANCE.initialize(this, FONT_PATH);
        ChangeNameManager.INSTANCE.initialize(this, FONT_PATH);
        ChangeAvatarManager.INSTANCE.initialize(this, FONT_PATH);
        ForgotPasswordManager.INSTANCE.initialize(this, FONT_PATH);
    }

    /**
     * Connects to the store and asks for the subscription plans, so the subscription screens know
     * whether they can be offered. Does nothing once the plans are known or while a request runs.
     */
    public static void loadSdkValidation(IActivityLoader activityLoader) {
        if (skuDetails || sdkValidationHandler != null) {
            return;
        }
        sdkValidationHandler = new BillingHandler(activityLoader, new InitBilling() {
            @Override
            public void onSuccess(boolean isConnected) {
                // If this callback runs before the BillingHandler constructor has returned, the
                // field is still null. The request is abandoned and the field reset so a later
                // call can start over.
                if (!isConnected || sdkValidationHandler == null) {
                    sdkValidationHandler = null;
                    return;
                }
                sdkValidationHandler.retrieveAvailableItems(SkuType.SUBSCRIPTION, new IRetrieveBillingItemsCallback() {
                    @Override
                    public void onSuccess(List<SkuDetails> listItemsAvailable) {
                        // An empty list leaves skuDetails false, so the next loadSdkValidation
                        // call asks again. Any non-empty list makes it true for the life of the
                        // process.
                        setSkuDetails(!listItemsAvailable.isEmpty());
                        sdkValidationHandler = null;
                    }

                    @Override
                    public void onError(String errorMessage) {
                        sdkValidationHandler = null;
                    }
                });
            }

            @Override
            public void onError() {
                sdkValidationHandler = null;
            }
        });
    }

    public static boolean isSkuDetails() {
        return skuDetails;
    }

    public static void setSkuDetails(boolean skuDetails) {
        BuracoItalianoApplication.skuDetails = skuDetails;
    }
}
