/*
 * Checks how SubscriptionPeriodFormatter reads ISO 8601 period strings such as P3M: their length
 * in days, their single-unit form, and which of two periods ranks above the other.
 */
package com.lormeren.billingv2.model.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPeriodFormatterTest {

    @Test
    public void periodsTurnIntoDaysAndTheLargestUnit() {
        assertEquals(7, SubscriptionPeriodFormatter.getSubscriptionPeriodInDays("P1W"));
        assertEquals(30, SubscriptionPeriodFormatter.getSubscriptionPeriodInDays("P1M"));
        // Since P1W is 7 days, the expected 374 for P1Y2W counts the year as 360 days plus 14.
        assertEquals(374, SubscriptionPeriodFormatter.getSubscriptionPeriodInDays("P1Y2W"));
        // A unit letter with no number counts as zero rather than failing.
        assertEquals(0, SubscriptionPeriodFormatter.getSubscriptionPeriodInDays("PM"));

        SubscriptionPeriod threeMonths = SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod("P3M");
        assertEquals(SubscriptionPeriodType.MONTH, threeMonths.getSubscriptionPeriodType());
        assertEquals(3, threeMonths.getNumber());
        SubscriptionPeriod threeDays = SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod("P3D");
        assertEquals(SubscriptionPeriodType.DAY, threeDays.getSubscriptionPeriodType());
        assertEquals(3, threeDays.getNumber());
    }

    @Test
    public void aCoarserUnitWinsAndEqualUnitsCompareNumbers() {
        SubscriptionPeriod year = SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod("P1Y");
        SubscriptionPeriod elevenMonths = SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod("P11M");
        SubscriptionPeriod oneMonth = SubscriptionPeriodFormatter.getFormattedSubscriptionPeriod("P1M");
        // compareTo is true when the first period ranks above the second. P1Y beats P11M on its
        // coarser unit despite the smaller number, and with equal units the numbers decide, 11
        // over 1.
        assertTrue(SubscriptionPeriodFormatter.compareTo(year, elevenMonths));
        assertFalse(SubscriptionPeriodFormatter.compareTo(elevenMonths, year));
        assertTrue(SubscriptionPeriodFormatter.compareTo(elevenMonths, oneMonth));
        assertFalse(SubscriptionPeriodFormatter.compareTo(oneMonth, elevenMonths));
    }
}
