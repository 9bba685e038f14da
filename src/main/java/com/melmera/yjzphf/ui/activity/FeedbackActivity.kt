/*
 * Feedback screen: the submit button trims the text, refuses empty text with a toast, and posts
 * the token and content as JSON to the feedback endpoint. The screen closes only when the reply's
 * status is 1; any other status, or a failed request, shows the failure toast and keeps the text
 * for another try.
 */
package com.melmera.yjzphf.ui.activity

import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.constant.ApiConfig
import com.melmera.yjzphf.utils.OkHttpUtils
import com.melmera.yjzphf.utils.SaveUtil
import com.melmera.yjzphf.utils.click
import com.melmera.yjzphf.utils.toast
import kotlinx.android.synthetic.main.activity_feedback.*
import org.json.JSONObject

/** Feedback or a refund request, sent with the token. */
class FeedbackActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_feedback

    override fun initData() {}

    override fun initView() {
        setTop("意见反馈")
        btSubmit.click {
            val content = etContent.text.toString().trim()
            if (content.isEmpty()) {
                toast(this, "请输入反馈内容")
                return@click
            }
            val json = JSONObject().put("token", SaveUtil.token).put("content", content)
            OkHttpUtils.getInstance().postJson(ApiConfig.feedback, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    // optInt gives 0 when status is missing, which counts as failure; returning
                    // the toast's Unit ends onSuccess early.
                    if (data.optInt("status") != 1) return toast(this@FeedbackActivity, "提交失败")
                    toast(this@FeedbackActivity, "提交成功")
                    finish()
                }

                override fun onError(meg: String?) {
                    toast(this@FeedbackActivity, "提交失败")
                }
            })
        }
    }

    override fun start() {}
}
