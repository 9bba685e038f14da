/*
 * Checks VipActivity. Opened from the login flow, it shows no membership; a purchase ends unpaid
 * without changing that, and leaving goes to HomeActivity. The home banner opens the member page
 * showing the uses left.
 */
package com.melmera.yjzphf.ui.activity

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.home.Home1Fragment
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipActivityTest : AppTest() {
    @Test
    fun buyingAnswersUnpaidAndLeavingAfterLoginOpensHome() {
        // logIn returns the Intent that LoginActivity started, so the page is launched the way the
        // login flow opens it.
        val vip = launch(VipActivity::class.java, logIn())
        val state = vip.findViewById<TextView>(R.id.tvState)
        waitFor { state.text == "暂未开通会员" }
        vip.findViewById<View>(R.id.btBuy).performClick()
        waitFor { lastToast() == "支付未完成，会员未开通" }
        assertEquals("暂未开通会员", state.text)
        vip.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted(vip)!!.component!!.className)
    }

    @Test
    fun homeBannerOpensTheVipPage() {
        logIn()
        // Member type 7 with 2 uses left, as the later "还剩2次使用次数" check confirms.
        server.makeMember(MOBILE, 1_900_000_000L, 7, 2)
        val home = launch(HomeActivity::class.java)
        waitFor { home.findViewById<ViewPager>(R.id.vp2_fragment).adapter != null && home.supportFragmentManager.fragments.any { it is Home1Fragment } }
        home.supportFragmentManager.fragments.first { it is Home1Fragment }.requireView().findViewById<View>(R.id.go_vip).performClick()
        // The started class is loaded by name; asSubclass fails the test unless it is VipActivity
        // or a subclass of it.
        val banner = launch(Class.forName(nextStarted(home)!!.component!!.className).asSubclass(VipActivity::class.java))
        assertEquals("会员中心", banner.findViewById<TextView>(R.id.toolbar_title).text)
        waitFor { banner.findViewById<TextView>(R.id.tvState).text == "还剩2次使用次数" }
    }
}
