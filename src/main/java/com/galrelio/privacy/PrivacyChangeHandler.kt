/*
 * Listens for the consent-changed event and reapplies the stored privacy permissions to the
 * Facebook and OneSignal SDKs. init must be called to register the object with the
 * EventDispatcher, and after that every matching event re-reads both permissions from
 * PrivacyManager. A permission counts as granted when it is ON or SAFE. Facebook automatic event
 * logging is switched to match, while OneSignal is only ever started here, never stopped.
 */
package com.galrelio.privacy

import com.facebook.FacebookSdk
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.galrelio.push.OneSignalWrapper

/**
 * In case the consent changes, we alter some settings of SDKs
 *
 * The changes will be immediate through FB SDK. In OneSignal, it won't happen immediately - it will
 * still be enabled in this game session
 */
object PrivacyChangeHandler : IEventObserver {
    private val logger = Logger.getLogger("PrivacyHandler", PrivacyChangeHandler::class.java.simpleName)

    fun init() {
        // The event name must match the type string checked in notifyEvent.
        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this)
    }

    override fun notifyEvent(event: Event?) {
        if (event == null) return

        when (event.type) {
            "PrivacyEvent_ConsentChanged" -> {
                // FB SDK
                val fbEnabledPermission = PrivacyManager.getPermission(ProviderType.ANALYTICS, "Facebook")
                // Any value other than ON or SAFE turns automatic logging off.
                val isActivated = listOf(Permission.ON, Permission.SAFE).contains(fbEnabledPermission)
                FacebookSdk.setAutoLogAppEventsEnabled(isActivated)

                logger.debug("[PRIVACY] Updating Facebook sdk to: $fbEnabledPermission => Setting autoLogAppEventsEnabled to '${isActivated}'")

                // OneSignal
                val oneSignalEnabledPermission = PrivacyManager.getPermission(ProviderType.PUSH, "OneSignal")

                logger.debug("[PRIVACY] Updating OneSignal sdk to: $oneSignalEnabledPermission")

                // A permission that is neither ON, SAFE nor OFF, or OFF before OneSignal has
                // started, changes nothing.
                if (listOf(Permission.ON, Permission.SAFE).contains(oneSignalEnabledPermission)) {
                    // enabling OneSignal
                    if (!OneSignalWrapper.initialized){
                        logger.debug("[PRIVACY] Initializing OneSignal")
                        // The initialized flag guards this call, so a repeated grant only logs and
                        // does not start OneSignal twice.
                        OneSignalWrapper.init(AppEngine.instance().applicationContext)
                    } else {
                        logger.debug("[PRIVACY] OneSignal already initialized. Returning...")
                    }

                } else if (oneSignalEnabledPermission == Permission.OFF&& OneSignalWrapper.initialized) {
                    // OneSignal can't be disabled within the same game session
                    logger.debug("[PRIVACY] It won't take effect on OneSignal in this session (OneSignal will be still enabled till next session)")
                }
            }
        }
    }
}
