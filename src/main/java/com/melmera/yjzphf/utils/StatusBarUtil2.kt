/*
 * Makes the activity's status bar white and, from API 23, asks for dark icons; with(activity)
 * makes the helper and init applies the colors.
 */
package com.melmera.yjzphf.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

/** A white status bar with dark icons. */
class StatusBarUtil2 private constructor(private val activity: Activity) {
    fun init() {
        activity.window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The assignment replaces every other system UI flag on the decor view.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = StatusBarUtil2(activity)
    }
}
