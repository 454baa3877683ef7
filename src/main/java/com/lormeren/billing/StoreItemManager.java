/*
 * Wraps the Android in-app billing AIDL service as an app-wide singleton. Each caller binds with
 * its own Context, and the shared ServiceConnection stores the connected service proxy in a map
 * keyed by the Context that last asked to bind. Every query and purchase method looks up the proxy
 * for currentBindContext, so a bindService call must have connected before they run. Product
 * lookups, purchases, subscriptions and restores run on AsyncTask's executor and report through a
 * StoreItemManagerListener, while a shared processing flag admits one such operation at a time. A
 * purchase finishes only when the store's result is passed back through onActivityResult, which
 * clears the flag and notifies the saved listener.
 */
package com.lormeren.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.helper.BillingInformationHelper;
import com.lormeren.gamesapplication.GamesApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 *   Please don't forget to call the "onActivityResult" method after purchase.
 * That will make your life easier
 */
class StoreItemManager{
	/** Debug tag */
    private static final String TAG = "StoreItemManager";
    /** Identify the buy request */
    private static final int BUY_REQUEST_CODE = 5700;
    /** Identify if remove ad is purchased and set in the user preferences */  private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";

    /** Singleton instance */
    protected static StoreItemManager instance;
    /** Access to Application Context */
    private Context appCtx;

    /** Private listener defined to store the callback from the client */
    private StoreItemManagerListener callbacks;

    /** Defines all possible response codes of the service  */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    /**
     * Same value as the literal 7 that purchaseProduct and subscribe compare RESPONSE_CODE against
     * before falling back to a restore.
     */
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Product id of the purchase or subscription in flight. It is set just before the buy flow
	 * starts and cleared at the end of onActivityResult, where it names the product in the
	 * parse-error and cancel logs.
	 */
	private String currentProductId;

	/**
	 * Key under which the shared ServiceConnection files the next connected proxy, and the key
	 * every billing call looks up. Whichever Context bound last is the one all operations talk
	 * through.
	 */
	protected Context currentBindContext = null;
    /**
     * Context being unbound. unbindService sets it and onServiceDisconnected reads it to drop the
     * matching map entry; both reset it to null afterwards.
     */
    protected Context currentUnbindContext = null;

    /**
     * Is there any Thread working?
     * Currently this Service only allows to execute one operation per time,
     * so we can safely control it with this boolean
     */
    protected boolean processing = false;

    /** Map containing all desired inApp services from the user*/
    protected HashMap <Context, IInAppBillingService> services;

    /**
     * Taken right before context.bindService so that onServiceConnected can log how many
     * milliseconds the bind took.
     */
    private long startTime;

    /**
     * Creates an instance, if it is not already, of this Service.
     * As time goes on the Application Context will persist
     *
     * @param context from GamesApplication
     */
    public static void createInstance(Context context){
        // Later calls keep the first instance, and the context they pass is ignored.
        if(instance == null) instance = new StoreItemManager(context);
    }

    /**
     * Get the singleton instance of this class
     *
     * @return StoreItemManager instance
     */
    public static StoreItemManager instance(){
    	// Throws rather than creating the instance lazily, because construction needs a Context
    	// that only createInstance supplies.
    	if (instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }
        return instance;
    }

    /**
     * Constructor to be called and build this class
     *
     * @param context from Application
     */
    protected StoreItemManager(Context context){
        // Keeps the application context instead of the caller's, so the singleton holds no
        // Activity. It supplies the package name for every billing call and the default
        // preferences.
        appCtx = context.getApplicationContext();
        // Filled by onServiceConnected and emptied by unbindService or onServiceDisconnected; one
        // entry per Context that has a live proxy.
        services = new HashMap<>();
    }

    /**
     *
     * The listener to be set for the billing service.
     * Be careful when using this! You must ALWAYS of sure about which
     * context you should use to bind and unbind it, if not, YOU SHOULD EXPECT TO FACE ANY EXCEPTION
     *
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Elapsed milliseconds since bindService recorded startTime; used only in the debug
            // log.
            long bindStartTime = System.currentTimeMillis() - startTime;
            TestLogger.debug(TAG, "onServiceConnected() - services.size(): " +
                    services.size() + " | DetailedInfos: " + getDetailedInfos() + " | bindStartTime: " + bindStartTime);
            IInAppBillingService connection = IInAppBillingService.Stub.asInterface(service);
            // The key is whatever currentBindContext holds when this callback arrives. If another
            // bindService ran before the connection came back, the proxy is stored under that
            // newer context.
            services.put(currentBindContext, connection);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            TestLogger.debug(TAG, "onServiceDisconnected() - ComponentName: " + name.toString());
            // Removes only the entry for currentUnbindContext. When no unbind is in progress that
            // field is null, and since bindService never stores a null key, the map is left
            // unchanged.
            services.remove(currentUnbindContext);
            currentUnbindContext = null;
        }
    };


    /**
     *
     * Establish one conection with a new client by binding it from the given services
     * becouse this service uses AIDL interface.
     * Be careful when using this! You must ALWAYS of sure about which
     * context you should use to bind and unbind it, if not, YOU SHOULD EXPECT TO FACE ANY EXCEPTION
     *
     * @param context - Never pass the values (null) or don't bind this service
     *                  without save it first into a Unbind Context.
     *                  Do that could make Android crashes
     */
    public void bindService(Context context) {
        TestLogger.debug(TAG, "bindService() - services.size(): " +
                services.size() + " ---- DetailedInfos: " + getDetailedInfos());

        // Logs the previous and the requested bind context by activity class name; non-Activity
        // contexts show as null.
        TestLogger.debug(TAG, String.format("bindService() - currentBindContext: %s  --  nextBindContext: %s",
                getActivityNameFromContext(currentBindContext), getActivityNameFromContext(context)));

        // A null context is ignored: nothing is bound and currentBindContext keeps its previous
        // value.
        if(context != null) {
            // Set before binding because onServiceConnected arrives later, asynchronously, and
            // reads this field to pick the map key.
            currentBindContext = context;

            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // the service intent must be explicit, so it targets the Play Store package
            serviceIntent.setPackage("com.android.vending");

            startTime = System.currentTimeMillis();
            // BIND_AUTO_CREATE starts the service if needed. The proxy becomes usable only once
            // onServiceConnected fires, so a billing call made right after this returns finds no
            // entry in services and fails.
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     *
     * This work like a antagonist to the bind method, this unbinds the client recovered
     * from the map and removes it of it
     * Be careful when using this! You must ALWAYS of sure about which
     * context you should use to bind and unbind it, if not, YOU SHOULD EXPECT TO FACE ANY EXCEPTION
     *
     * @param context - Never pass the values (null) or don't unbind this service
     *                  without save it first into a Bind Context.
     *                  Do that could make Android crashes
     */
    public void unbindService(Context context) {
        TestLogger.debug(TAG, "unbindService() - services.size(): " +
                services.size() + " ---- DetailedInfos: " + getDetailedInfos());
        TestLogger.debug(TAG, String.format("bindService() - currentUNBindContext: %s  --  nextBUNindContext: %s",
                getActivityNameFromContext(currentUnbindContext), getActivityNameFromContext(context)));
        if(context != null) {
            try {
                // Set first so that onServiceDisconnected, if it fires, knows which entry to
                // remove.
                currentUnbindContext = context;

                // Unbinds only when this context already has a stored proxy; otherwise the call
                // just resets currentUnbindContext.
                if(services.containsKey(currentUnbindContext)) {
                    context.unbindService(connection);
                    // Removed here as well because an explicit unbind does not trigger
                    // onServiceDisconnected, which Android calls only when a connection is lost
                    // unexpectedly.
                    services.remove(currentUnbindContext);
                    currentUnbindContext = null;
                }else{
                    currentUnbindContext = null;
                }
            } catch (Exception e) {
                // Any exception from unbinding is printed and swallowed; currentUnbindContext then
                // keeps this context until the next unbind.
                e.printStackTrace();
            }
        }
    }

    public boolean isServiceBoundToContext(Context mCtx){
        // True only once onServiceConnected has stored a proxy under this exact context; a context
        // still waiting for its connection yields false.
        return services.get(mCtx) != null;
    }

    /**
     * Checks if the IInAppBillingService instance is initialized and if the billing
     * API is supported.
     *
     * @param apiVersion The API version to verify. Pass 3 to check if the currently
     *                   used API supports it
     * @return true if the billing API is supported, false otherwise
     */

	public boolean canMakePayments(int apiVersion) {
		try {
            // Runs on the calling thread against the proxy of the most recent bind context. The
            // fetch and purchase methods call it synchronously before queuing their background
            // work.
            IInAppBillingService mService = services.get(currentBindContext);

            if(mService != null) {
                // Always asks about the one-time product type "inapp", even when subscribe calls
                // this before a subscription purchase.
                int response = mService.isBillingSupported(apiVersion, appCtx.getPackageName(), "inapp");
                if (response != RESULT_OK) {
                    BillingInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) cannot make payments result code: %d", getClass().getName(), response));
                } else {
                    BillingInformationHelper.instance().log(String.format("(%s) can make payments!", getClass().getName()));
                }
                // Any nonzero code, for example RESULT_BILLING_UNAVAILABLE (3), is logged and
                // yields false.
                return response == RESULT_OK;
            }else{
                // No proxy for currentBindContext means bind was never called for it or has not
                // connected yet. This is reported as false rather than thrown.
                String response  = String.format(Locale.getDefault(), "(%s) cannot make payments, service == null", getClass().getName());
                BillingInformationHelper.instance().log(response);
                TestLogger.debug(TAG, response);
            }

		} catch (RemoteException e) {
			// A RemoteException from a dead service is printed and also yields false.
			e.printStackTrace();
		}
		return false;
	}

    public boolean removeAdsPurchased(){
        // Reads the persisted remove-ads flag, which is false until one of the update methods
        // stores a value.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCtx);
        return pref.getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
    }

    public void updateRemoveAdsPurchased(boolean value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCtx);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // removeAdsPurchased sees the new value immediately.
        pref.edit().putBoolean(IS_REMOVED_AD_PURCHASED_KEY, value).apply();
    }

    public void updateRemoveAdsPurchased(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCtx);
        // Same as updateRemoveAdsPurchased(true).
        pref.edit().putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true).apply();
    }


	/////////////////////////////////////////////////////////////////////////////
	//////////////SHOULD CALL THIS AFTER YOU SET LISTENER SET IT. //////////////
	/////////////////////////////////////////////////////////////////////////////
	//////
	////// Notice that here the callbaks properties is set an used asynchronally,
	////// for that reason it should me multithread/atomic/synchronized.
	////// But beware because it can cause anr's !! For that the callbacks
	////// should be set by the client assynchrounsly, otherwise it should
	////// return a Future to this callback.
	//////
	/////////////////////////////////////////////////////////////////////////////

    /**
     * Get a list of InApp products and its properties
     *
     * @param productsIds The list of products id registered into Google Play
     * @param listener A implemented interface to get the result with product's properties from the app store
     */
	public void fetchProductsInfo(String[] productsIds, StoreItemManagerListener listener) {
        // Routes to the shared lookup with the one-time product type.
        setProductsInfo("inapp", productsIds, listener);
	}

    /**
     * Get a list of InApp Subscriptions products and its properties
     *
     * @param productsIds The list of products id registered into Google Play
     * @param listener A implemented interface to get the result with product's properties from the app store
     */
    public void fetchSubscriptionsInfo(String[] productsIds, StoreItemManagerListener listener) {
        // Routes to the shared lookup with the subscription product type.
        setProductsInfo("subs", productsIds, listener);
    }


    /**
     * Checks run on the caller's thread, then SKU details are queried on a background thread and
     * each returned JSON string becomes a ProductInfo. The two early checks return before
     * processing is set, so a rejected call does not block later ones.
     */
    private void setProductsInfo(final String pSkuType, String[] productsIds, final StoreItemManagerListener listener) {

        BillingInformationHelper.instance().log(String.format("(%s) try to get products info...", getClass().getName()));

        // The busy check comes first so that a second request is rejected without any remote call.
        if (processing){
            if(listener != null) listener.onError("There is a transaction in execution, wait it finish and try again later.");
            return;
        }

        // Version 3 matches the API version passed to getSkuDetails below.
        if (!canMakePayments(3)) {
            if(listener != null) listener.onError("This device does not support billing. Verify the device settings and try again.");
            return;
        }

        // Set on the calling thread before the task is queued, so a call made immediately
        // afterwards is already rejected.
        processing = true;

        // The fetch task reports to its captured listener directly; the field itself is read only
        // by onActivityResult.
        this.callbacks = listener;

        // Copied into an ArrayList because Bundle.putStringArrayList takes an ArrayList<String>;
        // an empty id array produces an empty query list.
        List limitedSet = new ArrayList();

        limitedSet.addAll(Arrays.asList(productsIds));

        final Bundle querySkus = new Bundle();
        // ITEM_ID_LIST is the key under which the billing service reads the requested product ids.
        querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) limitedSet);

        // AsyncTask.execute uses the shared serial executor, so tasks from this class run one
        // after another and every listener method is called off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Looked up again when the task runs, so a rebind to a different context between
                // queuing and running changes which proxy is used.
                IInAppBillingService mService = services.get(currentBindContext);

                if(mService == null){
                    throw new RuntimeException("Recovered IInAppBillingService is null.");
                }

                Bundle skuDetails = null;
                try {
                    skuDetails = mService.getSkuDetails(3, appCtx.getPackageName(), pSkuType, querySkus);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // A null bundle here means getSkuDetails threw, which is reported as a store
                // failure below.
                if (skuDetails != null) {

                    // Bundle.getInt returns 0, which equals RESULT_OK, when the key is absent.
                    int response = skuDetails.getInt("RESPONSE_CODE");

                    if (response == RESULT_OK) {
                        ArrayList<String> prodList    = skuDetails.getStringArrayList("DETAILS_LIST");

                        if (prodList != null ) {

                            ArrayList<ProductInfo> prods = new ArrayList<>();

                            // A detail string that fails to parse is printed and skipped, so the
                            // returned array can be shorter than the list from the store.
                            for (int i = 0; i < prodList.size(); i++) {
                                String thisResponse = prodList.get(i);
                                try {
                                    ProductInfo prod = new ProductInfo(thisResponse);
                                    prods.add(prod);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Cleared before the callback so that the listener may start another
                            // operation from inside onFetchedProducts.
                            processing = false;

                            if(listener != null)
                                listener.onFetchedProducts(prods.toArray(new ProductInfo[prods.size()]));

                        } else {
                            processing = false;

                            if(listener != null) listener.onError("ResponseList null. Occurred some error getting response list.");
                        }

                    } else {
                        processing = false;

                        BillingInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) error with responseCode: %d", getClass().getName(), response));

                        // The raw code reaches the listener, for example "Response code: 4" when
                        // the store answers RESULT_ITEM_UNAVAILABLE.
                        if(listener != null) listener.onError(String.format(Locale.getDefault(), "Response code: %d", response));
                    }

                } else {
                    processing = false;
                    BillingInformationHelper.instance().log(String.format("(%s) could not get sku details from the store.", getClass().getName()));
                    if(listener != null) listener.onError("Couldn't get Sku Details from the store.");
                }
            }
        });
    }


    /**
     * Makes a In-App purchase
     *
     * @param prod The product information that will be purchased
     * @param listener A implemented interface to get the result from the process of purchase
     */
	public void purchaseProduct(final ProductInfo prod, final StoreItemManagerListener listener) {

        // prod must be non-null: its id is read here before any check runs.
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), prod.getProductId()));

        if (processing){
            if (listener != null)
                listener.onError("There is a transaction in execution, wait it finish and try again later.");
            return;
        }

        if (!canMakePayments(3)) {
            if (listener != null)
                listener.onError("This device does not support billing. Verify the device settings and try again.");
            return;
        }

        // Recorded for onActivityResult, which names this product when parsing the result fails or
        // the user cancels.
        currentProductId = prod.getProductId();
        // Stays true while the store screen is open; onActivityResult, a failed launch or the
        // already-owned branch clears it.
        processing = true;
        // Saved because the outcome arrives later through onActivityResult rather than in this
        // task.
        this.callbacks = listener;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                IInAppBillingService mService = services.get(currentBindContext);

                Bundle buyIntentBundle = null;

                try {
                    // The product id is passed twice: once as the SKU and once as the developer
                    // payload, which the store echoes back in the purchase data.
                    buyIntentBundle = mService.getBuyIntent(3, appCtx.getPackageName(), prod.getProductId(),
                            "inapp", prod.getProductId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if(buyIntentBundle != null) {

                    // BUY_INTENT is present when the store can show the purchase screen; otherwise
                    // RESPONSE_CODE explains why.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null) {

                        // BUY_REQUEST_CODE (5700) is the code onActivityResult checks for. A false
                        // return means no store screen was started and no result will follow, so
                        // the flag is cleared and the listener told here.
                        if(!GamesApplication.instance().startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0)){
                            processing = false;
                            if(listener != null)
                                listener.onError("Could not startIntentSenderForResult in purchase.");
                        }
                    } else {

                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        int response = buyIntentBundle.getInt("RESPONSE_CODE");
                        // item already owned: restore it instead
                        if (response == 7) {
                            // Cleared first because the restore task returns without doing
                            // anything while processing is set.
                            processing = false;
                            restorePreviouslyProducts("inapp", listener);
                        }
                    }
                }else{
                    // Reached when getBuyIntent threw a RemoteException.
                    if(listener != null) listener.onError("BuyIntent null. Occurred some error getting the buy intent.");
                }
            }
        });

	}

    /**
     * Subscribe a user to a InApp Subscription products previously registered in the store(Google Play)
     *
     * @param product The product information that will be purchased
     * @param listener A implemented interface to get the result from the process of this subscription
     */
    public void subscribe(final ProductInfo product, final StoreItemManagerListener listener) {
        // product must be non-null: its id is read here before any check runs.
        BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), product.getProductId()));

        if (processing){
            if(listener != null)
                listener.onError("There is a transaction in execution, wait it finish and try again later.");
            return;
        }

        //it requests for the actives purchases, if there any record of it, so verify that user is already subscribe.
        final List listSku = listSubscriptionsData();

        // Any owned subscription switches to the replacement flow: with one owned SKU the list
        // size is 1, so the replace call with API version 5 is used instead of a plain buy intent.
        final boolean hasActiveSubscription = listSku.size() > 0;

        // getBuyIntentToReplaceSkus belongs to billing API version 5, while the plain buy intent
        // works with version 3.
        final int apiVersion = hasActiveSubscription ? 5 : 3;

        // listSubscriptionsData has already made a blocking remote call on the caller's thread
        // before this check and before the busy flag is set.
        if (!canMakePayments(apiVersion)) {
            listener.onError("This device does not support billing. Verify the device settings and try again.");
            return;
        }

        currentProductId = product.getProductId();
        processing = true;
        callbacks = listener;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                IInAppBillingService mService = services.get(currentBindContext);

                Bundle buyIntentBundle = null;
                try {
                    // listSku holds every owned subscription id, so all of them are handed to the
                    // store for replacement by the new product.
                    if(hasActiveSubscription)
                        buyIntentBundle = mService.getBuyIntentToReplaceSkus(apiVersion, appCtx.getPackageName(),
                                listSku, product.getProductId(), "subs", product.getProductId());
                    else
                        buyIntentBundle = mService.getBuyIntent(apiVersion, appCtx.getPackageName(), product.getProductId(),
                                "subs", product.getProductId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if(buyIntentBundle != null) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if (pendingIntent != null) {

                        //do the request to the store and the result will be propagated to onActivityResult
                        if(!GamesApplication.instance().startIntentSenderForResult(pendingIntent.getIntentSender(),
                                BUY_REQUEST_CODE, new Intent(), 0, 0, 0)){
                            processing = false;
                            if(listener != null)
                                listener.onError("Could not startIntentSenderForResult in purchase.");
                        }

                    } else {
                        BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntentBundle.toString()));

                        int response = buyIntentBundle.getInt("RESPONSE_CODE");
                        // The restore task is queued behind this one on the serial executor, so it
                        // runs after the line at the end of this task has already cleared
                        // processing.
                        if (response == 7)
                            restorePreviouslyProducts("subs", listener);
                    }
                }else{
                    if(listener != null) listener.onError("BuyIntent null. Occurred some error getting the buy intent.");
                }


                // Runs after every branch, including a successful launch of the store screen, so
                // unlike purchaseProduct the flag is already false while that screen is open.
                processing = false;
            }
        });

    }

    /**
     * List the subscriptions data of the current user
     *
     * @return return all strings Ids from the subscriptions that this user has
     */
    private List<String> listSubscriptionsData(){
        // Called synchronously from subscribe, so this remote call blocks the caller's thread.
        IInAppBillingService mService = services.get(currentBindContext);

        List localhost = new ArrayList<>();


        Bundle purchaseHistoryBundle = null;
        try {
            // Only the first page of results is read; the continuation token in the reply is not
            // consulted.
            purchaseHistoryBundle = mService.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // A RemoteException or a non-OK code yields an empty list, which subscribe treats as
        // having no active subscription.
        if(purchaseHistoryBundle != null && purchaseHistoryBundle.getInt("RESPONSE_CODE") == RESULT_OK) {
            ArrayList pList = purchaseHistoryBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            
            if(pList != null && pList.size() > 0){
                // The try wraps the whole loop, so one malformed entry stops parsing and only the
                // ids read before it are returned.
                try {
                    for (Object aPList : pList) {
                        String data = (String) aPList;

                        PurchaseData pd = new PurchaseData(data);

                        String sku = pd.getProductId();

                        localhost.add(sku);
                    }

                } catch (JSONException e) {
                }
            }
        }

        return localhost;
    }

    /**
     * Verify if this user has an active subscription and returns it.
     * if not, returns null
     *
     * @return return the PurchaseData from the active subscription if any exists
     */
    public PurchaseData getSubscriptionData(){
        IInAppBillingService mService = services.get(currentBindContext);

        PurchaseData localhost = null;


        Bundle purchaseHistoryBundle = null;
        try {
            // Reads only the first page of owned subscriptions.
            purchaseHistoryBundle = mService.getPurchases(3, appCtx.getPackageName(), "subs", "");
        } catch (RemoteException e) {
          e.printStackTrace();
        }

        if(purchaseHistoryBundle != null && purchaseHistoryBundle.getInt("RESPONSE_CODE") == RESULT_OK) {
            ArrayList pList = purchaseHistoryBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if(pList != null){
                int subsNum = pList.size();

                if(subsNum > 0){
                    try {
                        // Takes the last entry of the page, for example index 2 when three entries
                        // are returned; earlier entries are ignored.
                        String data = (String) pList.get(subsNum-1);

                        // A malformed entry leaves the result null, the same as having no
                        // subscription.
                        localhost = new PurchaseData(data);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        return localhost;
    }

    /**
     * You should call this method for your PurchaseActivity to receive purchase callage, otherwise you will not receive purchase callback.
     * The default behavior is managed to inActive the buy Threads only.
     * When the request return the execution to the {@link GamesApplication}, we get the product id and return it to the client.
     *
     * @param requestCode by default it is 5700(identify a giving purchase request)
     * @param resultCode giving result code
     * @param data Intent received by the android activity
     */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes skip all parsing and only fall through to the resets at the end.
        if (requestCode == BUY_REQUEST_CODE) {

            // data is dereferenced before resultCode is checked, so a matching call must pass a
            // non-null Intent.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Cleared before any callback so that the listener may start another operation from
            // inside it.
            processing = false;
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK finishes the purchase flow, RESULT_CANCELED means the user canceled the buy request

                BillingInformationHelper.instance().log(String.format("(%s) buy result, intent extras: %s", getClass().getName(), data.getExtras()));

                PurchaseData purchase = null;
                try {

                    // A parse failure or a NullPointerException leaves purchase null, which routes
                    // to onError naming currentProductId.
                    purchase = new PurchaseData(purchaseData);
                    // Attaches the store signature that arrived beside the purchase JSON.
                    purchase.setDataSignature(dataSignature);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

                if(purchase != null) {
                    final String sku = purchase.getProductId();
                    BillingInformationHelper.instance().log(String.format("(%s) successfully bought product: %s", getClass().getName(), sku));
                    // callbacks is whichever listener the latest fetch, purchase or subscribe call
                    // stored.
                    if(callbacks != null) callbacks.onComplete(purchase);
                }else{
                    BillingInformationHelper.instance().log(String.format("(%s) failed to parse json data...", getClass().getName()));
                    if(callbacks != null)
                        callbacks.onError("Failed to buy product: " + currentProductId);
                }



            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Any other result code after a matching request notifies no one; only the resets
                // below run.
                BillingInformationHelper.instance().log(String.format("(%s) user canceled the buy process... productId: %s", getClass().getName(), currentProductId));
                if(callbacks != null) callbacks.onCancel();
            }
        }
        // Repeats the reset so that calls with other request codes also clear the busy flag.
        processing = false;

        currentProductId = null;
	}

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////


    /**
     *Makes a network call, such as restore product information to the given store account
     *
     * Restore purchased InApp products from Google Account, this have to be used only for
     * non-consumable products and subscriptions, you should call this method, once the user logged in. If user already purchase subscription then you can update the UI for the respective product.
     *
     * */
    public void restorePreviouslyProducts(final String pSkuType, final StoreItemManagerListener listener) {

        // Unlike the other entry points, the busy and billing checks run inside the task, on the
        // background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // A busy manager makes this return silently: the listener gets neither onRestore
                // nor onError.
                if (processing)
                    return;


                if (!canMakePayments(3)) {
                    if(listener != null) listener.onError("This device does not support billing. Verify the device settings and try again.");
                    return;
                }

                processing = true;

                // Starts from the first page with a null continuation token; restoreProducts
                // returns a list, possibly empty, or throws when no proxy is bound.
                List products = restoreProducts(pSkuType, null);
                // Cleared before notifying so that the listener may start another operation.
                processing = false;
                if (products != null) {
                    if(listener != null) listener.onRestore(products);
                } else {
                    BillingInformationHelper.instance().log(String.format("(%s) could not get purchases...", getClass().getName()));
                    if(listener != null) listener.onError("Could not restore purchases...");
                }
            }
        });
	}

	/**
	 * Pages recursively through owned purchases of skuType. Each call reads one page, keeps the
	 * entries whose product id is in the owned-SKU list, attaches the signature at the same index,
	 * and appends the next page when a continuation token comes back.
	 */
	private ArrayList<PurchaseData> restoreProducts(String skuType, String continuationToken){
        BillingInformationHelper.instance().log(String.format("(%s) try to restore already purchased products", getClass().getName()));

        IInAppBillingService mService = services.get(currentBindContext);

        // A missing proxy throws, which ends the restore task without any listener callback.
        if(mService == null){
            throw new RuntimeException("Recovered IInAppBillingService is null.");
        }

        ArrayList<PurchaseData> localhost = null;

        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, appCtx.getPackageName(), skuType, continuationToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ownedItems != null) {
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == RESULT_OK) {
                // the array with the purchased items. So one item per obj
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                //gives me an array with the information to validate here if needed.
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                //the list with the signatures info
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                //the token string from the continuation request
                String continuationTokenReturned =  ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                BillingInformationHelper.instance().log(String.format("(%s) resolving purchases, responseCode: %s, continuationToken: %s", getClass().getName(), response, continuationTokenReturned));

                try {
                    // The try covers the whole loop: one malformed entry discards the page,
                    // leaving localhost null, so the page contributes nothing and paging stops.
                    ArrayList<PurchaseData> restored = new ArrayList<>();

                    if (purchaseDataList != null) {
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            PurchaseData p = new PurchaseData(purchaseDataList.get(i));

                            //if the owned items contains the current product, add it in the list
                            if ((ownedSkus != null && (ownedSkus.contains(p.getProductId()))) && signatureList != null) {
                                p.setDataSignature(signatureList.get(i));
                                restored.add(p);
                            }
                        }
                        localhost = restored;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (localhost != null) {
                    for (int i = 0; i < localhost.size(); i++) {
                        PurchaseData pData = localhost.get(i);
                        BillingInformationHelper.instance().log(String.format("(%s) purchased items restored, sku: %s, signature: %s, purchaseData: %s", getClass().getName(), pData.getProductId(), pData.getDataSignature(), pData.toString()));
                    }

                    // Each further page is another recursive call and adds one stack frame; its
                    // results are appended after this page's.
                    if (continuationTokenReturned != null) {
                        ArrayList<PurchaseData> purchasesToAppend = restoreProducts(skuType, continuationTokenReturned);
                        // The recursive call always returns a list, so addAll never receives null.
                        localhost.addAll(purchasesToAppend);
                    }
                } else
                    localhost = new ArrayList<>();

            }
        }

        // A null bundle or a non-OK code also returns an empty list, so a failed query and an
        // account owning nothing look the same to callers.
        return localhost != null ? localhost : new ArrayList<PurchaseData>();
    }

    /**
     * Get a brief explanation of all active binds and unbinds
     * @return All basic infos from this class
     */
    public String getDetailedInfos(){
        // Builds a one-line debug summary. With one bound non-Activity context the key part reads
        // "null|", since getActivityNameFromContext returns null for such contexts.
        String localhost = "";
        localhost += "[servicesMapSize: "+((services == null) ? "null" : services.size())+"], ";
        if(services != null) {
            String keys = "";
            Iterator iterator = services.keySet().iterator();
            while (iterator.hasNext()) {
                Context service = (Context) iterator.next();
                keys += getActivityNameFromContext(service) + "|";
            }
            localhost += "[contextsMapKeys: "+keys+"], ";
        }
        // Both the bind and unbind context are shown by activity class name, or null when unset or
        // not an Activity.
        localhost += "[contextToBIND: "+getActivityNameFromContext(currentBindContext)+"], ";
        localhost += "[contextToUNBIND: "+getActivityNameFromContext(currentUnbindContext)+"], ";
        localhost += "[currentAppCtxIsNull: "+(appCtx == null)+"], ";

        return  localhost;
    }

    /**
     * Gets the name of the Activity that is the key of a missing binding
     * @param context - some activity context
     * @return The name of the class that defines this key
     */
    private String getActivityNameFromContext(Context context){

        if(context == null) return null;

        PackageManager pm = context.getPackageManager();
        ActivityInfo info = null;
        try {
            // Only an Activity has a component to look up; the application context, services and
            // other wrappers yield null.
            if(context instanceof Activity) {
                // Flag 0 asks for no extra metadata; info.name is the activity's fully qualified
                // class name.
                info = pm.getActivityInfo(((Activity) context).getComponentName(), 0);
                return info.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Listener to the BillingService.
     * Notice that those methods will be called from a Thread.
     * For that you might have to control the UI Thread using
     * {@link android.os.Handler} or something like that. Example:
     * <br><br>
     * new Handler(Looper.getMainLooper()).post(new Runnable(){
     *    @Override void run(){
     *         //Do whatever you want here... PLEASE DO IT!
     *    }
     * })
     *
     */
	interface StoreItemManagerListener {
		/**
		 * Handler when calliing {@link StoreItemManager#fetchProductsInfo(String[], StoreItemManagerListener)}.
		 * Allways in success you will receive a product list
		 *
		 * @param productList is an array filled with the information related to each product called
		 */
		void onFetchedProducts(ProductInfo[] productList);

        /**
		 * Handler when calling {@link StoreItemManager#purchaseProduct(ProductInfo, StoreItemManagerListener)}.
		 * Notified about the purchase process cancellation
		 */
		void onCancel();

        /**
	     * Handler when calling {@link StoreItemManager#restorePreviouslyProducts(String, StoreItemManagerListener)}
		 * Notified the client that it was able to recover previously purchased data
		 *
         * @param purchases list of purchased items
         */
		void onRestore(List<PurchaseData> purchases);

        /**
		 * Handler called immediately after the SUCCESSFULLY buy request
		 * It contains information of purchase. It can be a item(One survive at time)
		 * or a subscription(can receiving multiples purchases).
		 *
		 * @param purchase that contains the informations about the item just purchased.
		 */
		void onComplete(PurchaseData purchase);

        /**
		 * Reached when was some request error from the wait for people request.
         *
         * @param message with some error descripton
         */
		void onError(String message);
	}
}
