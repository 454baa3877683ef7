/*
 * Stores today's date as day-month-year text and later checks whether 15 or more days have passed
 * since it.
 */
package com.galrelio.util

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PermissionUtil {
    private const val patternDate = "dd-MM-yyyy"

    fun dateNowAction(): String {
        val sdf = SimpleDateFormat(patternDate, Locale.getDefault())
        return sdf.format(Date())
    }

    /** o alerta so pode dar no 15 dia  */
    fun dateAlertPermissionNotification(dateParam: String): Boolean {
        val date = Date()
        val sdf = SimpleDateFormat(patternDate, Locale.getDefault())
        val todayText: String = sdf.format(date)
        sdf.isLenient = true
        val today = sdf.parse(todayText)
        val storedDay = sdf.parse(dateParam)
        // The extra hour stops a span shortened by a daylight-saving change from losing a day:
        // dates 15 days apart give 15 and true, while 14 days apart give false.
        val elapsedMillis = DateUtils.HOUR_IN_MILLIS + (today.time - storedDay.time)
        return 15 <= elapsedMillis / (24 * 60 * 60 * 1000)
    }
}
