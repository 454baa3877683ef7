/*
 * Receives the JSON reply to linking a user with a subscription, with each field filled by Gson
 * from the key named in @SerializedName. Success, vip and mustShowError are boxed Booleans, so any
 * of them stays null when the reply leaves it out.
 */
package com.lormeren.billingv2.model.service_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * {@link AssociateSubscriptionResponse} response to associating user with the subscription information.
 */
public class AssociateSubscriptionResponse {

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    /**
     * A primitive long, so a reply without an expiration key leaves it at 0 rather than null.
     */
    @SerializedName("expiration")
    @Expose
    private long expiration;
    @SerializedName("mustShowError")
    @Expose
    private Boolean mustShowError;
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("vip")
    @Expose
    private Boolean vip;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it directly in a condition would throw
     * NullPointerException.
     */
    public Boolean getMustShowError() {
        return mustShowError;
    }

    public void setMustShowError(Boolean mustShowError) {
        this.mustShowError = mustShowError;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

}
