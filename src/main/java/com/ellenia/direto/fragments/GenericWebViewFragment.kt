/*
 * Base for WebView screens. setupViews first runs the subclass toolbar hook, then enables
 * JavaScript. It then installs a client that clears the error state at each page start and sets it
 * on main-frame failures, and finally loads the argument URL. The three view fields stay null
 * until a subclass assigns them, and every use goes through safe calls, so unset views are simply
 * skipped.
 */
package com.ellenia.direto.fragments

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter

/** Loads the "url" argument; a failed main-frame load shows the connection issue view. */
abstract class GenericWebViewFragment : BasePresenterFragment() {
    var rootView: View? = null
    var webView: WebView? = null
    var connectionIssueView: View? = null
    var hasError = false

    override fun createPresenter() = BasePresenter()

    /**
     * Keeps hasError and the issue view's visibility in step; with no issue view, only the flag
     * changes.
     */
    fun updateConnectionIssue(hasError: Boolean) {
        this.hasError = hasError
        connectionIssueView?.visibility = if (hasError) View.VISIBLE else View.GONE
    }

    open fun setupToolbar() {}

    override fun setupViews() {
        setupToolbar()
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = updateConnectionIssue(false)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images are ignored; only the page's own load
                // sets the error.
                if (request.isForMainFrame) updateConnectionIssue(true)
            }
        }
        // requireArguments throws if the fragment was given no arguments bundle.
        webView?.loadUrl(requireArguments().getString("url", ""))
    }
}
