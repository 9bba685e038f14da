/*
 * Chat screen for one conversation: initData takes the peer id from the intent, initView wires up
 * the list and the send button, and start redraws every row and jumps to the newest message. The
 * message list is never copied; every read goes through the chat manager, so the adapter's count
 * and rows reflect the conversation as it stands at that moment. Sending posts a text message and
 * calls start again to show it.
 */
package com.melmera.yjzphf.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.utils.click
import kotlinx.android.synthetic.main.activity_chat.*

/**
 * The chat with the service number that IntentBuilder names. Each row's nick and avatar come from
 * UIProvider's user profile provider; the user's own rows stand on the right.
 */
class MyChatActivity : BaseActivity() {
    private var to = ""
    // A getter, not a stored value: each access asks the chat manager anew for the conversation
    // with `to`.
    private val messages get() = ChatClient.getInstance().chatManager().getConversation(to)

    override fun layoutId() = R.layout.activity_chat

    override fun initData() {
        // A missing extra leaves `to` empty rather than null.
        to = intent.getStringExtra(IntentBuilder.SERVICE_IM_NUMBER) ?: ""
    }

    override fun initView() {
        setTop(intent.getStringExtra(IntentBuilder.TITLE_NAME) ?: "")
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = ChatAdapter(intent.getBooleanExtra(IntentBuilder.SHOW_USER_NICK, false))
        btSend.click {
            val text = etMessage.text.toString().trim()
            // Blank or whitespace-only input sends nothing.
            if (text.isEmpty()) return@click
            ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, to))
            etMessage.setText("")
            start()
        }
    }

    override fun start() {
        rvChat.adapter?.notifyDataSetChanged()
        // Scrolls to the last index; for example, 12 messages give position 11.
        rvChat.scrollToPosition(messages.size - 1)
    }

    inner class ChatAdapter(private val showNick: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val view = holder.itemView
            val nick = view.findViewById<TextView>(R.id.tvNick)
            // Right-to-left direction mirrors the row, so messages the user sent sit on the right
            // and received ones on the left.
            view.layoutDirection = if (message.direct() == Message.Direct.SEND) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            view.findViewById<TextView>(R.id.tvContent).text = message.text
            nick.visibility = if (showNick) View.VISIBLE else View.GONE
            UIProvider.getInstance().userProfileProvider
                ?.setNickAndAvatar(this@MyChatActivity, message, view.findViewById<ImageView>(R.id.ivAvatar), nick)
        }
    }
}
