/*
 * Turns engine triggers into Google Mobile Ads requests while enabled, that is between initialize
 * and destroy. Names starting with match_ load and show an interstitial, CheckNativeAdAvailability
 * preloads a native ad, show_banner_ and hide_banner toggle one bottom banner, and show_ or hide_
 * names that contain advanced_native_ad place or remove the native ad. Each result is reported
 * through post as a SmartAdsEvent_* event that repeats the trigger name. The state lives in plain
 * fields without locks, because AppEngine calls in from the main looper and the ad SDK delivers
 * its callbacks there.
 */
package com.lormeren.appengine;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.smartads.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The SmartAds part of the engine: while initialized, a placement trigger asks Google Mobile Ads for
 * its ad and the answer is posted as SmartAdsEvent_* events. Runs on the main thread.
 */
class SmartAdsPlugin {

    // Google's sample ad units.
    private static final String BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";

    private final AppEngine engine;
    // The banner shown last.
    private AdView banner;
    /**
     * Gates triggers and is checked again when an interstitial or banner finishes loading, since
     * loading can outlast a destroy.
     */
    private boolean initialized = false;
    /**
     * Set by hide_banner and cleared by show_banner_, so a banner that finishes loading after
     * hide_banner stays hidden.
     */
    private boolean bannerHidden = false;
    /**
     * Holds the preloaded native ad until one show_ trigger uses it up.
     */
    private NativeAd nativeAd;
    /**
     * The native view now in the layout, kept so hideNative can remove it.
     */
    private View nativeView;

    SmartAdsPlugin(AppEngine engine) {
        this.engine = engine;
        // Registered once per engine and never removed; the dispatcher ignores a second
        // registration of the same observer.
        EventDispatcher.getInstance().addObserver("ShowMediationDebugger", event -> openAdInspector());
    }

    private void openAdInspector() {
        Activity activity = engine.getCurrentActivity();
        // The request is dropped without a word when ads are off or there is no activity to open
        // the inspector on.
        if (initialized && activity != null) {
            // Errors from the inspector are ignored.
            MobileAds.openAdInspector(activity, error -> {
            });
        }
    }

    void initialize() {
        // Only enables trigger handling; no ad is requested until a trigger arrives.
        initialized = true;
    }

    void destroy() {
        // The views are hidden while their references still exist and only then dropped; the
        // banner view stays in its layout as GONE, so a later show_banner_ on the same activity
        // reuses it.
        initialized = false;
        hideBanner();
        banner = null;
        hideNative();
        nativeAd = null;
    }

    void trigger(String name, Map<String, ?> params) {
        // Every trigger is ignored before SmartAds_Initialize and after SmartAds_Destroy.
        if (!initialized) {
            return;
        }
        Activity activity = engine.getCurrentActivity();
        // The checks run in this order, so match_ names are taken first and show_banner_ is tested
        // before the wider show_ native rule; a name that fits no rule is ignored.
        if (name.startsWith("match_")) {
            loadInterstitial(name);
        } else if ("CheckNativeAdAvailability".equals(name)) {
            loadNative(name);
        } else if (name.startsWith("show_banner_") && activity != null) {
            showBanner(name, activity);
        } else if ("hide_banner".equals(name)) {
            bannerHidden = true;
            hideBanner();
        } else if (name.startsWith("show_") && name.contains("advanced_native_ad") && activity != null) {
            showNative(activity, params);
        } else if (name.startsWith("hide_") && name.contains("advanced_native_ad")) {
            hideNative();
        }
    }

    private void loadInterstitial(final String trigger) {
        // The application context is enough to load the ad; an Activity is needed only to show it.
        InterstitialAd.load(engine.getApplicationContext(), INTERSTITIAL_UNIT, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        Activity activity = engine.getCurrentActivity();
                        // WillPresentAd tells whether the ad will really be shown: false if ads
                        // were turned off or no activity was current by the time it loaded.
                        post("SmartAdsEvent_WillPresentAd", trigger, initialized && activity != null);
                        if (!initialized || activity == null) {
                            return;
                        }
                        // The callbacks are set before show, so no presentation event is missed.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                post("SmartAdsEvent_OnAdPresentation", trigger, true);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                post("SmartAdsEvent_OnAdPresentationFinished", trigger, true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                // A failed show also closes the presentation, with isAdReady
                                // false.
                                post("SmartAdsEvent_OnAdPresentationFinished", trigger, false);
                            }
                        });
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A load failure goes out as WillPresentAd with false, and no presentation
                        // events follow.
                        post("SmartAdsEvent_WillPresentAd", trigger, false);
                    }
                });
    }

    private void loadNative(final String trigger) {
        new AdLoader.Builder(engine.getApplicationContext(), NATIVE_UNIT)
                .forNativeAd(ad -> {
                    // Replaces any earlier unused native ad; the event only says that one is held
                    // now.
                    nativeAd = ad;
                    post("SmartAdsEvent_NativeAdAvailability", trigger, true);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        post("SmartAdsEvent_NativeAdAvailability", trigger, false);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** The loaded native ad's headline at the params' position; the ad is shown once. */
    private void showNative(Activity activity, Map<String, ?> params) {
        // Does nothing without a preloaded ad or without params to take the position from.
        if (nativeAd == null || params == null) {
            return;
        }
        // Removes a native view already shown, so only one is on screen at a time.
        hideNative();
        NativeAdView view = new NativeAdView(activity);
        TextView headline = new TextView(activity);
        headline.setText(nativeAd.getHeadline());
        view.addView(headline);
        view.setHeadlineView(headline);
        view.setNativeAd(nativeAd);
        // params must map position to a map with x and y; each value is turned into text and
        // parsed, so 120, 120.5 and "120" all work, and setX and setY take them as pixels.
        Map<?, ?> position = (Map<?, ?>) params.get("position");
        view.setX(Float.parseFloat(String.valueOf(position.get("x"))));
        view.setY(Float.parseFloat(String.valueOf(position.get("y"))));
        // addContentView lays the view over the activity's content, sized to fit the headline.
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeView = view;
        // Cleared so one ad is never bound twice; another CheckNativeAdAvailability is needed
        // before the next show.
        nativeAd = null;
    }

    private void hideNative() {
        if (nativeView != null) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            nativeView = null;
        }
    }

    /** Shows the activity's loaded banner, or requests one that shows at the bottom once it loads. */
    private void showBanner(final String trigger, final Activity activity) {
        // Clearing the flag first lets a banner still loading from an earlier request show up when
        // it arrives.
        bannerHidden = false;
        // The tag marks a banner already added to this activity's view tree, so it is reused
        // instead of loading another.
        AdView loaded = activity.getWindow().getDecorView().findViewWithTag(BANNER_UNIT);
        if (loaded != null) {
            show(loaded);
            return;
        }
        final AdView view = new AdView(activity);
        view.setTag(BANNER_UNIT);
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId(BANNER_UNIT);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Adds the view only on the first load; later refreshes call onAdLoaded again on a
                // view that is already in the layout.
                if (view.getParent() == null) {
                    // Added hidden, so that show alone decides when it becomes visible.
                    view.setVisibility(View.GONE);
                    activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            activity.getResources().getDimensionPixelSize(R.dimen.banner_height),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                }
                // Shown only if ads are still on, no hide_banner has come in since, and the user
                // is still on the activity that asked.
                if (initialized && !bannerHidden && activity == engine.getCurrentActivity()) {
                    show(view);
                }
                // Reported as ready on every load, refreshes included, even when the view stays
                // hidden.
                post("SmartAdsEvent_WillPresentAd", trigger, true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                post("SmartAdsEvent_WillPresentAd", trigger, false);
            }
        });
        view.loadAd(new AdRequest.Builder().build());
    }

    private void show(AdView view) {
        // The previous banner, possibly on another activity, is hidden first, so at most one
        // banner is visible.
        hideBanner();
        banner = view;
        view.setVisibility(View.VISIBLE);
    }

    private void hideBanner() {
        // Only changes visibility; the view stays in its layout so it can be found by its tag and
        // reused.
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    private void post(String eventType, String triggerName, boolean isAdReady) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("triggerName", triggerName);
        // adPlacement repeats the trigger name, so observers can read the placement under either
        // key.
        attributes.put("adPlacement", triggerName);
        attributes.put("isAdReady", isAdReady);
        EventDispatcher.getInstance().postEvent(eventType, engine, attributes);
    }
}
