/*
 * Shows a subscription offer screen set up for either joining the ranking or removing ads. A
 * caller builds the launch extras with loadActivityExtras, which packs a
 * SubscriptionAdvertisement, its type and the flow moment into a Bundle. onCreate reads them back
 * into fields, inflates the two benefit layouts into their containers, starts the background
 * rotation and wires the click handlers. The same three keys carry the fields through
 * onSaveInstanceState and onRestoreInstanceState. Analytics triggers fire when the screen is
 * viewed and when subscribe is clicked, and loadPromotionalTexts fills in trial and price text
 * when it is called with promotional content.
 */
package com.galrelio.activity.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.activity.subscription.animation.SubscriptionScreenAnimations;
import com.galrelio.activity.subscription.model.PromotionalSubscriptionContent;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisement;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.activity.subscription.model.SubscriptionScreenType;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.R;
import com.galrelio.util.TypefaceUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivitySubscriptionInterstitialVictory extends ActivityBaseSubscription {

    /**
     * Keys shared by loadActivityExtras, onSaveInstanceState and loadSubscriptionInfosFromBundle,
     * so a bundle from either writer can be read by the same loader.
     */
    private static final String INTENT_ADVERTISEMENT_EXTRA_KEY = "ADVERTISEMENT";
    private static final String INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY = "ADVERTISEMENT_TYPE";
    private static final String INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY = "FLOW_MOMENT_TYPE";

    private Button buttonClose;
    private TextView textViewSubscriptionMessage;
    private TextView textViewSubscriptionTrialPlanDetails;
    private Button buttonSubscribePromotionalPlan;
    private View linearLayoutFirstBenefit;
    private View linearLayoutSecondBenefit;
    private SubscriptionScreenAnimations animations;
    /**
     * These three fields are set only by loadSubscriptionInfosFromBundle and are read by the
     * analytics calls, the purchase click and getSubscriptionScreenType.
     */
    private SubscriptionAdvertisement currentSubscriptionAdvertisement;
    private SubscriptionFlowMomentType currentFlowMomementType;
    private SubscriptionAdvertisementType currentAdvertisementType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews runs and before SubscriptionScreenAnimations
        // looks its views up from the decor view.
        setContentView(R.layout.activity_subscription_interstitial_victory);
        // The next call dereferences the advertisement, so the activity must be started with the
        // extras from loadActivityExtras.
        loadSubscriptionInfosFromBundle(getIntent().getExtras());
        bindViews();
        loadSubscriptionAdvertisement(currentSubscriptionAdvertisement);
        // Created before setListeners because the benefit click handlers and onDestroy both call
        // into it.
        animations = new SubscriptionScreenAnimations(getWindow().getDecorView().getRootView());
        animations.startRisingShinyAnimation();
        // Passes the advertisement's own type, while the analytics below use the separately stored
        // type field; both come from the same loadActivityExtras call.
        setListeners(currentSubscriptionAdvertisement.getAdvertisementType());

        final Map<String, String> analyticsParams = new HashMap<>();
        // The flow moment must be present because its value is read here unconditionally; only
        // JOIN_RANKING and NO_ADS send a view trigger.
        analyticsParams.put("flow_moment", currentFlowMomementType.getValue());
        if (currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
            AppEngineHelper.executeTriggerWithAnalyticsParams("view_ranking_subscription", analyticsParams);
        } else if (currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS) {
            AppEngineHelper.executeTriggerWithAnalyticsParams("view_noads_subscription", analyticsParams);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the launch keys so that onRestoreInstanceState can reuse the same loader.
        outState.putSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY, currentSubscriptionAdvertisement);
        outState.putSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY, currentAdvertisementType);
        outState.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, currentFlowMomementType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the saved values replace the ones loaded from the
        // intent; the views inflated in onCreate are not rebuilt.
        loadSubscriptionInfosFromBundle(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless rotation started in onCreate together with any other running
        // animations.
        animations.stop();
    }

    /**
     * Each field is read from the given bundle only when the launching intent has that key. A
     * field whose key is missing from the intent keeps its current value even when the bundle
     * holds it.
     */
    private void loadSubscriptionInfosFromBundle(Bundle bundle){

        if (getIntent().hasExtra(INTENT_ADVERTISEMENT_EXTRA_KEY)) {
            currentSubscriptionAdvertisement = (SubscriptionAdvertisement) bundle.getSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY);
        }

        if (getIntent().hasExtra(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY)) {
            currentAdvertisementType = (SubscriptionAdvertisementType) bundle.getSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY);
        }

        if (getIntent().hasExtra(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY)) {
            currentFlowMomementType = (SubscriptionFlowMomentType) bundle.getSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY);
        }

    }

    /**
     * The message matches the type, but the first benefit layout is swapped: JOIN_RANKING gets the
     * no-ads item and NO_ADS gets the ranking item, and setListeners mirrors this when it picks
     * the click animation. Any other type, null included, throws before a bundle is built.
     */
    public static Bundle loadActivityExtras(SubscriptionAdvertisementType advertisementType,
                                            SubscriptionFlowMomentType subscriptionFlowMomentType) {
        SubscriptionAdvertisement advertisement = new SubscriptionAdvertisement(advertisementType);

        if (advertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
            advertisement.setMessage(R.string.subscription_join_ranking_message);
            advertisement.setLayoutViewFirstBenefit(R.layout.view_subscription_no_ads_item);
        } else if (advertisementType == SubscriptionAdvertisementType.NO_ADS) {
            advertisement.setMessage(R.string.subscription_no_ads_message);
            advertisement.setLayoutViewFirstBenefit(R.layout.view_subscription_ranking_item);
        } else {
            throw new RuntimeException("Please provide the product to be advertise.");
        }

        // Both types share the profile image benefit as their second item.
        advertisement.setLayoutViewSecondBenefit(R.layout.view_subscription_upload_profile_image_item);

        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY, advertisement);
        bundle.putSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY, advertisementType);
        bundle.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, subscriptionFlowMomentType);
        return bundle;
    }

    private void bindViews() {
        buttonClose = (Button)findViewById(R.id.buttonClose);
        textViewSubscriptionMessage = (TextView)findViewById(R.id.textViewSubscriptionMessage);
        textViewSubscriptionTrialPlanDetails = (TextView)findViewById(R.id.textViewPromotionalSubscriptionPlanDetails);
        buttonSubscribePromotionalPlan = (Button) findViewById(R.id.buttonSubscribePromotionalPlan);
        linearLayoutFirstBenefit = findViewById(R.id.linearLayoutFirstBenefit);
        linearLayoutSecondBenefit = findViewById(R.id.linearLayoutSecondBenefit);
        // The ribbon title is not kept in a field because it only needs its font set once.
        TextView ribbonTitle = (TextView)findViewById(R.id.textViewSubscriptionVictoryRibbonTitle);
        TypefaceUtil.setTypeface(getApplicationContext(), ribbonTitle, R.string.font_euphorigenic);
    }

    private void setListeners(final SubscriptionAdvertisementType advertisementType) {

        // Closing only finishes the activity and sends no analytics.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySubscriptionInterstitialVictory.this.finish();
            }
        });

        buttonSubscribePromotionalPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Map<String, String> analyticsParams = new HashMap<>();
                // Sends the click trigger for the current type, then starts the purchase through
                // the base class with a callback built for this flow moment.
                analyticsParams.put("flow_moment", currentFlowMomementType.getValue());
                if (currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
                    AppEngineHelper.executeTriggerWithAnalyticsParams("click_ranking_subscription", analyticsParams);

                } else if (currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS) {
                    AppEngineHelper.executeTriggerWithAnalyticsParams("click_noads_subscription", analyticsParams);
                }

                purchasePromotionalSubscription(getPurchaseSubscriptionCallback(currentFlowMomementType));
            }
        });

        // The animation matches the layout inflated into this container: under NO_ADS it holds the
        // ranking stars, and under JOIN_RANKING it holds the no-ads image.
        linearLayoutFirstBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advertisementType == SubscriptionAdvertisementType.NO_ADS) {
                    animations.startRankingClickAnimation();
                } else if (advertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
                    animations.startNoAdsClickAnimation();
                }
            }
        });

        linearLayoutSecondBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animations.startUploadProfileImageClickAnimation();
            }
        });

    }

    @Override
    public void loadPromotionalTexts(final PromotionalSubscriptionContent promotionalSubscriptionContent) {
        // Wrapped in runOnUiThread because the body changes views, which Android allows only from
        // the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The format string takes four values in this order: trial period count, trial
                // period, price, charging period. The button text below reuses only the first two.
                String subscriptionTrialDetails = String.format(
                        getString(R.string.subscription_trial_plan_details),
                        promotionalSubscriptionContent.getTrialPeriodNumber(),
                        promotionalSubscriptionContent.getTrialPeriod(),
                        promotionalSubscriptionContent.getPrice(),
                        promotionalSubscriptionContent.getChargingPeriod()
                );
                textViewSubscriptionTrialPlanDetails.setText(subscriptionTrialDetails);

                String subscribePromotionalPlan = String.format(getString(R.string.subscribe_trial_plan), promotionalSubscriptionContent.getTrialPeriodNumber(),
                        promotionalSubscriptionContent.getTrialPeriod());
                buttonSubscribePromotionalPlan.setText(subscribePromotionalPlan);
                // The button and the trial text animate in only after their text has been set.
                animations.startPurchaseFeaturedPlanButtonAnimation();
                animations.startSubscriptionTrialPlanAnimation();

            }
        });
    }

    /**
     * Inflate ad benefits' views and update components with information from SubscriptionAdvertisement's Object.
     */
    private void loadSubscriptionAdvertisement(SubscriptionAdvertisement subscriptionAdvertisement) {
        textViewSubscriptionMessage.setText(subscriptionAdvertisement.getMessage());
        // Inflation attaches the new views to the containers, so both benefit containers must be
        // ViewGroups in the layout.
        LayoutInflater.from(getApplicationContext()).inflate(subscriptionAdvertisement.getLayoutViewFirstBenefit(), (ViewGroup) linearLayoutFirstBenefit, true);
        LayoutInflater.from(getApplicationContext()).inflate(subscriptionAdvertisement.getLayoutViewSecondBenefit(), (ViewGroup) linearLayoutSecondBenefit, true);
    }

    @Override
    public SubscriptionScreenType getSubscriptionScreenType() {
        // Maps the stored type to a screen type; any other value, including a type that was never
        // loaded, yields null.
        if (currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
            return SubscriptionScreenType.RANKING;
        } else if (currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS) {
            return SubscriptionScreenType.NO_ADS;
        }

        return null;
    }
}
