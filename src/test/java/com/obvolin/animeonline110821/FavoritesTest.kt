/*
 * Exercises the favorites store from DBAnimeFavorite.getInstance against a bare Robolectric
 * activity. The tests cover toggling favorites, the fifty-entry cap, moving a found favorite to
 * the front, and per-anime watched-episode lists that outlive DBAnimeFavorite.clear(). One test
 * checks that the restore loader sends nothing when it has no id. urls() reads the list through a
 * new getInstance call each time, so each assertion sees what the store returns at that moment.
 */
package com.obvolin.animeonline110821

import android.app.Activity
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The favorites store and the favorites restore. */
@RunWith(AppRunner::class)
class FavoritesTest {
    /**
     * Built and set up once per test instance; it is the Context for every store call and for the
     * loader.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Stored favorite urls in list order, front first.
     */
    private fun urls() = DBAnimeFavorite.getInstance(activity).listAnimeFavorite.map { it.url }

    @Test
    fun toggleAddsAtFrontAndRemoves() {
        val db = DBAnimeFavorite.getInstance(activity)
        // Toggling returns 1 when it adds. A is added, then B; B was added last, so it goes to the
        // front, giving [/b, /a].
        assertEquals(1, db.toggleFavorite(activity, MyAnime("A", url = "/a")))
        assertEquals(1, db.toggleFavorite(activity, MyAnime("B", url = "/b")))
        assertEquals(listOf("/b", "/a"), urls())
        // A second toggle of the same url returns 2 and removes it, which leaves only /b.
        assertEquals(2, DBAnimeFavorite.getInstance(activity).toggleFavorite(activity, MyAnime("A", url = "/a")))
        assertEquals(listOf("/b"), urls())
    }

    @Test
    fun foundFavoriteMovesToFrontAndListKeepsFifty() {
        val db = DBAnimeFavorite.getInstance(activity)
        // Each of the 51 distinct urls goes to the front. The oldest, /1, is pushed out, so fifty
        // remain with /51 first.
        for (i in 1..51) db.toggleFavorite(activity, MyAnime("T$i", url = "/$i"))
        assertEquals(50, urls().size)
        assertEquals("/51", urls().first())
        assertTrue("/1" !in urls())
        // checkFavoriteExists returns 0 for a url that is present and moves it to the front. For
        // /1, dropped by the cap, it returns -1.
        assertEquals(0, DBAnimeFavorite.getInstance(activity).checkFavoriteExists(activity, MyAnime(url = "/10")))
        assertEquals("/10", urls().first())
        assertEquals(-1, DBAnimeFavorite.getInstance(activity).checkFavoriteExists(activity, MyAnime(url = "/1")))
    }

    @Test
    fun anInstanceLoadedBeforeAnotherStillSavesItsOwnChanges() {
        val kept = DBAnimeFavorite.getInstance(activity)
        DBAnimeFavorite.getInstance(activity) // another screen loads the store meanwhile
        // kept was obtained before the second getInstance call, yet its toggle and watched episode
        // must still be visible through a later getInstance.
        kept.toggleFavorite(activity, MyAnime("A", url = "/a"))
        kept.addWatchedEpisode(activity, "/a", "/a-ep-1")
        assertEquals(listOf("/a"), urls())
        assertEquals(listOf("/a-ep-1"), DBAnimeFavorite.getInstance(activity).getWatchedEpisodes(activity, "/a"))
    }

    @Test
    fun watchedEpisodesKeptPerAnimeAcrossRestarts() {
        val db = DBAnimeFavorite.getInstance(activity)
        db.addWatchedEpisode(activity, "/a", "/a-ep-1")
        db.addWatchedEpisode(activity, "/a", "/a-ep-2")
        // The repeated /a-ep-1 is not stored twice: /a reads back as two entries, /a-ep-2 before
        // /a-ep-1.
        db.addWatchedEpisode(activity, "/a", "/a-ep-1")
        db.addWatchedEpisode(activity, "/b", "/b-ep-1")
        DBAnimeFavorite.clear()
        val reloaded = DBAnimeFavorite.getInstance(activity)
        assertEquals(listOf("/a-ep-2", "/a-ep-1"), reloaded.getWatchedEpisodes(activity, "/a"))
        assertEquals(listOf("/b-ep-1"), reloaded.getWatchedEpisodes(activity, "/b"))
        // An anime with no watched episodes, /c, yields an empty list rather than null.
        assertEquals(emptyList<String>(), reloaded.getWatchedEpisodes(activity, "/c"))
    }

    @Test
    fun restoreWithoutIdSendsNothing() {
        val server = useServer()
        // Counts earlier getListFavorite requests, so only a request made by this loader would
        // change the total.
        val before = server.requestLog.count { it.contains("getListFavorite") }
        var finished = false
        // A null id; the callback sets finished, which waitUntil polls for.
        GetFavoriteLoader(activity, null) { finished = true }.execute()
        waitUntil { finished }
        assertEquals(before, server.requestLog.count { it.contains("getListFavorite") })
        assertEquals("", SharedPrefs.helper.getString(activity, SharedPrefs.helper.dataKey))
    }
}
