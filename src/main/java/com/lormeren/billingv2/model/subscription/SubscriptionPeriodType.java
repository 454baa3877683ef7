/*
 * Ranks period units by value, DAY 0 up to YEAR 3, so larger units compare higher.
 */
package com.lormeren.billingv2.model.subscription;

public enum SubscriptionPeriodType {

    DAY(0), WEEK(1), MONTH(2), YEAR(3);

    private int value;

    SubscriptionPeriodType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
