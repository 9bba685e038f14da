/*
 * Preview screen: decodes a FileInfo from the file extra's JSON, shows its name, and lets Glide
 * load the image from its path.
 */
package com.melmera.yjzphf.ui.activity.file

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import com.melmera.yjzphf.bean.FileInfo
import kotlinx.android.synthetic.main.activity_photo_show.*

/** Shows the picture of extra file (a FileInfo's JSON). */
class PhotoShowActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_photo_show

    override fun initData() {}

    override fun initView() {
        setTop("图片预览")
        // The extra must be a FileInfo's JSON as Gson writes it.
        val info = Gson().fromJson(intent.getStringExtra("file"), FileInfo::class.java)
        tvName.text = info.fileName
        Glide.with(this).load(info.filePath).into(ivPhoto)
    }

    override fun start() {}
}
