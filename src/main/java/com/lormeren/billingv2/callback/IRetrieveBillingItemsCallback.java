/*
 * Receives the SKU details returned by retrieveAvailableItems in IBilling, or an error message.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.sku.SkuDetails;

import java.util.List;

public interface IRetrieveBillingItemsCallback {
    void onSuccess(List<SkuDetails> listItemsAvailable);
    void onError(String errorMessage);
}
