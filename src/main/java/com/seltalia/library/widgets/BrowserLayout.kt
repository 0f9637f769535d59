/*
 * Wraps the WebView and forwards loading and back navigation to it; after release every call does
 * nothing, because webView is null.
 */
package com.seltalia.library.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

/** A layout holding one WebView (JavaScript on) that fills it; release() destroys the WebView. */
class BrowserLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var webView: WebView? = WebView(context).apply {
        settings.javaScriptEnabled = true
        // DOM storage lets pages use localStorage.
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
        private set

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setUrl(url: String) {
        loadUrl(url)
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun canGoBack() = webView?.canGoBack() ?: false

    fun goBack() {
        webView?.goBack()
    }

    fun release() {
        webView?.let {
            // The WebView is removed from the layout before destroy, as Android requires it to be
            // detached before it is destroyed.
            removeView(it)
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }
}
