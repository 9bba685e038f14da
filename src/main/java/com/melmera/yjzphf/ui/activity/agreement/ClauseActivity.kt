/*
 * Shows a title and a long text taken from two string resources. Subclasses override titleRes and
 * textRes to reuse the screen for other documents.
 */
package com.melmera.yjzphf.ui.activity.agreement

import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

/** The user agreement. */
open class ClauseActivity : BaseActivity() {
    open val titleRes = R.string.user_agreement_title
    open val textRes = R.string.user_agreement

    override fun layoutId() = R.layout.activity_agreement

    override fun initData() {}

    override fun initView() {
        setTop(getString(titleRes))
        tvContent.setText(textRes)
    }

    override fun start() {}
}
