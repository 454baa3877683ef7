/*
 * Implements IBilling on top of the Play Billing library, with this object registered as the
 * client's purchase listener. initialize must connect first: listing, purchasing and history
 * queries only run while the client reports ready. Listing has two stages. The server's goods list
 * supplies store product ids, then Google returns their details, which are cached in
 * mSkuDetailsMap. purchase reads that cache, so an item must be listed before it can be bought.
 * Purchase outcomes reach the callback given to the constructor through onPurchasesUpdated, while
 * validation and account association are handed straight to ServerHandler.
 */
package com.lormeren.newbilling;

import android.os.AsyncTask;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lormeren.billing.R;
import com.lormeren.billingv2.IBilling;
import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrieveAvailableItemsCallback;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.callback.IRetrievePurchasesCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.MobileVirtualGood;
import com.lormeren.billingv2.model.PurchaseResponseData;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.server.ServerHandler;
import com.lormeren.billingv2.utils.IActivityLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingImpl implements PurchasesUpdatedListener, IBilling {

    private String TAG = "BillingImpl";

    /**
     * Filled by listProducts and read by startPurchase, keyed by sku id; a repeat listing
     * overwrites entries and nothing removes them.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    private IActivityLoader contextLoader;
    private BillingClient billingClient;
    private ServerHandler serverHandler;
    private final String appName;
    /**
     * Receives every purchase outcome and purchase-start error; the per-call callback passed to
     * purchase is not used.
     */
    private final IPurchaseItemCallback callback;

    /**
     * Replaced on each successful server fetch in getProductIds, then read by listProducts
     * straight afterwards.
     */
    private ArrayList<String> productIds;

    public BillingImpl(String appName, IActivityLoader contextLoader, IPurchaseItemCallback callback) {
        this.appName = appName;
        this.contextLoader = contextLoader;
        this.callback = callback;
        this.serverHandler = new ServerHandler(contextLoader);

        if (this.billingClient != null) return;
        // setListener(this) routes every launchBillingFlow result to onPurchasesUpdated;
        // enablePendingPurchases lets the library return purchases still awaiting payment, which
        // handlePurchase reports as errors.
        this.billingClient = BillingClient.newBuilder(this.contextLoader.loadActivity()).enablePendingPurchases().setListener(BillingImpl.this).build();
    }

    /**
     * Connects on a background thread. onSuccess(true) fires on an OK setup, onError on any other
     * setup result. A later disconnect reports onSuccess(false).
     */
    public void initialize(final InitBilling initBilling) {
        Log.d(TAG, "inilialize");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "onServiceConnected()");
                            initBilling.onSuccess(true);
                        } else {
                            initBilling.onError();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.d(TAG, "onBillingServiceDisconnected()");
                        initBilling.onSuccess(false);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {

        // An OK code with a null list fails this test and also the cancel test, so it ends in the
        // final error branch.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            // Both error branches send the same thing: the library's debug message, or the
            // resource string only when that message is null.
            if (result != null && result.getDebugMessage() != null) {
                if(callback != null) {callback.onError(result.getDebugMessage());}
            } else {
                if (callback != null) {callback.onError(contextLoader.loadContext().getString(R.string.error_message_retrieve_items_from_server));}
            }
        } else {
            if (result != null && result.getDebugMessage() != null) {
                if(callback != null) {callback.onError(result.getDebugMessage());}
            } else {
                if (callback != null) {callback.onError(contextLoader.loadContext().getString(R.string.error_message_retrieve_items_from_server));}
            }
        }
    }

    /**
     * PURCHASED purchases are forwarded without consuming. Any other state (e.g. pending) is
     * reported as not completed. Only the first sku is used.
     */
    private void handlePurchase(final Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            PurchaseResponseData pr = new PurchaseResponseData();
            pr.setPurchaseToken(purchase.getPurchaseToken());
            pr.setPurchaseState(PurchaseResponseData.PurchaseResponseState.PURCHASED);
            pr.setProductId(purchase.getSkus().get(0));
            pr.setPurchaseTime(purchase.getPurchaseTime());
            pr.setPackageName(purchase.getPackageName());
            pr.setDeveloperPayload(purchase.getDeveloperPayload());
            pr.setSignature(purchase.getSignature());
            pr.setOrderId(purchase.getOrderId());
            if (callback != null) {callback.onSuccess(pr);}
        } else if (callback != null) {
            callback.onError(contextLoader.loadContext().getString(R.string.error_message_purchase_item_from_google));
        }
    }

    /**
     * Two steps: the server supplies store product ids, then Google supplies their details.
     */
    public void retrieveBillingItemsFromGoogle(SkuType skuType, IRetrieveBillingItemsCallback callback) {
        this.getProductIds(skuType, callback);
    }

    /**
     * Server first, Google second: the server callback stores the ids, then starts the Google
     * query with the caller's callback. A server error is passed through as is, and no Google
     * query runs.
     */
    private void getProductIds(final SkuType skuType, final IRetrieveBillingItemsCallback retrieveBillingItemsCallback) {
        IRetrieveAvailableItemsCallback callback = new IRetrieveAvailableItemsCallback() {
            @Override
            public void onSuccess(List<MobileVirtualGood> list) {
                productIds = loadProductIds(list);
                listProducts(skuType, retrieveBillingItemsCallback);
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "Error " + error);
                retrieveBillingItemsCallback.onError(error);
            }
        };

        this.serverHandler.retrieveAvailableItems(this.appName, callback);
    }

    private void listProducts(SkuType skuType, final IRetrieveBillingItemsCallback retrieveBillingItemsCallback) {
        final List<String> idproducts = new ArrayList<>();

        // With no ids from the server, the caller gets the resource error and Google is not
        // queried.
        if (this.productIds == null || this.productIds.size() == 0) {
            retrieveBillingItemsCallback.onError(contextLoader.loadContext().getString(R.string.error_message_retrieve_items_from_server));
            return;
        }
        for (String id : productIds) {
            idproducts.add(id);
        }

        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // The match ignores case, so an enum whose toString is "INAPP" selects in-app; any type
        // that is neither in-app nor subscription is queried as a subscription.
        if (skuType.toString().equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
            params.setSkusList(idproducts).setType(BillingClient.SkuType.INAPP);
        } else if (skuType.toString().equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
            params.setSkusList(idproducts).setType(BillingClient.SkuType.SUBS);
        } else {
            params.setSkusList(idproducts).setType(BillingClient.SkuType.SUBS);
        }

        // Queries only while the client reports ready.
        if (isConnected()) {
            this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    ArrayList<com.lormeren.billingv2.model.sku.SkuDetails> list = new ArrayList<>();

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // params is rebuilt here only to log its sku type.
                        Log.d(TAG, "retrieveBillingItemsFromGoogle response ok " + skuDetailsList.size() + " " + params.build().getSkuType());
                        // For example, two server ids that Google both knows give two entries here
                        // and two map keys; ids Google does not return are simply absent, so the
                        // list can be empty.
                        for (SkuDetails d : skuDetailsList) {
                            com.lormeren.billingv2.model.sku.SkuDetails skd = new com.lormeren.billingv2.model.sku.SkuDetails();
                            skd.setDescription(d.getDescription());
                            skd.setProductId(d.getSku());
                            skd.setType(d.getType());
                            skd.setPrice(d.getPrice());
                            skd.setPriceAmountMicros(d.getPriceAmountMicros());
                            skd.setPriceCurrencyCode(d.getPriceCurrencyCode());
                            skd.setSubscriptionPeriod(d.getSubscriptionPeriod());
                            skd.setFreeTrialPeriod(d.getFreeTrialPeriod());
                            skd.setTitle(d.getTitle());
                            skd.setDescription(d.getDescription());

                            list.add(skd);

                            // The library object is kept because BillingFlowParams needs it later
                            // in startPurchase.
                            mSkuDetailsMap.put(d.getSku(), d);
                        }
                        Log.d(TAG, "retrieveBillingItemsFromGoogle list " + list.size());
                        retrieveBillingItemsCallback.onSuccess(list);
                    } else {
                        Log.d(TAG, "retrieveBillingItemsFromGoogle " + billingResult.getDebugMessage() + " code error: " + billingResult.getResponseCode());
                        retrieveBillingItemsCallback.onError(billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     * Keeps the server's order and copies each store product id as returned, with no filtering or
     * de-duplication.
     */
    private ArrayList<String> loadProductIds(List<MobileVirtualGood> virtualGoodList) {
        int max = virtualGoodList.size();
        ArrayList<String> products = new ArrayList<>();

        for (int i = 0; i < max; ++i) {
            products.add(virtualGoodList.get(i).getStoreProductId());
        }
        return products;
    }

    /**
     * Launches the flow on the UI thread, using details cached by an earlier listing of this sku;
     * the result arrives later in onPurchasesUpdated rather than here.
     */
    private void startPurchase(String skuid) {
        if (isConnected()) {

            final String skuId = skuid;
            contextLoader.loadActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetailsMap.get(skuId)).build();
                    billingClient.launchBillingFlow(contextLoader.loadActivity(), params);
                }
            });
        } else {
            if (callback != null) {callback.onError("not connection");}
        }
    }

    public void retrieveAvailableItems(SkuType skuType, IRetrieveBillingItemsCallback retrieveBillingItemsCallback) {
        this.retrieveBillingItemsFromGoogle(skuType, retrieveBillingItemsCallback);
    }

    /**
     * Maps the sku type the same way listProducts does, then asks the library for purchase history
     * of that type.
     */
    public void retrievePurchases(SkuType skuType, final IRetrievePurchasesCallback retrievePurchasesCallback) {
        if (isConnected()) {
            String type = BillingClient.SkuType.INAPP;

            if (skuType.toString().equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
                type = BillingClient.SkuType.INAPP;
            } else if (skuType.toString().equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
                type = BillingClient.SkuType.SUBS;
            } else {
                type = BillingClient.SkuType.SUBS;
            }

            this.billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                    // An OK code with null records also lands in the error branch.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                        ArrayList<PurchaseResponseData> listPurchase = new ArrayList<>();

                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecords) {
                            PurchaseResponseData pr = new PurchaseResponseData();
                            pr.setPurchaseToken(purchase.getPurchaseToken());
                            // Each history record is marked PURCHASED without checking its state,
                            // and only its first sku is kept.
                            pr.setPurchaseState(PurchaseResponseData.PurchaseResponseState.PURCHASED);
                            pr.setProductId(purchase.getSkus().get(0));
                            pr.setPurchaseTime(purchase.getPurchaseTime());
                            // PurchaseHistoryRecord carries no package name, so the field is set
                            // to an empty string and the order id is left unset.
                            pr.setPackageName("");
                            pr.setDeveloperPayload(purchase.getDeveloperPayload());
                            pr.setSignature(purchase.getSignature());

                            listPurchase.add(pr);
                        }
                        Log.d(TAG, "retrievePurchases list " + listPurchase.size());
                        retrievePurchasesCallback.onSuccess(listPurchase);
                    } else {
                        Log.d(TAG, "retrievePurchases " + billingResult.getDebugMessage() + " code error: " + billingResult.getResponseCode());
                        retrievePurchasesCallback.onError(billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            Log.d(TAG, "not connection");
            retrievePurchasesCallback.onError("not connection");
        }
    }

    /**
     * skuType and iPurchaseItemCallback are ignored; the outcome goes to the constructor's
     * callback.
     */
    public void purchase(SkuType skuType, String skuid, IPurchaseItemCallback iPurchaseItemCallback) {
        startPurchase(skuid);
    }

    public void validateSubscription(ValidateSubscriptionRequest validateSubscriptionRequest, IValidateSubscriptionCallback validateSubscriptionCallback) {
        this.serverHandler.validateSubscription(validateSubscriptionRequest, validateSubscriptionCallback);
    }

    public void associateSubscriptionToAccount(AssociateSubscriptionRequest associateSubscriptionRequest, IAssociateSubscriptionCallback associateSubscriptionCallback) {
        this.serverHandler.associateSubscriptionToAccount(associateSubscriptionRequest, associateSubscriptionCallback);
    }

    /**
     * False before the client is built and whenever the library reports it is not ready, including
     * before setup finishes and after a disconnect.
     */
    private boolean isConnected() {
        if (billingClient == null)
            return false;

        return billingClient.isReady();
    }
}
