/*
 * Three permission states; PrivacyManager returns only ON or OFF, never SAFE.
 */
package com.lormeren.appengine.privacymanager.jsonmodel;

public enum Permission {
    ON,
    OFF,
    SAFE
}
