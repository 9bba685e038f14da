/*
 * Robolectric tests of HomeActivity's tab setup and start-up requests. The server's recover status
 * decides between three tabs on the tabs_rga bar and two on tabs_rg. The recover tab's WebView
 * must load the page URL the server names, also after the activity is recreated. Launching while
 * logged in must copy the membership and the channel's audit flag into SaveUtil.
 */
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : AppTest() {
    private fun pagesOf(home: HomeActivity): Int {
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        waitFor { pager.adapter != null }
        return pager.adapter!!.count
    }

    private fun loadedPage(home: HomeActivity): String? {
        // Gives null until the Home3Fragment and its view exist, so waitFor keeps polling instead
        // of failing on a missing view.
        val page = home.supportFragmentManager.fragments.firstOrNull { it is Home3Fragment }?.view ?: return null
        return shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun recoverOnShowsThreeTabsTitledByRecovername() {
        // buildActivity(...).setup() keeps the controller, which the test needs later to recreate
        // the activity as a rotation would.
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        assertEquals(3, pagesOf(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabs_rga).visibility)
        assertEquals("专业恢复", home.findViewById<RadioButton>(R.id.tab2a).text)
        // the recover tab loads the page the server names, and again on the restored tab after a rotation
        waitFor { loadedPage(home) == server.baseUrl() + "recover/page" }
        val again = screen.recreate().get()
        waitFor { loadedPage(again) == server.baseUrl() + "recover/page" }
    }

    @Test
    fun recoverOffShowsTwoTabs() {
        // Only status 0 is changed here; the first test runs on the server's own recover settings,
        // which give three tabs.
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
