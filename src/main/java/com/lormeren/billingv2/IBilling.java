/*
 * Declares the billing operations a backend offers: listing items, buying one, listing past
 * purchases for a SKU type, validating a subscription and tying it to an account. Each call
 * returns nothing and delivers its outcome later through the callback passed in, via onSuccess
 * with data or onError with a message.
 */
package com.lormeren.billingv2;

import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IPurchaseItemCallback;
import com.lormeren.billingv2.callback.IRetrieveBillingItemsCallback;
import com.lormeren.billingv2.callback.IRetrievePurchasesCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.sku.SkuType;

public interface IBilling {

    void retrieveAvailableItems(SkuType skuType, IRetrieveBillingItemsCallback iRetrieveAvailableItemsCallback);
    void purchase(SkuType skuType, String skuId, IPurchaseItemCallback purchaseItemCallback);
    void retrievePurchases(SkuType skuType, IRetrievePurchasesCallback retrievePurchasesCallback);
    void validateSubscription(ValidateSubscriptionRequest request, IValidateSubscriptionCallback validateSubscriptionCallback);
    void associateSubscriptionToAccount(AssociateSubscriptionRequest request, IAssociateSubscriptionCallback associateSubscriptionCallback);
}
