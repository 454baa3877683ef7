/*
 * The identifier lives in the preference file that SharedPreferenceHandler opens through
 * AppEngine, so every read needs AppEngine to hold the Application already. The getter does up to
 * three preference reads and at most one write per call. The intranet flag only decides whether
 * the value is logged and never changes what is returned.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

/**
 * Returns a stored random UUID, creating and saving one on first read so later reads return the
 * same value.
 */
internal object ManagerX3MUserId {

    /**
     * Changing this key makes every existing install look new and get a fresh UUID.
     */
    private const val SHARED_PREFERENCE_KEY = "x3m_user_id"

    private val logger = Logger.getLogger("AppEngine", ManagerX3MUserId::class.java.simpleName)

    private var sharedPreferenceHandler: SharedPreferenceHandler = SharedPreferenceHandler()
    val x3mUserId: String
        get() {
            // A blank or whitespace-only stored value counts as missing and gets replaced.
            if (sharedPreferenceHandler.getStr(SHARED_PREFERENCE_KEY).trim().isNotEmpty()) {
                // The identifier reaches the verbose log only when AppEngine reports isIntranet.
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("X3M User ID on sharedPreferences: " + sharedPreferenceHandler.getStr(
                        SHARED_PREFERENCE_KEY))
                }
                return sharedPreferenceHandler.getStr(SHARED_PREFERENCE_KEY)
            } else {
                // The fresh UUID is read back from preferences rather than returned directly, so
                // callers see the stored value.
                sharedPreferenceHandler.saveStr(SHARED_PREFERENCE_KEY, UUID.randomUUID().toString())
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("Cached Install ID and X3M User ID not found, generating new UDID: " + sharedPreferenceHandler.getStr(
                        SHARED_PREFERENCE_KEY))
                }
                return sharedPreferenceHandler.getStr(SHARED_PREFERENCE_KEY)
            }
        }
}
