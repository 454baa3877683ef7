/*
 * Two constants, JOIN_RANKING and NO_ADS, one for each advertised product.
 */
package com.galrelio.activity.subscription.model;

/**
 * The product a subscription screen advertises.
 */
public enum SubscriptionAdvertisementType {
    JOIN_RANKING,
    NO_ADS
}
