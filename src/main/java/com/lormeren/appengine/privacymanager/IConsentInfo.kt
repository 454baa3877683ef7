/*
 * Listener with two no-argument callbacks, onConsentInfo and onOpenPrivacy, both returning
 * nothing.
 */
package com.lormeren.appengine.privacymanager

interface IConsentInfo {
    fun onConsentInfo()
    fun onOpenPrivacy()
}
