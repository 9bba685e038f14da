/*
 * Sends debug lines to Logcat through Log.d and returns its result.
 */
package com.melmera.yjzphf.utils

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
}
