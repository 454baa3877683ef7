package com.lormeren.billingv2.model.subscription;

import android.util.Log;

/**
 * Subscription periods come as a sequence of number and unit pairs, e.g. P1M or P1Y2W,
 * where each number is followed by a unit of time (D for days, W for weeks, M for months
 * and Y for years). Any other letter is ignored.
 */
public class SubscriptionPeriodFormatter {

    private static final String TAG = "SubsPeriodFormatter";

    private static final String regexInt = "^[0-9]*$";

    private static final int DAYS_IN_WEEKS = 7;
    private static final int DAYS_IN_MONTHS = 30;
    private static final int DAYS_IN_YEARS = 360;

    /**
     * Get the subscription period (in days)
     *
     * @param subscriptionPeriod period said by the API, e.g. P1M
     * @return subscription period specified in days, or 0 if it can't be parsed
     */
    public static int getSubscriptionPeriodInDays(String subscriptionPeriod) {
        // A null argument throws at length(), before the try block, so it is not turned into 0.
        int days = 0;

        StringBuilder str = new StringBuilder();
        int periodLength = subscriptionPeriod.length();

        // Digits build up in str until a letter closes the number, e.g. "P1Y2W" gives 360 + 2 * 7
        // = 374 days.
        try {
            for (int i = 0; i < periodLength; i++) {
                String atualChar = subscriptionPeriod.substring(i, i + 1);
                if (isIntegerNumber(atualChar)) {
                    str.append(atualChar);
                } else {
                    int daysUpdate = getDaysByString(atualChar);
                    // Letters worth 0, such as the leading "P", skip parseInt, which would throw
                    // on the empty buffer. A unit with no digits before it, e.g. "PM", does throw
                    // and the method returns 0.
                    if (daysUpdate != 0) {
                        daysUpdate *= Integer.parseInt(str.toString());
                    }
                    days += daysUpdate;
                    str = new StringBuilder();
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }

        return days;

    }


    private static boolean isIntegerNumber(String num) {
        return num.trim().matches(regexInt);

    }

    private static int getDaysByString(String str) {
        switch (str) {
            case "D":
                return 1;
            case "W":
                return DAYS_IN_WEEKS;
            case "M":
                return DAYS_IN_MONTHS;
            case "Y":
                return DAYS_IN_YEARS;
            default:
                return 0;

        }
    }

    /**
     * Parses the subscription given period into SubscriptionPeriod object.
     *
     * @param stringPeriod Subscription Period needed to be formatted
     * @return subscription period formatted
     */
    public static SubscriptionPeriod getFormattedSubscriptionPeriod(String stringPeriod) {
        int totalDays = getSubscriptionPeriodInDays(stringPeriod);
        SubscriptionPeriod subscriptionPeriod = new SubscriptionPeriod();

        // Picks the largest unit reached and truncates: 374 days becomes 1 YEAR, and 45 days
        // becomes 1 MONTH. An unparsable period gives 0 DAY.
        if (totalDays >= DAYS_IN_YEARS) {
            totalDays /= DAYS_IN_YEARS;
            subscriptionPeriod.setSubscriptionPeriodType(SubscriptionPeriodType.YEAR);
        } else if (totalDays >= DAYS_IN_MONTHS) {
            totalDays /= DAYS_IN_MONTHS;
            subscriptionPeriod.setSubscriptionPeriodType(SubscriptionPeriodType.MONTH);
        } else if (totalDays >= DAYS_IN_WEEKS) {
            totalDays /= DAYS_IN_WEEKS;
            subscriptionPeriod.setSubscriptionPeriodType(SubscriptionPeriodType.WEEK);
        } else {
            subscriptionPeriod.setSubscriptionPeriodType(SubscriptionPeriodType.DAY);
        }
        subscriptionPeriod.setNumber(totalDays);
        return subscriptionPeriod;
    }

    /**
     * True when periodThis is at least periodOther. A coarser unit always wins whatever the
     * numbers, so 1 YEAR beats 11 MONTH. Only equal units compare numbers.
     */
    public static boolean compareTo(SubscriptionPeriod periodThis, SubscriptionPeriod periodOther) {
        int typeThis = periodThis.getSubscriptionPeriodType().getValue();
        int typeOther = periodOther.getSubscriptionPeriodType().getValue();
        if (typeThis < typeOther) {
            return false;
        } else if (typeThis == typeOther) {
            return periodThis.getNumber() >= periodOther.getNumber();
        } else {
            return true;
        }
    }

}
