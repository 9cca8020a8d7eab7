/*
 * Navigates MainActivity's nav host to New season, Popular and Movies, and checks their paged
 * lists on the stub server in ONLINE and DEMO modes. show() navigates, idles the main looper and
 * waits for an exact item count. titles() binds every adapter position into a new view holder, so
 * off-screen items are read too. Two tests hold AsyncTasks in a PausedExecutorService: one checks
 * that leaving a screen drops its pending request, the other that reaching the end twice asks for
 * page 2 once. pullDown() drives a real swipe and draws frames until the refresh reloads page 1.
 */
package com.obvolin.animeonline110821

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.MainActivity
import com.obvolin.animeonline110821.ui.activity.WallDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowView
import java.time.Duration

/** The paged lists of New season, Popular and Movies, hosted by MainActivity. */
@RunWith(AppRunner::class)
class ListFragmentsTest {
    /**
     * Set by launch(); every helper reads it, so launch must run first.
     */
    private lateinit var main: MainActivity
    /**
     * Page 1 of Popular, in the order the server lists it.
     */
    private val popular1 = listOf("Wizard Academy", "Blade of Dawn", "Moonlit Castle: The Movie", "Rain Letters")

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        useServer("ONLINE")
    }

    private fun launch(status: String) {
        storeConfig(RuntimeEnvironment.getApplication(), status)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Navigates to dest and returns that screen's list once it holds n items. */
    private fun show(dest: Int, n: Int): RecyclerView {
        main.findNavController(R.id.nav_host_fragment).navigate(dest)
        // Idling runs the fragment transaction, so the destination's RecyclerView is in the layout
        // before findViewById.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = main.findViewById<RecyclerView>(R.id.recyclerView)!!
        waitUntil { rv.count() == n }
        return rv
    }

    private fun titles(rv: RecyclerView): List<String> {
        val a = rv.adapter as AnimeAdapter
        // Binds each position into a new holder instead of reading attached children, so titles
        // beyond the visible area are included; the view type passed is 0.
        return (0 until a.itemCount).map { i ->
            a.createViewHolder(rv, 0).also { a.onBindViewHolder(it, i) }.itemView.findViewById<TextView>(R.id.tvTitle)!!.text.toString()
        }
    }

    private fun clickFirst(rv: RecyclerView): Pair<String, MyAnime> {
        // Clicks the first attached child. The started Intent names the screen and carries the
        // anime as JSON under "anime".
        rv.getChildAt(0).performClick()
        val next = shadowOf(main).nextStartedActivity
        return next.component!!.className to Gson().fromJson(next.getStringExtra("anime"), MyAnime::class.java)
    }

    /** A downward drag on the pull-to-refresh layout, then the frames that settle its spinner. */
    private fun pullDown(v: View) {
        // Robolectric's own animation runner never calls View.onAnimationEnd, where the spinner's
        // settle animation calls onRefresh; real view animations advance as frames are drawn.
        ShadowView.setUseRealViewAnimations(true)
        // Event times start now and step 100 ms per event: down at y 10, moves to 200 and 600, up
        // at 600, all at the horizontal centre.
        var t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f,
                MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            MotionEvent.obtain(t, t, action, v.width / 2f, y, 0).also { v.dispatchTouchEvent(it) }.recycle()
            t += 100
        }
        // Reflection reaches the view's attach info, so its drawing time can be set to the current
        // uptime before each draw and each frame sees the clock the looper has advanced.
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(v)
        val drawingTime = info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
        val canvas = Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888))
        try {
            // Thirty frames of 16 ms each; in each frame the looper runs first and then the view
            // draws.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                drawingTime.setLong(info, SystemClock.uptimeMillis())
                v.draw(canvas)
            }
        } finally {
            // Restored in finally, so later tests get the default animation handling even if
            // drawing throws.
            ShadowView.setUseRealViewAnimations(false)
        }
    }

    @Test
    fun leavingADemoListBeforeItsAnswerDropsTheRequest() {
        val background = PausedExecutorService() // holds every AsyncTask until runAll
        ShadowPausedAsyncTask.overrideExecutor(background)
        launch("DEMO")
        val nav = main.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.nav_new_season)
        shadowOf(Looper.getMainLooper()).idle()
        nav.popBackStack() // back home before the wallpaper list arrived
        shadowOf(Looper.getMainLooper()).idle()
        // The held task is released only after leaving. The home wallpaper grid must still fill
        // with its six items, and the destination must stay home.
        background.runAll()
        val home = main.findViewById<RecyclerView>(R.id.rcv_wall)!!
        waitUntil { home.count() == 6 }
        assertEquals(R.id.nav_home, nav.currentDestination?.id)
    }

    @Test
    fun theEndReachedAgainBeforeTheNextPageAsksForItOnce() {
        val background = PausedExecutorService() // holds every AsyncTask until runAll
        ShadowPausedAsyncTask.overrideExecutor(background)
        launch("ONLINE")
        main.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_popular)
        shadowOf(Looper.getMainLooper()).idle()
        val rv = main.findViewById<RecyclerView>(R.id.recyclerView)!!
        background.runAll()
        waitUntil { rv.count() == 4 }
        dragToEnd(rv)
        dragToEnd(rv) // at the end again while page 2 is still on its way
        background.runAll()
        // The wait is for at least 8, so a duplicated page would not hang here; the exact title
        // list below would catch it instead.
        waitUntil { rv.count() >= 8 }
        assertEquals(popular1 + listOf("Dragon Gate", "Laugh Club", "Blade of Dawn (Dub)", "Iron Fist: The Movie"), titles(rv))
    }

    @Test
    fun popularPagesOnScrollRefreshesFromPage1AndOpensDetail() {
        launch("ONLINE")
        val rv = show(R.id.nav_popular, 4)
        assertEquals(popular1, titles(rv))
        dragToEnd(rv)
        // Page 2 adds four titles after page 1.
        waitUntil { rv.count() == 8 }
        assertEquals(popular1 + listOf("Dragon Gate", "Laugh Club", "Blade of Dawn (Dub)", "Iron Fist: The Movie"), titles(rv))
        pullDown(main.findViewById(R.id.swipeRefresh)!!)
        // The refresh replaces the list with page 1 alone, so it is back to four items.
        waitUntil { rv.count() == 4 }
        assertEquals(popular1, titles(rv))
        val (cls, anime) = clickFirst(rv)
        assertEquals(DetailActivity::class.java.name, cls)
        assertEquals("Wizard Academy", anime.title)
    }

    @Test
    fun newSeasonAndMoviesListTheirOwnPages() {
        launch("ONLINE")
        assertEquals("Last Summer: The Movie", titles(show(R.id.nav_new_season, 4))[1]) // newest first
        assertEquals("Iron Fist: The Movie", titles(show(R.id.nav_movies, 3))[1]) // the 3 movies only
    }

    @Test
    fun demoNewSeasonAndPopularListWallpapersThatOpenWallDetail() {
        launch("DEMO")
        // In DEMO the list shows wallpapers, six on this screen.
        val news = show(R.id.nav_new_season, 6)
        assertEquals("Mecha Storm Hangar", titles(news)[0]) // newest upload first
        val (cls, wall) = clickFirst(news)
        assertEquals(WallDetailActivity::class.java.name, cls)
        // The wallpaper Intent carries its large image url.
        assertEquals(TestServer.server.baseUrl + "/img/wall-w6.png", wall.imgLarge)
        val popular = show(R.id.nav_popular, 6)
        assertEquals("Moonlit Castle", titles(popular)[0]) // most downloaded first
        assertEquals(WallDetailActivity::class.java.name, clickFirst(popular).first)
    }
}
