/*
 * Same shape as AssociateSubscriptionRequest minus playerId and transactionIdentifier: five
 * fields, each stored as given and read back unchanged.
 */
package com.lormeren.billingv2.model.service_request;

/**
 * Form fields of the validate-subscription request.
 */
public class ValidateSubscriptionRequest {

    /**
     * An int, so an unset gameId reads 0 and cannot be told apart from a real 0.
     */
    private int gameId;
    private String packageName;
    private String subscriptionId;
    private String purchaseToken;
    /**
     * Distinct from purchaseToken; each has its own setter and neither fills the other.
     */
    private String token;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
