package com.talbetix.smdd.b_client.ui.web_view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps http(s) pages inside the WebView and hands other links (tel:, mailto:, …) to the system.
 * [loadingView], when given, shows while a page loads.
 */
class MWebClient(private val activity: Activity, private val loadingView: View?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") {
            return false
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadingView?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        loadingView?.visibility = View.GONE
    }
}
