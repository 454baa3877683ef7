/*
 * Describes what one subscription screen displays for a single advertised product. The product is
 * fixed at construction. The message and the two benefit layouts are int identifiers set
 * afterwards, and each reads 0 until its setter runs. The class implements Serializable and its
 * only non-primitive field is an enum, so the whole object can go through Java serialization.
 */
package com.galrelio.activity.subscription.model;

import java.io.Serializable;

/**
 * What a subscription screen shows for its product: the message and the two benefit layouts.
 */
public class SubscriptionAdvertisement implements Serializable {

    /**
     * Final and set only by the constructor, so one advertisement stands for the same product for
     * its whole life.
     */
    private final SubscriptionAdvertisementType advertisementType;
    private int message;
    private int layoutViewFirstBenefit;
    private int layoutViewSecondBenefit;

    public SubscriptionAdvertisement(SubscriptionAdvertisementType advertisementType) {
        this.advertisementType = advertisementType;
    }

    public SubscriptionAdvertisementType getAdvertisementType() {
        return advertisementType;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getLayoutViewFirstBenefit() {
        return layoutViewFirstBenefit;
    }

    public void setLayoutViewFirstBenefit(int layoutViewFirstBenefit) {
        this.layoutViewFirstBenefit = layoutViewFirstBenefit;
    }

    public int getLayoutViewSecondBenefit() {
        return layoutViewSecondBenefit;
    }

    public void setLayoutViewSecondBenefit(int layoutViewSecondBenefit) {
        this.layoutViewSecondBenefit = layoutViewSecondBenefit;
    }
}
