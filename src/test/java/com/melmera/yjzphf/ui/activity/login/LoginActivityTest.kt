/*
 * Robolectric tests of LoginActivity's SMS-code login. A correct code saves the token and user
 * JSON, then starts VipActivity or HomeActivity depending on the channel's status_num. A wrong
 * code, a bad number or a missing agreement tick must leave the screen open without a token. A
 * channel status of -1 also signs into the chat client. One test swaps the API for a bare loopback
 * HttpServer to feed answers without a user.
 */
package com.melmera.yjzphf.ui.activity.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.ChatClient
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.bean.LoginResponse
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.agreement.ClauseActivity
import com.melmera.yjzphf.ui.activity.agreement.PrivateActivity
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import com.melmera.yjzphf.utils.SaveUtil
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {
    @Test
    fun rightCodeSavesTheUserAndOpensVipWhileLoginsAreFewThenHome() {
        val vip = logIn()!!
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("login", vip.getStringExtra("login"))
        assertNotNull(SaveUtil.token)
        // The user JSON saved in SaveUtil must carry the chat user name, "u" followed by the phone
        // number.
        assertEquals("u$MOBILE", Gson().fromJson(SaveUtil.userBean, LoginResponse.UserBean::class.java).hx_username)

        // With status_num set to 1, a second login of the same number must open HomeActivity
        // rather than VipActivity.
        server.data.getAsJsonObject("channel").addProperty("status_num", 1)
        assertEquals(HomeActivity::class.java.name, logIn()!!.component!!.className)
    }

    @Test
    fun wrongCodeIsRefused() {
        // A code containing a letter cannot match, so the server must refuse it and the screen
        // must stay open.
        val login = enterCode(code = "000000x")
        waitFor { lastToast() == "验证码输入错误" }
        assertNull(SaveUtil.token)
        assertFalse(login.isFinishing)
    }

    @Test
    fun badNumbersGetNoCode() {
        val login = launch(LoginActivity::class.java)
        // Ten digits: the app refuses this itself, so the server must never have issued a code for
        // this number.
        login.findViewById<EditText>(R.id.etPhone).setText("1380013800")
        login.findViewById<TextView>(R.id.tvValidation).performClick()
        assertEquals("请输入正确的手机号", lastToast())
        assertNull(server.lastCode("1380013800"))
        // eleven characters go to the server, which refuses what is no mobile number
        login.findViewById<EditText>(R.id.etPhone).setText("23800138000")
        login.findViewById<TextView>(R.id.tvValidation).performClick()
        // The second toast comes only after the server's answer, and its text equals the first
        // one's, so the wait is on the toast count rather than the text.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("请输入正确的手机号", lastToast())
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.tvValidation).text)
    }

    @Test
    fun loginWithoutTheAgreementTickIsRefused() {
        // The refusal toast shows at once; idling afterwards lets any posted work run before the
        // check that no token was saved.
        val login = enterCode(agree = false)
        assertEquals("请勾选协议", lastToast())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(SaveUtil.token)
        assertFalse(login.isFinishing)
    }

    @Test
    fun channelMinusOneSignsIntoTheChat() {
        server.data.getAsJsonObject("channel").addProperty("status", -1)
        logIn()
        assertTrue(ChatClient.getInstance().isLoggedInBefore)
    }

    /** A code login answered by a server with status 1, [token] and [channels], and no user. */
    private fun logInAnswered(token: String, channels: String): LoginActivity {
        // The answer carries no user object, so the login has to save the token without one.
        val answer = """{"status":1,"token":"$token","channel":$channels}""".toByteArray()
        // Port 0 lets the system choose a free loopback port; BASE_URL is pointed at it before
        // launch, so every request of this login gets this same answer.
        val api = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        api.createContext("/") { exchange -> exchange.sendResponseHeaders(200, 0); exchange.responseBody.use { it.write(answer) } }
        api.start()
        ApiConfig.BASE_URL = "http://localhost:${api.address.port}/"
        val login = launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.selectLayout).performClick()
        // No code is requested first: every path gets the same answer, so pressing
        // tvValidationLogin alone reaches the point where the token is saved.
        login.findViewById<View>(R.id.tvValidationLogin).performClick()
        waitFor { SaveUtil.token == token }
        api.stop(0)
        return login
    }

    @Test
    fun anAnswerWithoutUserOrChannelsIsTaken() {
        // channel -1 with no user to sign into the chat with: the screen stays
        val stays = logInAnswered("t1", """[{"status":-1}]""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(stays.isFinishing)
        // no channel entry: home
        val login = logInAnswered("t2", "[]")
        waitFor { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun agreementLinksOpenTheirTexts() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.tvUserRegister).performClick()
        val clause = launch(ClauseActivity::class.java, nextStarted(login))
        assertEquals("用户协议", clause.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals(clause.getString(R.string.user_agreement), clause.findViewById<TextView>(R.id.tvContent).text)
        login.findViewById<TextView>(R.id.tvPrivate).performClick()
        val privacy = launch(PrivateActivity::class.java, nextStarted(login))
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals(privacy.getString(R.string.privacy), privacy.findViewById<TextView>(R.id.tvContent).text)
    }
}
