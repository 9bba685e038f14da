/*
 * Formats a millisecond string in the device's time zone; a string that is not a whole number
 * throws NumberFormatException.
 */
package com.melmera.yjzphf.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** milliseconds as yyyy-MM-dd HH:mm */
    fun TimeYMDHM(millis: String): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis.toLong()))
}
