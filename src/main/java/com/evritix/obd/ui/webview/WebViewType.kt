package com.evritix.obd.ui.webview

/**
 * Which page WebViewActivity shows; passed as the "web_view_type" extra.
 */
enum class WebViewType {
    PRIVACY,
    FAQ
}
