package com.lanvoria.hexalite.presentation.screens.agreement

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Keeps the agreement page from navigating to other links.
internal class AgreementWebViewClient : WebViewClient() {
    /**
     * Returning true cancels every navigation the page starts. Only the fragment's loadUrl shows
     * content.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        return true
    }
}
