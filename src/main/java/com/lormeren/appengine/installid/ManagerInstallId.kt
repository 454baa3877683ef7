/*
 * Resolves the install id with a three-step fallback. A cached preference value comes first, then
 * an advertisingId taken from the privacy configuration's package URL, then a new random UUID.
 * Whichever fallback is used is saved under "install_id", so the next call takes the cached path.
 * createInstallId performs the UUID step and is reached from both fallback branches.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

internal object ManagerInstallId {

    private const val SHARED_PREFERENCE_KEY = "install_id"

    private val logger = Logger.getLogger("AppEngine", ManagerInstallId::class.java.simpleName)

    private var sharedPreferenceHandler: SharedPreferenceHandler? = SharedPreferenceHandler()

    /**
     * The return type is nullable because every access to the handler goes through a safe call.
     */
    fun getInstallId(): String? {
        // There is no trim here, unlike the other id managers, so a cached value made only of
        // spaces counts as present and is returned.
        return if (sharedPreferenceHandler?.getStr(SHARED_PREFERENCE_KEY)?.isNotEmpty() == true) {
            if (AppEngine.instance().isIntranet) {
                logger.verbose("Cached Install ID found on sharedPreferences: " + sharedPreferenceHandler?.getStr(
                    SHARED_PREFERENCE_KEY))
            }
            sharedPreferenceHandler?.getStr(SHARED_PREFERENCE_KEY)
        } else {
            if (PrivacyCacheManager.configuration?.packageConfig?.url != null) {
                // Reuse the advertising id from the package URL's query parameters when present
                var advertisingId = ""
                val params = PrivacyCacheManager.configuration?.packageConfig?.url?.split("&")
                params?.forEach { it ->
                    if (it.contains("advertisingId")) {
                        advertisingId = it.substringAfter("advertisingId=")
                        if (AppEngine.instance().isIntranet) {
                            logger.verbose("Cached Install ID not found but AdvertisingId exists: $advertisingId")
                        }
                    }
                }
                // An empty result falls back to a random UUID, whether no fragment matched or the
                // text after "=" was empty.
                if (advertisingId.isEmpty()) {
                    createInstallId()
                } else {
                    sharedPreferenceHandler?.saveStr(SHARED_PREFERENCE_KEY, advertisingId)
                    sharedPreferenceHandler?.getStr(SHARED_PREFERENCE_KEY)
                }
            } else {
                createInstallId()
            }
        }
    }

    private fun createInstallId(): String {
        sharedPreferenceHandler?.saveStr(SHARED_PREFERENCE_KEY, UUID.randomUUID().toString())
        if (AppEngine.instance().isIntranet) {
            logger.verbose("Cached Install ID and AdvertisingId not found, generating new UDID: " + sharedPreferenceHandler?.getStr(
                SHARED_PREFERENCE_KEY))
        }
        // toString turns the safe-call result into the non-null String this method declares.
        return sharedPreferenceHandler?.getStr(SHARED_PREFERENCE_KEY).toString()
    }
}
