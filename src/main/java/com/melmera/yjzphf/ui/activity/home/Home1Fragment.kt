/*
 * Builds a home screen whose buttons open file browsers, an engineer list, a VIP page and a
 * customer-service chat, recording most taps as a "home_click" analytics event with a "name"
 * attribute. initView attaches every click handler to the views bound from the layout given by
 * layoutId, and start posts the saved token to fetch user details. The only state those paths
 * share is imgStr. start stores the user's avatar URL there, and the chat profile provider
 * registered in initView reads it later when drawing the user's own messages. A chat opened before
 * the detail request succeeds therefore draws those avatars from imgStr's initial value.
 */
package com.melmera.yjzphf.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseFragment
import com.melmera.yjzphf.bean.PublicBean
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.chat.MyChatActivity
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.engineer.EngineerListActivity
import com.melmera.yjzphf.ui.activity.file.DocumentActivity
import com.melmera.yjzphf.ui.activity.file.PhotoActivity
import com.melmera.yjzphf.ui.activity.file.VideoActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.ui.adapter.FunctionAdapter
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
import kotlinx.android.synthetic.main.layout_home_1.*
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class Home1Fragment : BaseFragment() {

    private var intent: Intent? = null

    private var num: Int = 0

    /**
     * Avatar URL of the signed-in user. It is written only by the user-detail callback in start
     * and read by the chat profile provider for messages this user sends, so it keeps its initial
     * value until that request succeeds with data.
     */
    private var imgStr: String = ""

    private val recommendList: MutableList<PublicBean> = ArrayList()
    private val otherList: MutableList<PublicBean> = ArrayList()
    private val pdfList: MutableList<PublicBean> = ArrayList()
    private val fileList: MutableList<PublicBean> = ArrayList()

    private val ImgList: MutableList<PublicBean> = ArrayList()
    private val CadList: MutableList<PublicBean> = ArrayList()

    private val bookList: MutableList<PublicBean> = ArrayList()
    private val compressList: MutableList<PublicBean> = ArrayList()
    private val list: MutableList<PublicBean> = ArrayList()

    private var recommendAdapter: FunctionAdapter = FunctionAdapter()

    companion object {
        // Factory with no arguments. The fragment reads nothing from a bundle, so this is the same
        // as calling the constructor directly.
        fun newInstance(): Home1Fragment {
            val fragment = Home1Fragment()
            return fragment
        }
    }

    /**
     * The kotlinx synthetic import binds go_vip, tokefu, the toengineer views and the home_bt
     * views used in initView to ids in this layout, so removing or renaming one of those ids
     * breaks compilation here.
     */
    override fun layoutId() = R.layout.layout_home_1

    override fun initData() {

    }

    /**
     * The analytics resume and pause calls are kept in matching pairs across these two callbacks
     * and pass the host activity, so the analytics library sees each visible period both open and
     * close.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(activity)
    }


    private var path: String = ""
    override fun initView() {

        // Opens BanerActivity with no extras and, unlike the file and engineer buttons below,
        // sends no analytics event.
        go_vip.click {
            startActivity(Intent(activity, BanerActivity::class.java))
        }

        // Chat entry: without a saved token the user is sent to LoginActivity. With a token, the
        // chat opens only if ChatClient reports an earlier login; otherwise the tap does nothing.
        tokefu.click {
            if (SaveUtil.token.isNotNull()) {
                if (ChatClient.getInstance().isLoggedInBefore) {
                    // The profile provider is installed on the shared UIProvider instance on every
                    // tap, before the chat starts. It captures this fragment so it can read imgStr
                    // when the chat UI asks for a message's nickname and avatar.
                    UIProvider.getInstance().setUserProfileProvider { context,
                                                                      message,
                                                                      userAvatarView,
                                                                      usernickView ->
                        if (message.direct() == Message.Direct.RECEIVE) {
                            val agentInfo = MessageHelper.getAgentInfo(message)
                            val officialAccount =
                                message.officialAccount //当是公众号时, 获取公众号的info
                            if (usernickView != null) {
                                // The sender id is the fallback name, replaced only when agent
                                // info exists and has a non-empty nickname.
                                usernickView.text = message.from()
                                if (agentInfo != null
                                    && !TextUtils.isEmpty(agentInfo.nickname)
                                ) {
                                    usernickView.text = agentInfo.nickname
                                }
                            }
                            if (userAvatarView != null) {
                                // Setting the default avatar first means a message with neither an
                                // official-account image nor an agent avatar still shows the
                                // placeholder.
                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                    var imgUrl: String = officialAccount.img
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("http")) {
                                            imgUrl = "http:$imgUrl"
                                        }

                                        val options = RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                            DiskCacheStrategy.ALL)
                                        Glide.with(context).load(imgUrl).apply(
                                            options).into(userAvatarView)
                                    }
                                }
                                // When both an official-account image and an agent avatar exist,
                                // this second Glide request targets the same view. Glide replaces
                                // the earlier request on a target, so the circle-cropped agent
                                // avatar is the one shown.
                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                    var strUrl = agentInfo.avatar
                                    if (!TextUtils.isEmpty(strUrl)) {
                                        if (!strUrl.startsWith("http")) {
                                            strUrl = "http:$strUrl"
                                        }
                                        val options = RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                            DiskCacheStrategy.ALL).circleCrop()
                                        Glide.with(context).load(strUrl).apply(
                                            options).into(userAvatarView)
                                    }
                                }
                            }
                        } else {
                            // Sent messages show the signed-in user's avatar from imgStr, with the
                            // default drawable as placeholder. The result depends on start having
                            // already stored the URL.
                            Glide.with(context).load(imgStr).diskCacheStrategy(
                                DiskCacheStrategy.ALL).placeholder(
                                R.drawable.hd_default_avatar).into(
                                userAvatarView)
                        }
                    }
                    // Builds the chat intent aimed at MyChatActivity with user nicknames shown.
                    // The provider above is set before this, so it is in place when the chat
                    // screen first draws messages.
                    val intent =
                        IntentBuilder(activity)
                            .setTargetClass(MyChatActivity::class.java)
                            .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                            .setTitleName("客服").setShowUserNick(true)
                            .build()
                    startActivity(intent)
                }
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }

        // These five views share one identical handler: each logs "home_click" with the same name
        // and opens EngineerListActivity without extras. A change to the engineer entry has to be
        // repeated in all five.
        toengineer.click {
            val map = HashMap<String, String>()
            map.put("name", "工程师")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        toengineera.click {
            val map = HashMap<String, String>()
            map.put("name", "工程师")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        toengineerb.click {
            val map = HashMap<String, String>()
            map.put("name", "工程师")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        toengineerc.click {
            val map = HashMap<String, String>()
            map.put("name", "工程师")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        toengineerd.click {
            val map = HashMap<String, String>()
            map.put("name", "工程师")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        // The three word buttons, like the ppt and pdf buttons below, open DocumentActivity and
        // pass the document kind in the "file" extra. For these document buttons only, the
        // analytics name matches that extra.
        home_bt9.click {
            val map = HashMap<String, String>()
            map.put("name", "word")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)
        }
        home_bt9_a.click {
            val map = HashMap<String, String>()
            map.put("name", "word")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)
        }
        home_bt9_b.click {
            val map = HashMap<String, String>()
            map.put("name", "word")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)
        }
        home_bt10.click {
            val map = HashMap<String, String>()
            map.put("name", "ppt")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "ppt")
            startActivity(intent)
        }
        home_bt11.click {
            val map = HashMap<String, String>()
            map.put("name", "pdf")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "pdf")
            startActivity(intent)
        }
        // Photo buttons use separate strings for the analytics name and the "file" extra. For
        // example, home_bt1 logs its name label but passes "qqimg", so renaming one leaves the
        // other unchanged.
        home_bt1.click {
            val map = HashMap<String, String>()
            map.put("name", "QQ照片")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "qqimg")
            startActivity(intent)
        }
        home_bt2.click {
            val map = HashMap<String, String>()
            map.put("name", "微信照片")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "wximg")
            startActivity(intent)
        }
        home_bt3.click {
            val map = HashMap<String, String>()
            map.put("name", "相册照片")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }
        home_bt4.click {
            val map = HashMap<String, String>()
            map.put("name", "其他照片")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }
        // Video buttons follow the same split, opening VideoActivity with the keys "wxVideo",
        // "qqVideo", "ddVideo" and "video" for home_bt5 to home_bt8.
        home_bt5.click {
            val map = HashMap<String, String>()
            map.put("name", "微信视频")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }
        home_bt6.click {
            val map = HashMap<String, String>()
            map.put("name", "QQ视频")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }
        home_bt7.click {
            val map = HashMap<String, String>()
            map.put("name", "钉钉视频")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }
        home_bt8.click {
            val map = HashMap<String, String>()
            map.put("name", "其他视频")
            MobclickAgent.onEvent(activity, "home_click", map);
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }
    }

    override fun start() {
        // The detail request is sent only when a token is saved; otherwise imgStr is never filled.
        if (isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            // the request body carries the token, so it is not logged
            Logger.d("test", "用户详情 json")
            // The token goes in a JSON body posted to the user-detail endpoint, and the callback
            // below receives the response as a JSONObject.
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,json.toString(), object :
                OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    // Gson maps the whole response onto UserDetailBean, and only data.avatar is
                    // kept from it.
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A response without data returns early and leaves any earlier imgStr in
                    // place.
                    if (bean.data == null) {
                        return
                    }
                    imgStr = bean.data.avatar
                }

                override fun onError(meg: String?) {

                }
            })
        }
    }
}
