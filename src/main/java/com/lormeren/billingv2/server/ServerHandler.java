package com.lormeren.billingv2.server;

import android.util.Log;

import com.lormeren.billing.R;
import com.lormeren.billingv2.callback.IAssociateSubscriptionCallback;
import com.lormeren.billingv2.callback.IRetrieveAvailableItemsCallback;
import com.lormeren.billingv2.callback.IValidateSubscriptionCallback;
import com.lormeren.billingv2.model.MobileVirtualGood;
import com.lormeren.billingv2.model.service_request.AssociateSubscriptionRequest;
import com.lormeren.billingv2.model.service_request.ValidateSubscriptionRequest;
import com.lormeren.billingv2.model.service_response.AssociateSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.AvailableSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;
import com.lormeren.billingv2.server.service.ServerRequestService;
import com.lormeren.billingv2.utils.IActivityLoader;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handler that manages all request logic between the android app
 * and the game server
 */
public class ServerHandler implements IServerHandler {

    private static final String TAG = "ServerHandler";
    private ServerRequestService serverRequestService;
    private final IActivityLoader contextLoader;

    /**
     * The service is built once from the loader's context. The context is loaded again later only
     * to read error strings.
     */
    public ServerHandler(IActivityLoader contextLoader) {
        this.contextLoader = contextLoader;
        serverRequestService = new ServerRequestService(contextLoader.loadContext());
    }

    /**
     * This method sends a request to the game server to
     * retrieve all Available subscription items for this app
     *
     * @param callback Callback for success or failure from this request
     */
    @Override
    public void retrieveAvailableItems(String appName, IRetrieveAvailableItemsCallback callback) {
        serverRequestService.retrieveAvailableSubscriptionItems(appName, retrieveAvailableItemsCallback(callback));
    }

    /**
     * This method sends a request to the billing server to
     * be called after the app retrieves the token string of a subscription purchase in order
     * to validate it
     *
     * @param request Object containing data necessary app purchase validation
     * @param callback Listener for callback operations
     */
    @Override
    public void validateSubscription(ValidateSubscriptionRequest request, final IValidateSubscriptionCallback callback) {
        // Exactly one of onSuccess or onError runs per response. Retrofit delivers these callbacks
        // on the Android main thread by default.
        Callback serverCallback = new Callback<ValidateSubscriptionResponse>() {
            @Override
            public void onResponse(Call<ValidateSubscriptionResponse> call, Response<ValidateSubscriptionResponse> response) {
                // A successful status with an empty body is treated as an error, so onSuccess
                // never receives null.
                if(response.isSuccessful() && response.body() != null) {
                    ValidateSubscriptionResponse successfulResponse = response.body();
                    callback.onSuccess(successfulResponse);
                } else {
                    String message;
                    // Falls back to a localized message when the server sends no error body.
                    if(response.errorBody() != null) {
                        message = errorText(response.errorBody());
                    } else {
                        message = contextLoader.loadContext().getString(R.string.error_message_validate_subscription_from_server);
                    }
                    Log.d(TAG, String.format("ErrorCode:%s - Cause: %s", response.code(), message));
                    callback.onError(message);
                }
            }

            @Override
            public void onFailure(Call<ValidateSubscriptionResponse> call, Throwable t) {
                // Covers network and conversion failures. Throwable.getMessage may be null, so
                // onError can receive null here.
                callback.onError(t.getMessage());
            }
        };

        // Returns at once; the outcome arrives later through the callback.
        serverRequestService.validateSubscription(request, serverCallback);
    }

    /**
     * This method sends a request to the billing server in order to
     * associate a subscription purchase to a specific user
     *
     * @param request Object containing all necessary data for association
     * @param callback Listener for callback operations
     */
    @Override
    public void associateSubscriptionToAccount(AssociateSubscriptionRequest request, final IAssociateSubscriptionCallback callback) {
        // Same branching as validateSubscription, with its own fallback message.
        Callback serverCallback = new Callback<AssociateSubscriptionResponse>() {
            @Override
            public void onResponse(Call<AssociateSubscriptionResponse> call, Response<AssociateSubscriptionResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
                    AssociateSubscriptionResponse successfulResponse = response.body();
                    callback.onSuccess(successfulResponse);
                } else {
                    String message;
                    if(response.errorBody() != null) {
                        message = errorText(response.errorBody());
                    } else {
                        message = contextLoader.loadContext().getString(R.string.error_message_associate_subscription_from_server);
                    }
                    Log.d(TAG, String.format("ErrorCode:%s - Cause: %s", response.code(), message));
                    callback.onError(message);
                }
            }

            @Override
            public void onFailure(Call<AssociateSubscriptionResponse> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        };

        serverRequestService.associateSubscriptionToAccount(request, serverCallback);
    }

    /**
     * Items reach onSuccess only when both the body and its list are non-null.
     */
    private Callback<AvailableSubscriptionResponse> retrieveAvailableItemsCallback(final IRetrieveAvailableItemsCallback callback) {
        return new Callback<AvailableSubscriptionResponse>() {
            @Override
            public void onResponse(Call<AvailableSubscriptionResponse> call, Response<AvailableSubscriptionResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AvailableSubscriptionResponse serverResponse = response.body();
                    List<MobileVirtualGood> items = serverResponse.getMobileVirtualGoodList();

                    // An empty list still counts as success; only a null list is reported as no
                    // items available.
                    if (items != null) {
                        callback.onSuccess(items);
                    } else {
                        String message = contextLoader.loadContext().getString(R.string.error_message_no_subscription_items_available);
                        callback.onError(message);
                    }

                } else {
                    String message;

                    if(response.errorBody() != null) {
                        message = errorText(response.errorBody());
                    } else {
                        message = contextLoader.loadContext().getString(R.string.error_message_retrieve_items_from_server);
                    }

                    Log.d(TAG, String.format("ErrorCode:%s - Cause: %s", response.code(), message));
                    callback.onError(message);
                }
            }

            @Override
            public void onFailure(Call<AvailableSubscriptionResponse> call, Throwable t) {
                // The message may be null, as in the other failure handlers.
                callback.onError(t.getMessage());
            }
        };
    }

    /** The server's error text; a body that cannot be read gives the reading error's message. */
    private static String errorText(ResponseBody errorBody) {
        try {
            return errorBody.string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
