/*
 * Opens DetailActivity with a MyAnime that holds only a url and checks what the scraped pages put
 * on screen. Each test resets the ad and prefs singletons and stores the config, whose baseUrl the
 * expected URLs are built from. Pages load off the main thread, so every check first waits for the
 * 11 episode rows or a toast. The heart toggles a row in DBAnimeFavorite, and the promo icon gets
 * a click action only above a watched-episode threshold.
 */
package com.obvolin.animeonline110821

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** DetailActivity's info tab, episodes tab, heart and promo icon. */
@RunWith(AppRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in reset, since baseUrl is known only once the config is stored.
     */
    private lateinit var base: String

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        base = storeConfig(app).baseUrl
    }

    /**
     * The default url is the anime whose page yields 11 episodes; any other url takes the failure
     * path.
     */
    private fun open(url: String = "/category/wizard-academy"): DetailActivity {
        return openWithAnime(DetailActivity::class.java, MyAnime(url = url))
    }


    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DetailActivity.heart() = shadowOf(findViewById<ImageView>(R.id.favoriteIcon).drawable).createdFromResId
    private fun DetailActivity.episodes() = findViewById<RecyclerView>(R.id.recycler_view).count()
    private fun DetailActivity.favorites() = DBAnimeFavorite.getInstance(this).listAnimeFavorite

    @Test
    fun showsScrapedDetailAndEpisodesAndHeartSavesThenRemovesFavorite() {
        val a = open()
        waitUntil { a.episodes() == 11 }
        assertEquals("Wizard Academy", a.text(R.id.tvTitle))
        assertEquals("A first-year mage who cannot cast a single spell.", a.text(R.id.tvSummary))
        assertEquals("$base/img/anime-wizard-academy.png", a.anime.img)
        waitUntil { a.findViewById<ImageView>(R.id.imgItem).drawable != null }
        // The list is fetched once for episodes 0 to 11 of id 110, which is the request behind the
        // 11 rows.
        assertTrue(TestServer.server.requestLog.contains("GET /load-list-episode?ep_start=0&ep_end=11&id=110"))
        // The anime is not saved yet, so the heart starts empty.
        assertEquals(R.drawable.ic_not_favorite, a.heart())

        a.findViewById<View>(R.id.favoriteButton).performClick()
        assertEquals("Save Favorite Success.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_favorite, a.heart())
        assertEquals(listOf("Wizard Academy"), a.favorites().map { it.title })

        // The second click removes the row and empties the heart again.
        a.findViewById<View>(R.id.favoriteButton).performClick()
        assertEquals("Remove Favorite Success.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_not_favorite, a.heart())
        assertTrue(a.favorites().isEmpty())
    }

    @Test
    fun rotationKeepsTheScreenAndItsTabs() {
        val controller = launchWithAnime(DetailActivity::class.java, MyAnime(url = "/category/wizard-academy"))
        val a = controller.get()
        waitUntil { a.episodes() == 11 }
        controller.rotate()
        // Getting the same instance after rotation shows the screen is not rebuilt, so it keeps
        // its loaded tabs.
        assertSame(a, controller.get())
        assertEquals("Wizard Academy", a.text(R.id.tvTitle))
    }

    @Test
    fun storedFavoriteOpensWithFilledHeartAndKeepsItsTitleAndImage() {
        val first = open()
        waitUntil { first.episodes() == 11 }
        first.findViewById<View>(R.id.favoriteButton).performClick()

        val again = open() // e.g. from a push or Top views: the extra has only the url
        waitUntil { again.episodes() == 11 }
        assertEquals(R.drawable.ic_favorite, again.heart())
        // single() shows that opening again added no second row, and the stored title and image
        // stay as saved.
        val stored = again.favorites().single()
        assertEquals("Wizard Academy", stored.title)
        assertEquals("$base/img/anime-wizard-academy.png", stored.img)
    }

    @Test
    fun failedDetailPageShowsMaintenanceToastAndLeavesHeartInactive() {
        val a = open("/category/no-such-anime")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sorry, my server is maintenance ", ShadowToast.getTextOfLatestToast())
        // After a failed load, the heart gets no click action at all.
        assertFalse(a.findViewById<View>(R.id.favoriteButton).hasOnClickListeners())
    }

    @Test
    fun promoIconOnlyWhenWatchedCountExceedsThreshold() {
        SharedPrefs.helper.setInt(app, SharedPrefs.helper.totalEpisodeKey, 3)
        // A count of 3 is not above the threshold, so the icon has no click action. A count of 4
        // is above it, and the click opens base + "/app" in a view intent.
        assertFalse(open().findViewById<View>(R.id.imgNative).hasOnClickListeners())

        SharedPrefs.helper.setInt(app, SharedPrefs.helper.totalEpisodeKey, 4)
        val a = open()
        a.findViewById<View>(R.id.imgNative).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("$base/app", started.dataString)
    }
}
