/*
 * Shows a generic subscription offer listing all three benefits at once, with no product choice;
 * the only launch parameter is the flow moment, built by loadActivityExtras and saved and restored
 * under the same key. onCreate reads it, creates the animations, binds the views, wires the
 * listeners and logs a generic view event. The message and trial detail views start at zero scale,
 * so they are not visible until loadPromotionalTexts, posted to the UI thread, sets their text and
 * starts their animations. The subscribe button hands the purchase to the base class with a
 * callback for the flow moment.
 */
package com.galrelio.activity.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.activity.subscription.animation.SubscriptionScreenAnimations;
import com.galrelio.activity.subscription.model.PromotionalSubscriptionContent;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.activity.subscription.model.SubscriptionScreenType;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.buracoitaliano.R;
import com.galrelio.help.AgreementDelas;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Tela de assinatura generica
 */
public class ActivitySubscriptionInterstitial extends ActivityBaseSubscription {	

	public static final int SUBSCRIPTION_INTERSTITIAL_RESULT = 4287;
	
	/**
	 * Used for both the launch extras and the saved state.
	 */
	private static final String INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY = "FLOW_MOMENT_TYPE";
	
	private Button buttonClose;
	private TextView textViewSubscriptionMessage;
	private TextView textViewSubscriptionTrialPlanDetails;
	private TextView textViewTermPolicesPrivate,textViewDetails;
	
	private View viewRankingBenefit,viewNoAdsBenefit,viewUploadProfileImageBenefit;
	private Button buttonSubscribePromotionalPlan;
	
	private SubscriptionFlowMomentType currentFlowMomementType;
	
	private SubscriptionScreenAnimations animations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_interstitial);
		
		//Get params from bundle
		Bundle extras = getIntent().getExtras();
		// The intent must carry the bundle from loadActivityExtras; with no extras this bundle is
		// null and the read fails.
		loadSubscriptionInfosFromBundle(extras);
		
		// The listeners reach the animations only when clicked, after onCreate has finished.
		this.animations = new SubscriptionScreenAnimations(this.getWindow().getDecorView().getRootView());
		
		bindViews();
		setListeners();
		
		Map<String, String> infoMap = new HashMap<>();
		infoMap.put("flow_moment", this.currentFlowMomementType.getValue());
		// One event for every view of this screen; the flow moment is its only parameter.
		AppEngineHelper.executeTriggerWithAnalyticsParams("view_generic_subscription", infoMap);

		textViewTermPolicesPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySubscriptionInterstitial.this, AgreementDelas.class);
				ActivitySubscriptionInterstitial.this.startActivity(intent);
			}
		});


	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//Add params to bundle
		outState.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, this.currentFlowMomementType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Runs after onCreate, so the view event already used the intent's value; this restores
		// the flow moment that later clicks report.
		loadSubscriptionInfosFromBundle(savedInstanceState);
	}

	private void loadSubscriptionInfosFromBundle(Bundle bundle) {
		this.currentFlowMomementType = (SubscriptionFlowMomentType) bundle.getSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY);
	}
	
	/**
	 * No advertisement is built and no type is checked, so any flow moment gives a bundle.
	 */
	public static Bundle loadActivityExtras(SubscriptionFlowMomentType flowMomentType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_FLOW_MOMENT_TYPE_EXTRA_KEY, flowMomentType);
        return bundle;
	}

	private void bindViews() {
		this.buttonClose = (Button) this.findViewById(R.id.buttonClose);
		
		this.textViewSubscriptionMessage = (TextView) this.findViewById(R.id.textViewSubscriptionMessage);
		// Zero scale hides the message while keeping its place in the layout; loadPromotionalTexts
		// sets its text and then starts its animation.
		this.textViewSubscriptionMessage.setScaleX(0.0f);
		this.textViewSubscriptionMessage.setScaleY(0.0f);
		
		this.textViewSubscriptionTrialPlanDetails = (TextView) this.findViewById(R.id.textViewPromotionalSubscriptionPlanDetails);
		this.textViewSubscriptionTrialPlanDetails.setScaleX(0.0f);
		this.textViewSubscriptionTrialPlanDetails.setScaleY(0.0f);

		this.textViewDetails = (TextView) this.findViewById(R.id.textViewTextTermPolicesPrivate);
		this.textViewDetails.setText(this.getString(R.string.Text_term_use));


		this.textViewTermPolicesPrivate = (TextView) this.findViewById(R.id.textViewTermPolicesPrivate);
		this.buttonSubscribePromotionalPlan = (Button) this.findViewById(R.id.buttonSubscribePromotionalPlan);
		
		this.viewNoAdsBenefit = this.findViewById(R.id.linearLayoutNoAdsBenefit);
		this.viewRankingBenefit = this.findViewById(R.id.linearLayoutRankingBenefit);
		this.viewUploadProfileImageBenefit = this.findViewById(R.id.linearLayoutUploadProfileImageBenefit);
	}
	
	private void setListeners() {
		this.buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySubscriptionInterstitial.this.finish();
			}
		});
		
		this.buttonSubscribePromotionalPlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            //Analytics
				Map<String, String> infoMap = new HashMap<>();
				infoMap.put("flow_moment", ActivitySubscriptionInterstitial.this.currentFlowMomementType.getValue());
				// Logged on every click, before the purchase starts.
				AppEngineHelper.executeTriggerWithAnalyticsParams("click_generic_subscription", infoMap);
				
				ActivitySubscriptionInterstitial.this.purchasePromotionalSubscription(ActivitySubscriptionInterstitial.this.getPurchaseSubscriptionCallback(ActivitySubscriptionInterstitial.this.currentFlowMomementType));
			}
		});
		
		//Benefits buttons
		this.viewNoAdsBenefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each benefit has its own view here, so each click animation matches the benefit
				// clicked, unlike the shared slots in ActivitySubscription.
				ActivitySubscriptionInterstitial.this.animations.startNoAdsClickAnimation();
			}
		});
		
		this.viewRankingBenefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySubscriptionInterstitial.this.animations.startRankingClickAnimation();
			}
		});
		
		this.viewUploadProfileImageBenefit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySubscriptionInterstitial.this.animations.startUploadProfileImageClickAnimation();
			}
		});
	}
	
	@Override
	public void loadPromotionalTexts(final PromotionalSubscriptionContent promotionalSubscriptionContent) {
			
		// Posted to the UI thread because the content may be delivered from another thread.
		ActivitySubscriptionInterstitial.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The message needs only the trial length; the details text below adds the price
				// and the charging period.
				String subscriptionMessage = String.format(getString(R.string.subscription_try_out_message), promotionalSubscriptionContent.getTrialPeriodNumber(), promotionalSubscriptionContent.getTrialPeriod());
				textViewSubscriptionMessage.setText(subscriptionMessage);
				
				String subscriptionTrialDetails = String.format(getString(R.string.subscription_trial_plan_details), promotionalSubscriptionContent.getTrialPeriodNumber(), promotionalSubscriptionContent.getTrialPeriod(), promotionalSubscriptionContent.getPrice(), promotionalSubscriptionContent.getChargingPeriod());
				textViewSubscriptionTrialPlanDetails.setText(subscriptionTrialDetails);

				// Formatting with no arguments still processes format escapes, so a "%%" in the
				// terms text shows as one percent sign.
				String subscriptionTrialDetailstextViewDetails = String.format(getString(R.string.Text_term_use) );
				textViewDetails.setText(subscriptionTrialDetailstextViewDetails);


				// Started only after both texts are set, so the animations run with the final text
				// in place.
				ActivitySubscriptionInterstitial.this.animations.startSubscriptionMessageAnimation();
				
				ActivitySubscriptionInterstitial.this.animations.startSubscriptionTrialPlanAnimation();
			}
		});
	}
	

	
	@Override
	public SubscriptionScreenType getSubscriptionScreenType() {
		// The same generic screen type whatever the flow moment.
		return SubscriptionScreenType.GENERICA;
	}
}
