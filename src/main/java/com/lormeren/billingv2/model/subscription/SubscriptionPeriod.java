/*
 * Pairs a count with a unit, so a count of 3 with MONTH reads as three months; neither field is
 * checked, and a fresh instance holds 0 and a null unit.
 */
package com.lormeren.billingv2.model.subscription;

/**
 * SubscriptionPeriod describes the period of subscription
 */
public class SubscriptionPeriod {

    private int number;
    private SubscriptionPeriodType subscriptionPeriodType;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public SubscriptionPeriodType getSubscriptionPeriodType() {
        return subscriptionPeriodType;
    }

    public void setSubscriptionPeriodType(SubscriptionPeriodType subscriptionPeriodType) {
        this.subscriptionPeriodType = subscriptionPeriodType;
    }
}
