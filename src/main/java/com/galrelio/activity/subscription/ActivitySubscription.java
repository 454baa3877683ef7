/*
 * Shows a subscription offer screen for one of two products, ranking or no ads, chosen by the
 * caller through the extras that loadActivityExtras builds. onCreate reads those extras into three
 * fields, binds the views, sets the message and inflates two benefit layouts. It then wires the
 * click handlers and logs a view event keyed by product and flow moment. The same three fields are
 * saved and restored under the launch keys. Trial texts and secondary plans arrive later through
 * loadPromotionalTexts and loadSecondaryPlans, which post their work with runOnUiThread; once the
 * featured button animation ends, the secondary plan rows are scaled.
 */
package com.galrelio.activity.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeren.animations.IAnimationListener;
import com.lormeren.billingv2.model.sku.SkuDetails;
import com.galrelio.activity.subscription.animation.SubscriptionScreenAnimations;
import com.galrelio.activity.subscription.model.PromotionalSubscriptionContent;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisement;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.activity.subscription.model.SubscriptionScreenType;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.R;
import com.galrelio.help.AgreementDelas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySubscription extends ActivityBaseSubscription {	

	/**
	 * Bundle keys shared by loadActivityExtras, onSaveInstanceState and
	 * loadSubscriptionInfosFromBundle, so launch extras and saved state are read by the same code.
	 */
	private static final String INTENT_ADVERTISEMENT_EXTRA_KEY = "ADVERTISEMENT";
	private static final String INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY = "ADVERTISEMENT_TYPE";
	private static final String INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY = "FLOW_MOMENT_TYPE";
	
	private Button buttonClose;
	private TextView textViewSubscriptionMessage;
	private TextView textViewSubscriptionTrialPlanDetails;
	private View linearLayoutFirstBenefit;
	private View linearLayoutSecondBenefit;
	private Button buttonSubscribePromotionalPlan;
	private LinearLayout layoutGenericSubscriptionSecondaryPlans;
	private TextView textViewTermPolicesPrivate;
	private TextView textViewDetails;
	
	/**
	 * Filled from a bundle before any view work; onCreate and the click handlers dereference the
	 * advertisement and the flow moment type without null checks.
	 */
	private SubscriptionAdvertisement currentSubscriptionAdvertisement;
	private SubscriptionAdvertisementType currentAdvertisementType;
	private SubscriptionFlowMomentType currentFlowMomementType;
	
	/**
	 * Built from the root view in onCreate after the content view is set; the benefit clicks and
	 * loadPromotionalTexts both drive it.
	 */
	private SubscriptionScreenAnimations animations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		
		//Get params from bundle
		Bundle extras = getIntent().getExtras();
		// The intent must carry the bundle from loadActivityExtras; with no extras this bundle is
		// null and the first read fails.
		loadSubscriptionInfosFromBundle(extras);
		
		bindViews();
		// Must come after bindViews, because it writes into the message view and inflates into the
		// benefit containers found there.
		loadSubscriptionAdvertisement(this.currentSubscriptionAdvertisement);
		
		//Creates the animations
		this.animations = new SubscriptionScreenAnimations(this.getWindow().getDecorView().getRootView());
		
		// setListeners gets the type stored inside the advertisement, while the analytics use
		// currentAdvertisementType; loadActivityExtras stores the same value in both.
		setListeners(this.currentSubscriptionAdvertisement.getAdvertisementType());
		
		Map<String, String> infoMap = new HashMap<>();
		// Example: a JOIN_RANKING screen logs "view_ranking_subscription" with the map
		// {flow_moment -> the flow moment's value}; a type matching neither branch logs no view
		// event.
		infoMap.put("flow_moment", this.currentFlowMomementType.getValue());
		
		if (this.currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
			AppEngineHelper.executeTriggerWithAnalyticsParams("view_ranking_subscription", infoMap);
		}else if (this.currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS){
			AppEngineHelper.executeTriggerWithAnalyticsParams("view_noads_subscription", infoMap);
		}

		// Opens the agreement screen on top of this one without finishing it, so back returns
		// here.
		textViewTermPolicesPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySubscription.this, AgreementDelas.class);
				ActivitySubscription.this.startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//Add params to bundle
		outState.putSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY, this.currentSubscriptionAdvertisement);
		outState.putSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY, this.currentAdvertisementType);
		outState.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, this.currentFlowMomementType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Runs after onCreate has already built the views from the intent extras, so this only
		// refreshes the fields that the click handlers and getSubscriptionScreenType read.
		loadSubscriptionInfosFromBundle(savedInstanceState);
	}

	/**
	 * Plain casts: a missing key yields null, and a value of another type throws
	 * ClassCastException.
	 */
	private void loadSubscriptionInfosFromBundle(Bundle bundle) {
		this.currentSubscriptionAdvertisement = (SubscriptionAdvertisement) bundle.getSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY);
		this.currentAdvertisementType = (SubscriptionAdvertisementType) bundle.getSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY);
		this.currentFlowMomementType = (SubscriptionFlowMomentType) bundle.getSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY);
	}
	
	/**
	 * Builds the launch extras and is the only place the message and benefit layouts are chosen.
	 * Only JOIN_RANKING and NO_ADS get a bundle; any other type reaches the RuntimeException. Each
	 * product's first benefit slot shows the other product's item, which matches the crossed click
	 * animations in setListeners.
	 */
	public static Bundle loadActivityExtras(SubscriptionAdvertisementType advertisementType, SubscriptionFlowMomentType flowMomentType) {
		SubscriptionAdvertisement advertisement = new SubscriptionAdvertisement(advertisementType);

        if (advertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
        	advertisement.setMessage(R.string.subscription_join_ranking);
        	advertisement.setLayoutViewFirstBenefit(R.layout.view_subscription_no_ads_item);
        }else if (advertisementType == SubscriptionAdvertisementType.NO_ADS) {
        	advertisement.setMessage(R.string.subscription_no_ads);
        	advertisement.setLayoutViewFirstBenefit(R.layout.view_subscription_ranking_item);
		}else{
			throw new RuntimeException("Please provide the product to be advertise.");
		}

        // Used by both products, so it is set after the branch.
        advertisement.setLayoutViewSecondBenefit(R.layout.view_subscription_upload_profile_image_item);
        
        
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ADVERTISEMENT_EXTRA_KEY, advertisement);
        bundle.putSerializable(INTENT_ADVERTISEMENT_TYPE_EXTRA_KEY, advertisementType);
        bundle.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, flowMomentType);
        
        return bundle;
	}

	private void bindViews() {
		this.buttonClose = (Button) this.findViewById(R.id.buttonClose);
		
		this.textViewSubscriptionMessage = (TextView) this.findViewById(R.id.textViewSubscriptionMessage);
		
		this.textViewSubscriptionTrialPlanDetails = (TextView) this.findViewById(R.id.textViewPromotionalSubscriptionPlanDetails);
		
		this.buttonSubscribePromotionalPlan = (Button) this.findViewById(R.id.buttonSubscribePromotionalPlan);
		this.linearLayoutFirstBenefit = this.findViewById(R.id.linearLayoutFirstBenefit);
		this.linearLayoutSecondBenefit = this.findViewById(R.id.linearLayoutSecondBenefit);
		this.layoutGenericSubscriptionSecondaryPlans = (LinearLayout) this.findViewById(R.id.layoutGenericSubscriptionSecondaryPlans);
		
		this.textViewTermPolicesPrivate = (TextView) this.findViewById(R.id.textViewTermPolicesPrivate);

		this.textViewDetails = (TextView) this.findViewById(R.id.textViewTextTermPolicesPrivate);
		// The terms text does not depend on the advertised product.
		this.textViewDetails.setText(this.getString(R.string.Text_term_use));
	}
	
	/**
	 * The type is a captured final parameter, so the first benefit's click behaviour is fixed when
	 * the listeners are set.
	 */
	private void setListeners(final SubscriptionAdvertisementType advertisementType) {
		this.buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySubscription.this.finish();
			}
		});
		
		this.buttonSubscribePromotionalPlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            //Analytics
				Map<String, String> infoMap = new HashMap<>();
				// Read at click time, so a flow moment restored in onRestoreInstanceState is the
				// one reported.
				infoMap.put("flow_moment", ActivitySubscription.this.currentFlowMomementType.getValue());
				
				if (ActivitySubscription.this.currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
					AppEngineHelper.executeTriggerWithAnalyticsParams("click_ranking_subscription", infoMap);
				}else if (ActivitySubscription.this.currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS){
					AppEngineHelper.executeTriggerWithAnalyticsParams("click_noads_subscription", infoMap);
				}
				
				// The click event is logged first, then the purchase is handed to the base class
				// with a callback built for the current flow moment.
				ActivitySubscription.this.purchasePromotionalSubscription(ActivitySubscription.this.getPurchaseSubscriptionCallback(ActivitySubscription.this.currentFlowMomementType));
			}
		});
		
		//Benefits buttons
		this.linearLayoutFirstBenefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first slot holds the other product's benefit layout, so a NO_ADS screen
				// animates the ranking item and a JOIN_RANKING screen animates the no-ads item.
				if (advertisementType == SubscriptionAdvertisementType.NO_ADS) {
					ActivitySubscription.this.animations.startRankingClickAnimation();
				}else if (advertisementType == SubscriptionAdvertisementType.JOIN_RANKING){
					ActivitySubscription.this.animations.startNoAdsClickAnimation();
				}
			}
		});
		
		this.linearLayoutSecondBenefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second slot is the upload profile image item for both products.
				ActivitySubscription.this.animations.startUploadProfileImageClickAnimation();
			}
		});
	}
	
	@Override
	public void loadPromotionalTexts(final PromotionalSubscriptionContent promotionalSubscriptionContent) {
			
		// The content may be delivered off the UI thread, so all view updates are posted to it.
		ActivitySubscription.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String subscriptionTrialDetails = String.format(getString(R.string.subscription_trial_plan_details), promotionalSubscriptionContent.getTrialPeriodNumber(), promotionalSubscriptionContent.getTrialPeriod(), promotionalSubscriptionContent.getPrice(), promotionalSubscriptionContent.getChargingPeriod());
				textViewSubscriptionTrialPlanDetails.setText(subscriptionTrialDetails);
				
				String subscribeTrialPlanButton = String.format(getString(R.string.subscribe_trial_plan), promotionalSubscriptionContent.getTrialPeriodNumber(), promotionalSubscriptionContent.getTrialPeriod());
				buttonSubscribePromotionalPlan.setText(subscribeTrialPlanButton);
				
				//Firstly request the animation for the featured promotion part, when this animation ends
				//call the scale animation for the secondary plans
				final IAnimationListener allAnimationsEndedListener = new IAnimationListener() {
					
					@Override
					public void onAnimationEnd() {
						//Get all the layout elements into the subscriptions elements list
						ArrayList<View> subscriptionElements = new ArrayList<>();
						
						// Children are collected when the animation ends rather than when it
						// starts, so rows added while it runs are included.
						for (int i = 0, count = layoutGenericSubscriptionSecondaryPlans.getChildCount(); i < count; i++) {
							subscriptionElements.add(layoutGenericSubscriptionSecondaryPlans.getChildAt(i));
						}
						
						ActivitySubscription.this.animations.startScaleAnimation(subscriptionElements);
					}
				};
				
				ActivitySubscription.this.animations.startPurchaseFeaturedPlanButtonAnimation(allAnimationsEndedListener);
				
				// Not part of the chain; only the button animation's end triggers the scale of the
				// secondary plans.
				ActivitySubscription.this.animations.startSubscriptionTrialPlanAnimation();
			}
		});
	}
	
	private void loadSubscriptionAdvertisement(SubscriptionAdvertisement advertisement) {
		this.textViewSubscriptionMessage.setText(advertisement.getMessage());
		
		// Inflate the benefits views setted on the advertisement
		LayoutInflater.from(this.getApplicationContext()).inflate(advertisement.getLayoutViewFirstBenefit(), (ViewGroup) this.linearLayoutFirstBenefit, true);
		LayoutInflater.from(this.getApplicationContext()).inflate(advertisement.getLayoutViewSecondBenefit(), (ViewGroup) this.linearLayoutSecondBenefit, true);
	}
	
	@Override
	public void loadSecondaryPlans(final List<SkuDetails> secondaryPlansList) {
		ActivitySubscription.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Old rows are cleared first, so a repeated call replaces the list instead of
				// appending. Example: three SkuDetails always leave exactly three rows, in list
				// order.
				layoutGenericSubscriptionSecondaryPlans.removeAllViews();
				
				LayoutInflater layoutInflater = ActivitySubscription.this.getLayoutInflater();
				
				for (int i = 0; i < secondaryPlansList.size(); i++) {
					final SkuDetails skuDetails = secondaryPlansList.get(i);
					
					// Inflated without a parent, so the root's layout_* attributes are not applied
					// and addView below uses the container's default layout params.
					View subscriptionTypeLayout = layoutInflater.inflate(R.layout.view_subscription_secondary_plans, null);
					
					TextView title = (TextView) subscriptionTypeLayout.findViewById(R.id.textViewSubscriptionSecondaryPlanTitle);
					title.setText(skuDetails.getDescription());
					
					TextView value = (TextView) subscriptionTypeLayout.findViewById(R.id.textViewSubscriptionSecondaryPlanValue);
					value.setText(skuDetails.getPrice());
					
					RelativeLayout purchaseButton = (RelativeLayout) subscriptionTypeLayout.findViewById(R.id.buttonSubscribeSecondaryPlan);
					purchaseButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
				            //Analytics
							Map<String, String> infoMap = new HashMap<>();
							// Secondary plan clicks log the same events as the promotional button,
							// so analytics do not tell the two apart.
							infoMap.put("flow_moment", ActivitySubscription.this.currentFlowMomementType.getValue());
							
							if (ActivitySubscription.this.currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
								AppEngineHelper.executeTriggerWithAnalyticsParams("click_ranking_subscription", infoMap);
							}else if (ActivitySubscription.this.currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS){
								AppEngineHelper.executeTriggerWithAnalyticsParams("click_noads_subscription", infoMap);
							}
							
							//Purchase the plan
							ActivitySubscription.this.purchaseSubscription(skuDetails.getProductId(), getPurchaseSubscriptionCallback(ActivitySubscription.this.currentFlowMomementType, skuDetails));
						}
					});
					
					layoutGenericSubscriptionSecondaryPlans.addView(subscriptionTypeLayout);
				}
			}
		});
	}

	@Override
	public SubscriptionScreenType getSubscriptionScreenType() {
		// Maps JOIN_RANKING to RANKING and NO_ADS to NO_ADS; any other value, null included, gives
		// null.
		if (this.currentAdvertisementType == SubscriptionAdvertisementType.JOIN_RANKING) {
        	return SubscriptionScreenType.RANKING;
        }else if (this.currentAdvertisementType == SubscriptionAdvertisementType.NO_ADS){
        	return SubscriptionScreenType.NO_ADS;
		}
		
		return null;
	}
}
