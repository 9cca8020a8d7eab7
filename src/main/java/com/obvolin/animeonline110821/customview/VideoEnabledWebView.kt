package com.obvolin.animeonline110821.customview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view whose page video FullscreenWebChromeClient can show full screen. */
class VideoEnabledWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs)
