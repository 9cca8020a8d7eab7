/*
 * Opens DetailActivity, waits for the 11 episode rows, clicks them and reads the started intent.
 * The radio choice stored under playerKey picks Web1Activity or Web2Activity, and the "anime"
 * extra carries the episode url. A first watch adds one to totalEpisodeKey and records the episode
 * in DBAnimeFavorite.
 */
package com.obvolin.animeonline110821

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.Web1Activity
import com.obvolin.animeonline110821.ui.activity.Web2Activity
import com.obvolin.animeonline110821.ui.fragment.EpisodeFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** EpisodeFragment inside DetailActivity. */
@RunWith(AppRunner::class)
class EpisodeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes to the helper that is current after reset drops the old one, not
     * one caught when the test object was built.
     */
    private val prefs get() = SharedPrefs.helper
    private val animeUrl = "/category/wizard-academy"

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        storeConfig(app)
    }

    private fun open(): DetailActivity {
        val a = openWithAnime(DetailActivity::class.java, MyAnime(url = animeUrl))
        waitUntil { a.findViewById<RecyclerView>(R.id.recycler_view).count() == 11 }
        return a
    }

    /** Clicks the episode at position i and returns the started player's class and episode url. */
    private fun DetailActivity.clickEpisode(i: Int): Pair<String, String> {
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rv.findViewHolderForAdapterPosition(i) != null } // a click redraws the list
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        val started = shadowOf(this).nextStartedActivity
        // Parses the "anime" extra the way getAnimeExtra does.
        return started.component!!.className to Gson().fromJson(started.getStringExtra("anime"), MyAnime::class.java).url
    }

    private fun DetailActivity.radio(id: Int) = findViewById<RadioButton>(id)
    private fun total() = prefs.getInt(app, prefs.totalEpisodeKey)

    @Test
    fun episodeClickCountsFirstWatchOnceMarksItAndOpensChosenPlayer() {
        val a = open()
        // With nothing stored, player 1 is checked and its key is written on open.
        assertTrue(a.radio(R.id.player1Radio).isChecked)
        assertEquals(EpisodeFragment.player1Key, prefs.getString(app, prefs.playerKey))

        // Row 0 opens Web1Activity with episode 1's url; as a first watch it raises the count to 1
        // and is stored as watched.
        assertEquals(Web1Activity::class.java.name to "/wizard-academy-episode-1", a.clickEpisode(0))
        assertEquals(1, total())
        assertEquals(listOf("/wizard-academy-episode-1"), DBAnimeFavorite.getInstance(a).getWatchedEpisodes(a, animeUrl))

        a.radio(R.id.player2Radio).performClick()
        assertEquals(EpisodeFragment.player2Key, prefs.getString(app, prefs.playerKey))
        assertEquals(Web2Activity::class.java.name to "/wizard-academy-episode-1", a.clickEpisode(0))
        // After switching to player 2, the same row opens Web2Activity, and the count stays at 1
        // because the episode was already watched.
        assertEquals(1, total())
    }

    @Test
    fun storedPlayer2IsCheckedInANewFragment() {
        prefs.setString(app, prefs.playerKey, EpisodeFragment.player2Key)
        val a = open()
        assertTrue(a.radio(R.id.player2Radio).isChecked)
        // Opening did not overwrite the stored choice with player 1.
        assertEquals(EpisodeFragment.player2Key, prefs.getString(app, prefs.playerKey))
    }

    @Test
    fun watchedEpisodesAreMarkedWhenShownAgainAndNotCountedTwice() {
        open().clickEpisode(1)
        val again = open()
        // Only row 1 was watched, so the first three rows read false, true, false.
        assertEquals(listOf(false, true, false), again.episodeFragment.selectedAnime!!.episodes.take(3).map { it.isWatched })
        again.clickEpisode(1)
        // Clicking row 1 again adds nothing to the count and stores no second watched entry.
        assertEquals(1, total())
        assertEquals(1, DBAnimeFavorite.getInstance(again).getWatchedEpisodes(again, animeUrl).size)
    }
}
