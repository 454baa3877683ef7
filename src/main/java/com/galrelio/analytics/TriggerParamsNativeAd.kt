/*
 * Collects string constants for native ad trigger parameters. Top-level keys cover format, theme
 * and individual ad views, and nested objects group keys for design elements, view styling, text
 * styling, size and position, alongside two hex color strings.
 */
package com.galrelio.analytics

object TriggerParamsNativeAd {

    const val NATIVE_AD_FORMAT = "native_ad_format"
    const val NATIVE_AD_THEME  = "native_ad_theme"

    const val NATIVE_ADJUST_NOT_VIEW_CONTAINER = "adjustNotViewContainer"

    const val BACK_GROUND_VIEW = "backgroundView"
    const val AD_TITLE_TEXT = "adTitleText"
    const val AD_BUTTON_VIEW = "adButtonView"
    const val AD_BODY_TEXT = "adBodyText"
    /**
     * The value is "adImageView", not a name containing Icon, so code reading these parameters
     * must look up this exact string.
     */
    const val AD_ICON_VIEW = "adImageView"
    const val AD_BUTTON_TEXT = "adButtonText"

    object Design{
        const val AD_TITLE = "adTitle"
        const val AD_ATTRIBUTION = "adAttribution"
        const val AD_ICON = "adIcon"
        const val AD_BODY = "adBody"
        const val AD_BUTTON = "adButton"
        const val AD_MEDIA = "adMedia"
    }

    object View{
        const val BACK_GROUND_COLOR = "backgroundColor"
        const val BORDER_WIDTH = "borderWidth"
        const val BORDER_COLOR = "borderColor"
        const val CORNER_RADIUS = "cornerRadius"
    }

    object Text{
        const val FONT_SIZE = "fontSize"
        const val FONT_NAME = "fontName"
        const val FONT_COLOR = "fontColor"
    }

    object Size{
        const val WIDTH = "width"
        const val HEIGHT = "height"
    }
    object Position{
        const val X = "x"
        const val Y = "y"
    }

    /**
     * Unlike View.BACK_GROUND_COLOR, which holds a key name, this constant and the next hold color
     * values in #RRGGBB form.
     */
    const val BACK_GROUND_COLOR = "#814521"
    const val BACK_GROUND_BUTTON_COLOR = "#244a11"

    const val SIZE = "size"
    const val POSITION = "position"
    const val DESIGN = "design"

    const val LANDSCAPE = "landscape"
    const val PORTRAIT = "portrait"
    const val SMART_ADS = "smartads"


}
