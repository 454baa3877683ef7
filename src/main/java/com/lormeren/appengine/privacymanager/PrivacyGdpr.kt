/*
 * Runs the Google UMP consent flow and reads IAB TCF values that the consent form leaves in
 * default shared preferences. showConsentInfoUpdate and showPrivacyCenter each request a consent
 * info update, store the result in consentInformation, and, if a form is available, hand off to
 * loadForm or loadFormUpdate. Every path ends in one IConsentInfo callback: onConsentInfo after a
 * shown form is dismissed, onOpenPrivacy otherwise. isGDPR, isNotRegisterGdpr, getConsentListGdpr
 * and adjustGDPR read the stored TCF strings, so they give meaningful results only after a form
 * has written them. Each method needs AppEngine to hold a current activity.
 */
package com.lormeren.appengine.privacymanager

import android.content.Context

import androidx.preference.PreferenceManager

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.AdjustGdpr
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentListVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.IabVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.NetworkVO
import com.lormeren.appengine.privacymanager.model.resolver.AdjustPermissionCallBack
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

object PrivacyGdpr {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", javaClass.simpleName)

    /**
     * Shared between the request callbacks and loadForm, which reads consentStatus from it. It is
     * replaced on each call to either show method.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Set only by loadFormUpdate to the form it last loaded.
     */
    private var consentForm: ConsentForm? = null
    /**
     * First-run entry point: the form is shown only when UMP reports a form available and loadForm
     * finds consent still REQUIRED or UNKNOWN. Update failures fall through to onOpenPrivacy.
     */
    fun showConsentInfoUpdate(callback: IConsentInfo) {

        if (AppEngine.instance().isIntranet) {
            logger.verbose("Init show form Google UMP")
        }

        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // The cast to Context throws if there is no current activity, before any callback is
        // reached.
        consentInformation = UserMessagingPlatform.getConsentInformation(AppEngine.instance().getCurrentActivity() as Context)
        consentInformation?.requestConsentInfoUpdate(
            AppEngine.instance().getCurrentActivity(),
            params,
            {
                if (consentInformation?.isConsentFormAvailable == true) {

                    loadForm(callback)

                } else {
                    logger.verbose("loadForm isConsentFormAvailable => ${consentInformation?.isConsentFormAvailable}")
                    callback.onOpenPrivacy()
                }
            },
            {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("Form Google UMP error => ${it?.message}")
                }
                callback.onOpenPrivacy()
            })
    }

    /**
     * Same request as showConsentInfoUpdate, but it continues to loadFormUpdate. That method shows
     * the form whatever the current consent status, so the user can change choices already made.
     */
    fun showPrivacyCenter(callback: IConsentInfo) {
        if (AppEngine.instance().isIntranet) {
            logger.verbose("Execute showPrivacyCenter")
        }

        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation =
            UserMessagingPlatform.getConsentInformation(AppEngine.instance().getCurrentActivity() as Context)
        consentInformation?.requestConsentInfoUpdate(
            AppEngine.instance().getCurrentActivity(), params,
            {
                if (consentInformation?.isConsentFormAvailable == true) {
                    loadFormUpdate(callback)
                } else {
                    logger.verbose("loadForm isConsentFormAvailable => ${consentInformation?.isConsentFormAvailable}")
                    callback.onOpenPrivacy()
                }
            },
            {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("loadForm error => ${it?.message}")
                }

                callback.onOpenPrivacy()
            })
    }

    /**
     * The dismissal listener receives a FormError, or null, and is only logged, so onConsentInfo
     * fires whether or not the user changed anything.
     */
    private fun loadFormUpdate(listener: IConsentInfo) {
        UserMessagingPlatform
            .loadConsentForm(
                AppEngine.instance().getCurrentActivity() as Context,
                { consentFormUpdate ->
                    this.consentForm = consentFormUpdate
                    consentFormUpdate.show(AppEngine.instance().getCurrentActivity()) {
                        if (AppEngine.instance().isIntranet) {
                            logger.verbose("loadForm => ${it?.message}")
                        }

                        listener.onConsentInfo()
                    }
                },
                {
                    if (AppEngine.instance().isIntranet) {
                        logger.verbose("loadForm error => ${it?.message}")
                    }
                    listener.onOpenPrivacy()
                })
    }

    /**
     * Reads consentStatus from the consentInformation stored by the preceding request, so it must
     * run after requestConsentInfoUpdate has succeeded.
     */
    private fun loadForm(listener: IConsentInfo) {
        UserMessagingPlatform
            .loadConsentForm(
                AppEngine.instance().getCurrentActivity() as Context,
                { consentForm ->


                    if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
                        consentInformation?.consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
                        // Only REQUIRED or UNKNOWN status leads to the form being displayed. Any
                        // other status means a decision exists or none is needed.
                        consentForm.show(AppEngine.instance().getCurrentActivity()) {
                            if (AppEngine.instance().isIntranet) {
                                logger.verbose("form Google UMP => ${it?.message}")
                            }
                            listener.onConsentInfo()
                        }

                    } else {
                        // No form is displayed, and the caller continues through onOpenPrivacy as
                        // in the error cases.
                        if (AppEngine.instance().isIntranet) {
                            logger.verbose("Form Google UMP status  => ${consentInformation?.consentStatus}")
                            consentInformation?.canRequestAds()
                        }
                        listener.onOpenPrivacy()
                    }
                },
                {
                    if (AppEngine.instance().isIntranet) {
                        logger.verbose("Form Google UMP error => ${it?.message}")
                    }

                    listener.onOpenPrivacy()
                })
    }

    /**
     * Runs on the UI thread and fails with the !! if no activity is current. The result reaches
     * the callback asynchronously, never as a return value.
     */
    fun isGDPR(callback: IStatusGdpr) {
        AppEngine.instance().getCurrentActivity()!!.runOnUiThread(Runnable {
            val prefs = PreferenceManager.getDefaultSharedPreferences(
                AppEngine.instance().getCurrentActivity() as Context
            )
            val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "")
            // If the key is absent, the default "0" makes isVendorPositive false. Only the first
            // character of the vendor bit string is checked.
            val vendorConsent = prefs.getString("IABTCF_VendorConsents", "0")
            val tcString = prefs.getString("IABTCF_TCString", "")
            val isVendorPositive =
                !vendorConsent.isNullOrEmpty() && vendorConsent[0] == '1'
            val isPurposePositive = purposeConsents != null && purposeConsents.contains("1")
            var trueCount = 0
            var falseCount = 0
            if (purposeConsents != null) {
                for (ch in purposeConsents.toCharArray()) {
                    // Each character counts, so "1101" gives trueCount 3 and falseCount 1, result
                    // 1. "1111" gives 2. An empty string leaves both counts 0 and yields 0.
                    if (ch == '1') trueCount++ else falseCount++
                }
            }

            // 1: some purposes accepted, 2: all accepted, 0: none accepted
            val result = if (trueCount > 0 && falseCount > 0) {
                1
            } else if (trueCount > 0) {
                2
            } else {
                0
            }

            callback.onStatus(GdprDto(isPurposePositive && isVendorPositive, tcString.toString(), result.toLong()))
        })
    }

    /**
     * True when no TC string is stored, read as the user never having completed the TCF consent.
     */
    fun isNotRegisterGdpr(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(
            AppEngine.instance().getCurrentActivity() as Context
        )
        val tcString = prefs.getString("IABTCF_TCString", "")
        return tcString.isNullOrEmpty()
    }

    /**
     * Builds four fixed groups in which every network gets the same gdprDto.isStatus flag. Only
     * the monetization group carries an IAB id, taken from idGdpr. The other groups get an IabVO
     * with an empty string. Crashlytics is listed both under analytics and in its own group.
     */
    fun getConsentListGdpr(gdprDto: GdprDto): ArrayList<ConsentListVO> {
        val consentList = ArrayList<ConsentListVO>()
        val networkList = arrayListOf<NetworkVO>()

        networkList.add(NetworkVO("All", gdprDto.isStatus))
        val iabVO = IabVO(gdprDto.idGdpr.toString())
        consentList.add(
            ConsentListVO(
                "monetization",
                iabVO,
                networkList
            )
        )

        val networkListAnalytics = arrayListOf<NetworkVO>()
        networkListAnalytics.add(NetworkVO("Adjust", gdprDto.isStatus))
        networkListAnalytics.add(NetworkVO("Crashlytics", gdprDto.isStatus))
        networkListAnalytics.add(NetworkVO("Firebase", gdprDto.isStatus))
        val iabVOAnalytics = IabVO("")
        consentList.add(
            ConsentListVO(
                "analytics",
                iabVOAnalytics,
                networkListAnalytics
            )
        )

        val networkListPush = arrayListOf<NetworkVO>()
        networkListPush.add(NetworkVO("OneSignal", gdprDto.isStatus))
        networkListPush.add(NetworkVO("Pushwoosh", gdprDto.isStatus))
        val iabVOPush = IabVO("")
        consentList.add(
            ConsentListVO(
                "push",
                iabVOPush,
                networkListPush
            )
        )

        val networkListCrashlytics = arrayListOf<NetworkVO>()
        networkListCrashlytics.add(NetworkVO("Crashlytics", gdprDto.isStatus))
        val iabVOCrashlytics = IabVO("")
        consentList.add(
            ConsentListVO(
                "Crashlytics",
                iabVOCrashlytics,
                networkListCrashlytics
            )
        )

        return consentList
    }

    /**
     * When isGdpr is false, or no purpose string is stored, Adjust receives the default
     * AdjustGdpr().
     */
    fun adjustGDPR(isGdpr: Boolean, adjustPermissionCallBack: AdjustPermissionCallBack) {
        if (!isGdpr) {
            adjustPermissionCallBack.onPermissionAdjust(AdjustGdpr())
        } else {
            val prefs = PreferenceManager.getDefaultSharedPreferences(
                AppEngine.instance().getCurrentActivity() as Context
            )
            val purpose = prefs.getString("IABTCF_PurposeConsents", "")

            if (purpose.isNullOrEmpty()) {
                adjustPermissionCallBack.onPermissionAdjust(AdjustGdpr())
            } else {
                // Uses the second purpose character, index 1, for both storage and analytics, and
                // the third, index 2, for advertising. Other positions are ignored. Example:
                // "1011" gives AdjustGdpr("1", "0", "1", "0"). A one-character string leaves all
                // three at "0".
                var count = 0
                var storage = "0"
                var advertising = "0"
                var analytics = "0"
                for (ch in purpose.toCharArray()) {
                    when (count) {
                        1 -> {
                            storage = ch.toString()
                            analytics = ch.toString()
                        }

                        2 -> advertising = ch.toString()
                    }
                    count++
                }

                if (count > 0) {
                    adjustPermissionCallBack.onPermissionAdjust(AdjustGdpr("1", storage, advertising, analytics))
                } else adjustPermissionCallBack.onPermissionAdjust(AdjustGdpr())
            }
        }
    }
}
