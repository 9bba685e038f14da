/*
 * Checks the service chat that the engineer list's link opens. A logged-out tap leads to
 * LoginActivity. The chat lists the conversation's messages with rules for nickname and avatar,
 * and a sent message is appended to the conversation.
 */
package com.melmera.yjzphf.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.model.AgentInfo
import com.melmera.yjzphf.AppTest
import com.melmera.yjzphf.R
import com.melmera.yjzphf.ui.activity.engineer.EngineerListActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyChatActivityTest : AppTest() {
    /**
     * The conversation ID that both tests read and write.
     */
    private val service = "YOUR_SERVICE_IM_NUMBER"

    /** The chat that the engineer list's service link opens, or null when it opens none. */
    private fun openFromEngineerList(): Intent? {
        val list = launch(EngineerListActivity::class.java)
        list.findViewById<View>(R.id.linkefu).performClick()
        return nextStarted(list)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun chatShowsTheConversationAndSends() {
        // With the server's channel status set to -1 before login, the link opens the chat; the
        // second test keeps the data file's value, and there the link opens nothing.
        server.data.getAsJsonObject("channel").addProperty("status", -1)
        logIn()
        // Both messages are put into the conversation before the chat opens, so they appear first,
        // in the order they were added.
        ChatClient.getInstance().chatManager().getConversation(service)
            .add(Message(Message.Direct.RECEIVE, "kefu1", "u$MOBILE", "您好，请问需要什么帮助？").apply { agentInfo = AgentInfo("小美", "") })
        ChatClient.getInstance().chatManager().getConversation(service)
            .add(Message(Message.Direct.RECEIVE, "kefu2", "u$MOBILE", "请稍候"))
        val chat = launch(MyChatActivity::class.java, openFromEngineerList())
        assertEquals("客服", text(chat.window.decorView, R.id.toolbar_title))
        chat.findViewById<EditText>(R.id.etMessage).setText("照片能恢复吗")
        chat.findViewById<View>(R.id.btSend).performClick()
        val rows = rows(chat.findViewById<RecyclerView>(R.id.rvChat))
        assertEquals(listOf("您好，请问需要什么帮助？", "请稍候", "照片能恢复吗"), rows.map { text(it, R.id.tvContent) })
        // received rows: the agent's nickname, else the sender; the default avatar without an image
        assertEquals(listOf("小美", "kefu2"), rows.take(2).map { text(it, R.id.tvNick) })
        // createdFromResId tells which drawable resource the image was loaded from.
        assertEquals(R.drawable.hd_default_avatar, shadowOf(rows[1].findViewById<ImageView>(R.id.ivAvatar).drawable).createdFromResId)
        // Sending also adds the message to the end of the conversation, not only to the list.
        assertEquals("照片能恢复吗", ChatClient.getInstance().chatManager().getConversation(service).last().text)
    }

    @Test
    fun withoutChatSignInNothingOpensAndWithoutTokenLogin() {
        // When logged out, the link starts LoginActivity rather than the chat.
        assertEquals(LoginActivity::class.java.name, openFromEngineerList()!!.component!!.className)
        logIn()
        assertNull(openFromEngineerList())
    }
}
