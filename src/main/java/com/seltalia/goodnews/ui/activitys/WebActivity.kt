package com.seltalia.goodnews.ui.activitys

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.seltalia.goodnews.R

/**
 * Shows the page of the "web_url" extra under the title of the "web_title" extra.
 */
class WebActivity : SimplePageActivity() {

    private var webView: WebView? = null

    override fun initData() {
        super.initData()
        setPageTitle(intent.getStringExtra("web_title") ?: "")
        val web = WebView(this)
        // Links open inside this screen instead of an outside browser.
        web.webViewClient = WebViewClient()
        web.settings.javaScriptEnabled = true
        findViewById<FrameLayout>(R.id.fl_simple_container).addView(web)
        web.loadUrl(intent.getStringExtra("web_url") ?: "")
        webView = web
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        webView = null
    }
}
