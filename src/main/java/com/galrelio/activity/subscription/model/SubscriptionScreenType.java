/*
 * Three constants, RANKING, NO_ADS and GENERICA, one for each screen variant.
 */
package com.galrelio.activity.subscription.model;

/**
 * Which subscription screen is shown.
 */
public enum SubscriptionScreenType {
    RANKING,
    NO_ADS,
    GENERICA
}
