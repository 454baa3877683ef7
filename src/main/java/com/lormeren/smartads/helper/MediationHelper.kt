/*
 * Resolves which network and tag an ad request is attributed to, for each ad type, by consulting
 * the interstitial, standard and rewarded mediation info objects. Each network getter returns the
 * mediated network only when the caller's defined network is the very same instance as that type's
 * mediation network. Otherwise it logs an error and falls back to the defined network, and when no
 * mediated network is recorded it returns the defined one without logging. Tag getters take any
 * recorded mediated tag without a network check. The three mutable fields are process-wide state
 * cleared together by reset, and none of the getters read them.
 */
package com.lormeren.smartads.helper

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.NetworkModel
import com.google.android.gms.ads.AdapterResponseInfo

/**
 * Class responsible to hold the network information used to perform the request of an ad.
 * It is used to compare the mediation network with the network defined on the product.
 * We follow the network defined on the product by default, unless there is a valid mediation
 * for the defined network.
 */
object MediationHelper {
    private val logger = Logger.getLogger("SmartAds", MediationHelper::class.java.simpleName)

    /**
     * Shared singleton state set from outside this object; reset puts back these defaults.
     */
    var networkModelMediate: NetworkModel? = null
    var tagNetworkMediate: String = ""
    var adapterResponseInfo: AdapterResponseInfo? = null

    fun getInterstitialRequestedNetwork(definedNetwork: NetworkModel): NetworkModel {
        return InterstitialMediationInfo.mediatedNetwork?.let { network ->
            if (definedNetwork === InterstitialMediationInfo.mediationNetwork) {
                network
            } else {
                logError("InterstitialMediationInfo", network, definedNetwork)
                definedNetwork
            }
        } ?: run {
            definedNetwork
        }
    }

    fun getInterstitialRequestedTag(definedTag: String): String {
        // No network check here, so a mediated tag can be returned even when the network getter
        // fell back to the defined network.
        return InterstitialMediationInfo.mediatedTag ?: run {
            definedTag
        }
    }
    fun getStandardRequestedNetwork(network: NetworkModel): NetworkModel {
        return StandardMediationInfo.mediatedNetwork?.let { mediationNetwork ->
            if (network === StandardMediationInfo.mediationNetwork) {
                mediationNetwork
            } else {
                logError("StandardMediationInfo", mediationNetwork, network)
                network
            }
        } ?: run {
            network
        }
    }

    fun getStandardRequestedTag(definedTag: String): String {
        return StandardMediationInfo.mediatedTag ?: run {
            definedTag
        }
    }

    fun getRewardedRequestedNetwork(network: NetworkModel): NetworkModel {
        return RewardedMediationInfo.mediatedNetwork?.let { mediationNetwork ->
            if (network === RewardedMediationInfo.mediationNetwork) {
                mediationNetwork
            } else {
                logError("RewardedMediationInfo", mediationNetwork, network)
                network
            }
        } ?: run {
            network
        }
    }

    fun getRewardedRequestedTag(definedTag: String): String {
        return RewardedMediationInfo.mediatedTag ?: run {
            definedTag
        }
    }

    /**
     * The message names the mediation info object that was rejected.
     */
    private fun logError(mediation: String, mediationNetwork: NetworkModel, definedNetwork: NetworkModel) {
        logger.error("Mediation network from $mediation ($mediationNetwork) is different from ad network ($definedNetwork). $mediation is invalid and will not be used.")
    }

    /**
     * Clears only this object's three fields; the per-type mediation info objects are left
     * unchanged.
     */
    fun reset() {
        networkModelMediate = null
        tagNetworkMediate = ""
        adapterResponseInfo = null
    }
}
