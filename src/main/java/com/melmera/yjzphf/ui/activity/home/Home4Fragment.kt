/*
 * Shows the user's account panel: avatar, nickname, a membership line and a menu list backed by
 * mList and MineAdapter. Each onResume calls start() and then getChannel(). start() loads the
 * user's details when a token is stored; otherwise it resets the header to the logged-out state
 * and rebuilds the menu with initList. getChannel() fetches an audit flag, stores it in
 * SaveUtil.examine and rebuilds the menu from it. Clicks go to other screens, and most of them
 * require SaveUtil.token. start() also fills userId and imgStr, which account deletion and the
 * chat avatar provider use later.
 */
package com.melmera.yjzphf.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseApplication
import com.melmera.yjzphf.base.BaseFragment
import com.melmera.yjzphf.bean.ChannelBean
import com.melmera.yjzphf.bean.PublicBean
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.bean.UserEdit
import com.melmera.yjzphf.chat.MyChatActivity
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.FeedbackActivity
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.agreement.ClauseActivity
import com.melmera.yjzphf.ui.activity.agreement.PrivateActivity
import com.melmera.yjzphf.ui.activity.engineer.EngineerListActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.MineAdapter
import com.melmera.yjzphf.ui.view.BaseDialog
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import com.melmera.yjzphf.utils.DateUtil
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.isNotNull
import com.melmera.yjzphf.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.layout_home_4.*

import org.json.JSONObject

/**
 * Views are reached through synthetic properties from layout_home_4, so every method that touches
 * them needs the fragment's view to exist.
 */
class Home4Fragment : BaseFragment() {
    companion object {
        fun newInstance() = Home4Fragment()
    }

    /**
     * Server id of the logged-in user, taken from the user-detail response in start(). It stays 0
     * until that request succeeds, and requestLogout sends it as "id".
     */
    private var userId = 0
    /**
     * Backing list for the menu, cleared and refilled in place by initList and getChannel and then
     * handed to the adapter. The item click listener indexes this list by position, so it must
     * hold the same items the adapter shows.
     */
    private val mList = arrayListOf<PublicBean>()
    private var mAdapter = MineAdapter()

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    /**
     * initList uses requireView(), so this must run after the fragment's view has been created.
     */
    override fun initData() {
        initList()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        // On the "huawei" flavor the membership line is blanked. start() and initClick() repeat
        // this same flavor check whenever they set tvTime, so the line stays empty there.
        if (APKVersionCodeUtils.getFlavor().equals("huawei")) {
            tvTime?.text = ""
        }
        // Sends an analytics event and opens the engineer list without checking for a login.
        toengineer_my.click {
            MobclickAgent.onEvent(activity, "home_click", HashMap<String, String>().apply {
                put("name", "工程师")
            })
            startActivity(
                Intent(
                    activity,
                    EngineerListActivity::class.java
                )
            )
        }

        lvInformation.click {
            // Logged-in users reach the information screen and others go to login; the VIP button
            // and several menu items use the same token gate.
            if (SaveUtil.token.isNotNull()) {
                MobclickAgent.onEvent(activity, "user_click", HashMap<String, String>().apply {
                    put("name", "设置")
                })
                startActivity(
                    Intent(
                        activity,
                        InformationActivity::class.java
                    )
                )
            } else {
                startActivity(
                    Intent(
                        activity,
                        LoginActivity::class.java
                    )
                )
            }
        }

        go_vip.click {
            if (SaveUtil.token.isNotNull()) {
                MobclickAgent.onEvent(activity, "user_click", HashMap<String, String>().apply {
                    put("name", "会员")
                })
                startActivity(
                    Intent(
                        activity,
                        VipActivity::class.java
                    )
                )
            } else {
                startActivity(
                    Intent(
                        activity,
                        LoginActivity::class.java
                    )
                )
            }
        }
        // Also sets the version label, so it must run while the view exists.
        initClick()
        rvMine.layoutManager = LinearLayoutManager(context)
        rvMine.adapter = mAdapter
        // Dispatches on the item's label text rather than its position. initList and getChannel
        // order the items differently, so a label opens the same screen whichever of them built
        // the menu.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            Log.d("test", "click position$position")
            // The analytics event reports the tapped item's label as its "name" value.
            MobclickAgent.onEvent(activity, "user_click", HashMap<String, String>().apply {
                put("name", mList[position].content)
            })
            when (mList[position].content) {
                "会员专属权益" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(
                            Intent(
                                activity,
                                VipActivity::class.java
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                LoginActivity::class.java
                            )
                        )
                    }
                }
                "联系客服" -> {
                    if (SaveUtil.token.isNotNull()) {
                        // Chat opens only when the app has a token and ChatClient reports a
                        // previous login. If the app has a token but the chat client has never
                        // logged in, the tap does nothing.
                        if (ChatClient.getInstance().isLoggedInBefore) {
                            val ui = UIProvider.getInstance()
                            // A new profile provider is installed on every tap, replacing the
                            // previous one, to fill in the nickname and avatar for each chat
                            // message. For received messages, the nickname defaults to the sender
                            // id and is overridden by a non-empty agent nickname. The avatar
                            // starts as the default drawable.
                            ui.setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                    if (message.direct() == Message.Direct.RECEIVE) {
                                        val agentInfo = MessageHelper.getAgentInfo(message)
                                        val officialAccount = message.officialAccount
                                        if (usernickView != null) {
                                            usernickView.text = message.from()
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                                usernickView.text = agentInfo.nickname
                                            }
                                        }
                                        if (userAvatarView != null) {
                                            userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                                var imgUrl = officialAccount.img
                                                if (!TextUtils.isEmpty(
                                                        imgUrl
                                                    )
                                                ) {
                                                    if (!imgUrl.startsWith("http")) {
                                                        imgUrl = "http:$imgUrl"
                                                    }
                                                    Glide.with(context).load(imgUrl).apply(
                                                        RequestOptions.placeholderOf(
                                                            R.drawable.hd_default_avatar
                                                        )
                                                            .diskCacheStrategy(
                                                                DiskCacheStrategy.ALL
                                                            )
                                                    ).into(userAvatarView)
                                                }
                                            }
                                            // Runs after the official-account image load on the same view, so
                                            // a non-empty agent avatar replaces the official-account image.
                                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                var strUrl = agentInfo.avatar
                                                if (!TextUtils.isEmpty(
                                                        strUrl
                                                    )
                                                ) {
                                                    if (!strUrl.startsWith("http")) {
                                                        strUrl = "http:$strUrl"
                                                    }
                                                    Glide.with(context).load(strUrl).apply(
                                                        RequestOptions.placeholderOf(
                                                            R.drawable.hd_default_avatar
                                                        )
                                                            .diskCacheStrategy(
                                                                DiskCacheStrategy.ALL
                                                            ).circleCrop()
                                                    ).into(userAvatarView)
                                                }
                                            }
                                        }
                                    } else {
                                        // Messages not received from the agent show the current
                                        // user's avatar, using the URL that start() stored in
                                        // imgStr. imgStr stays empty until a user-detail response
                                        // arrives.
                                        Glide.with(context).load(imgStr)
                                            .diskCacheStrategy(
                                                DiskCacheStrategy.ALL
                                            ).placeholder(R.drawable.hd_default_avatar)
                                            .into(userAvatarView)
                                    }
                                }

                            // The intent opens MyChatActivity with the title "客服" and sender
                            // nicknames shown; the builder needs the host activity.
                            val intent =
                                IntentBuilder(this@Home4Fragment.activity).setTargetClass(
                                    MyChatActivity::class.java
                                )
                                    .setServiceIMNumber("YOUR_IM_SERVICE_NUMBER").setTitleName("客服")
                                    .setShowUserNick(true)
                                    .build()

                            startActivity(intent)
                        }
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                LoginActivity::class.java
                            )
                        )
                    }
                }

                "申诉退款",
                "意见反馈" -> {
                    // Both labels open the feedback screen. The audit flag in getChannel, or
                    // SaveUtil.examine in initList, decides which of the two labels the menu
                    // shows.
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(
                            Intent(
                                activity,
                                FeedbackActivity::class.java
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                LoginActivity::class.java
                            )
                        )
                    }
                }
                "用户协议" -> {
                    // The agreement screens open without a login check.
                    startActivity(
                        Intent(
                            activity,
                            ClauseActivity::class.java
                        )
                    )
                }
                "隐私协议" -> {
                    startActivity(
                        Intent(
                            activity,
                            PrivateActivity::class.java
                        )
                    )
                }
                "注销账户" -> {
                    // The confirm action runs requestLogout, which only acts when a token exists.
                    // "返回" closes the dialog with no action.
                    BaseDialog.create(
                        activity,
                        "注销账号",
                        "确定是否注销目前登录的ID账号\n  \n" +
                                "提示：选择注销账号后，平台将删除所有信息记录，无法再次找回您的账号信息。",
                        "确定",
                        {
                            requestLogout()
                        },
                        "返回",
                        null, true, true, false
                    ).show()
                }
                "退出账户" -> {
                    // Confirming runs the local sign-out in logoutAccount, which makes no server
                    // request.
                    BaseDialog.create(activity, "退出登录", "确定是否退出目前登录的ID账号", "确定", {
                        logoutAccount()
                    }, "返回", null, true, true, false).show()
                }
            }
        }
    }

    /**
     * Clears the chat session and the stored token, then calls start(). With no token, start()
     * resets the header and rebuilds the menu without the account items. The login screen then
     * opens with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing login
     * instance in the task.
     */
    private fun logoutAccount() {
        ChatClient.getInstance().logout(false, null)
        SaveUtil.token = null
        start()
        startActivity(
            Intent(
                activity,
                LoginActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }

    /**
     * Avatar URL of the current user, set by start() and read by the chat profile provider for
     * outgoing messages.
     */
    private var imgStr = ""
    /**
     * Does nothing without a token. Otherwise it posts the token, an app id and the build flavor,
     * and rebuilds the menu from the first channel entry in the response.
     */
    private fun getChannel() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("app_id", 276)
            json.put("code", APKVersionCodeUtils.getFlavor())
            // The log line uses a copy of the JSON with the token removed, so the request body
            // still carries the token.
            Logger.d("test", "判断会员+++++ json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "判断会员+++++ data:$data")
                    val userInfoDetail = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // Only the first entry is read; an empty data list leaves the menu as it is.
                    if (!userInfoDetail.data.isNullOrEmpty()) {
                        // Persisting the flag lets later initList calls, such as after logout,
                        // pick the same first item. isAudit == 1 gives "意见反馈"; any other value
                        // gives "申诉退款".
                        SaveUtil.examine = userInfoDetail.data[0].isAudit == 1
                        // This branch is reached only with a token, so the rebuilt list always
                        // ends with both account items. Here the agreements come before "联系客服",
                        // unlike in initList.
                        mList.clear()
                        if (userInfoDetail.data[0].isAudit == 1) {
                            mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
                        } else {
                            mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
                        }
                        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
                        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
                        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
                        mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
                        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))
                        mAdapter.setList(mList)
                    }

                }

                // Errors are ignored, and the menu keeps whatever initList last built.
                override fun onError(meg: String?) {

                }

            })
        }
    }

    private fun initClick() {
        // This button acts only when the token is non-null. Its confirm action resets the header
        // text and avatar in place instead of calling start(), then opens login.
        logout.click {
            if (SaveUtil.token != null) {
                BaseDialog.create(activity, "是否退出当前帐户", "", "确定", {
                    ChatClient.getInstance().logout(false, null)
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                        .into(head_view)
                    tvName?.text = "昵称：暂未登录"
                    if (APKVersionCodeUtils.getFlavor().equals("huawei")) {
                        tvTime?.text = ""
                    } else {
                        tvTime?.text = "会员有效期：暂无开通会员"
                    }

                    startActivity(
                        Intent(
                            activity,
                            LoginActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                }, "取消", null, true, true, false).show()

            }
        }
        // Shows the version name with a "V" prefix.
        edition.text = "版本号:V" + APKVersionCodeUtils.getVerName(activity)
    }

    /**
     * Deletes the account on the server using the token and userId. userId is still 0 if start()
     * has not loaded the user's details yet.
     */
    private fun requestLogout() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("id", userId)

            Logger.d("test", "注销账户 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestLogout, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "注销账户 data:$data")
                        val userInfoDetail = Gson().fromJson(data.toString(), UserEdit::class.java)
                        // Any status other than 1 leaves the user logged in and changes nothing on
                        // screen.
                        if (userInfoDetail.status != 1) return
                        // The token is cleared before start(), so start() takes its logged-out
                        // branch and resets the header and menu.
                        SaveUtil.token = null
                        start()
                        startActivity(
                            Intent(
                                activity,
                                LoginActivity::class.java
                            )
                        )
                        ChatClient.getInstance().logout(false, null)
                    }

                    // A failed deletion is only logged; the dialog has already closed.
                    override fun onError(meg: String?) {
                        Logger.d("test", "注销账户 meg:$meg")
                    }

                })
        }
    }

    /**
     * Posts a new nickname for the logged-in user. With org.json, putting a null value removes the
     * key, so no "avatar" field is sent.
     */
    private fun editName(content: String) {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            json.put("name", content)
            json.put("avatar", null)

            Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val userInfoDetail = Gson().fromJson(data.toString(), UserEdit::class.java)
                        if (userInfoDetail.status != 1) return
                        // Re-checks the token because the user may have logged out while the
                        // request was running.
                        if (SaveUtil.token.isNotNull()) {
                            tvName?.text = "昵称：$content"
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }

                })
        }
    }

    /**
     * Builds the menu from local state alone. The first item follows SaveUtil.examine, and the two
     * account items appear only when a token is stored. For example, a logged-out user with
     * examine false sees four items, with "申诉退款" first.
     */
    fun initList() {
        mList.clear()
        if (SaveUtil.examine) {
            mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
        } else {
            mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
        }
        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
        if (SaveUtil.token.isNotNull()) {
            mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
            mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))

        }
        mAdapter.setList(mList)
        // On the "huawei" flavor both VIP entry points are hidden. requireView() throws if the
        // fragment has no view yet.
        if (APKVersionCodeUtils.getFlavor() == "huawei") {
            requireView().findViewById<TextView>(R.id.go_vip).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.go_vip2).visibility = View.GONE
        }
    }

    /**
     * With a token, this only refreshes the header from the server and leaves the menu to
     * getChannel. Without a token, it resets the header and rebuilds the menu locally.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)

            Logger.d("test", "用户详情 json:${JSONObject(json.toString()).apply { remove("token") }}")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val userInfoDetail = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A response without data leaves the header as it was.
                        if (userInfoDetail.data == null) return
                        Glide.with(BaseApplication.mContext).load(userInfoDetail.data.avatar)
                            .into(head_view)
                        tvName?.text = "昵称：" + userInfoDetail.data.name
                        userId = userInfoDetail.data.id
                        imgStr = userInfoDetail.data.avatar
                        // Member type 7 shows a remaining-use count. Other types show the expiry
                        // time when member_time is set, and otherwise show an upgrade prompt,
                        // which is blank on "huawei".
                        if (userInfoDetail.data.member_type == 7) {
                            tvTime?.text =
                                "还剩${userInfoDetail.data.remain_num}次使用次数"
                        } else {
                            // The 1000L literal makes the product a Long, and it is passed to
                            // DateUtil as its decimal string; for example, 90 gives "90000".
                            if (userInfoDetail.data.member_time != null) {
                                // member_time is in seconds
                                tvTime?.text = DateUtil.TimeYMDHM(
                                    (userInfoDetail.data.member_time * 1000L).toString()
                                )
                            } else {
                                if (APKVersionCodeUtils.getFlavor().equals("huawei")) {
                                    tvTime?.text = ""
                                }else {
                                    tvTime?.text = "升级VIP，享受更多专属特权"
                                }
                            }
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }

                })
        } else {
            // Logged-out header: default avatar, a prompt to log in, and the membership prompt
            // unless the flavor is "huawei".
            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(head_view)
            tvName?.text = "请先登录"
            if (APKVersionCodeUtils.getFlavor().equals("huawei")) {
                tvTime?.text = ""
            }else {
                tvTime?.text = "升级VIP，享受更多专属特权"
            }
            // Rebuilding here drops the account items, since no token is stored.
            initList()
        }
    }

    override fun onResume() {
        // Both requests run on every resume, so the header and menu reflect logins and logouts
        // made on other screens. Without a token, start() rebuilds the menu synchronously and
        // getChannel does nothing.
        super.onResume()
        //统计页面
        start()
        getChannel()
        // Paired with MobclickAgent.onPause in onPause to record page sessions for analytics.
        MobclickAgent.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        //统计页面
        MobclickAgent.onPause(activity)
    }
}
