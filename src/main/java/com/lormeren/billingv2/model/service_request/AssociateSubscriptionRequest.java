/*
 * Plain mutable holder for the seven fields of one associate-subscription call; each setter stores
 * its argument as given, with no checks. Unset fields keep their defaults, 0 for playerId and
 * gameId and null for the five strings, so anything sent before the setters run carries those
 * defaults.
 */
package com.lormeren.billingv2.model.service_request;

/**
 * Form fields of the associate-subscription request.
 */
public class AssociateSubscriptionRequest {

    /**
     * An int, so 0 is both the default and a possible id; the holder cannot tell unset from zero.
     */
    private int playerId;
    private int gameId;
    private String packageName;
    private String subscriptionId;
    private String purchaseToken;
    /**
     * token and purchaseToken are separate fields; setting one leaves the other untouched.
     */
    private String token;
    private String transactionIdentifier;

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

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

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }
}
