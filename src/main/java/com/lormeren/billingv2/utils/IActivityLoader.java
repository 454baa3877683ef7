/*
 * Both are fetched per call, so the implementer decides which instance is current.
 */
package com.lormeren.billingv2.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Gives the billing classes the context to use and the activity that runs the purchase flow.
 */
public interface IActivityLoader {
    Context loadContext();
    Activity loadActivity();
}
