package com.lormeren.billingv2.model;

public enum VirtualGoodType {
    /**
     * NONE comes first, so reordering shifts every ordinal.
     */
    NONE,
    BURACO_COIN,
    BURACO_LIFE,
    BURACO_SUBSCRIPTION,
    /*AD Free Subscription*/
    AD_FREE,
    /*SinglePlayer Subscription*/
    SINGLE_PLAYER_SUBSCRIPTION,
    /*MultiPlayer Subscription*/
    MULTIPLAYER_SUBSCRIPTION
}
