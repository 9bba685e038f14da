/*
 * Robolectric tests of the Mine tab. Each test sets up the server's channel or membership,
 * launches HomeActivity, takes the Home4Fragment's view and waits until its header and menu rows
 * match the account state. Logged out, four entries show; logged in, six. Deleting the account and
 * logging out both go through a confirmation dialog, and must then clear the token and start
 * LoginActivity.
 */
package com.melmera.yjzphf.ui.activity.home

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hyphenate.chat.ChatClient
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.utils.DateUtil
import com.melmera.yjzphf.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class Home4FragmentTest : AppTest() {
    private lateinit var home: HomeActivity

    /** The Mine tab of a started HomeActivity. */
    private fun mine(): View {
        // A new HomeActivity is built on each call, so the member test reads a header built after
        // its second makeMember; home always holds the latest one, for nextStarted.
        home = launch(HomeActivity::class.java)
        // The fragment can only be found once the pager has its adapter, and requireView throws if
        // the fragment's view has not been created yet.
        waitFor { home.findViewById<ViewPager>(R.id.vp2_fragment).adapter != null && home.supportFragmentManager.fragments.any { it is Home4Fragment } }
        return home.supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun menu(mine: View) = rows(mine.findViewById(R.id.rvMine)).map { text(it, R.id.tvContent) }

    private fun tap(mine: View, item: String) = rows(mine.findViewById(R.id.rvMine)).first { text(it, R.id.tvContent) == item }.performClick()

    private fun confirm() {
        // Presses the latest dialog's positive button and idles the main looper, so work posted by
        // the click has run before the asserts that follow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loggedOutHeaderAndLocalMenu() {
        val mine = mine()
        waitFor { text(mine, R.id.tvName) == "请先登录" }
        assertEquals("升级VIP，享受更多专属特权", text(mine, R.id.tvTime))
        assertEquals("版本号:V1.0.0", text(mine, R.id.edition))
        assertEquals(listOf("申诉退款", "联系客服", "隐私协议", "用户协议"), menu(mine))
    }

    @Test
    fun loggedInHeaderAndChannelMenu() {
        logIn()
        server.data.getAsJsonObject("channel").addProperty("isAudit", 1)
        val mine = mine()
        // Waits on the name and the second row together, so the menu has been rebuilt for the
        // logged-in account before the whole list is compared.
        waitFor { text(mine, R.id.tvName) == "昵称：用户8000" && menu(mine)[1] == "隐私协议" }
        assertEquals("升级VIP，享受更多专属特权", text(mine, R.id.tvTime))
        assertEquals(listOf("意见反馈", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), menu(mine))
    }

    @Test
    fun memberTypeSevenShowsUsesAndOthersTheExpiry() {
        logIn()
        // Member type 7 shows the remaining uses, 4 here, instead of an expiry; type 1 below shows
        // the expiry, which DateUtil.TimeYMDHM gets in milliseconds: 1900000000 seconds with three
        // zeros appended.
        server.makeMember(MOBILE, 1_900_000_000L, 7, 4)
        var mine = mine()
        waitFor { text(mine, R.id.tvTime) == "还剩4次使用次数" }
        server.makeMember(MOBILE, 1_900_000_000L, 1, 0)
        mine = mine()
        waitFor { text(mine, R.id.tvTime) == DateUtil.TimeYMDHM("1900000000000") }
    }

    @Test
    fun deletingTheAccountRemovesItOnTheServer() {
        logIn()
        val mine = mine()
        waitFor { text(mine, R.id.tvName) == "昵称：用户8000" && menu(mine).contains("注销账户") }
        tap(mine, "注销账户")
        confirm()
        waitFor { SaveUtil.token == null }
        assertEquals(LoginActivity::class.java.name, nextStarted(home)!!.component!!.className)
        assertFalse(server.hasUser(MOBILE))
        assertEquals(listOf("申诉退款", "联系客服", "隐私协议", "用户协议"), menu(mine))
    }

    @Test
    fun loggingOutClearsTokenAndChat() {
        // Channel status -1 makes logIn sign into the chat too, so the test can check that logging
        // out signs it out.
        server.data.getAsJsonObject("channel").addProperty("status", -1)
        logIn()
        val mine = mine()
        waitFor { menu(mine).contains("退出账户") }
        tap(mine, "退出账户")
        confirm()
        assertNull(SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertEquals(LoginActivity::class.java.name, nextStarted(home)!!.component!!.className)
        assertEquals("请先登录", text(mine, R.id.tvName))
    }

    @Test
    fun logoutButtonSignsOut() {
        server.data.getAsJsonObject("channel").addProperty("status", -1)
        logIn()
        val mine = mine()
        waitFor { text(mine, R.id.tvName) == "昵称：用户8000" }
        mine.findViewById<View>(R.id.logout).performClick()
        confirm()
        assertNull(SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertEquals("昵称：暂未登录", text(mine, R.id.tvName))
        assertEquals(LoginActivity::class.java.name, nextStarted(home)!!.component!!.className)
    }
}
