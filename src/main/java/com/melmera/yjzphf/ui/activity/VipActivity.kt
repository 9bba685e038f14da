/*
 * Membership screen: without a token, start shows a login prompt; otherwise it fetches the user
 * detail and writes the membership state. buy posts an order and then reruns start, so the state
 * refreshes. Without a token, the buy button opens LoginActivity instead, and subclasses reuse all
 * of this unchanged.
 */
package com.melmera.yjzphf.ui.activity

import android.content.Intent
import com.google.gson.Gson
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.ui.activity.home.HomeActivity
import com.melmera.yjzphf.ui.activity.login.LoginActivity
import com.melmera.yjzphf.utils.DateUtil
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.isNotNull
import com.melmera.yjzphf.utils.toast
import kotlinx.android.synthetic.main.activity_vip.*
import org.json.JSONObject

/** The VIP page: the user's membership and a buy button. Opened after login (extra login), leaving it opens HomeActivity. */
open class VipActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_vip

    override fun initData() {}

    override fun initView() {
        setTop("会员中心")
        btBuy.click {
            if (isNotNull(SaveUtil.token)) buy() else startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun start() {
        if (!isNotNull(SaveUtil.token)) {
            tvState.text = "请先登录"
            return
        }
        val json = JSONObject().put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val user = Gson().fromJson(data.toString(), UserDetailBean::class.java).data ?: return
                // Type 7 shows the remaining use count; otherwise a set member_time shows its end;
                // otherwise the text reports no membership.
                tvState.text = when {
                    user.member_type == 7 -> "还剩${user.remain_num}次使用次数"
                    // The seconds value becomes milliseconds before formatting; for example, 86400
                    // becomes "86400000".
                    user.member_time != null -> "会员有效期至" + DateUtil.TimeYMDHM((user.member_time * 1000L).toString())
                    else -> "暂未开通会员"
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    private fun buy() {
        val json = JSONObject().put("token", SaveUtil.token).put("app_id", 276)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // The toast shows whatever msg the server returned, which is empty if the reply
                // has none.
                toast(this@VipActivity, data.optString("msg"))
                start()
            }

            override fun onError(meg: String?) {
                toast(this@VipActivity, "下单失败")
            }
        })
    }

    override fun onBackPressed() {
        // When the screen was opened with the login extra, going back first starts HomeActivity,
        // so leaving lands there.
        if (intent.getStringExtra("login") != null) startActivity(Intent(this, HomeActivity::class.java))
        super.onBackPressed()
    }
}
