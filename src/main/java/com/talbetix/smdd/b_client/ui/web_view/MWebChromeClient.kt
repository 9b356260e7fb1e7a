/*
 * Forwards WebView load progress (0 to 100) and page titles to the screen's callback, after
 * WebChromeClient's own handling.
 */
package com.talbetix.smdd.b_client.ui.web_view

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Passes the page's load progress and title on to the screen through [OnWebChromeClientCallback].
 */
class MWebChromeClient(private val callback: OnWebChromeClientCallback) : WebChromeClient() {

    interface OnWebChromeClientCallback {
        fun setWebViewProgress(newProgress: Int)

        fun setTitleTextView(title: String)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        callback.setWebViewProgress(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // A null title reaches the screen as "", so setTitleTextView never receives null.
        callback.setTitleTextView(title ?: "")
    }
}
