/*
 * Runs one Play purchase flow at a time and queries the purchases the user already owns.
 * purchaseItemFromGoogle generates a random UUID as the developer payload, asks the service for a
 * buy intent and launches it for a result, keeping the callback and the UUID in fields.
 * onActivityResult then parses the returned purchase, accepts it only if its payload equals the
 * stored UUID, reports the outcome and clears that state. retrievePurchases is a direct
 * synchronous query that turns each returned JSON entry into a PurchaseResponseData.
 */
package com.lormeren.billingv2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.R;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrievePurchasesCallback;
import com.lormeren.billingv2.model.BillingResponseCode;
import com.lormeren.billingv2.model.PurchaseResponseData;
import com.lormeren.billingv2.model.sku.SkuType;
import com.lormeren.billingv2.utils.IActivityLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

class PurchaseHandler {

    private static final String TAG = "PurchaseHandler";

    /**
     * Results carrying any other request code are logged and ignored, so the host activity must
     * not reuse this value for its own requests.
     */
    private static final int PURCHASE_REQUEST_CODE = 1847;

    private IActivityLoader activityLoader;
    /**
     * Together with onGoingTransactionHash, this belongs to the latest purchase only; starting a
     * second purchase before the first result arrives overwrites both, so the first result is
     * checked against the second hash.
     */
    private IPurchaseItemCallback callback;

    private String onGoingTransactionHash;

    public PurchaseHandler(IActivityLoader activityLoader) {
        this.activityLoader = activityLoader;
    }

    /**
     * Purchase an item using the billing provider.
     *
     * @param service     Service used to communicate with the billing provider.
     * @param itemType    Defines what kind of item it is, in-app or subscription.
     * @param productId   Purchase item id.
     * @param callback The callback to be called with the final result.
     */
    protected void purchaseItemFromGoogle(
            IInAppBillingService service,
            SkuType itemType,
            String productId,
            IPurchaseItemCallback callback) {

        try {
            // The hash is assigned before getBuyIntent so that the string sent as the payload is
            // exactly the one compared in onActivityResult.
            onGoingTransactionHash = UUID.randomUUID().toString();

            Bundle buyIntentBundle = service.getBuyIntent(
                    3,
                    activityLoader.loadContext().getPackageName(),
                    productId,
                    itemType.toString(),
                    onGoingTransactionHash);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            if (pendingIntent != null) {

                // The callback is kept only when the purchase screen is actually launched; the
                // error paths call the passed callback directly and never store it.
                this.callback = callback;

                // The result comes back through the activity's own onActivityResult, tagged with
                // PURCHASE_REQUEST_CODE; the zeros leave the flags mask, flags values and extra
                // flags unset.
                activityLoader.loadActivity().startIntentSenderForResult(
                        pendingIntent.getIntentSender(),
                        PURCHASE_REQUEST_CODE,
                        new Intent(),
                        0,
                        0,
                        0);

            } else {
                String errorTag = "BUY_PENDING_INTENT";
                String error = errorTag + " is null";
                Log.d(TAG, error);

                error = activityLoader.loadContext().getString(R.string.error_message_purchase_item_from_google);
                callback.onError(error);
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            String errorMessage = e.getMessage();
            Log.e(TAG, errorMessage);

            errorMessage = activityLoader.loadContext().getString(R.string.error_message_purchase_item_from_google);
            callback.onError(errorMessage);
        }
    }

    /**
     * 
     * Retrieve the user purchases from Google.
     *
     * This method doesn't make a connection with the server, this method only contact Google and
     * retrieve data based on the local installation.
     * It's recommended to always call this before making a purchase,
     * to check if the user already has the item owned.
     * 
     * @param skuType The type of the product being checked.
     * @param callback The callback to be called with the final result.
     */
    protected void retrievePurchases(
            IInAppBillingService service,
            SkuType skuType,
            IRetrievePurchasesCallback callback) {

        try {
            // Unlike Billing's SKU lookup, this binder call runs on the caller's thread, and the
            // callback fires there too.
            Bundle response = service.getPurchases(
                    3,
                    activityLoader.loadContext().getPackageName(),
                    skuType.toString(),
                    null);

            int responseCode = response.getInt("RESPONSE_CODE");
            BillingResponseCode result = BillingResponseCode.getBillingResponseByCode(responseCode);

            if (result == BillingResponseCode.BILLING_RESPONSE_RESULT_OK) {

                String purchaseDataList = "INAPP_PURCHASE_DATA_LIST";
                // If the list is absent, the size call below throws, and the generic catch reports
                // it as a retrieval error.
                ArrayList<String> purchaseListData = response.getStringArrayList(purchaseDataList);

                ArrayList<PurchaseResponseData> purchases = new ArrayList<>();

                for (int index = 0; index < purchaseListData.size(); index++) {

                    String json = purchaseListData.get(index);
                    // Entries are parsed one by one and kept in the order the service returned
                    // them.
                    PurchaseResponseData data = new Gson().fromJson(json, PurchaseResponseData.class);
                    purchases.add(data);

                }

                callback.onSuccess(purchases);
            } else {
                callback.onError(result.getDescription());
            }
        } catch (Exception e) {
            String error = activityLoader.loadContext().getString(R.string.error_message_retrieving_purchases_from_google);
            Log.e(TAG, error);
            callback.onError(error);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityLoader.loadActivity();

        // Only RESULT_OK proceeds; a cancelled or failed flow is at most logged, and the stored
        // callback is neither invoked nor cleared.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PURCHASE_REQUEST_CODE) {

                // A missing response code defaults to 0 before being mapped to its enum constant.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseDataJson = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                BillingResponseCode billingResponse = BillingResponseCode.getBillingResponseByCode(responseCode);

                if (billingResponse == BillingResponseCode.BILLING_RESPONSE_RESULT_OK) {
                    Gson gson = new Gson();
                    PurchaseResponseData purchaseData = gson.fromJson(
                            purchaseDataJson, PurchaseResponseData.class);
                    // The signature comes in a separate extra, so it is attached to the parsed
                    // purchase to let the caller verify it.
                    purchaseData.setSignature(dataSignature);

                    // A payload that differs from the stored UUID means the result does not belong
                    // to the purchase started here, so the purchase is rejected with the
                    // invalid-hash message.
                    if (purchaseData.getDeveloperPayload().equals(onGoingTransactionHash)) {
                        callback.onSuccess(purchaseData);
                    } else {
                        String error = activityLoader.loadContext().getString(R.string.error_message_invalid_purchase_transaction_hash);
                        callback.onError(error);
                    }

                } else {
                    callback.onError(billingResponse.getDescription());
                }
                // Runs after either outcome for our request code, leaving the hash empty so a
                // later stray result cannot match it.
                resetTransactionFields();
            } else {
                String unmappedRequestCode = "onActivityResult(): The [%s] requestCode is not mapped.";
                Log.d(TAG, String.format(unmappedRequestCode, requestCode));
            }
        } else {
            activityLoader.loadActivity();

            if (resultCode == Activity.RESULT_CANCELED) {
                String error = "onActivityResult(): Operation cancelled.";
                Log.d(TAG, error);
            }
        }
    }

    /**
     * Drops the stored callback and empties the hash, ending the current transaction.
     */
    protected void resetTransactionFields() {
        this.callback = null;
        this.onGoingTransactionHash = "";
    }
}
