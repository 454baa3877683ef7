package com.lormeren.billingv2.server;

import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IRetrieveAvailableItemsCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;

/**
 * Handler that manages all request logic between the android app
 * and the game server
 */
public interface IServerHandler {

    /**
     * This method sends a request to the game server to
     * retrieve all Available subscription items for this app
     *
     * @param callback Callback for success or failure from this request
     */
    void retrieveAvailableItems(String appName, IRetrieveAvailableItemsCallback callback);

    /**
     * This method sends a request to the billing server to
     * be called after the app retrieves the token string of a subscription purchase in order
     * to validate it
     *
     * @param request Object containing data necessary app purchase validation
     * @param callback Listener for callback operations
     */
    void validateSubscription(ValidateSubscriptionRequest request, IValidateSubscriptionCallback callback);

    /**
     * This method sends a request to the billing server in order to
     * associate a subscription purchase to a specific user
     *
     * @param request Object containing all necessary data for association
     * @param callback Listener for callback operations
     */
    void associateSubscriptionToAccount(AssociateSubscriptionRequest request, final IAssociateSubscriptionCallback callback);
}
