/*
 * Example: 10 dp at density 2.75 gives 27.5, rounded to 28 pixels.
 */
package com.lormeren.smartads.helper

import android.content.res.Resources
import kotlin.math.roundToInt

object UtilDimension {

    /** dp to pixels with the display's density. */
    fun convertPxFromDp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
