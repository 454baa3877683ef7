/*
 * Keeps a device's subscription status in step with a billing server, and forwards purchase
 * results to the caller. Subscription details are stored as JSON under one preference key in the
 * default SharedPreferences. Validation uses the stored details if present; otherwise it takes the
 * latest subscription purchase from the store. A VIP result sets the VIP flag, saves the details
 * and destroys the ads helper. A non-VIP result clears the flag and removes the stored details.
 * Association sends the stored details together with a player id, and two flags limit validation
 * and store lookup to one run per instance.
 */
package com.galrelio.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.callback.IRetrievePurchasesCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.PurchaseResponseData;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.service_response.AssociateSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.security.BillingSecurity;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.lormeren.newbilling.BillingImpl;
import com.lormeren.newbilling.InitBilling;
import com.google.gson.Gson;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.subscription.SubscriptionData;
import com.galrelio.buracoitaliano.R;
import com.galrelio.preferences.PreferencesManager;
import com.galrelio.vip.VIPManager;
import com.galrelio.vip.VIPType;

import java.util.ArrayList;

public class BillingHandler implements IPurchaseItemCallback {
	
    private static final String TAG = "BillingHandler";

    /**
     * Preference key under which the serialized SubscriptionData JSON lives, shared by the save,
     * remove, read and existence-check methods.
     */
    private static final String SUBSCRIPTION_DATA_STORAGE_KEY = "SUBSCRIPTION_DATA";

    /**
     * Game id placed on every request built from a fresh purchase or store lookup, and substituted
     * wherever stored data or a request carries 0.
     */
    private static final Integer BILLING_GAME_ID = 12; 
	
	private IActivityLoader activityLoader;
	/**
	 * Caller-supplied callback that receives purchase results forwarded by this class's own
	 * onSuccess and onError; replaced on each purchaseSubscription call.
	 */
	private IPurchaseItemCallback purchaseItemCallback;
	private BillingImpl billing;
	/**
	 * Set to true before the first server validation of stored or store data and never cleared in
	 * this class, so later calls through that path on the same instance send nothing and never
	 * invoke their callback.
	 */
	private boolean isValidateSubscription = false;
	/**
	 * Same one-shot guard for the store lookup: once set, later store lookups on this instance are
	 * skipped and their callbacks are never called.
	 */
	private boolean isRetrievePurchases = false;
	
	/**
	 * Builds the billing client from the application_id string resource and registers this object
	 * as its purchase callback before initializing it, so purchase results always pass through
	 * this class.
	 */
	public BillingHandler(final IActivityLoader activityLoader, final InitBilling initBilling){
		this.activityLoader = activityLoader;
		this.billing = new BillingImpl(activityLoader.loadContext().getString(R.string.application_id), activityLoader, this);
		billing.initialize(initBilling);
	}

    /**
     * Passes the request straight to the billing client; this class adds no caching or filtering.
     */
    public void retrieveAvailableItems(SkuType skuType, IRetrieveBillingItemsCallback retrieveBillingItemsCallback){
        billing.retrieveAvailableItems(skuType, retrieveBillingItemsCallback);
    }

    /**
     * The caller's callback is stored before the purchase starts, because results come back
     * through this object's onSuccess and onError. A later call replaces it, so only the most
     * recent caller is notified.
     */
    public void purchaseSubscription(final String skuName, final IPurchaseItemCallback purchaseItemCallback){
		this.purchaseItemCallback = purchaseItemCallback;
		this.billing.purchase(SkuType.SUBSCRIPTION, skuName, this);
    }

    /**
     * Stored data takes priority. The store is queried only when the preference key is absent, and
     * that query returns an error to the caller if it finds no purchase.
     */
    public void validateSubscription(final IValidateSubscriptionCallback validateSubscriptionCallback){
        SubscriptionData localSubscriptionData = getLocalSubscriptionData();
        if (localSubscriptionData != null) {
            // Stored data with game id 0 gets BILLING_GAME_ID before validating. The change
            // lives only on this copy and is persisted only if validation reports VIP.
            if (localSubscriptionData.getBillingGameId() == 0) {
            	localSubscriptionData.setBillingGameId(BILLING_GAME_ID);
            }
        }
        if (localSubscriptionData != null) {
            validateSubscription(localSubscriptionData, validateSubscriptionCallback);
        }
        else {
            Log.w(TAG, "There's no subscription local data to validate. Retrieving information from GooglePlay and trying to validate on our server.");
            validateSubscriptionOnStore(validateSubscriptionCallback);
        }
    }

    /**
     * Validates a purchase result directly and skips the stored-data path and its one-shot guard,
     * so it can run any number of times.
     */
    public void validateSubscription(final PurchaseResponseData purchaseResponseData, final IValidateSubscriptionCallback validateSubscriptionCallback){
        validateSubscriptionPurchase(purchaseResponseData, validateSubscriptionCallback);
    }
    
    /**
     * Validates the most recent store subscription, wrapped as new SubscriptionData with
     * BILLING_GAME_ID. If the lookup has already run on this instance, nothing is sent and the
     * callback is not called.
     */
    private void validateSubscriptionOnStore(final IValidateSubscriptionCallback callback) {
    	if (!isRetrievePurchases) {
    		isRetrievePurchases = true;
    		this.billing.retrievePurchases(SkuType.SUBSCRIPTION, new IRetrievePurchasesCallback() {
                @Override
                public void onSuccess(ArrayList<PurchaseResponseData> purchaseResponseDataList) {
                    // An empty store result is reported as an error rather than as a non-VIP
                    // success, so stored data and the VIP flag are left as they are.
                    if (purchaseResponseDataList.size() > 0) {
                        // Get last purchase
                        PurchaseResponseData lastPurchaseResponseData = getLastPurchase(purchaseResponseDataList);
                        SubscriptionData remoteSubscriptionData = new SubscriptionData(BILLING_GAME_ID, lastPurchaseResponseData);
                        validateSubscription(remoteSubscriptionData, callback);
                    }
                    else {
                        callback.onError("There's no subscription purchase on Store to validate.");
                    }
                }
                @Override public void onError(String message) {
                    callback.onError(message);
                }
            });
    		
    	}
    	
    }
    
    /**
     * Linear scan for the purchase with the greatest purchase time, starting from an empty
     * sentinel whose time is 0. The strict comparison keeps the first of equal times: for times
     * 100, 300, 300 the purchase at index 1 wins. If no purchase has a time above 0, the empty
     * sentinel itself is returned.
     */
    private PurchaseResponseData getLastPurchase(ArrayList<PurchaseResponseData> purchaseResponseDataList) {
        PurchaseResponseData lastPurchaseResponseData = new PurchaseResponseData();
        lastPurchaseResponseData.setPurchaseTime(0L);
        for (int i = 0; i < purchaseResponseDataList.size(); i++) {
            final PurchaseResponseData purchase = purchaseResponseDataList.get(i);
            if (lastPurchaseResponseData.getPurchaseTime() < purchase.getPurchaseTime()) {
                lastPurchaseResponseData = purchase;
            }
        }
        return lastPurchaseResponseData;
    }

    /**
     * Association works only from stored data. With nothing stored, the callback gets an error at
     * once and no request is sent.
     */
    public void associateSubscription(int accountId, final IAssociateSubscriptionCallback associateSubscriptionCallback){
        SubscriptionData localSubscriptionData = getLocalSubscriptionData();
        if (localSubscriptionData != null) {
            AssociateSubscriptionRequest associateSubscriptionRequest = loadAssociateSubscriptionRequest(accountId, localSubscriptionData);
            // The inner callback only relays both outcomes; unlike validation, association changes
            // no local state.
            billing.associateSubscriptionToAccount(associateSubscriptionRequest, new IAssociateSubscriptionCallback() {
                @Override
                public void onSuccess(AssociateSubscriptionResponse associateSubscriptionResponse) {
                    associateSubscriptionCallback.onSuccess(associateSubscriptionResponse);
                }
                @Override
                public void onError(String message) {
                    associateSubscriptionCallback.onError(message);
                }
            });
        }
        else {
            associateSubscriptionCallback.onError("There's no subscription local data to associate.");
        }
    }
    
    /**
     * Checks only that the key exists. It does not parse the stored JSON or check it against the
     * server.
     */
    public static boolean hasSubscriptionData(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(SUBSCRIPTION_DATA_STORAGE_KEY);
    }
    
    public void removeSubscriptionDataLocally() {
        // commit() writes synchronously, so the key is gone before the log line and before any
        // later read on this thread.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityLoader.loadContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SUBSCRIPTION_DATA_STORAGE_KEY);
        editor.commit();
        Log.d(TAG, "Subscription data has been removed from local storage.");
    }
    
    /**
     * Serializes the whole SubscriptionData with Gson and commits it at once, overwriting any
     * earlier entry under the same key.
     */
    private void saveSubscriptionDataLocally(final SubscriptionData subscriptionData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityLoader.loadContext());
        SharedPreferences.Editor editor = preferences.edit();
        String subscriptionDataJson = new Gson().toJson(subscriptionData);
        editor.putString(SUBSCRIPTION_DATA_STORAGE_KEY, subscriptionDataJson);
        editor.commit();
        Log.d(TAG, "Subscription data has been saved on local storage.");
    }
    
    /**
     * Returns null when the key is absent, and callers branch on that null. A present key is
     * deserialized with Gson straight into SubscriptionData.
     */
    private SubscriptionData getLocalSubscriptionData() {
        SubscriptionData localSubscriptionData = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityLoader.loadContext());
        if (preferences.contains(SUBSCRIPTION_DATA_STORAGE_KEY)) {
            String subscriptionDataJson = preferences.getString(SUBSCRIPTION_DATA_STORAGE_KEY, "");
            localSubscriptionData = new Gson().fromJson(subscriptionDataJson, SubscriptionData.class);
        }
        return localSubscriptionData;
    }

    /**
     * Builds the request from the stored or store-derived data. A game id of 0 on the request is
     * replaced by BILLING_GAME_ID. The server's vip field then decides whether these same details
     * are saved or the stored entry is deleted.
     */
    private void validateSubscription(final SubscriptionData subscriptionData, final IValidateSubscriptionCallback validateSubscriptionCallback){
        if (!isValidateSubscription) {
        	isValidateSubscription = true;
        	ValidateSubscriptionRequest validateSubscriptionRequest = loadValidateSubscriptionRequest(subscriptionData);
            if (validateSubscriptionRequest.getGameId() == 0) {
            	validateSubscriptionRequest.setGameId(BILLING_GAME_ID);
            }
            billing.validateSubscription(validateSubscriptionRequest, new IValidateSubscriptionCallback() {
                @Override
                public void onSuccess(ValidateSubscriptionResponse validateSubscriptionResponse) {
                    // The VIP flag is written before the local data is saved or removed, and
                    // before the caller's callback runs. The caller therefore sees the updated
                    // flag.
                    boolean isVIP = validateSubscriptionResponse.getVip();
                    VIPManager vipManager = new VIPManager(activityLoader.loadContext());
                    vipManager.setVIP(isVIP, VIPType.VIP_SUBSCRIPTION);
                    if (isVIP) {
                        // The data saved is the object passed in, including any game id set by the
                        // public validateSubscription, so the 0 id is persisted only here.
                        saveSubscriptionDataLocally(subscriptionData);
                        SmartAdsHelper.INSTANCE.destroy();
                    }
                    else {
                        removeSubscriptionDataLocally();
                        // A non-VIP result starts the ads helper again using the current activity,
                        // the reverse of the destroy call in the VIP branch.
                        SmartAdsHelper.INSTANCE.initialize(new AppEngineHelper(activityLoader.loadActivity()));
                    }
                    validateSubscriptionCallback.onSuccess(validateSubscriptionResponse);                     
                }
                @Override
                public void onError(String message) {
                    validateSubscriptionCallback.onError(message);
                }
            });
        }
    }

    /**
     * Validates a purchase result sent in by the caller. A VIP result saves a new SubscriptionData
     * built from that purchase. A non-VIP result removes stored data but does not initialize the
     * ads helper.
     */
    private void validateSubscriptionPurchase(final PurchaseResponseData purchaseResponseData, final IValidateSubscriptionCallback validateSubscriptionCallback){
    	ValidateSubscriptionRequest validateSubscriptionRequest = loadValidateSubscriptionRequestPurchase(purchaseResponseData);
 	    billing.validateSubscription(validateSubscriptionRequest, new IValidateSubscriptionCallback() {
			@Override
			public void onSuccess(ValidateSubscriptionResponse result) {
				boolean isVIP = result.getVip();
	            VIPManager vipManager = new VIPManager(activityLoader.loadContext());
	            vipManager.setVIP(isVIP, VIPType.VIP_SUBSCRIPTION);
	            if (isVIP) {
	            	 // Copies only game id, purchase token, package name, order id and product id,
	            	 // which are the fields the request builders and association later read back.
	            	 SubscriptionData localSubscriptionData = new SubscriptionData();
	            	 localSubscriptionData.setBillingGameId(BILLING_GAME_ID);
	            	 localSubscriptionData.setPurchaseToken(purchaseResponseData.getPurchaseToken());
	            	 localSubscriptionData.setPackageName(purchaseResponseData.getPackageName());
	            	 localSubscriptionData.setOrderId(purchaseResponseData.getOrderId());
	            	 localSubscriptionData.setProductId(purchaseResponseData.getProductId());
	            	 
		            saveSubscriptionDataLocally(localSubscriptionData);
                    SmartAdsHelper.INSTANCE.destroy();
		        }
                else {
                    removeSubscriptionDataLocally();
                }
	            validateSubscriptionCallback.onSuccess(result);
			}
			@Override
			public void onError(String message) {
				validateSubscriptionCallback.onError(message);
			}    	
  	       });
    }
    
    /**
     * The order id is sent as the transaction identifier. The token is derived from the purchase
     * token and the stored game id, so a stored id of 0 yields a token for 0. The validate path,
     * by contrast, sets the id on the copy first.
     */
    private AssociateSubscriptionRequest loadAssociateSubscriptionRequest(int playerId, final SubscriptionData subscriptionData) {
        AssociateSubscriptionRequest associateSubscriptionRequest = new AssociateSubscriptionRequest();
        associateSubscriptionRequest.setPlayerId(playerId);
        associateSubscriptionRequest.setGameId(subscriptionData.getBillingGameId());
        associateSubscriptionRequest.setPackageName(subscriptionData.getPackageName());
        associateSubscriptionRequest.setSubscriptionId(subscriptionData.getProductId());
        associateSubscriptionRequest.setTransactionIdentifier(subscriptionData.getOrderId());
        
        String purchaseToken = subscriptionData.getPurchaseToken();        
        String token = new BillingSecurity().getBillingToken(purchaseToken, subscriptionData.getBillingGameId());
        
        associateSubscriptionRequest.setPurchaseToken(purchaseToken);
        associateSubscriptionRequest.setToken(token);
        
        return associateSubscriptionRequest;
    }
    
    /**
     * Unlike the association request, this carries no order id. Its token uses the game id from
     * the data as given, before the caller's 0 check on the request.
     */
    private ValidateSubscriptionRequest loadValidateSubscriptionRequest(final SubscriptionData subscriptionData) {
        ValidateSubscriptionRequest validateSubscriptionRequest = new ValidateSubscriptionRequest();
        validateSubscriptionRequest.setGameId(subscriptionData.getBillingGameId());
        validateSubscriptionRequest.setPackageName(subscriptionData.getPackageName());
        validateSubscriptionRequest.setSubscriptionId(subscriptionData.getProductId());
        
        String purchaseToken = subscriptionData.getPurchaseToken();
        String token = new BillingSecurity().getBillingToken(purchaseToken, subscriptionData.getBillingGameId());
        
        validateSubscriptionRequest.setPurchaseToken(purchaseToken);
        validateSubscriptionRequest.setToken(token);
        
        return validateSubscriptionRequest;
    }
    
    /**
     * Always uses BILLING_GAME_ID for both the request id and the token, since a raw purchase
     * result carries no game id.
     */
    private ValidateSubscriptionRequest loadValidateSubscriptionRequestPurchase(PurchaseResponseData purchase) {
        ValidateSubscriptionRequest validateSubscriptionRequest = new ValidateSubscriptionRequest();
        validateSubscriptionRequest.setGameId(BILLING_GAME_ID);
        validateSubscriptionRequest.setPackageName(purchase.getPackageName());
        validateSubscriptionRequest.setSubscriptionId(purchase.getProductId());
        
        String purchaseToken = purchase.getPurchaseToken();
        String token = new BillingSecurity().getBillingToken(purchaseToken, BILLING_GAME_ID);
        
        validateSubscriptionRequest.setPurchaseToken(purchaseToken);
        validateSubscriptionRequest.setToken(token);
        
        return validateSubscriptionRequest;
    }

    /**
     * Runs the full validation with a callback that only logs and clears the pending marker. A
     * validation error leaves the pending marker set.
     */
    public void startSilentValidation() {
        this.validateSubscription(new IValidateSubscriptionCallback() {
            @Override
            public void onSuccess(ValidateSubscriptionResponse result) {
                Log.d(TAG, "[PendingValidation] Subscription successfully validated.");

                PreferencesManager pm = new PreferencesManager(activityLoader.loadContext());
                // The pending marker is cleared only when the server reports success and a
                // validation is pending; the two stored values are then reset to null.
                if(result.getSuccess() && pm.hasPendingSubscriptionValidation()) {
                    pm.getPurchaseResponseData();
                    pm.getSkuDetails();

                    pm.setPendingSubscriptionValidation(false, null, null);
                }
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "[PendingValidation] Subscription validation has been failed.");

            }
        });
    }

    /**
     * Fire-and-forget association: both outcomes are only logged, and missing local data ends up
     * in the error log line.
     */
    public void startSilentAssociation(final int playerId){
        Log.d(TAG, "Associating playerId: " + playerId);

        this.associateSubscription(playerId, new IAssociateSubscriptionCallback(){
            @Override
            public void onSuccess(AssociateSubscriptionResponse associateSubscriptionResponse) {
                Log.d(TAG, "Subscription successfully associated.");
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "Subscription association has been failed.");
            }
        });
    }

	/**
	 * Purchase results that arrive before any purchaseSubscription call are dropped by the null
	 * check.
	 */
	@Override
	public void onSuccess(PurchaseResponseData result) {
		if (purchaseItemCallback != null) {
			purchaseItemCallback.onSuccess(result);
		}
	}

	@Override
	public void onError(String error) {
		if (purchaseItemCallback != null) {
			purchaseItemCallback.onError(error);
		}
	}
}
