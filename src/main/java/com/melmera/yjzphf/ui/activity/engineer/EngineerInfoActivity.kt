/*
 * Engineer detail screen: initView decodes the engineer from the info extra's JSON with Gson and
 * fills in the avatar, name, position and introduction. The avatar shows a default image until
 * Glide has loaded it.
 */
package com.melmera.yjzphf.ui.activity.engineer

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.EngineersBean.DataBean.SwitchBean.EngineerBean
import kotlinx.android.synthetic.main.activity_engineer_info.*

/** One engineer, from extra info (the item's JSON). */
class EngineerInfoActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_engineer_info

    override fun initData() {}

    override fun initView() {
        setTop("工程师详情")
        // The extra must hold an EngineerBean's JSON.
        val engineer = Gson().fromJson(intent.getStringExtra("info"), EngineerBean::class.java)
        Glide.with(this).load(engineer.avatar).placeholder(R.drawable.hd_default_avatar).into(ivAvatar)
        tvName.text = engineer.name
        tvPosition.text = engineer.position
        tvIntroduce.text = engineer.introduce
    }

    override fun start() {}
}
