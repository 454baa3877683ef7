package com.lormeren.billingv2.server.service;

import com.lormeren.billingv2.model.service_response.AssociateSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.AvailableSubscriptionResponse;
import com.lormeren.billingv2.model.service_response.ValidateSubscriptionResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * An interface that its implementations define a set of REST methods
 * in order to send request to a given server
 */
public interface IServerAPI {

    /**
     * This method is used to retrieve all subscription items available for this app
     *
     * @return A callback for data return
     * @see AvailableSubscriptionResponse
     */
    @GET("/rest/mobile/virtualgood/get/{appName}")
    Call<AvailableSubscriptionResponse> getAvailableSubscriptions(@Path("appName") String appName);

    /**
     * This method is used to validate a subscription purchase
     *
     * @return A callback for data return
     * @see ValidateSubscriptionResponse
     */
    @FormUrlEncoded
    @POST("/billingDirectGateway/validatePlayStoreSubscription.do")
    Call<ValidateSubscriptionResponse> validateSubscription(@Field("game_id") int gameId,
                                                            @Field("packageName") String packageName,
                                                            @Field("subscriptionId") String sku,
                                                            @Field("purchaseToken") String purchaseToken,
                                                            @Field("token") String token);

    /**
     * This method is used to perform the association of a new subscription purchase to
     * an already existing user
     *
     * @see AssociateSubscriptionResponse
     */
    @FormUrlEncoded
    @POST("/billingDirectGateway/associatePlayStoreSubscription.do")
    Call<AssociateSubscriptionResponse> associateSubscription(@Field("player_id") int playerId,
                                                              @Field("game_id") int gameId,
                                                              @Field("packageName") String packageName,
                                                              @Field("subscriptionId") String sku,
                                                              @Field("purchaseToken") String purchaseToken,
                                                              @Field("token") String token,
                                                              @Field("transactionIdentifier") String transactionIdentifier);
}
