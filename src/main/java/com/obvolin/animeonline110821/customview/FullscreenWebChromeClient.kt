/*
 * Swaps the page's full-screen video in and out of the layout. onShowCustomView keeps the view and
 * its callback, hides nonVideoLayout, adds the view to videoLayout at full size and tells the
 * listener. onHideCustomView reverses these steps, tells WebView through the kept callback and
 * clears the state. isVideoFullscreen links the two calls, and the listener hears true and then
 * false.
 */
package com.obvolin.animeonline110821.customview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows a page's full-screen video in videoLayout while nonVideoLayout is hidden, and back again;
 * loadingView shows while the video loads.
 */
open class FullscreenWebChromeClient(
    private val nonVideoLayout: View,
    private val videoLayout: ViewGroup,
    private val loadingView: View?,
    webView: VideoEnabledWebView
) : WebChromeClient() {

    interface FullscreenListener {
        fun onToggledFullscreen(fullscreen: Boolean)
    }

    var isVideoFullscreen = false
        private set
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null
    private var listener: FullscreenListener? = null

    fun setFullscreenListener(listener: FullscreenListener?) {
        this.listener = listener
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        videoView = view
        videoCallback = callback
        isVideoFullscreen = true
        nonVideoLayout.visibility = View.INVISIBLE
        videoLayout.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoLayout.visibility = View.VISIBLE
        listener?.onToggledFullscreen(true)
    }

    override fun onHideCustomView() {
        // A hide with no show before it returns here, so the callback and listener never fire
        // twice.
        if (!isVideoFullscreen) return
        videoLayout.visibility = View.INVISIBLE
        videoLayout.removeView(videoView)
        nonVideoLayout.visibility = View.VISIBLE
        videoCallback?.onCustomViewHidden()
        isVideoFullscreen = false
        videoView = null
        videoCallback = null
        listener?.onToggledFullscreen(false)
    }

    /**
     * Without a loadingView, WebChromeClient's default is used.
     */
    override fun getVideoLoadingProgressView(): View? = loadingView ?: super.getVideoLoadingProgressView()
}
