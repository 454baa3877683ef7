/*
 * Two void callbacks; the error side carries only a text message, no code.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.PurchaseResponseData;

/**
 * Outcome of a purchase: the purchase data, or an error message.
 */
public interface IPurchaseItemCallback {
    void onSuccess(PurchaseResponseData purchaseResponseData);
    void onError(String errorMessage);
}
