/*
 * Coordinates three parties: the client app, a back-end server reached through ServerHandler, and
 * the Play billing service bound over AIDL. init binds the service, and the connection callback
 * stores the stub in the shared service field; the Play calls check that field first, and a
 * disconnect clears it. retrieveAvailableItems chains two asynchronous steps: the server lists the
 * goods sold for appName, then their store product ids are sent to Google for SkuDetails on a
 * background thread. Purchases go through PurchaseHandler, which needs the host activity to
 * forward onActivityResult here so the pending purchase callback can fire.
 */
package com.lormeren.billingv2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.R;
import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrieveAvailableItemsCallback;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.callback.IRetrievePurchasesCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.BillingItemResquest;
import com.lormeren.billingv2.model.BillingResponseCode;
import com.lormeren.billingv2.model.MobileVirtualGood;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.sku.SkuDetails;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.server.ServerHandler;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @class com.lormeren.billingv2.Billing
 * <p>
 * Main class of the Billing library, handle all request between the client and server or the
 * Android billing provider (google play).
 */
public class Billing implements IBilling {

    private String TAG = "Billing";

    /**
     * Passed to the server when asking which goods this application sells.
     */
    private final String appName;
    /**
     * Supplies a context on demand for the package name, string resources, and binding or
     * unbinding the service.
     */
    private IActivityLoader contextLoader;
    /**
     * Null until onServiceConnected runs and again after a disconnect; each Play request checks it
     * and reports the service-unavailable message while it is null.
     */
    private IInAppBillingService service;
    private ServerHandler serverHandler;
    /**
     * Holds the state of the current purchase between purchase and onActivityResult, so the same
     * Billing instance must receive both calls.
     */
    private PurchaseHandler purchaseHandler;

    /**
     * Optional listener from init; it is told about connection changes after the service field has
     * been updated.
     */
    private ServiceConnection initializationListener;

    // Callback for when a connection is established and broken
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later requests fail with the unavailable message
            // instead of calling a dead binder; the caller's listener runs afterwards and so
            // already sees the field as null.
            service = null;
            if (initializationListener != null) {
                initializationListener.onServiceDisconnected(name);
            }
            Log.d(TAG, "onServiceDisconnected()");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Billing.this is required because the parameter named service shadows the field; the
            // caller's listener receives the raw IBinder, not this wrapped interface.
            Billing.this.service = IInAppBillingService.Stub.asInterface(service);
            if (initializationListener != null) {
                initializationListener.onServiceConnected(name, service);
            }
            Log.d(TAG, "onServiceConnected()");
        }
    };

    /**
     * The Constructor.
     *
     * @param appName       Application name key, needed when request server
     *                      information.
     * @param contextHolder Object that will be used to access the context when needed.
     */
    public Billing(String appName, IActivityLoader contextHolder) {
        this.appName = appName;
        this.contextLoader = contextHolder;
        // Both handlers share the same loader, so they resolve the same context and activity as
        // this class.
        this.serverHandler = new ServerHandler(contextLoader);
        this.purchaseHandler = new PurchaseHandler(contextLoader);
    }

    /**
     * Initializes and prepares Billing service to be used, this call must be
     * done before any request is called.
     */
    public void init(final ServiceConnection callback) {
        // Stored before binding so that the connection result, which arrives through
        // serviceConnection, is forwarded to this listener.
        initializationListener = callback;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit and targets the Play Store's billing
        // service; Android rejects implicit intents for binding services.
        serviceIntent.setPackage("com.android.vending");

        Context context = contextLoader.loadContext();
        // bindService returns immediately and the service field stays null until
        // onServiceConnected, so a purchase requested right after init takes the unavailable
        // branch.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void init() {
        // Binds without a caller listener; connection changes are then only logged.
        init(null);
    }

    /**
     * Used to be called on destroy of the activity that initializes the billing service.
     */
    public void onDestroy() {
        // Unbinds only while a service reference is held; after a disconnect the field is already
        // null and the unbind is skipped.
        if (service != null) {
            contextLoader.loadContext().unbindService(serviceConnection);
        }
    }

    /**
     * Used to tell the billing the return if the purchase request made by billing.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded; PurchaseHandler itself ignores request codes other
        // than its own.
        purchaseHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Retrieves a list of {@link com.lormeren.billingv2.model.sku.SkuDetails} from google play.
     *
     * @param skuType                      Defines if the items to be retrieved are of either subscription or
     *                   in-app type.
     * @param retrieveBillingItemsCallback Callback with the result of request.
     */
    @Override
    public void retrieveAvailableItems(final SkuType skuType,
            final IRetrieveBillingItemsCallback retrieveBillingItemsCallback) {

        // First-step callback: once the server returns the goods, it builds the Google request
        // from this app's package name, the requested type and their product ids.
        IRetrieveAvailableItemsCallback availableItemsCallback = new IRetrieveAvailableItemsCallback() {
            @Override
            public void onSuccess(List<MobileVirtualGood> items) {
                // For example, goods whose store product ids are "a" and "b" yield the list ["a",
                // "b"] in the same order.
                ArrayList<String> productIds = loadProductIds(items);

                BillingItemResquest billingItemResquest = new BillingItemResquest();
                billingItemResquest.setPackageName(
                        contextLoader.loadContext().getPackageName());
                billingItemResquest.setSkuType(skuType);
                billingItemResquest.setProductIds(productIds);

                retrieveBillingItemsFromGoogle(billingItemResquest, retrieveBillingItemsCallback);
            }

            @Override
            public void onError(String error) {
                // Server errors are passed on unchanged, and Google is never contacted in that
                // case.
                retrieveBillingItemsCallback.onError(error);
            }

        };

        // Starts the chain; no Play request is made until the server answers.
        serverHandler.retrieveAvailableItems(appName, availableItemsCallback);
    }

    /**
     * Request a purchase to google play, this method must be used only after
     * {@link #retrieveAvailableItems(SkuType, IRetrieveBillingItemsCallback)} is called and retrieve a item that can be purchased
     *
     * @param purchaseItemCallback Callback with the response of the request.
     */
    @Override
    public void purchase(SkuType skuType, String productId, IPurchaseItemCallback purchaseItemCallback) {
        // When the service is not bound, the error is delivered synchronously on the caller's
        // thread and nothing is sent to Google.
        if (service != null) {
            purchaseHandler.purchaseItemFromGoogle(service, skuType, productId, purchaseItemCallback);
        } else {
            String error = contextLoader.loadContext().getString(R.string.error_message_billing_service_unavailable);
            purchaseItemCallback.onError(error);
        }
    }

    /**
     * Request server to validate the subscription.
     *
     * @param request                 Request made to the server.
     * @param validateSubscriptionCallback Callback to handle the response.
     */
    @Override
    public void validateSubscription(ValidateSubscriptionRequest request,
            IValidateSubscriptionCallback validateSubscriptionCallback) {
        // This and associateSubscriptionToAccount only delegate to the server and do not need the
        // Play service to be bound.
        serverHandler.validateSubscription(request, validateSubscriptionCallback);
    }

    /**
     * Request server to associate a subscription to an account.
     *
     * @param request                          Request made to the server.
     * @param associateSubscriptionCallback Callback to handle the response.
     */
    @Override
    public void associateSubscriptionToAccount(AssociateSubscriptionRequest request,
            IAssociateSubscriptionCallback associateSubscriptionCallback) {
        serverHandler.associateSubscriptionToAccount(request, associateSubscriptionCallback);
    }

    /**
     * 
     * Retrieve the user's purchases from Google.
     *
     * This method doesn't make a connection with to the server, this method only contact Google and
     * retrieve data based on the local installation.
     * It's recommended to always call this before making a purchase,
     * to check if the user already has the item owned.
     *
     * @param purchasesCallback    Callback with the result of the request.
     * @param skuType    The type of the product being checked.
     */
    @Override
    public void retrievePurchases(SkuType skuType, IRetrievePurchasesCallback purchasesCallback) {
        // Same bound-service check as purchase; the handler's query itself runs on the caller's
        // thread.
        if (service != null) {
            purchaseHandler.retrievePurchases(service, skuType, purchasesCallback);
        } else {
            String error = contextLoader.loadContext().getString(R.string.error_message_billing_service_unavailable);
            purchasesCallback.onError(error);
        }
    }

    /**
     * Get from the list of {@link com.lormeren.billingv2.model.MobileVirtualGood} a list that only contains the
     * product IDs, which will be used when making requests to google play.
     *
     * @param items Items to load the product ids from.
     * @return A list containing product ids.
     */
    private ArrayList<String> loadProductIds(List<MobileVirtualGood> items) {
        // Each good maps to its store product id in the same position; an empty list yields an
        // empty list, and a null id is copied as it is.
        int size = items.size();
        ArrayList<String> productIds = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            productIds.add(items.get(index).getStoreProductId());
        }
        return productIds;
    }

    /**
     * Retrieve from google play the {@link com.lormeren.billingv2.model.sku.SkuDetails} of the items specified
     * {@link com.lormeren.billingv2.model.MobileVirtualGood} of that may be sold in your application.
     *
     * @param billingItemResquest Item details to retrieve from google play.
     */
    private void retrieveBillingItemsFromGoogle(
            final BillingItemResquest billingItemResquest,
            final IRetrieveBillingItemsCallback retrieveBillingItemsCallback) {

        // getSkuDetails is a blocking binder call, so it runs on AsyncTask's shared executor;
        // every callback below therefore fires on that background thread, and callers touching the
        // UI must switch threads.
        Runnable retrieveItemsFromGoogleRunnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<SkuDetails> skuDetails = new ArrayList<>();

                Bundle querySkus = new Bundle();
                // The billing service reads the product ids to describe from the ITEM_ID_LIST key.
                querySkus.putStringArrayList("ITEM_ID_LIST", billingItemResquest.getProductIds());

                try {
                    // Checked again here because the service can disconnect between the server's
                    // reply and this task running.
                    if (service != null) {
                        // The first argument is the billing API version the request is made
                        // against.
                        Bundle skuDetailsResponse = service.getSkuDetails(
                                3,
                                billingItemResquest.getPackageName(),
                                billingItemResquest.getSkuType().toString(),
                                querySkus);

                        int response = skuDetailsResponse.getInt("RESPONSE_CODE");

                        if (response == BillingResponseCode.BILLING_RESPONSE_RESULT_OK.getValue()) {

                            ArrayList<String> detailsList = skuDetailsResponse.getStringArrayList("DETAILS_LIST");
                            // A missing details list is reported as an error, while a present but
                            // empty list still reaches onSuccess with no items.
                            if (detailsList != null) {
                                for (String json : detailsList) {
                                    // Each entry is a JSON string parsed into SkuDetails, in the
                                    // order Google returned them.
                                    SkuDetails detail = new Gson().fromJson(json, SkuDetails.class);
                                    Log.d(TAG, "Loading SkuDetails: " + detail);
                                    skuDetails.add(detail);
                                }

                                retrieveBillingItemsCallback.onSuccess(skuDetails);
                            } else {
                                String error = contextLoader.loadContext().getString(
                                        R.string.error_message_retrieve_items_from_google_empty_sku_details_list);

                                Log.d(TAG, error);

                                retrieveBillingItemsCallback.onError(error);
                            }
                        } else {
                            // Any non-OK code is mapped to its enum constant, and that constant's
                            // description becomes the error text given to the caller.
                            BillingResponseCode code = BillingResponseCode.getBillingResponseByCode(response);
                            Log.d(TAG, code.getDescription());

                            retrieveBillingItemsCallback.onError(code.getDescription());
                        }
                    } else {
                        String error = contextLoader.loadContext().getString(R.string.error_message_billing_service_unavailable);
                        Log.d(TAG, error);
                        retrieveBillingItemsCallback.onError(error);
                    }
                } catch (RemoteException e) {
                    // The exception's own message is neither logged nor passed on; the caller gets
                    // only the generic resource text.
                    String error = contextLoader.loadContext().getString(R.string.error_message_retrieve_items_from_google);
                    Log.e(TAG, error);
                    retrieveBillingItemsCallback.onError(error);
                }
            }
        };

        AsyncTask.execute(retrieveItemsFromGoogleRunnable);
    }
}
