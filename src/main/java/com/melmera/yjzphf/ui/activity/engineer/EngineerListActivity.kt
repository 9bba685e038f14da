/*
 * Shows engineers fetched from the server in a list, and opens either an engineer's detail screen
 * or a customer-service chat. start() always requests the engineer list. When a token is saved, it
 * also requests the user detail and keeps that user's avatar URL in imgStr, which the chat avatar
 * provider later reads for messages that were not received. Both the item click and the service
 * entry check for a saved token first, and send the user to LoginActivity when none is present.
 */
package com.melmera.yjzphf.ui.activity.engineer

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.EngineersBean
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.chat.MyChatActivity
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.EngineerAdapter
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.umeng.analytics.MobclickAgent
import org.json.JSONObject

class EngineerListActivity : BaseActivity() {
    /**
     * Created once with the activity; each successful getList response replaces its contents
     * through setList.
     */
    private val mAdapter = EngineerAdapter()
    /**
     * Avatar URL of the current user; it keeps its initial value until the user-detail request in
     * start() succeeds.
     */
    private var imgStr = ""
    override fun layoutId(): Int {
        return R.layout.activity_engineer_list
    }

    override fun initData() {

    }

    override fun initView() {
        setTop("工程师列表")
        val backImage = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        // The shared toolbar back button is given this screen's drawable, made visible and wired
        // to onBackPressed.
        backImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        backImage?.visibility = View.VISIBLE
        backImage.click {
            onBackPressed()
        }
        // The same RecyclerView is looked up twice, once for the vertical layout manager and once
        // for the adapter.
        findViewById<RecyclerView>(R.id.engineers_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.engineers_recyclerView).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : EngineerAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: EngineersBean.DataBean.SwitchBean.EngineerBean) {
                // With a token, it logs an analytics event and passes the whole engineer,
                // serialised by Gson, as the "info" extra; without one, only the login screen
                // opens.
                if (isNotNull(SaveUtil.getToken())) {
                    val map = HashMap<String, String>()
                    // The event label joins the engineer's position and a fixed suffix, so a
                    // position "P" gives "P——发起求助".
                    map["name"] = item.position + "——发起求助"
                    MobclickAgent.onEvent(this@EngineerListActivity, "engineer_click", map)
                    val intent = Intent(this@EngineerListActivity, EngineerInfoActivity::class.java)
                    intent.putExtra("info", Gson().toJson(item))
                    startActivity(intent)
                } else startActivity(Intent(this@EngineerListActivity, LoginActivity::class.java))

            }

        })

        // This needs both a saved token and a chat client that has logged in before; with a token
        // but no previous chat login, the click does nothing.
        findViewById<LinearLayout>(R.id.linkefu).click {
            if (isNotNull(SaveUtil.getToken())) {
                if (ChatClient.getInstance().isLoggedInBefore) {
                    //如果你需要自定义UI,这里可以设置一个头像/名字的提供者
                    UIProvider.getInstance().setUserProfileProvider { context, message, userAvatarView, usernickView ->
                        if (message.direct() == Message.Direct.RECEIVE) {
                            // Agent info and the official account both come from the received
                            // message and may be null; each is checked before use.
                            val agentInfo = MessageHelper.getAgentInfo(message)
                            val officialAccount: OfficialAccount? = message.officialAccount
                            // The nickname defaults to the sender id and is replaced only when the
                            // agent supplies a non-empty nickname.
                            if (usernickView != null) {
                                usernickView.text = message.from()
                                if (agentInfo != null) {
                                    if (!TextUtils.isEmpty(agentInfo.nickname)) usernickView.text = agentInfo.nickname
                                }
                            }

                            if (userAvatarView != null) {
                                // The default avatar is set first, so it stays when neither the
                                // official account nor the agent supplies an image.
                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                if (officialAccount != null) {
                                    if (!TextUtils.isEmpty(officialAccount.img)) {
                                        var imgUrl = officialAccount.img
                                        if (!TextUtils.isEmpty(imgUrl)) {
                                            if (!imgUrl.startsWith("http")) imgUrl = "http:$imgUrl"
                                            Glide.with(context).load(imgUrl)
                                                .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL)).into(userAvatarView)
                                        }
                                    }
                                }
                                // This agent-avatar load targets the same view after the
                                // official-account load, so when both exist the later Glide
                                // request replaces the earlier one and the agent avatar is shown,
                                // circle-cropped.
                                if (agentInfo != null) {
                                    if (!TextUtils.isEmpty(agentInfo.avatar)) {
                                        var strUrl = agentInfo.avatar
                                        if (!TextUtils.isEmpty(strUrl)) {
                                            if (!strUrl.startsWith("http")) strUrl = "http:$strUrl"
                                            Glide.with(context).load(strUrl)
                                                .apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()).into(userAvatarView)
                                        }
                                    }
                                }
                            }
                        } else {
                            // For messages the user sent, only the avatar is set, loaded from
                            // imgStr; the nickname view is left untouched.
                            Glide.with(context).load(imgStr).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.hd_default_avatar).into(userAvatarView)
                        }
                    }


                    // The chat screen opens as MyChatActivity with the given service IM number,
                    // the title "客服", and user nicknames shown.
                    val build = IntentBuilder(this@EngineerListActivity).setTargetClass(MyChatActivity::class.java).setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")   //客服账号
                        .setTitleName("客服")  //设置技能组/toolbar前面名字
                        .setShowUserNick(true)   //是否展示用户昵称
                    val intent = build.build()
                    startActivity(intent)
                }
            } else startActivity(Intent(this@EngineerListActivity, LoginActivity::class.java))
        }
    }


    /**
     * Posts the token together with the fixed app_id 276; the callback fills the adapter.
     */
    private fun getList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 276)
        OkHttpUtils.getInstance().postJson(ApiConfig.engineerList, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "工程师 +++++++++++++data:" + data)
                val bean = Gson().fromJson(data.toString(), EngineersBean::class.java)
                // Any status other than 1 leaves the adapter's previous list in place; network
                // errors are only logged.
                if (bean.status != 1) return
                // The engineers are read from the nested path data.switchX.engineer of the parsed
                // bean.
                mAdapter.setList(bean.data.switchX.engineer)
            }
            override fun onError(meg: String?) {
                Logger.d("test", "工程师++++++++ meg:$meg")
            }
        })
    }

    /**
     * The list loads whether or not the user is logged in; the user-detail request below runs only
     * when a token is saved.
     */
    override fun start() {
        getList()

        if (!isNotNull(SaveUtil.getToken())) return
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 请求")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // A response without data leaves imgStr unchanged.
                if (bean.data == null) return
                imgStr = bean.data.avatar
            }

            override fun onError(meg: String?) {

            }
        })

    }


}
