/*
 * Base for the Robolectric tests. Before each test it starts an ApiServer on
 * stubs/server/data.json, points ApiConfig.BASE_URL at it, and resets the flavor and the chat
 * session; after each test it stops the server. The helpers drive real activities: launch builds
 * one through its lifecycle, enterCode and logIn go through LoginActivity, and waitFor pumps the
 * main looper until an asynchronous answer has been applied. nextStarted, lastToast and rows read
 * what the screen did.
 */
package com.melmera.yjzphf

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ApiServer
import com.hyphenate.chat.ChatClient
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Each test talks to its own API stand-in on loopback. */
abstract class AppTest {
    companion object {
        const val MOBILE = "13800138000"
    }

    lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer(File("stubs/server/data.json")).start(0)
        // This is set before any activity is launched, so every request in the test reaches this
        // server.
        ApiConfig.BASE_URL = server.baseUrl()
        // A test may switch the shared flavor to huawei; this puts each test back on vivo.
        APKVersionCodeUtils.flavor = "vivo"
        // Ends any chat session so that each test begins signed out of chat.
        ChatClient.getInstance().logout(false, null)
        // a device has its external storage listed, which the all-files-access check reads
        ShadowEnvironment.addExternalDir("storage")
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, 50 ms at a time, until the condition holds (answers arrive from OkHttp's threads). */
    fun waitFor(condition: () -> Boolean) {
        // Each round runs queued main-thread work over 50 ms of looper time, then sleeps 10 ms of
        // real time so OkHttp's threads can deliver. After 1000 rounds, about 10 s of sleeping,
        // the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /** Asks a code for the phone and enters it as the stand-in's log shows it; the agreement ticked when [agree]. */
    fun enterCode(mobile: String = MOBILE, agree: Boolean = true, code: String? = null): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etPhone).setText(mobile)
        login.findViewById<View>(R.id.tvValidation).performClick()
        // Waiting on the button text orders the steps: the code is read from the server only after
        // the screen has reacted to the request.
        waitFor { login.findViewById<TextView>(R.id.tvValidation).text.startsWith("重发") }
        login.findViewById<EditText>(R.id.etValidation).setText(code ?: server.lastCode(mobile))
        if (agree) login.findViewById<View>(R.id.selectLayout).performClick()
        login.findViewById<View>(R.id.tvValidationLogin).performClick()
        return login
    }

    /** Logs in through LoginActivity; the user then has a token. Returns the screen it opened, if any. */
    fun logIn(mobile: String = MOBILE): Intent? {
        val login = enterCode(mobile)
        waitFor { login.isFinishing }
        return nextStarted(login)
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * found and clicked at once.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** A file of [size] bytes at [path] in external storage. */
    fun file(path: String, size: Int): File =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun rows(list: RecyclerView): List<View> {
        // Measuring and laying out by hand makes the RecyclerView create its rows; only rows
        // inside the 1080 by 10000 px area become children.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
