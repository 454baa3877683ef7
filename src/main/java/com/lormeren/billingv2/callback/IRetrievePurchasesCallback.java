/*
 * Receives the purchases found by retrievePurchases, or an error message describing the failure.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.PurchaseResponseData;

import java.util.ArrayList;

public interface IRetrievePurchasesCallback {
    void onSuccess(ArrayList<PurchaseResponseData> purchases);
    void onError(String errorMessage);
}
