/*
 * State is two fields changed together under the object's lock: known, set by the first finished
 * read, and consentList, the last list read, null when no TC string is registered. updateConsent
 * computes the list from PrivacyGdpr's status and swaps both fields at once; getPermission reads
 * them under the same lock.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentListVO

/**
 * Holds the consent read from the stored IAB TCF values. Without a stored TC string consent is not
 * required and every provider is ON; before the first read every permission is unknown (null).
 */
object PrivacyManager {

    private var known = false
    private var consentList: List<ConsentListVO>? = null

    @Synchronized
    fun getPermission(providerType: ProviderType, providerName: String): Permission? {
        if (!known) return null
        val list = consentList ?: return Permission.ON
        // A list without the provider's category gives null, not OFF; PUSH also matches a category
        // written "push".
        val networks = list.firstOrNull { it.category.equals(providerType.name, ignoreCase = true) }?.networks
            ?: return null
        // An exact name match wins; otherwise the category's "All" entry applies to every
        // provider.
        val network = networks.firstOrNull { it.name == providerName }
            ?: networks.firstOrNull { it.name == "All" }
            ?: return null
        return if (network.status) Permission.ON else Permission.OFF
    }

    /**
     * Reads the stored consent (onDone runs on the main thread afterwards). A result that differs
     * from an earlier read posts PrivacyEvent_ConsentChanged.
     */
    fun updateConsent(onDone: Runnable?) {
        PrivacyGdpr.isGDPR(object : IStatusGdpr {
            override fun onStatus(gdprDto: GdprDto) {
                val list = if (PrivacyGdpr.isNotRegisterGdpr()) null else PrivacyGdpr.getConsentListGdpr(gdprDto)
                val changed = synchronized(this@PrivacyManager) {
                    // The first read never counts as a change; later ones compare the lists by
                    // content.
                    val changed = known && list != consentList
                    known = true
                    consentList = list
                    changed
                }
                if (changed) {
                    EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this@PrivacyManager)
                }
                // Runs whether or not anything changed.
                onDone?.run()
            }
        })
    }
}
