/*
 * Receives the JSON reply to validating a purchase: whether it succeeded, the subscription's
 * expiration, the vip flag, and an error message with a flag telling whether to show it. Gson
 * fills each field from the key named in @SerializedName; the boxed Booleans stay null when a key
 * is absent, while expiration falls back to 0.
 */
package com.lormeren.billingv2.model.service_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ValidateSubscriptionResponse response of the validate purchase with information about the subscription.
 */
public class ValidateSubscriptionResponse {


    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("expiration")
    @Expose
    private long expiration;
    @SerializedName("mustShowError")
    @Expose
    private Boolean mustShowError;
    @SerializedName("vip")
    @Expose
    private Boolean vip;


    /**
     * Read through getSuccess, which returns null rather than false when the reply omits the key.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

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

    public Boolean getMustShowError() {
        return mustShowError;
    }

    public void setMustShowError(Boolean mustShowError) {
        this.mustShowError = mustShowError;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Lists every field on one line for logging; errorMessage is quoted, and null values print as
     * the word null.
     */
    @Override
    public String toString() {
        return "ValidateSubscriptionResponse{" +
                "errorMessage='" + errorMessage + '\'' +
                ", expiration=" + expiration +
                ", mustShowError=" + mustShowError +
                ", vip=" + vip +
                ", success=" + success +
                '}';
    }
}
