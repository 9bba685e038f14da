/*
 * Runs a phone-number login screen: the user ticks an agreement mark, asks for an SMS code, then
 * sends the phone number and code to log in. requestValidation stores the msg_id it gets back and
 * starts the 60-second TimeCount that locks the resend button. requestValidationLogin sends that
 * msg_id with the code, saves the token and user JSON in SaveUtil, and picks the next screen from
 * the first channel entry and the user's membership fields. requestChannel and requestUserDetail
 * make the same VIP-or-home choice across two chained calls, requestFast logs in with a token, and
 * login signs into ChatClient.
 */
package com.melmera.yjzphf.ui.activity.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageButton

import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.ChannelBean
import com.melmera.yjzphf.bean.LoginResponse
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.bean.ValidationResponse
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.VipActivity
import com.melmera.yjzphf.ui.activity.agreement.ClauseActivity
import com.melmera.yjzphf.ui.activity.agreement.PrivateActivity
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import com.melmera.yjzphf.utils.APKVersionCodeUtils
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.StatusBarUtil2
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.isNotNull
import com.melmera.yjzphf.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*

import java.util.HashMap

import org.json.JSONObject

class LoginActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        // Safe call: if the layout has no view with this id, no back handler is set and nothing
        // fails.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }

        StatusBarUtil2.with(this).init()

        // The visibility of ivSelect is the only record of whether the agreement is accepted;
        // checkSelect reads it back before login is allowed.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        //点击用户注册按钮
        tvUserRegister.click {
            var intent: Intent = Intent(this, ClauseActivity::class.java)
            startActivity(intent)
        }
        //点击用户注册按钮--隐私声明
        tvPrivate.click {
            var intent: Intent = Intent(this, PrivateActivity::class.java)
            startActivity(intent)
        }
        //点击获取验证码
        tvValidation.click {
            // Only the trimmed length is checked, so any 11 characters pass. For example, "
            // 13800000000 " trims to 11 and goes on to the request.
            if (etPhone.text.toString().trim().length == 11) {
                requestValidation()
            } else {
                toast(this, "请输入正确的手机号")
            }

        }
        //点击登录
        tvValidationLogin.click {
            // showLoading runs before the request, and both callbacks of requestValidationLogin
            // call hideLoading to pair with it.
            if (checkSelect()) {
                showLoading()
                requestValidationLogin()
            } else {
                toast(this, "请勾选协议")
            }
        }

        // The analytics event is sent each time initView runs.
        MobclickAgent.onEvent(this, "go_login")
    }

    /**
     * Stays null until initData creates it, so each use goes through a safe call.
     */
    private var time: TimeCount? = null

    override fun onResume() {
        super.onResume()
        // Calls onFinish directly rather than cancel, which only puts the button back to its
        // clickable "获取验证码" state.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops further onTick calls, which would otherwise write to tvValidation
        // after the activity is destroyed.
        time?.cancel()
    }

    /**
     * Keeps the code button locked while a countdown runs. Being an inner class, it reaches
     * tvValidation through the outer activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        //参数依次为总时长,和计时的时间间隔

        override fun onFinish() {//计时完毕调用
            // Restores both isClickable and isEnabled, so the button is usable again whatever
            // onTick changed.
            tvValidation.setText("获取验证码")

            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        /**
         * Integer division drops the fraction. With 59,400 ms left the label reads "重发(59)", and
         * in the last second it reads "重发(0)".
         */
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            tvValidation.isClickable = false
            tvValidation.text = "重发(" + millisUntilFinished / 1000 + ")"
        }

    }

    override fun initData() {
        // Sixty seconds in total, one tick per second. A later start() restarts the same timer
        // from 60.
        time = TimeCount(60000, 1000)
    }

    override fun start() {

    }

    //验证码请求参数
    private var msg_id: String = ""

    //一键登录参数
    private var token: String = ""

    //请求一键登录接口
    private fun requestFast() {
        // Posts to the same endpoint as the code login, but with the token field instead of
        // mobile, code and msg_id. The channel comes from the manifest meta-data here, not from
        // the build flavor.
        val json = JSONObject()
        json.put("app_id", 276)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:" + json)

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "一键登录 data:" + data)
                    var bean = Gson().fromJson(
                        data.toString(),
                        LoginResponse::class.java
                    )
                    // Only status 1 is handled. It saves the token and opens HomeActivity; any
                    // other status does nothing but leave the screen open.
                    if (bean.status == 1) {
                        SaveUtil.token = bean.token
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求验证码登录 meg:" + meg)
                }
            })

    }

    //请求获取验证码接口
    private fun requestValidation() {

        // Sent as query parameters through getJson, unlike the login calls, which post a JSON
        // body.
        val map = HashMap<String, String>()
        map.put("mobile", etPhone.text.toString().trim())
        map.put("app_id", "276")

        OkHttpUtils.getInstance()
            .getJson(ApiConfig.requestValidation, map, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求获取验证码 data:" + data)
                    val bean = Gson().fromJson(
                        data.toString(),
                        ValidationResponse::class.java
                    )
                    // The two checks are independent. A response with status -1 and a non-null
                    // msg_id would show the error toast and still start the countdown.
                    if (bean != null && bean.status == -1) {
                        toast(this@LoginActivity, "请输入正确的手机号")
                    }

                    if (bean != null && bean.msg_id.isNotNull()) {

                        // Overwrites any earlier msg_id, so a login always pairs the code with the
                        // most recent request.
                        msg_id = bean.msg_id

                        // Starting the timer only here means the resend button is locked only once
                        // the server has returned a msg_id.
                        time?.start()
                        toast(this@LoginActivity, "获取验证码")
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求获取验证码meg:" + meg)
                }
            })

    }


    //请求验证码登录接口
    private fun requestValidationLogin() {
        // msg_id is still empty if no code request has succeeded. It is sent as is and the
        // server's status decides the outcome.
        val json = JSONObject()
        json.put("app_id", 276)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:" + json)

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求验证码登录++++++++++++++++ data:" + data)
                    var bean = Gson().fromJson(
                        data.toString(),
                        LoginResponse::class.java
                    )
                    Log.d(TAG, "onSuccess: +++++++++++" + bean.status)
                    when (bean.status) {
                        1 -> {

                            // The token and serialized user are saved before any navigation, so
                            // they are stored on every status-1 path, including when the activity
                            // stays open.
                            SaveUtil.token = bean.token
                            SaveUtil.userBean = Gson().toJson(bean.user)
                            // Only the first channel entry is read; without one, HomeActivity opens.
                            if (!bean.channel.isNullOrEmpty()) {
                                when (bean.channel[0].status) {
                                    1 -> {
                                        if (bean.user == null) {
                                            val intent =
                                                Intent(this@LoginActivity, HomeActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        } else if (bean.user.member_time == null && bean.user.login_num <= bean.channel[0].status_num && bean.user.is_tourist != 1) {
                                            val intent =
                                                Intent(this@LoginActivity, VipActivity::class.java)
                                            // The "login" extra is passed to VipActivity with
                                            // every launch from this screen.
                                            intent.putExtra("login", "login")
                                            startActivity(intent)
                                            finish()
                                        } else {
                                            val intent =
                                                Intent(this@LoginActivity, HomeActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    -1 -> {
                                        // When the channel status is -1, the app signs into the
                                        // chat service with the returned credentials instead of
                                        // navigating. Without a user or hx_username, nothing happens
                                        // and the activity stays open.
                                        if (bean.user?.hx_username.isNotNull()) {
                                            Log.d(
                                                TAG,
                                                "onSuccess: +++++++++++" + bean.user.hx_username
                                            )
                                            MobclickAgent.onEvent(this@LoginActivity, "login")
                                            runOnUiThread {
                                                // The user is non-null here because the check above
                                                // passed. The chat login result is handled in the
                                                // Callback further down.
                                                login(bean.user.hx_username, bean.user.hx_password)
                                            }
                                        }
                                    }
                                }
                            } else {
                                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                        //验证码输入错误
                        -2 -> {
                            // Error statuses only toast and keep the screen, so the user can retry
                            // with the same msg_id unless status -1 asks for a new code.
                            showToastFailure("验证码输入错误")
                        }
                        //验证失败
                        -4 -> {
                            showToastFailure("验证失败")
                        }
                        //登录失败
                        -6 -> {
                            showToastFailure("登录失败")
                        }
                        //请重新获取验证码
                        -1 -> {
                            showToastFailure("请重新获取验证码")
                        }
                    }
                    // Runs after every status, including ones not listed, which get no toast, and
                    // status-1 paths that have already called finish.
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    hideLoading()
                    Logger.d("test", "请求验证码登录 meg:" + meg)
                }
            })

    }

    //请求获取支付动态信息接口
    private fun requestChannel() {
        // The channel code is sent under the key "code", taken from the manifest meta-data.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 276)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:" + json)

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:" + data)
                    var bean = Gson().fromJson(
                        data.toString(),
                        ChannelBean::class.java
                    )

                    // Only the first entry counts. Status 1 goes on to the user-detail check with
                    // its statusNum, -1 goes home, and any other status leaves the screen open.
                    if (!bean.data.isNullOrEmpty()) {
                        when (bean.data[0].status) {
                            1 -> {
                                requestUserDetail(bean.data[0].statusNum)
                            }
                            -1 -> {
                                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    } else {
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                }

                // A failed request still leaves the login screen for HomeActivity.
                override fun onError(meg: String?) {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })

    }


    //请求是否显示VIP页面接口
    private fun requestUserDetail(statusNum: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + json)

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {

                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)

                    var bean = Gson().fromJson(
                        data.toString(),
                        UserDetailBean::class.java
                    )


                    // The early return keeps the VIP rule below from reading fields of a null data
                    // object.
                    if (bean.data == null) {
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                        return
                    }

                    // Same VIP rule as in requestValidationLogin, with statusNum as the threshold.
                    if (bean.data.member_time == null && bean.data.login_num <= statusNum && bean.data.is_tourist != 1) {
                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                        intent.putExtra("login", "login")
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }


                }

                // As in requestChannel, a network error sends the user home rather than blocking
                // on the VIP decision.
                override fun onError(meg: String?) {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })

    }

    ///////////////////////////////////////////////////////////////////////////
    // 环信登录相关
    ///////////////////////////////////////////////////////////////////////////

    /**
     * login
     *
     */
    private fun login(uname: String, upwd: String) {
        //如果现在是登陆状态
        if (ChatClient.getInstance().isLoggedInBefore()) {
            //进入会话页面
            toChatActivity()
            // An existing chat session is reused: the activity finishes without sending the new
            // credentials.
            return
        }

        //登陆环信
        ChatClient.getInstance().login(uname, upwd, object : Callback {
            // The activity finishes only after the chat login succeeds.
            override fun onSuccess() {
                Log.d(TAG, "+++++++++++++++demo login success!")
                //进入会话页面
                toChatActivity()
            }

            // Progress updates are ignored.
            override fun onProgress(progress: Int, status: String) {

            }

            // The activity stays open and tells of the failure.
            override fun onError(code: Int, error: String) {
                //环信登陆错误
                Log.e(TAG, "++++++++++++++++++login fail,code:" + code + ",error:" + error)
                // Posted to the UI thread because a toast must be shown there, whatever thread
                // runs the callback.
                runOnUiThread { showToastFailure("登录失败") }
            }
        })
    }

    /**
     * 进入会话页
     */
    private fun toChatActivity() {
        //关闭
        finish()
    }



    //选中code
    fun getChannelName(): String {
        // Returns an empty string when the package has no meta-data or no value under the
        // "UMENG_CHANNEL" key.
        var channelName = ""
        try {
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA
                )
                val metaData = applicationInfo.metaData
                if (metaData != null) {
                    channelName = metaData.getString("UMENG_CHANNEL") ?: ""
                }
            }

        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }

        return channelName
    }

    /**
     * True only while the check mark is shown, and the toggle in initView flips it on each tap.
     */
    private fun checkSelect() = ivSelect.visibility == View.VISIBLE

}
