/*
 * Callback that receives one GdprDto; PrivacyManager.updateConsent builds its consent list from
 * it.
 */
package com.lormeren.appengine.privacymanager

interface IStatusGdpr {
    fun onStatus(gdprDto: GdprDto)
}
