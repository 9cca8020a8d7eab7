/*
 * Checks MainActivity's home screen on the stub server. The three recent rows, today's top views
 * and genres fill with fixed counts, and a favorite added through DBAnimeFavorite appears after a
 * pause and resume. Items open DetailActivity, GenresActivity, the player chosen in prefs, or
 * WallDetailActivity in DEMO mode. The helpers wait for the first view holder, click it, and read
 * the next started Intent from the Robolectric shadow, decoding its anime extra with Gson. One
 * test goes through SplashActivity first so the ads are set up, then shows that the third favorite
 * click starts nothing until the IronSource interstitial closes.
 */
package com.obvolin.animeonline110821

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.obvolin.animeonline110821.R.id.*
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.*
import com.obvolin.animeonline110821.ui.fragment.EpisodeFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AppRunner::class)
class HomeFragmentTest {
    /**
     * These are getters, so each use reads the current application, prefs helper and server rather
     * than values captured when the test object was built.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefs.helper
    private val base get() = TestServer.server.baseUrl
    /**
     * The three recent-release rows; all of them share the click path to the stored player.
     */
    private val recent = listOf(rcv_recent_release_sub, rcv_recent_release_dub, rcv_recent_release_chinese)

    @Before
    fun setUp() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        IronSource.setInterstitialReady(false)
    }

    private fun launch(status: String = "ONLINE"): ActivityController<MainActivity> {
        // Stores a config with the given status before the activity is built, so the home screen
        // starts in that mode.
        storeConfig(ctx, status)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun MainActivity.count(list: Int) = findViewById<RecyclerView>(list).count()
    /** Clicks the list's first item; returns the activity that click started, if any. */
    private fun MainActivity.clickFirst(list: Int): Intent? {
        val rv = findViewById<RecyclerView>(list)
        // Waits until position 0 has a holder, because rows fill in after loading.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Class name of the Intent's target, or null when no activity was started.
     */
    private fun Intent?.screen() = this?.component?.className

    private fun Intent.anime() = Gson().fromJson(getStringExtra("anime"), MyAnime::class.java)

    private fun ActivityController<MainActivity>.addFavorite(title: String = "Rain Letters") {
        // The url is not yet a favorite, so the toggle adds it; the pause and resume make the home
        // screen show it.
        DBAnimeFavorite.getInstance(get()).toggleFavorite(get(), MyAnime(title, url = "$base/category/rain-letters"))
        pause().resume() // back on the home screen
    }

    @Test
    fun homeFillsItsRowsAndEachItemOpensItsScreen() {
        val controller = launch()
        val main = controller.get()
        val rows = recent + listOf(rcv_topview_day, rcv_genres)
        waitUntil { rows.all { main.count(it) > 0 } }
        // Expected sizes in row order: sub 6, dub 3, chinese 3, today's top views 12, genres 4.
        assertEquals(listOf(6, 3, 3, 12, 4), rows.map { main.count(it) })
        controller.addFavorite()
        assertEquals(1, main.count(rcv_recent_favorite))

        assertEquals(DetailActivity::class.java.name, main.clickFirst(rcv_topview_day).screen())
        val genre = main.clickFirst(rcv_genres)!!
        // A genre item passes its url ending in page=, which GenresActivity pages through.
        assertEquals(GenresActivity::class.java.name to "$base/genre/action?page=", genre.screen() to genre.anime().url)
        val favorite = main.clickFirst(rcv_recent_favorite)!!
        assertEquals(DetailActivity::class.java.name to "Rain Letters", favorite.screen() to favorite.anime().title)
    }

    @Test
    fun recentItemsOfEveryRowOpenTheStoredPlayer() {
        val main = launch().get()
        waitUntil { recent.all { main.count(it) > 0 } }
        // Each stored player key must send every recent row to its own activity: player2Key to
        // Web2Activity and player1Key to Web1Activity.
        for ((player, screen) in listOf(EpisodeFragment.player2Key to Web2Activity::class, EpisodeFragment.player1Key to Web1Activity::class)) {
            prefs.setString(main, prefs.playerKey, player)
            for (row in recent) assertEquals("$player, row $row", screen.java.name, main.clickFirst(row).screen())
        }
    }

    @Test
    fun everyThirdFavoriteWaitsForItsAd() {
        useServer() // through the splash, which sets up the ads
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // Polls until the splash has started its next screen, then launches MainActivity with that
        // Intent.
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        controller.addFavorite()
        controller.rotate() // the same activity stays: no new launch, and the ads keep their listeners
        // The launch count is still 1 after the rotation.
        assertEquals(1, prefs.getInt(ctx, prefs.launchCountKey))
        IronSource.setInterstitialReady(true)
        // With the ad ready, the first two clicks open DetailActivity at once, and the third
        // starts nothing.
        repeat(2) { assertEquals(DetailActivity::class.java.name, controller.get().clickFirst(rcv_recent_favorite).screen()) }
        assertNull(controller.get().clickFirst(rcv_recent_favorite)) // the ad is on screen
        IronSource.closeInterstitial()
        // Closing the ad and running the main looper lets the held click go on to DetailActivity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DetailActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.screen())
    }

    @Test
    fun aFavoriteTitleThatIsNotPercentEncodingShowsAsItIs() {
        val controller = launch()
        // The percent sign here is not followed by two hex digits, so the title must be shown
        // unchanged instead of being decoded.
        controller.addFavorite("100% Pascal")
        val rv = controller.get().findViewById<RecyclerView>(rcv_recent_favorite)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("100% Pascal", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(tvTitle).text.toString())
    }

    @Test
    fun demoHomeShowsTheWallpaperGridWhoseItemsOpenWallDetail() {
        val main = launch("DEMO").get()
        waitUntil { main.count(rcv_wall) > 0 }
        // DEMO shows layout_demo and hides layout_normal.
        assertEquals(View.VISIBLE to View.GONE, main.findViewById<View>(layout_demo).visibility to main.findViewById<View>(layout_normal).visibility)
        assertEquals(6, main.count(rcv_wall))
        val wall = main.clickFirst(rcv_wall)!!
        // A wallpaper's Intent carries that item's large image url.
        assertEquals(WallDetailActivity::class.java.name to "$base/img/wall-w1.png", wall.screen() to wall.anime().imgLarge)
    }
}
