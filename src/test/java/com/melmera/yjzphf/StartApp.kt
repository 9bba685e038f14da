/*
 * Opens the app's home screen against the test API server and prints every visible, non-blank text
 * in brackets, in view-tree order; -Dapi.base points it at another server instead.
 */
package com.melmera.yjzphf

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: the API stand-in, then HomeActivity under Robolectric; prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test
    fun start() {
        // -Dapi.base and -Dflavor, when given, win over the test defaults
        System.getProperty("api.base")?.let { ApiConfig.BASE_URL = it }
        APKVersionCodeUtils.flavor = System.getProperty("flavor", "vivo")
        val home = launch(HomeActivity::class.java)
        // Waiting for the pager's adapter delays printing until HomeActivity has set up its pages.
        waitFor { home.findViewById<ViewPager>(R.id.vp2_fragment).adapter != null }
        println("== HomeActivity ==")
        texts(home.window.decorView).forEach(::println)
    }

    private fun texts(view: View): List<String> = when {
        // A view with no visible area on screen is skipped along with all its children.
        !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf("[${view.text}]")
        else -> emptyList()
    }
}
