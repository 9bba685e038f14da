/*
 * Base for the app's screens: onCreate sets the layout from layoutId() and then calls initData,
 * initView and start in that fixed order, so subclasses read extras before touching views and load
 * content last. It also holds at most one progress dialog and offers toolbar, window-dimming and
 * toast helpers.
 */
package com.melmera.yjzphf.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.melmera.yjzphf.R
import com.melmera.yjzphf.utils.toast

/**
 * Every screen: shows layoutId(), then initData (reads the extras), initView and start (loads).
 * Screens with the common toolbar (layout_toolbar) title it through setTop.
 */
abstract class BaseActivity : FragmentActivity() {
    /**
     * Class name of the concrete screen, usable as a log tag.
     */
    val TAG: String = javaClass.simpleName
    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first, because initView and start look up views that exist
        // only after this call.
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    fun setTop(title: String) {
        // findViewById returns null on layouts without the toolbar, so the safe calls make setTop
        // do nothing there.
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<View>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }
    }

    fun showLoading(msg: String = "加载中") {
        // Dismisses any open dialog first, so only one dialog is ever referenced and none is left
        // showing.
        hideLoading()
        loading = ProgressDialog.show(this, null, msg)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }

    fun hideLoadings() = hideLoading()

    /** Dims (below 1) or restores (1) the window behind a popup. */
    fun bgAlpha(alpha: Float) {
        // Assigning the attributes back is what makes the window apply the new alpha.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    fun showToastFailure(msg: String) = toast(this, msg)
}
