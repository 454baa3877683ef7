/*
 * Renaming a constant breaks its match against consent categories in PrivacyManager.getPermission.
 */
package com.lormeren.appengine.privacymanager.jsonmodel;

/** Provider categories; the name matches the consent list category (ignoring case). */
public enum ProviderType {
    ANALYTICS,
    PUSH,
    MONETIZATION
}
