/*
 * Receives the outcome of tying a subscription to an account: either the service response or an
 * error message.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.service_response.AssociateSubscriptionResponse;

public interface IAssociateSubscriptionCallback {
    void onSuccess(AssociateSubscriptionResponse response);
    void onError(String errorMessage);
}
