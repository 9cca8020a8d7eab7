/*
 * Drives the search screen end to end under Robolectric. Each test stores the served config, opens
 * MainActivity, navigates to the search destination and submits a query through the SearchView. It
 * then polls the main looper with waitUntil until the result list or the spinner settles, because
 * answers arrive off the main thread. Results are read by binding view holders straight from the
 * adapter. The tests cover site results and the ad-pacing counter, an error page, an ampersand in
 * the query, demo video results, a newer demo search taking over, and leaving before a demo
 * answer.
 */
package com.obvolin.animeonline110821

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Search screen, hosted by MainActivity. */
@RunWith(AppRunner::class)
class SearchFragmentTest {
    /**
     * Set by search, so every test must call search before reading it.
     */
    private lateinit var main: MainActivity
    private lateinit var rv: RecyclerView

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        // Before each test, resets the ad-pacing and preference singletons and points the app's
        // hosts at the shared server with ONLINE status.
        useServer("ONLINE")
    }

    /** Opens Search with the served config and submits the query as the keyboard's search key does. */
    private fun search(status: String, query: String, site: (String) -> String = { it }) {
        val ctx = RuntimeEnvironment.getApplication()
        storeConfig(ctx, status)
        // The site lambda rewrites the stored config JSON as a string, and the default leaves it
        // as it is. This happens after storeConfig and before the activity is built, so the screen
        // reads the rewritten config.
        SharedPrefs.helper.setString(ctx, SharedPrefs.helper.configKey, site(SharedPrefs.helper.getString(ctx, SharedPrefs.helper.configKey)))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_search)
        // Lets the navigation transaction run, so the search fragment's recycler_view and
        // searchView exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        rv = main.findViewById(R.id.recycler_view)!!
        // Passing true as the submit flag fires the query-submit listener.
        main.findViewById<SearchView>(R.id.searchView)!!.setQuery(query, true)
    }

    /**
     * Binds a fresh view holder (view type 0) for each position and reads its tvTitle. This covers
     * every adapter item, not only the rows RecyclerView has laid out as children.
     */
    private fun titles(): List<String> {
        val a = rv.adapter as AnimeAdapter
        return (0 until a.itemCount).map { i ->
            a.createViewHolder(rv, 0).also { a.onBindViewHolder(it, i) }.itemView.findViewById<TextView>(R.id.tvTitle)!!.text.toString()
        }
    }

    @Test
    fun queryListsTheSiteResultsAndEachOpensDetailThroughTheAdPacing() {
        search("ONLINE", "blade")
        // Polling is needed because the search answer arrives asynchronously.
        waitUntil { rv.count() == 2 }
        assertEquals(listOf("Blade of Dawn", "Blade of Dawn (Dub)"), titles())
        repeat(3) { // the third request is the one that would show an ad; none is ready, so it opens at once
            // Each click on the first row must start DetailActivity with that item as Gson JSON in
            // the "anime" extra.
            rv.getChildAt(0).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(DetailActivity::class.java.name, next.component!!.className)
            assertEquals("Blade of Dawn", Gson().fromJson(next.getStringExtra("anime"), MyAnime::class.java).title)
        }
        // The counter reaches 3 after three clicks, so the third request is counted too, even
        // though no ad was shown.
        assertEquals(3, SharedPrefs.helper.getInt(main, SharedPrefs.helper.interSecondaryKey))
    }

    @Test
    fun aSearchTheSiteAnswersWithAnErrorStillHidesTheSpinner() {
        search("ONLINE", "blade") { it.replace("/search.html", "/no-search.html") } // the site answers 404
        val spinner = main.findViewById<View>(R.id.progress)!!
        // The list stays empty whether or not the request has ended, so the hidden spinner is the
        // only sign that it finished.
        waitUntil { spinner.visibility == View.GONE }
        assertEquals(0, rv.count())
    }

    @Test
    fun aQueryWithAnAmpersandIsSentWhole() {
        search("ONLINE", "laugh club & friends")
        val spinner = main.findViewById<View>(R.id.progress)!!
        waitUntil { spinner.visibility == View.GONE }
        assertEquals(0, rv.count()) // not what the text before the "&" alone finds
    }

    @Test
    fun demoListsTheVideoSearchResults() {
        search("DEMO", "blade")
        waitUntil { rv.count() == 2 }
        assertEquals(listOf("Blade of Dawn Trailer", "Blade of Dawn (Dub) Trailer"), titles())
    }

    @Test
    fun aNewDemoSearchReplacesTheOneStillRunning() {
        search("DEMO", "blade")
        main.findViewById<SearchView>(R.id.searchView)!!.setQuery("wizard", true) // before the first answer
        waitUntil { rv.count() > 0 }
        // The sleep and idle give the first search's answer time to arrive. If that answer were
        // still applied, it would change the list and the single-title check would fail.
        Thread.sleep(500) // time for the first search's answer too
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Wizard Academy Trailer"), titles())
    }

    @Test
    fun leavingDemoSearchBeforeItsAnswerDropsTheRequest() {
        // Counts the logged demo search requests. The server is shared across tests, so the count
        // taken before the search is the baseline.
        fun asked() = TestServer.server.requestLog.count { it.contains("/youtube/search") }
        val before = asked()
        search("DEMO", "blade")
        val nav = main.findNavController(R.id.nav_host_fragment)
        nav.popBackStack() // back home before the answer
        shadowOf(Looper.getMainLooper()).idle()
        // Waiting for the request to reach the server ensures its answer comes back after the
        // fragment has been left.
        waitUntil { asked() > before }
        Thread.sleep(500) // time for the answer to come back
        shadowOf(Looper.getMainLooper()).idle()
        // The late answer must neither crash the app nor move navigation away from home.
        assertEquals(R.id.nav_home, nav.currentDestination?.id)
    }
}
