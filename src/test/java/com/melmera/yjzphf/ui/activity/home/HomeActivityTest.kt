package com.melmera.yjzphf.ui.activity.home

import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : AppTest() {
    private fun pagesOf(home: HomeActivity): Int {
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        waitFor { pager.adapter != null }
        return pager.adapter!!.count
    }

    @Test
    fun recoverOnShowsThreeTabsTitledByRecovername() {
        val home = launch(HomeActivity::class.java)
        assertEquals(3, pagesOf(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabs_rga).visibility)
        assertEquals("专业恢复", home.findViewById<RadioButton>(R.id.tab2a).text)
        // the recover tab loads the page the server names
        waitFor { home.supportFragmentManager.fragments.any { it is Home3Fragment } }
        val web = home.supportFragmentManager.fragments.first { it is Home3Fragment }.requireView().findViewById<WebView>(R.id.webView)
        assertEquals(server.baseUrl() + "recover/page", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun recoverOffShowsTwoTabs() {
        server.data.getAsJsonObject("recover").addProperty("status", 0)
        val home = launch(HomeActivity::class.java)
        assertEquals(2, pagesOf(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabs_rg).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabs_rga).visibility)
    }

    @Test
    fun requestMemberAndChannelFillSaveUtil() {
        logIn()
        server.makeMember(MOBILE, 1_900_000_000L, 7, 5)
        server.data.getAsJsonObject("channel").addProperty("isAudit", 1)
        launch(HomeActivity::class.java)
        waitFor { SaveUtil.member && SaveUtil.getMemberNum() == 7 && SaveUtil.getRemainNum() == 5 && SaveUtil.examine }
    }
}
