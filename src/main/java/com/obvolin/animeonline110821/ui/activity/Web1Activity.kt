/*
 * Reads the anime from the "anime" extra, shows its title, and lets the web view run JavaScript
 * and start media without a tap. A DocumentLoader then fetches the anime page on the configured
 * gogo domain. When it returns, the first element that matches the server selector gives the
 * player URL, which is made absolute, kept on the anime and loaded. onDestroy cancels the loader
 * and blanks the page.
 */
package com.obvolin.animeonline110821.ui.activity

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R

/**
 * The first player: scrapes the episode page's first server, as Web2Activity.loadStartUrl does,
 * and plays that page in the web view itself.
 */
class Web1Activity : AppCompatActivity() {

    private var loadTask: DocumentLoader? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web1)
        val anime = getAnimeExtra()
        findViewById<TextView>(R.id.titleText).text = anime.title
        val webView = findViewById<WebView>(R.id.web_View)
        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = WebViewClient()
        val gogo = MyApp.loadConfig(this).getConfigSite().getGogo()
        val server = gogo.getCrawlListServer()
        // A path such as "/x-episode-1" is joined to gogo.domain, while an absolute URL passes
        // through unchanged.
        loadTask = DocumentLoader(UrlCodec.withDomain(anime.url, gogo.domain), {}) { document ->
            val first = document?.select(server.esAnime)?.first()
            // A failed fetch or a page with no match leaves the web view empty, but the progress
            // bar is still hidden.
            if (first != null) {
                anime.urlIframe = UrlCodec.toAbsoluteUrl(first.attr(server.attrUrl))
                webView.loadUrl(anime.urlIframe)
            }
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
        loadTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        loadTask?.cancel(true)
        findViewById<WebView>(R.id.web_View).loadUrl("about:blank")
        super.onDestroy()
    }
}
