/*
 * Profile screen: start posts the saved token to the user detail endpoint and, on a reply that
 * carries data, shows the avatar, nickname and id. A reply without data changes nothing, and a
 * failed request is only logged.
 */
package com.melmera.yjzphf.ui.activity.home

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.UserDetailBean
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.utils.Logger
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONObject

/** The logged-in account: avatar, nickname and id. */
class InformationActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_information

    override fun initData() {}

    override fun initView() {
        setTop("个人信息")
    }

    override fun start() {
        val json = JSONObject().put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // data is null when the reply lacks it, so the views keep their layout defaults.
                val user = Gson().fromJson(data.toString(), UserDetailBean::class.java).data ?: return
                Glide.with(this@InformationActivity).load(user.avatar).placeholder(R.drawable.hd_default_avatar).into(ivAvatar)
                tvNickname.text = "昵称：" + user.name
                tvId.text = "ID：" + user.id
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
}
