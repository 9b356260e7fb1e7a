/*
 * Shows one web page under the layout's own toolbar, taking the page address and toolbar title
 * from intent extras that intentFor writes. onCreate hides the action bar, then calls initWebView
 * to set up the WebView's clients and settings, and then calls initLoadUrl to load the address and
 * set the title. Download links on the page are handed to another app through ACTION_VIEW.
 */
package com.talbetix.smdd.b_client.ui.web_view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

const val WEB_VIEW_URL = "web_url"

const val WEB_VIEW_TITLE = "web_title"

class WebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Stores the two values under WEB_VIEW_URL and WEB_VIEW_TITLE, the keys that initLoadUrl
         * reads back.
         */
        fun intentFor(context: Context, url: String, webTitle: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(WEB_VIEW_URL, url)
            intent.putExtra(WEB_VIEW_TITLE, webTitle)
            return intent
        }
    }

    /**
     * Holds the loaded address; it is set only in initLoadUrl, and only when the URL extra is
     * present.
     */
    private var mUrl: String? = null

    var onWebChromeClientCallback: MWebChromeClient.OnWebChromeClientCallback = object : MWebChromeClient.OnWebChromeClientCallback {
        override fun setWebViewProgress(newProgress: Int) {

        }

        override fun setTitleTextView(title: String) {
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        supportActionBar?.hide()
        // The toolbar's navigation icon works as the back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // initWebView runs before initLoadUrl so that the clients and settings already apply to
        // the first page load.
        initWebView()
        initLoadUrl()
    }

    private fun initLoadUrl() {
        // If the URL extra is missing, no page is loaded; if the title extra is missing, the
        // toolbar keeps the text from the layout.
        intent.getStringExtra(WEB_VIEW_URL)?.let {
            mUrl = it
            findViewById<WebView>(R.id.web_view).loadUrl(it)
        }
        intent.getStringExtra(WEB_VIEW_TITLE)?.let {
            val title = findViewById<TextView>(R.id.toolbar_title)
            title.text = it
        }

    }


    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun initWebView() {

        findViewById<WebView>(R.id.web_view).webChromeClient = MWebChromeClient(onWebChromeClientCallback)
        findViewById<WebView>(R.id.web_view).webViewClient = MWebClient(this, null)
        // Clears history and cache, including the disk cache because of the true argument, so each
        // opening starts without earlier pages.
        findViewById<WebView>(R.id.web_view).clearHistory()
        findViewById<WebView>(R.id.web_view).clearCache(true)
        findViewById<WebView>(R.id.web_view).settings.apply {
            setSupportZoom(false)
            builtInZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE

            javaScriptEnabled = true
            builtInZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 在 Lollipop 及更高版本中，默认情况下不允许 WebView 使用 http
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the WebView is drawn on a software layer instead of a hardware
            // layer.
            findViewById<WebView>(R.id.web_view).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // 下载链接交给外部应用打开
        findViewById<WebView>(R.id.web_view).setDownloadListener { url, _, _, _, _ ->
            val intent = Intent()
            // The download address is opened with ACTION_VIEW, and the system picks the app that
            // handles it.
            intent.data = Uri.parse(url)
            intent.action = Intent.ACTION_VIEW
            this.startActivity(intent)
        }

    }
}
