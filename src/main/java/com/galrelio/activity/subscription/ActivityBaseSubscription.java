/*
 * Runs the purchase flow for subscription screens and shows or hides the "become VIP" promotion.
 * onCreate builds a BillingHandler, and when its init succeeds for a non-VIP user, the
 * subscription list is loaded and the promoted plan and its texts are passed to subclass hooks. A
 * purchase goes to the handler, and the callback from getPurchaseSubscriptionCallback sends the
 * result to validateSubscription, which ends in onSubscriptionSuccess or onSubscriptionFailed.
 * When a validation error dialog is cancelled, PreferencesManager keeps the purchase as pending,
 * which blocks new purchases and brings back the retry button in onStart until a validation
 * succeeds. Subclasses supply the screen type and render the promotional texts.
 */
package com.galrelio.activity.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.PurchaseResponseData;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;
import com.lormeren.billingv2.model.sku.SkuDetails;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.model.subscription.SubscriptionPeriod;
import com.lormeren.billingv2.model.subscription.SubscriptionPeriodFormatter;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.lormeren.newbilling.InitBilling;
import com.galrelio.activity.subscription.model.PromotionalSubscriptionContent;
import com.galrelio.activity.subscription.model.SubscriptionAdvertisementType;
import com.galrelio.activity.subscription.model.SubscriptionFlowMomentType;
import com.galrelio.activity.subscription.model.SubscriptionScreenType;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingHandler;
import com.galrelio.buracoitaliano.BuracoItalianoApplication;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.util.ViewUtils;
import com.galrelio.vip.VIPManager;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public abstract class ActivityBaseSubscription extends AppCompatActivity {
  
  private final String TAG = "ActivityBaseSubs";
  private Toast toast = null;
  /**
   * Created in onCreate and used for every purchase, validation, SKU retrieval and player
   * association in this class.
   */
  private BillingHandler billingHandler;
  /**
   * These four view fields are looked up in onStart and stay null when the current layout lacks
   * the id, so most uses check for null first.
   */
  private View linearLayoutBecomeVip;
  private View linearLayoutSubscriptionPlansContainer;
  private View buttonRemoveAds;
  private View buttonRetryValidation;
  /**
   * Package-private and created in onCreate. It stores the pending-validation flag together with
   * the purchase data and SKU needed to retry.
   */
  PreferencesManager preferencesManager;
  /**
   * Stays null until loadPromotionalSubscriptionContent succeeds. onVipButtonClick and
   * purchasePromotionalSubscription both check it before acting.
   */
  private SkuDetails promotionalSkuDetails;
  /**
   * Holds the same list object returned by the SKU query, after the promoted entry has been
   * removed from it.
   */
  private List<SkuDetails> secondaryPlansList;
  
  /**
   * Both are set only by defineSubscriptionAdvertisementType and are forwarded as extras by
   * onVipButtonClick, so they are null if that method was never called.
   */
  private SubscriptionAdvertisementType subscriptionAdvertisementType;
  private SubscriptionFlowMomentType subscriptionFlowMomentType;
  
  public abstract SubscriptionScreenType getSubscriptionScreenType();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The loader gives billing the application context for general use and this activity for the
    // purchase UI.
    billingHandler = new BillingHandler(new IActivityLoader() {
      @Override
      public Context loadContext() {
        return getApplicationContext();
      }
      
      @Override
      public Activity loadActivity() {
        return ActivityBaseSubscription.this;
      }
    }, new InitBilling() {
      @Override
      public void onSuccess(boolean isSuccessful) {
        // Content loads only after a successful billing init and only for non-VIP users, so VIP
        // users never query the SKU list from here.
        if (isSuccessful) {
          if (!new VIPManager(ActivityBaseSubscription.this.getApplicationContext()).isVIP()) {
            loadPromotionalSubscriptionContent();
          }
        }
      }
      
      @Override
      public void onError() {
      }
    });
    preferencesManager = new PreferencesManager(this);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // The lookups run on every start, so they pick up whatever layout is in place by then.
    linearLayoutSubscriptionPlansContainer =
        findViewById(R.id.linearLayoutSubscriptionPlansContainer);
    linearLayoutBecomeVip = findViewById(R.id.linearLayoutBecomeVip);
    buttonRemoveAds = findViewById(R.id.buttonRemoveAds);
    buttonRetryValidation = findViewById(R.id.buttonRetryValidation);
    
    // Retry mode is restored only when both the retry button and the plans container exist,
    // because enableSubscriptionValidation uses both without checking.
    if ((buttonRetryValidation != null) &&
        (linearLayoutSubscriptionPlansContainer != null) &&
        preferencesManager.hasPendingSubscriptionValidation()) {
      enableSubscriptionValidation();
    }
    
    View buttonVIP = findViewById(R.id.buttonVIP);
    if (buttonVIP != null) {
      buttonVIP.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onVipButtonClick(view);
        }
      });
    }
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // onResume follows onStart, so the view fields are already bound here. The VIP state comes
    // from VIPManager, while the public isVIP() below reads BillingHandler's stored data instead.
    boolean isVIP = new VIPManager(this).isVIP();
    if (isVIP) {
      hideSubscriptionAdvertisementViews();
    } else {
      showSubscriptionAdvertisementViews();
    }
  }
  
  /**
   * Passes the value promotionalSkuDetails has at this moment, so a callback created before the
   * SKU load finishes carries null.
   */
  public IPurchaseItemCallback getPurchaseSubscriptionCallback(SubscriptionFlowMomentType subscriptionFlowMomentType) {
    return getPurchaseSubscriptionCallback(subscriptionFlowMomentType, promotionalSkuDetails);
  }
  
  public IPurchaseItemCallback getPurchaseSubscriptionCallback(SubscriptionFlowMomentType subscriptionFlowMomentType, SkuDetails skuDetails) {
    return new IPurchaseItemCallback() {
      @Override
      public void onSuccess(PurchaseResponseData response) {
        // A non-null response goes on to server validation. A null one is only logged and shown in
        // an error dialog whose OK does nothing.
        if (response != null) {
          validateSubscription(response, skuDetails);
        } else {
          String message =
              "[getPurchaseSubscription] PurchaseResponseData is null";
          Log.e(TAG, message);
          ViewUtils.showAlertDialog(ActivityBaseSubscription.this,
              getString(R.string.subscription_purchasse_error_message),
              getString(com.lormeren.smartads.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                
                }
              });
        }
      }
      
      @Override
      public void onError(String message) {
        // Logs with a prefix and fires the "purchase_error" trigger. Any exception thrown while
        // showing the dialog is caught and dropped.
        message = "[getPurchaseSubscription] " + message;
        Log.e(TAG, message);
        AppEngineHelper.executeTrigger("purchase_error");
        try {
          ViewUtils.showAlertDialog(ActivityBaseSubscription.this,
              getString(R.string.subscription_purchasse_error_message),
              getString(com.lormeren.smartads.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                
                }
              });
        } catch (Exception ignored) {
        }
      }
    };
  }
  
  /**
   * Called only from onSubscriptionSuccess. It combines the SKU's price and currency with the
   * purchase identifiers, the purchase time as a string and the device locale's country into one
   * revenue event, and it dereferences both arguments.
   */
  private void sendPurchaseSubscriptionAnalytics(PurchaseResponseData purchaseResponseData, SkuDetails skuDetails) {
    new AnalyticsBrokerPlugin().sharedInstance()
        .sendRevenueSubscription(skuDetails.getPrice(),
            skuDetails.getPriceCurrencyCode(),
            purchaseResponseData.getProductId(),
            purchaseResponseData.getOrderId(),
            purchaseResponseData.getSignature(),
            purchaseResponseData.getPurchaseToken(),
            String.valueOf(purchaseResponseData.getPurchaseTime()),
            Locale.getDefault().getCountry(),"purchase_success");
  }
  
  /**
   * Opens the full subscription screen only when SKU details are loaded, passing the advertisement
   * type and flow moment as extras. Otherwise it shows a toast.
   */
  public void onVipButtonClick(View v) {
    if(promotionalSkuDetails != null){
      Bundle bundle =
          ActivitySubscription.loadActivityExtras(subscriptionAdvertisementType, subscriptionFlowMomentType);
      Intent intent = new Intent(this, ActivitySubscription.class);
      intent.putExtras(bundle);
      startActivity(intent);
    }else{
      ViewUtils.showToast(getApplicationContext(), getString(R.string.not_info_subscription_detail));
    }
    
  }
  
  /**
   * Replays validation with the purchase data and SKU that a Cancel in a validation error dialog
   * saved.
   */
  public void onRetryValidationButtonClick(View v) {
    validateSubscription(preferencesManager.getPurchaseResponseData(),
        preferencesManager.getSkuDetails());
  }
  
  /**
   * Does nothing by default. Subclasses receive the retrieved plans without the promoted one, just
   * before loadPromotionalTexts is called.
   */
  public void loadSecondaryPlans(List<SkuDetails> secondaryPlansList){}
  
  /**
   * Reads BillingHandler's stored subscription data rather than VIPManager.
   */
  public boolean isVIP() {
    return BillingHandler.hasSubscriptionData(getApplicationContext());
  }
  
  public abstract void loadPromotionalTexts(PromotionalSubscriptionContent content);
  
  /**
   * While a validation is pending, only a toast is shown and nothing is bought. If the promoted
   * SKU has not loaded, the activity closes.
   */
  public void purchasePromotionalSubscription(IPurchaseItemCallback purchaseItemCallback) {
    if (preferencesManager.hasPendingSubscriptionValidation()) {
      ViewUtils.showToast(this, "PENDING VALIDATION");
    } else {
      if (promotionalSkuDetails == null) {
        Log.e(TAG, "null promotionSkuDetails");
        ViewUtils.showToast(getApplicationContext(), getString(R.string.not_info_subscription_detail));
        this.finish();
      } else {
        billingHandler.purchaseSubscription(promotionalSkuDetails.getProductId(),
            purchaseItemCallback);
        
      }
    }
  }
  
  /**
   * Uses the same pending-validation guard but accepts any product id without checking it against
   * the loaded SKUs.
   */
  public void purchaseSubscription(String productId, IPurchaseItemCallback purchaseItemCallback) {
    if (preferencesManager.hasPendingSubscriptionValidation()) {
      ViewUtils.showToast(this, "PENDING VALIDATION");
    } else {
      billingHandler.purchaseSubscription(productId, purchaseItemCallback);
    }
  }
  
  public void defineSubscriptionAdvertisementType(SubscriptionAdvertisementType subscriptionAdvertisementType, SubscriptionFlowMomentType subscriptionFlowMomentType) {
    this.subscriptionAdvertisementType = subscriptionAdvertisementType;
    this.subscriptionFlowMomentType = subscriptionFlowMomentType;
  }
  
  /**
   * Content reloads only when the block goes from GONE to VISIBLE, so repeated resumes while it is
   * already visible do not query billing again. The remove-ads button is hidden in both this
   * method and hideSubscriptionAdvertisementViews.
   */
  private void showSubscriptionAdvertisementViews() {
    if (linearLayoutBecomeVip != null) {
      if (linearLayoutBecomeVip.getVisibility() == View.GONE) {
        loadPromotionalSubscriptionContent();
      }
      linearLayoutBecomeVip.setVisibility(View.VISIBLE);
    }
    if (buttonRemoveAds != null) {
      buttonRemoveAds.setVisibility(View.GONE);
    }
  }
  
  private void hideSubscriptionAdvertisementViews() {
    if (linearLayoutBecomeVip != null) {
      linearLayoutBecomeVip.setVisibility(View.GONE);
    }
    if (buttonRemoveAds != null) {
      buttonRemoveAds.setVisibility(View.GONE);
    }
  }
  
  
  /**
   * Shows a progress dialog, builds the callback and then calls the handler. Any exception during
   * this setup is swallowed, in which case no validation runs and no message appears.
   */
  private void validateSubscription(PurchaseResponseData purchaseResponseData, SkuDetails skuDetails) {
    try {
      final AlertDialog alertDialog =
          ViewUtils.showProgressDialog(this, "Validando assinatura...");
      IValidateSubscriptionCallback validateSubscriptionCallback = new IValidateSubscriptionCallback() {
        @Override
        public void onSuccess(ValidateSubscriptionResponse validateSubscriptionResponse) {
          // Ads are torn down whenever VIPManager reports VIP, whether or not the response reports
          // success.
          boolean isVip = new VIPManager(getApplicationContext()).isVIP();
          if (isVip) {
            SmartAdsHelper.INSTANCE.destroy();
          }
          // The progress dialog is closed only while the activity is not finishing.
          if (!isFinishing()) {
            alertDialog.cancel();
            alertDialog.dismiss();
          }
          
          if (validateSubscriptionResponse.getSuccess()) {
            onSubscriptionSuccess(purchaseResponseData, skuDetails);
          } else {
            onSubscriptionFailed(purchaseResponseData, skuDetails, validateSubscriptionResponse);
            
          }
        }
        
        @Override
        public void onError(String message) {
          message = "[validateSubscription]: " + message;
          // Retry mode is shown before the dialog. "Try again" re-validates the same purchase, and
          // "Cancel" saves it as pending so the purchase guards and onStart can see it.
          enableSubscriptionValidation();
          
          if (!ActivityBaseSubscription.this.isFinishing()) {
            alertDialog.cancel();
            alertDialog.dismiss();
          }
          
          Log.e(TAG, message);
          ViewUtils.showAlertDialog(ActivityBaseSubscription.this, getString(R.string.subscription_validate_error_message), getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              validateSubscription(purchaseResponseData, skuDetails);
            }
          }, getString(com.lormeren.smartads.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              preferencesManager.setPendingSubscriptionValidation(true,
                  purchaseResponseData,
                  skuDetails);
            }
          });
        }
      };
      
      billingHandler.validateSubscription(purchaseResponseData, validateSubscriptionCallback);
    } catch (Exception ignored) {
    }
  }
  
  private void onSubscriptionSuccess(PurchaseResponseData purchaseResponseData, SkuDetails skuDetails) {
    // Clearing the pending state first lets later purchases through, and it keeps onStart from
    // showing the retry button again.
    preferencesManager.setPendingSubscriptionValidation(false,
        null,
        null);
    sendPurchaseSubscriptionAnalytics(purchaseResponseData, skuDetails);
    ViewUtils.showAlertDialog(this,
        getString(R.string.subscription_validate_success_message),
        getString(com.lormeren.smartads.R.string.ok),
        (dialog, which) -> {
          // Association with the player runs only from the dialog's OK, and only for a logged-in
          // user with a non-empty player id.
          if (LoginSavedManager.INSTANCE.isLogged(getApplicationContext())) {
            String playerId =
                GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext());
            if (StringUtils.isNotEmpty(playerId)) {
              // parseInt needs a numeric id: "42" becomes 42, while a non-numeric id throws
              // NumberFormatException and skips finish().
              int playerIdInt = Integer.parseInt(playerId);
              billingHandler.startSilentAssociation(playerIdInt);
            } else {
              Log.e(TAG, "Must have playerId to associate subscription");
            }
          } else {
            Log.e(TAG, "Must be logged to associate subscription");
          }
          // When the player-id check fails, the activity still closes after logging.
          finish();
        });
  }
  
  /**
   * Offers the same "Try again" and "Cancel" choices as the validation onError path.
   */
  private void onSubscriptionFailed(PurchaseResponseData purchaseResponseData, SkuDetails skuDetails, ValidateSubscriptionResponse validateSubscriptionResponse) {
    String message;
    enableSubscriptionValidation();
    
    message = getString(R.string.subscription_validate_error_message);
    // The server's error text, when getMustShowError is true, goes only to the log. The dialog
    // always shows the generic string resource.
    if (validateSubscriptionResponse.getMustShowError()) {
      message = "[validateSubscription]: " + validateSubscriptionResponse.getErrorMessage();
      Log.e(TAG, message);
    }
    ViewUtils.showAlertDialog(ActivityBaseSubscription.this,
        getString(R.string.subscription_validate_error_message),
        getString(R.string.try_again),
        (dialog, which) -> validateSubscription(purchaseResponseData, skuDetails),
        getString(com.lormeren.smartads.R.string.cancel),
        (dialog, which) -> preferencesManager.setPendingSubscriptionValidation(true,
            purchaseResponseData,
            skuDetails));
  }
  
  private void loadPromotionalSubscriptionContent() {
    // On success this sets the application-wide SKU flag to true. On error it sets the flag to
    // false after a toast.
    billingHandler.retrieveAvailableItems(SkuType.SUBSCRIPTION, new IRetrieveBillingItemsCallback() {
      @Override
      public void onSuccess(List<SkuDetails> list) {
        BuracoItalianoApplication.setSkuDetails(true);
        
        secondaryPlansList = list;
        
        // Index 0 is the starting candidate, and the loop below skips it through isMostChargeable.
        SkuDetails mostChargeableSkuDetails = list.get(0);
        promotionalSkuDetails = mostChargeableSkuDetails;
        
        // If the first SKU has an empty subscription period, the else branch runs and nothing is
        // promoted or rendered.
        if (StringUtils.isNotEmpty(mostChargeableSkuDetails.getSubscriptionPeriod())) {
          SubscriptionPeriod mostChargeableSubscriptionPeriod =
              SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod(mostChargeableSkuDetails.getSubscriptionPeriod());
          String price = mostChargeableSkuDetails.getPrice();
          SubscriptionPeriod trialPeriod =
              SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod(mostChargeableSkuDetails.getFreeTrialPeriod());
          
          int mostChargeableIndex = 0;
          for (int i = 0; i < list.size(); i++) {
            
            boolean isMostChargeable = i == 0;
            
            if (!isMostChargeable) {
              SkuDetails skuDetails = list.get(i);
              SubscriptionPeriod subsPeriodToCompare =
                  SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod(skuDetails.getSubscriptionPeriod());
              
              // Whenever compareTo(current, candidate) returns true, the candidate's period,
              // price, trial, index and SKU replace the current ones. For example, with three SKUs
              // where it returns true only at i=2, index 2 is promoted and indexes 0 and 1 remain
              // as secondary plans.
              boolean foundMoreChargeable = SubscriptionPeriodFormatter.compareTo(mostChargeableSubscriptionPeriod, subsPeriodToCompare);
              if (foundMoreChargeable) {
                mostChargeableSubscriptionPeriod = subsPeriodToCompare;
                price = skuDetails.getPrice();
                trialPeriod =
                    SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod(skuDetails.getFreeTrialPeriod());
                mostChargeableIndex = i;
                promotionalSkuDetails = skuDetails;
              }
            }
          }
          
          // remove(Object) drops the first element equal to the promoted SKU. Because
          // secondaryPlansList is the same object as list, the retrieved list shrinks too.
          secondaryPlansList.remove(secondaryPlansList.get(mostChargeableIndex));
          
          // A number above 1 selects the plural unit: a 7 DAY trial gives "7" with the days
          // string, and a 1 WEEK trial gives "1" with week. YEAR always uses the plural string.
          int trialPeriodNumber = trialPeriod.getNumber();
          String trialPeriodNumberAsString = String.valueOf(trialPeriodNumber);
          String trialPeriodAsString = null;
          switch (trialPeriod.getSubscriptionPeriodType()) {
            case DAY:
              trialPeriodAsString =
                  trialPeriodNumber > 1 ? getString(R.string.days) : getString(R.string.day);
              break;
            case WEEK:
              trialPeriodAsString =
                  trialPeriodNumber > 1 ? getString(R.string.weeks) : getString(R.string.week);
              break;
            case MONTH:
              trialPeriodAsString =
                  trialPeriodNumber > 1 ? getString(R.string.months) : getString(R.string.month);
              break;
            case YEAR:
              trialPeriodAsString = getString(R.string.years);
              break;
          }
          
          // The charging unit is always singular. It stays "" for a type outside the four cases,
          // while the trial unit stays null in that case.
          String chargingPeriod = "";
          switch (mostChargeableSubscriptionPeriod.getSubscriptionPeriodType()) {
            case DAY:
              chargingPeriod = getString(R.string.day);
              break;
            case WEEK:
              chargingPeriod = getString(R.string.week);
              break;
            case MONTH:
              chargingPeriod = getString(R.string.month);
              break;
            case YEAR:
              chargingPeriod = getString(R.string.year);
              break;
          }
          
          PromotionalSubscriptionContent promotionalSubscriptionContent =
              new PromotionalSubscriptionContent();
          promotionalSubscriptionContent.setPrice(price);
          promotionalSubscriptionContent.setChargingPeriod(chargingPeriod);
          
          
          promotionalSubscriptionContent.setTrialPeriodNumber(trialPeriodNumberAsString);
          promotionalSubscriptionContent.setTrialPeriod(trialPeriodAsString);
          
          // Secondary plans reach the subclass before the promotional texts do.
          loadSecondaryPlans(secondaryPlansList);
          loadPromotionalTexts(promotionalSubscriptionContent);
        } else {
          // Only these three screen types report the missing period, showing a server-error toast
          // and closing on the UI thread. Other subclasses stay open with nothing rendered.
          if(ActivityBaseSubscription.this instanceof ActivitySubscription
              || ActivityBaseSubscription.this instanceof ActivitySubscriptionInterstitial
              || ActivityBaseSubscription.this instanceof ActivitySubscriptionInterstitialVictory){
            runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(
                        getApplicationContext(),
                        R.string.error_server,
                        Toast.LENGTH_LONG)
                        .show();
                    finish();
                  }
                });
          }
          
        }
      }
      
      @Override
      public void onError(String message) {
        // customMessage is built but not shown. The toast uses the generic "no subscription
        // details" string instead.
        Log.e(TAG, "[loadPromotionalSubscriptionContent] " + message);
        String customMessage = getString(R.string.verify_google_account_message);
        ActivityBaseSubscription.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ViewUtils.showToast(ActivityBaseSubscription.this.getApplicationContext(),
                getString(R.string.not_info_subscription_detail));
            BuracoItalianoApplication.setSkuDetails(false);
          }
        });
      }
    });
    
  }
  
  /**
   * Hides the plan choices and shows the retry button.
   */
  private void enableSubscriptionValidation() {
    // Both views must have been found in onStart, because this method uses them without a null
    // check.
    linearLayoutSubscriptionPlansContainer.setVisibility(View.GONE);
    buttonRetryValidation.setVisibility(View.VISIBLE);
  }
}
