/*
 * Drives the two episode players against the stub server. Web2Activity loads the first server's
 * embed page in a WebView and counts the play. It hands off to the JzvdStd native player when the
 * page loads a resource that matches a configured word, and a reload layout then returns to the
 * web page. Back leaves full-screen video before closing the screen. Web1Activity only loads the
 * embed page. resource() feeds a url to the WebView client's onLoadResource, as the page itself
 * would.
 */
package com.obvolin.animeonline110821

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.obvolin.animeonline110821.customview.FullscreenWebChromeClient
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.Web1Activity
import com.obvolin.animeonline110821.ui.activity.Web2Activity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Web2Activity (web page, then the native player) and Web1Activity. */
@RunWith(AppRunner::class)
class PlayerActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Server base url, set in reset after storeConfig.
     */
    private lateinit var base: String

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        base = storeConfig(app).baseUrl
    }

    @After
    fun releasePlayer() = Jzvd.releaseAllVideos() // Jzvd keeps the current player in a static

    private fun <T : Activity> open(cls: Class<T>, url: String = "/wizard-academy-episode-1"): T {
        // Opens the player with a MyAnime titled Wizard Academy for the given episode path; by
        // default that is episode 1.
        return openWithAnime(cls, MyAnime(title = "Wizard Academy", url = url))
    }

    private fun Activity.web() = findViewById<WebView>(R.id.web_View)
    private fun Activity.loaded() = shadowOf(web()).lastLoadedUrl
    private fun Activity.resource(url: String) {
        // Calls onLoadResource directly, then idles the looper so any handoff posted to the main
        // thread runs.
        shadowOf(web()).webViewClient.onLoadResource(web(), url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun player2PlaysFirstServerHandsStreamToNativePlayerReloadsAndGoesBack() {
        val a = open(Web2Activity::class.java)
        val embed = "$base/embed/wizard-academy/1"
        waitUntil { a.loaded() == embed }
        assertEquals("Wizard Academy Episode 1", a.findViewById<TextView>(R.id.titleText).text.toString())
        // Opening the page counts one web play.
        assertEquals(1, SharedPrefs.helper.getInt(app, SharedPrefs.helper.webPlayCountKey))

        val video = "$base/video/wizard-academy-1.mp4"
        // A video url hides the WebView, shows the native player, and becomes both the anime's
        // urlPlay and the player's source.
        a.resource(video)
        val player = a.findViewById<JzvdStd>(R.id.videoPlayer)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals(View.GONE, a.web().visibility)
        assertEquals(video, a.anime.urlPlay)
        assertEquals(video, player.jzDataSource.currentUrl)

        val reload = a.findViewById<View>(R.id.reloadLayout)
        assertEquals(View.VISIBLE, reload.visibility)
        // Reload shows the embed page again and hides the native player.
        reload.performClick()
        assertEquals(embed, a.loaded())
        assertEquals(View.VISIBLE, a.web().visibility)
        assertEquals(View.GONE, player.visibility)

        // Outside full screen, back finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun nativeFullScreenAndBackKeepsTheLoadingView() {
        val a = open(Web2Activity::class.java)
        waitUntil { a.loaded() != null }
        a.resource("$base/video/wizard-academy-1.mp4")
        val player = a.findViewById<JzvdStd>(R.id.videoPlayer)
        player.fullscreenButton.performClick() // Jzvd puts a copy made by reflection in its place
        a.onBackPressed()
        // After back leaves full screen, the original player is in the layout again and the
        // loading view is still there.
        assertSame(player, a.findViewById<JzvdStd>(R.id.videoPlayer))
        assertNotNull(a.findViewById<View>(R.id.loadingLayout))
        assertFalse(a.isFinishing)
    }

    @Test
    fun backLeavesFullScreenWebVideoFirstAndThenClosesOnce() {
        val a = open(Web2Activity::class.java)
        waitUntil { a.loaded() != null }
        val chrome = shadowOf(a.web()).webChromeClient as FullscreenWebChromeClient
        chrome.onShowCustomView(View(a)) {} // the page's video goes full screen
        a.onBackPressed()
        // The first back only leaves full screen.
        assertFalse(chrome.isVideoFullscreen)
        assertFalse(a.isFinishing)

        var closes = 0 // stands in for the default back handling, so it can be counted
        a.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { closes++ }
        })
        a.onBackPressed() // the page has no history
        // The second back reaches the default handling exactly once.
        assertEquals(1, closes)
    }

    @Test
    fun onlyTheFirstResourceMatchingAConfiguredWordHandsOff() {
        val a = open(Web2Activity::class.java)
        waitUntil { a.loaded() != null }
        // A script url matches no word, so nothing is handed off and urlPlay stays empty.
        a.resource("$base/static/player.js")
        assertEquals(View.VISIBLE, a.web().visibility)
        assertEquals("", a.anime.urlPlay)

        a.resource("$base/live/index.m3u8")
        a.resource("$base/video/wizard-academy-1.mp4")
        // The m3u8 came first and wins; the later mp4 does not replace it.
        assertEquals("$base/live/index.m3u8", a.anime.urlPlay)
        assertEquals("$base/live/index.m3u8", a.findViewById<JzvdStd>(R.id.videoPlayer).jzDataSource.currentUrl)
    }

    @Test
    fun player1PlaysFirstServerPage() {
        val a = open(Web1Activity::class.java)
        waitUntil { a.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals("$base/embed/wizard-academy/1", a.loaded())
    }

    @Test
    fun missingEpisodePageLoadsNothingInEitherPlayer() {
        // Episode 99 has no page: Web2 shows only the anime title, hides the reload layout and
        // loads no url.
        val p2 = open(Web2Activity::class.java, "/wizard-academy-episode-99")
        waitUntil { p2.findViewById<TextView>(R.id.titleText).text.isNotEmpty() }
        assertEquals("Wizard Academy", p2.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(View.GONE, p2.findViewById<View>(R.id.reloadLayout).visibility)
        assertNull(p2.loaded())

        // Web1 also loads nothing once its progress bar hides.
        val p1 = open(Web1Activity::class.java, "/wizard-academy-episode-99")
        waitUntil { p1.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertNull(p1.loaded())
    }
}
