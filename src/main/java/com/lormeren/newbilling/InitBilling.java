/*
 * Receives BillingImpl.initialize's setup outcome: ready, disconnected, or failed.
 */
package com.lormeren.newbilling;

public interface InitBilling {
    void onSuccess(boolean isConnected);
    void onError();
}
