package com.lormeren.billingv2.server.service;

import android.content.Context;

import com.lormeren.billing.R;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.service_response.AssociateSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.AvailableSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;

import retrofit2.Callback;

/**
 * Every request builds a new Retrofit and API proxy over the shared client. Only the base URL
 * differs between game and billing calls.
 */
public class ServerRequestService extends RetrofitShell {

    /**
     * The application Context
     */
    protected Context context;

    /**
     * Base URL of the game API
     */
    protected String BASE_GALRELIO_API;

    /**
     * Base URL of the billing API
     */
    protected String BASE_BILLING_API;

    /**
     * Constructs a new ServerRequestService instance from a given Context
     * @param context The Context associated with this constructor
     */
    public ServerRequestService(Context context) {
        // Both base URLs are read from resources once, here, and kept for the life of this
        // instance.
        this.context = context;
        BASE_GALRELIO_API = context.getString(R.string.base_galrelio_api);
        BASE_BILLING_API = context.getString(R.string.base_billing_api);
    }

    /**
     * This method sends a request to the game server in order to retrieve the
     * available subscription items
     *
     * @param callback Callback for success and error treatment
     * @see AvailableSubscriptionResponse
     */
    public void retrieveAvailableSubscriptionItems(String appName, Callback<AvailableSubscriptionResponse> callback) {
        // The paths in IServerAPI start with '/', so Retrofit keeps only the scheme and host of
        // this base URL and drops any path in it.
        super.instance(BASE_GALRELIO_API)
                .create(IServerAPI.class)
                .getAvailableSubscriptions(appName)
                .enqueue(callback);
    }

    /**
     * This method sends a request to the billing server in order to
     * validate a purchase
     *
     * @param callback Callback for success and error treatment
     * @see ValidateSubscriptionResponse
     */
    public void validateSubscription(ValidateSubscriptionRequest request, Callback<ValidateSubscriptionResponse> callback) {
        // Values are matched to the @Field parameters by position. Reordering them here or in
        // IServerAPI sends data under the wrong form field names.
        super.instance(BASE_BILLING_API)
                .create(IServerAPI.class)
                .validateSubscription(request.getGameId(),
                        request.getPackageName(),
                        request.getSubscriptionId(),
                        request.getPurchaseToken(),
                        request.getToken())
                .enqueue(callback);
    }

    /**
     * This method sends a request to the billing server in order to
     * associate a new purchase to an already existing user
     *
     * @param callback Callback for success and error treatment
     * @see AssociateSubscriptionResponse
     */
    public void associateSubscriptionToAccount(AssociateSubscriptionRequest request, Callback<AssociateSubscriptionResponse> callback) {
        // Seven values map by position, from player_id through transactionIdentifier. enqueue runs
        // the call asynchronously and reports through the callback.
        super.instance(BASE_BILLING_API)
                .create(IServerAPI.class)
                .associateSubscription(request.getPlayerId(),
                        request.getGameId(),
                        request.getPackageName(),
                        request.getSubscriptionId(),
                        request.getPurchaseToken(),
                        request.getToken(),
                        request.getTransactionIdentifier())
                .enqueue(callback);
    }
}
