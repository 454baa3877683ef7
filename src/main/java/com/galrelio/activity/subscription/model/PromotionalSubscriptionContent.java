/*
 * Holds the four display strings of the promoted plan as a mutable bean. Each field is read and
 * written only through its own accessor pair. Nothing is checked, parsed or converted, and every
 * field stays null until its setter runs.
 */
package com.galrelio.activity.subscription.model;

/**
 * The texts of the promoted plan: price, charging period and trial.
 */
public class PromotionalSubscriptionContent {

    private String price;
    private String chargingPeriod;
    /**
     * Kept as text and separate from trialPeriod; nothing here parses it into a number.
     */
    private String trialPeriodNumber;
    private String trialPeriod;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChargingPeriod() {
        return chargingPeriod;
    }

    public void setChargingPeriod(String chargingPeriod) {
        this.chargingPeriod = chargingPeriod;
    }

    public String getTrialPeriodNumber() {
        return trialPeriodNumber;
    }

    public void setTrialPeriodNumber(String trialPeriodNumber) {
        this.trialPeriodNumber = trialPeriodNumber;
    }

    public String getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(String trialPeriod) {
        this.trialPeriod = trialPeriod;
    }
}
