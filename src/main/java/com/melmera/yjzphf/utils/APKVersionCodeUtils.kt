/*
 * Keeps the build flavor in a mutable static field and reads the app's version name, which is
 * empty without a context.
 */
package com.melmera.yjzphf.utils

import android.content.Context

object APKVersionCodeUtils {
    /** The build flavor, vivo or huawei: -Dflavor=... for a run, or set by a test. */
    @JvmField
    var flavor: String = System.getProperty("flavor", "vivo")

    fun getFlavor() = flavor

    fun getVerName(context: Context?): String =
        context?.run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""
}
