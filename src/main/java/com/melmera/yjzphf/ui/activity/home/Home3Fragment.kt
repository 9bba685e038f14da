/*
 * Web tab: JavaScript and an in-view WebViewClient are set up once. The stored url loads right
 * away when setUrls is called after the view exists; if it arrives earlier, start loads it once
 * the view is created.
 */
package com.melmera.yjzphf.ui.activity.home

import android.annotation.SuppressLint
import android.webkit.WebViewClient
import com.melmera.yjzphf.R
import com.melmera.yjzphf.base.BaseFragment
import kotlinx.android.synthetic.main.layout_home_3.*

/** The recover tab: the web page at the url that HomeActivity hands over. */
class Home3Fragment : BaseFragment() {
    companion object {
        fun newInstance() = Home3Fragment()
    }

    private var url: String? = null

    fun setUrls(url: String?) {
        this.url = url
        // webView can't be touched before the view exists, so until then the url waits for start.
        if (view != null) start()
    }

    override fun layoutId() = R.layout.layout_home_3

    override fun initData() {}

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }

    override fun start() {
        url?.let { webView.loadUrl(it) }
    }
}
