/*
 * Receives the service response to a subscription validation request, or an error message.
 */
package com.lormeren.billingv2.callback;

import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;

public interface IValidateSubscriptionCallback {
    void onSuccess(ValidateSubscriptionResponse response);
    void onError(String errorMessage);
}
