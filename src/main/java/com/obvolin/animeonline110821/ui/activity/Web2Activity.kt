/*
 * Plays an anime episode by fetching its page, taking the first server element's iframe URL and
 * loading it in a video-enabled WebView. Both WebViewClient hooks check every requested URL
 * against the configured word sets, and the first match is handed to playVideoFromSource, which
 * blanks the WebView and starts the URL in the Jzvd player once only. The chrome client switches
 * window flags and orientation for web fullscreen, and onBackPressed tries the player, then
 * fullscreen exit, then page history. Lifecycle methods pause and resume the player, the ad
 * controller and IronSource, and destroy the banner on pause so that resume can load it again.
 */
package com.obvolin.animeonline110821.ui.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.agvideo.AdController
import com.obvolin.animeonline110821.agvideo.JzvdCustom
import com.obvolin.animeonline110821.customview.FullscreenWebChromeClient
import com.obvolin.animeonline110821.customview.VideoEnabledWebView
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.model.config.ConfigData
import com.obvolin.animeonline110821.model.config.data.ConfigSite
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class Web2Activity : AppCompatActivity() {

    /**
     * Stays null in demo mode; onDestroy cancels it.
     */
    private var loadTask: DocumentLoader? = null
    /**
     * Set in setupWebView; onBackPressed reads its fullscreen state, and while it is null back
     * falls through to the default.
     */
    private var videoChromeClient: FullscreenWebChromeClient? = null
    /**
     * Set by the first successful playVideoFromSource and never reset, so later matching URLs are
     * ignored for the life of the activity.
     */
    private var videoStarted = false
    private var dataSource: JZDataSource? = null
    /**
     * Null until the BannerLoader callback delivers a layout.
     */
    var bannerLayout: IronSourceBannerLayout? = null
    private var requestQueue: RequestQueue? = null
    /**
     * Replaced from the intent in onCreate; loadStartUrl then fills urlIframe and title, and
     * playVideoFromSource fills urlPlay.
     */
    var anime: MyAnime = MyAnime()
        private set

    /**
     * Switches from the native player back to the WebView: it hides and releases the Jzvd player,
     * then clears the cache before loading so the iframe page is fetched again. Used for the first
     * load and by the reload button.
     */
    private fun loadInWebView(url: String) {
        findViewById<VideoEnabledWebView>(R.id.web_View).visibility = View.VISIBLE
        findViewById<JzvdCustom>(R.id.videoPlayer).visibility = View.GONE
        Jzvd.goOnPlayOnPause()
        Jzvd.releaseAllVideos()
        findViewById<VideoEnabledWebView>(R.id.web_View).clearCache(true)
        findViewById<VideoEnabledWebView>(R.id.web_View).loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Loaded once here and captured by both WebViewClient hooks below.
        val config: ConfigData = MyApp.loadConfig(this)
        findViewById<VideoEnabledWebView>(R.id.web_View).clearCache(true)
        val loadingView: View = layoutInflater.inflate(R.layout.view_loading_video, null)

        videoChromeClient = object : FullscreenWebChromeClient(
            findViewById(R.id.nonVideoLayout),
            findViewById(R.id.videoLayout),
            loadingView,
            findViewById(R.id.web_View)
        ) {
            // Above 80 percent the page counts as loaded: it is scrolled to the bottom and the
            // loading overlay is hidden. For example, 81 hides the overlay and 80 does not.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress > 80) {
                    findViewById<VideoEnabledWebView>(R.id.web_View).pageDown(true)
                    findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                }
            }
        }

        if (videoChromeClient != null) {
            // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON with OR, forces
            // landscape and dims the system bars; leaving forces portrait, clears both bits and
            // restores the bars.
            videoChromeClient!!.setFullscreenListener(object : FullscreenWebChromeClient.FullscreenListener {
                override fun onToggledFullscreen(fullscreen: Boolean) {
                    if (fullscreen) {
                        val attrs: WindowManager.LayoutParams = window.attributes
                        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        // Assigning the attributes back is what makes the window apply the changed
                        // flags.
                        window.attributes = attrs
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            @Suppress("DEPRECATION")
                            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        }
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        val attrs: WindowManager.LayoutParams = window.attributes
                        // AND with the inverted mask clears only that bit: flags 0x480 (FULLSCREEN
                        // 0x400 plus KEEP_SCREEN_ON 0x80) become 0x80, then 0 on the next line.
                        // This also removes the FLAG_FULLSCREEN that onCreate added.
                        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                        window.attributes = attrs
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            @Suppress("DEPRECATION")
                            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                        }
                    }
                }
            })
        }
        // Routes progress and custom-view callbacks to the client above.
        findViewById<VideoEnabledWebView>(R.id.web_View).webChromeClient = videoChromeClient

        // JavaScript, DOM storage and database storage are enabled, and
        // mediaPlaybackRequiresUserGesture is false, so media can start without a tap; file URLs
        // get no cross-origin access.
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.javaScriptEnabled = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.allowContentAccess = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.setAppCacheEnabled(true)
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.pluginState = WebSettings.PluginState.ON
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.domStorageEnabled = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.setAppCachePath(applicationContext.filesDir.absolutePath + "/cache")
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.databaseEnabled = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.setDatabasePath(applicationContext.filesDir.absolutePath + "/databases")
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.allowFileAccess = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.loadWithOverviewMode = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.useWideViewPort = true
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.setSupportMultipleWindows(true)
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.mediaPlaybackRequiresUserGesture = false
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.allowFileAccessFromFileURLs = false
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.allowUniversalAccessFromFileURLs = false
        findViewById<VideoEnabledWebView>(R.id.web_View).settings.loadsImagesAutomatically = true
        findViewById<VideoEnabledWebView>(R.id.web_View).requestFocus(View.FOCUS_DOWN)
        findViewById<VideoEnabledWebView>(R.id.web_View).setWebViewClient(object : WebViewClient() {
            // Every resource URL is checked against each word set in the config's wordGetLinkPlay
            // map. On the first matching set the start is posted to the view and the loop stops;
            // further matches are dropped by the videoStarted check.
            override fun onLoadResource(view: WebView?, url: String?) {
                Log.e(TAG, "onLoadResource: $url")
                for (words in config.getConfigSite().getGogo().getWordGetLinkPlay().values) {
                    if (UrlCodec.containsAny(url, words)) {
                        findViewById<VideoEnabledWebView>(R.id.web_View).post { playVideoFromSource(url!!) }
                        break
                    }
                }
                super.onLoadResource(view, url)
            }

            // Runs the same check on request URLs. This hook is not called on the UI thread, so
            // post moves the view work onto it. Returning super's result lets the request load as
            // usual.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                Log.e(TAG, "shouldInterceptRequest: ${request?.url}")
                for (words in config.getConfigSite().getGogo().getWordGetLinkPlay().values) {
                    if (UrlCodec.containsAny(request?.url.toString(), words)) {
                        findViewById<VideoEnabledWebView>(R.id.web_View).post { playVideoFromSource(request?.url.toString()) }
                        break
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        })
    }

    /**
     * Back is handled in this order: the player consumes it when Jzvd.backPress returns true
     * (exceptions are only printed), then web fullscreen is left, then WebView history is used,
     * and last the activity closes.
     */
    override fun onBackPressed() {
        try {
            if (Jzvd.backPress()) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (videoChromeClient != null) {
            // While web video is fullscreen, back leaves fullscreen and page history is not
            // navigated.
            if (!videoChromeClient!!.isVideoFullscreen) {
                if (findViewById<VideoEnabledWebView>(R.id.web_View).canGoBack()) {
                    findViewById<VideoEnabledWebView>(R.id.web_View).goBack()
                    return
                } else {
                    super.onBackPressed()
                    return
                }
            } else {
                videoChromeClient!!.onHideCustomView()
                return
            }
        }
        // Reached only when no chrome client exists.
        super.onBackPressed()
    }

    /**
     * The layout must be set before setupWebView and loadStartUrl look up views, and anime must be
     * read before loadStartUrl builds the page URL from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_web2)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        anime = getAnimeExtra()
        // Stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this)
        setupWebView()
        loadStartUrl()
        // Adds one to the stored play count on each creation; for example, a stored 3 becomes 4.
        SharedPrefs.helper.setInt(this, SharedPrefs.helper.webPlayCountKey, SharedPrefs.helper.getInt(this, SharedPrefs.helper.webPlayCountKey) + 1)

        BannerLoader().load(this, findViewById(R.id.banner_container)) {
            // Kept so onPause can destroy the banner and onResume load it again.
            bannerLayout = it
        }
    }

    /**
     * Cancels the pending fetch, releases the players, stops the queue, detaches the ad listener
     * and blanks the WebView before super runs.
     */
    override fun onDestroy() {
        loadTask?.cancel(true)
        Jzvd.releaseAllVideos()
        requestQueue?.stop()
        AdController.getInstance(applicationContext).setListener(null)
        resetWebView()
        super.onDestroy()
    }

    /**
     * The banner is destroyed only when it exists and is not already destroyed, and the container
     * is emptied; onResume then sees isDestroyed and loads a new banner.
     */
    override fun onPause() {
        super.onPause()
        AdController.getInstance(this).onPause()
        Jzvd.goOnPlayOnPause()
        IronSource.onPause(this)
        if (bannerLayout!=null && !bannerLayout!!.isDestroyed){
            IronSource.destroyBanner(bannerLayout)
            findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
        }

    }

    override fun onResume() {
        // The player resumes before super.onResume.
        Jzvd.goOnPlayOnResume()
        super.onResume()
        IronSource.onResume(this)
        AdController.getInstance(this).onResume(this)
        // A banner destroyed by onPause is loaded again.
        if (bannerLayout?.isDestroyed == true) {
            BannerLoader().load(this, findViewById(R.id.banner_container)) { bannerLayout = it }
        }
    }

    /**
     * Runs once per activity because of the videoStarted guard. Loading about:blank replaces the
     * page, so its own media no longer plays while the native player takes over, with the URL as
     * the source and the title as the caption.
     */
    fun playVideoFromSource(url: String) {
        if (videoStarted) {
            return
        }
        Log.e(TAG, "videoplayfromsource: $url")
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
        findViewById<VideoEnabledWebView>(R.id.web_View).loadUrl("about:blank")
        findViewById<JzvdCustom>(R.id.videoPlayer).visibility = View.VISIBLE
        findViewById<VideoEnabledWebView>(R.id.web_View).visibility = View.GONE
        anime.urlPlay = url
        dataSource = JZDataSource(anime.urlPlay, anime.title)
        findViewById<JzvdCustom>(R.id.videoPlayer).setUp(dataSource, Jzvd.SCREEN_NORMAL)
        findViewById<JzvdCustom>(R.id.videoPlayer).startVideo()
        // Set only after startVideo, so a call that throws earlier leaves later matches able to
        // try again.
        videoStarted = true
    }

    /**
     * Clears history and cache, blanks the page and pauses the WebView; onDestroy calls it before
     * super.
     */
    fun resetWebView() {
        findViewById<VideoEnabledWebView>(R.id.web_View).clearHistory()
        findViewById<VideoEnabledWebView>(R.id.web_View).clearCache(true)
        findViewById<VideoEnabledWebView>(R.id.web_View).loadUrl("about:blank")
        findViewById<VideoEnabledWebView>(R.id.web_View).onPause()
        findViewById<VideoEnabledWebView>(R.id.web_View).removeAllViews()
    }

    /**
     * In demo mode the intent's "url" extra is loaded directly, and a missing extra throws at !!.
     * Otherwise DocumentLoader fetches anime.url combined with the configured domain and passes
     * the document to the second lambda.
     */
    fun loadStartUrl() {

        val config = MyApp.loadConfig(this)
        if (MyApp.isDemoMode(this)){
            findViewById<VideoEnabledWebView>(R.id.web_View).loadUrl(intent.getStringExtra("url")!!)
        }else {
            loadTask = DocumentLoader(
                UrlCodec.withDomain(anime.url, MyApp.loadConfig(this).getConfigSite().getGogo().domain),
                {}, { document: Document? ->
                    val server: ConfigSite.Gogo.CrawlListServer = config.getConfigSite().getGogo().getCrawlListServer()
                    // The first element matched by esAnime is taken as the server, and its attrUrl
                    // attribute holds the iframe URL. With no match, nothing loads and the reload
                    // control is neither shown nor wired.
                    val servers: Elements? = document?.select(server.esAnime)
                    val serversFirstActive: Element? = servers?.first()
                    if (serversFirstActive != null) {
                        var checkurl: String = serversFirstActive.attr(server.attrUrl)
                        // Complete scheme-relative and scheme-less iframe urls
                        if (checkurl.startsWith("//")) {
                            checkurl = "https:$checkurl"
                        }
                        if (checkurl.startsWith("://")) {
                            checkurl = "https$checkurl"
                        }
                        anime.urlIframe = checkurl
                        loadInWebView(anime.urlIframe)
                        findViewById<LinearLayout>(R.id.reloadLayout).visibility = View.VISIBLE
                        // Reloading reuses loadInWebView with the stored iframe URL.
                        findViewById<LinearLayout>(R.id.reloadLayout).setOnClickListener { loadInWebView(anime.urlIframe) }
                    }
                    // The page title replaces anime.title only when it is non-empty; otherwise the
                    // title from the intent stays and is still shown.
                    val title: CharSequence? = document?.select(server.eTitle)?.first()?.text()
                    if (title != null && !title.isEmpty()) {
                        anime.title = title.toString()
                    }

                    findViewById<TextView>(R.id.titleText).text = anime.title
                })
            // THREAD_POOL_EXECUTOR lets this task run in parallel instead of on AsyncTask's serial
            // default.
            loadTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    companion object {
        /**
         * Log tag used by the WebView hooks and playVideoFromSource.
         */
        val TAG: String = "Web2Activity"
    }
}
