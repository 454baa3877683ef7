/*
 * Process-wide singleton that the app feeds with its Application and its current Activity, and
 * that runs a one-time start-up and routes named triggers. initialize moves the status from
 * INITIAL to INITIALIZING on the caller's thread; a worker thread then waits for the consent flow
 * on the main thread and sets INITIALIZED. Triggers are posted to the main looper and sent by name
 * to AppEngineStore or to SmartAdsPlugin, whose results come back as EventDispatcher events.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.privacymanager.IConsentInfo;
import com.lormeren.appengine.privacymanager.PrivacyGdpr;
import com.lormeren.appengine.privacymanager.PrivacyManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK hub: holds the Application and the current Activity, runs the start-up (consent) and
 * answers triggers. Triggers are handled in call order on the main thread, and the events the
 * engine posts are delivered there.
 */
public class AppEngine {

    public enum InitializationStatus {
        INITIAL,
        INITIALIZING,
        INITIALIZED
    }

    /**
     * Created when the class loads, so instance() needs no locking.
     */
    private static final AppEngine instance = new AppEngine();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because the worker thread writes it and any thread may read it.
     */
    private volatile InitializationStatus initStatus = InitializationStatus.INITIAL;
    private volatile Application application;
    private volatile Activity currentActivity;
    /**
     * Created together with the engine, so it can read the current Activity; its constructor also
     * registers its event observer at that point.
     */
    private final SmartAdsPlugin smartAds = new SmartAdsPlugin(this);

    private AppEngine() {
    }

    public static AppEngine instance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        Application app = application;
        return app == null ? null : app.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean getIsIntranet() {
        return false;
    }

    public InitializationStatus getInitStatus() {
        return initStatus;
    }

    /**
     * Starts once: a background thread waits for the consent step (run on the main thread on the
     * current activity), then posts AppEngineEvent_InitializationComplete.
     */
    public void initialize() {
        // The check and set are synchronized so that concurrent calls start only one worker, and
        // every later call returns at once, even after INITIALIZED.
        synchronized (this) {
            if (initStatus != InitializationStatus.INITIAL) {
                return;
            }
            initStatus = InitializationStatus.INITIALIZING;
        }
        new Thread(this::runInitialization, "AppEngine-init").start();
    }

    private void runInitialization() {
        final CountDownLatch consentDone = new CountDownLatch(1);
        // The consent UI must run on the main thread; the worker thread only waits on the latch.
        mainHandler.post(() -> {
            // With no activity there is nothing to show the consent on, so start-up goes on at
            // once without it.
            if (getCurrentActivity() == null) {
                consentDone.countDown();
                return;
            }
            PrivacyGdpr.INSTANCE.showConsentInfoUpdate(new IConsentInfo() {
                @Override
                public void onConsentInfo() {
                    // Either consent outcome leads to updateConsent, and the latch is released
                    // when that finishes.
                    PrivacyManager.INSTANCE.updateConsent(consentDone::countDown);
                }

                @Override
                public void onOpenPrivacy() {
                    PrivacyManager.INSTANCE.updateConsent(consentDone::countDown);
                }
            });
        });
        try {
            consentDone.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and sets the interrupt flag again, and start-up
            // still goes on to INITIALIZED.
            Thread.currentThread().interrupt();
        }
        // Set before the event is posted, so observers of InitializationComplete already see
        // INITIALIZED.
        initStatus = InitializationStatus.INITIALIZED;
        mainHandler.post(() -> EventDispatcher.getInstance().postEvent("AppEngineEvent_InitializationComplete", this));
    }

    public void executeTrigger(String name) {
        executeTrigger(name, null);
    }

    /** Accepted at any time, also before initialize(). */
    public void executeTrigger(final String name, final Map<String, ?> params) {
        // Posting keeps triggers in call order and runs SmartAdsPlugin on the main thread,
        // whatever thread the caller is on.
        mainHandler.post(() -> handleTrigger(name, params));
    }

    private void handleTrigger(String name, Map<String, ?> params) {
        if ("SmartAds_Initialize".equals(name)) {
            smartAds.initialize();
            // The plugin has no load step, so this event is posted at once.
            EventDispatcher.getInstance().postEvent("SmartAdsEvent_SmartAdsInitialized", this);
        } else if ("SmartAds_Destroy".equals(name)) {
            smartAds.destroy();
        } else if (("RestorePurchases".equals(name) || "PurchaseRemoveAds".equals(name)) && currentActivity != null) {
            // A bought or restored remove-ads purchase comes back here as SmartAds_Destroy, which
            // turns ads off.
            AppEngineStore.execute(name, currentActivity, () -> handleTrigger("SmartAds_Destroy", null));
        } else {
            smartAds.trigger(name, params);
        }
    }
}
