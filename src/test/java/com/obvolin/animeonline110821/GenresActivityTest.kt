/*
 * Drives GenresActivity against the stub server. The screen gets a genre MyAnime whose url ends in
 * page=, so page numbers are appended to it: page 1 loads first, and page 2 loads when the list is
 * dragged to its end. Each item opens DetailActivity with the anime passed as JSON. The second
 * test holds every AsyncTask in a PausedExecutorService, which keeps the page-2 request pending
 * while the end is reached twice and the screen is destroyed. It then checks that releasing the
 * held tasks sends no genre request.
 */
package com.obvolin.animeonline110821

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.GenresActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask

/** One genre's anime, page after page as the list scrolls. */
@RunWith(AppRunner::class)
class GenresActivityTest {
    @Before
    fun reset() {
        // Resets the shared ad and prefs singletons and sets the server to ONLINE before each
        // test, so state from an earlier test does not carry over.
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        useServer("ONLINE")
    }

    @Test
    fun listsTheGenrePageByPageOpensDetailAndUpCloses() {
        val app = RuntimeEnvironment.getApplication()
        val server = storeConfig(app)
        val genre = MyAnime("Action", url = server.baseUrl + "/genre/action?page=")
        val activity = openWithAnime(GenresActivity::class.java, genre)
        assertEquals("Action", activity.supportActionBar!!.title)
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Page 1 gives four items; the drag to the end loads page 2, which adds one more, for
        // five.
        waitUntil { rv.count() == 4 }
        dragToEnd(rv)
        waitUntil { rv.count() == 5 }
        // The last two genre requests, with the GET prefix removed, must be pages 1 and 2 in that
        // order.
        assertEquals(listOf("/genre/action?page=1", "/genre/action?page=2"),
            server.requestLog.filter { it.contains("/genre/action") }.takeLast(2).map { it.removePrefix("GET ") })

        rv.getChildAt(0).performClick() // still page 1's first: page 2 went after it
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        assertEquals("Blade of Dawn", Gson().fromJson(next.getStringExtra("anime"), MyAnime::class.java).title)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingAfterTheEndIsReachedTwiceDropsThePageOnItsWay() {
        val background = PausedExecutorService() // holds every AsyncTask until runAll
        ShadowPausedAsyncTask.overrideExecutor(background)
        val server = storeConfig(RuntimeEnvironment.getApplication())
        val screen = launchWithAnime(GenresActivity::class.java, MyAnime("Action", url = server.baseUrl + "/genre/action?page="))
        val rv = screen.get().findViewById<RecyclerView>(R.id.recyclerView)!!
        background.runAll()
        waitUntil { rv.count() == 4 }
        dragToEnd(rv)
        dragToEnd(rv) // at the end again while page 2 is still on its way
        // Requests logged after this point can only come from tasks released after the destroy.
        val asked = server.requestLog.size
        screen.pause().stop().destroy()
        background.runAll()
        // No genre page may be requested once the screen is gone, even though the second
        // end-of-list came while page 2 was pending.
        assertEquals(emptyList<String>(), server.requestLog.drop(asked).filter { it.contains("/genre/action") })
    }
}
