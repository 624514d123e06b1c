/*
 * Shows one web page, picked by the WebViewType passed in the "web_view_type" intent extra, under
 * a toolbar with a back button and a matching title. onCreate reads the type first, because
 * initToolbar and initWebView both branch on it. PageClient shows the progress bar while a page
 * loads and hides it when the load finishes. It closes the screen if the page itself fails to
 * load.
 */
package com.evritix.obd.ui.webview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseActivity

class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Assigned in onCreate before either init method runs. Both read it, so it must be set first.
     */
    private lateinit var webViewType: WebViewType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // extras
        webViewType = intent.extras?.get("web_view_type") as WebViewType


        // This order is required: initWebView assigns progressBar, which PageClient uses only
        // after loadUrl starts a load.
        initToolbar()
        initWebView()
    }

    private fun initToolbar() {
        findViewById<AppCompatImageView>(R.id.toolBarBack).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<AppCompatTextView>(R.id.toolBarTitle).apply {
            // Each WebViewType needs a branch here and a matching one in initWebView's URL choice.
            text = getString(
                when (webViewType) {
                    WebViewType.PRIVACY -> R.string.privacy
                    WebViewType.FAQ -> R.string.faq
                }
            )
        }
    }

    private fun initWebView() {

        // Views
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.webViewProgressBar)

        // Set before loadUrl so the first load already drives the progress bar and error handling.
        webView.webViewClient = PageClient()

        // WebView Settings
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        val url = when (webViewType) {
            WebViewType.PRIVACY -> "https://www.tracker-app.example/appprivacypolicy3967644"
            WebViewType.FAQ -> "https://www.tracker-app.example/faq3967644"
        }

        //final url for open
        webView.loadUrl(url)
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            progressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        /**
         * A load error of the page itself closes the screen instead of showing an error page. A
         * failed image, script or other part of the page leaves the page open.
         */
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            if (request.isForMainFrame) finish()
        }
    }
}
