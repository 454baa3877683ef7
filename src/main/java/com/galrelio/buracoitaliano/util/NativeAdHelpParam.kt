/*
 * Builds the parameter map for a native ad request: a format, the SMART_ADS theme, a nested X/Y
 * position map and the adjust flag. The two public functions differ only in format; each call
 * returns a new mutable map.
 */
package com.galrelio.buracoitaliano.util

import com.galrelio.analytics.TriggerParamsNativeAd

/** Trigger params that open an advanced native ad at a screen position (in pixels). */
object NativeAdHelpParam {

    private const val FORMAT_NORMAL = "normal"
    private const val FORMAT_MEDIUM = "medium"

    fun dataOpenNativeAd(x: String, y: String, adjustNotViewContainer: Boolean): HashMap<String, Any> =
        build(FORMAT_NORMAL, x, y, adjustNotViewContainer)

    fun dataOpenNativeAdMedium(x: String, y: String, adjustNotViewContainer: Boolean): HashMap<String, Any> =
        build(FORMAT_MEDIUM, x, y, adjustNotViewContainer)

    /**
     * x and y go in unchanged as strings, with no parsing or checks here.
     */
    private fun build(format: String, x: String, y: String, adjustNotViewContainer: Boolean): HashMap<String, Any> =
        hashMapOf(
            TriggerParamsNativeAd.NATIVE_AD_FORMAT to format,
            TriggerParamsNativeAd.NATIVE_AD_THEME to TriggerParamsNativeAd.SMART_ADS,
            TriggerParamsNativeAd.POSITION to hashMapOf(
                TriggerParamsNativeAd.Position.X to x,
                TriggerParamsNativeAd.Position.Y to y
            ),
            TriggerParamsNativeAd.NATIVE_ADJUST_NOT_VIEW_CONTAINER to adjustNotViewContainer
        )
}
