/*
 * Receives the list of available goods as MobileVirtualGood entries, or an error message.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.MobileVirtualGood;

import java.util.List;

public interface IRetrieveAvailableItemsCallback {
    void onSuccess(List<MobileVirtualGood> listItemsAvailable);
    void onError(String errorMessage);
}
