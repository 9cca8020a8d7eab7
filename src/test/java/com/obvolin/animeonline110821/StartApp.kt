/*
 * Runs the app's normal start as a printed walkthrough. It launches SplashActivity against the
 * server and builds the first activity the splash starts with that same intent. It then waits
 * until the first four home rows have items and prints the action bar title and each row's item
 * count and laid-out titles, in the order the rows are declared.
 */
package com.obvolin.animeonline110821

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.ui.activity.MainActivity
import com.obvolin.animeonline110821.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start command (see README): launches SplashActivity against the stand-in server,
 * follows it to MainActivity and prints what the home screen shows. Not part of the test run.
 */
@RunWith(AppRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = useServer()
        println("stand-in server at " + server.baseUrl)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        // Polls until the splash records a start; next is assigned inside the lambda.
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        println("SplashActivity started " + next!!.component!!.className)
        // Reusing the splash's intent carries its extras into MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val rows = linkedMapOf(
            "Recent sub" to R.id.rcv_recent_release_sub, "Recent dub" to R.id.rcv_recent_release_dub,
            "Recent Chinese" to R.id.rcv_recent_release_chinese, "Top views" to R.id.rcv_topview_day,
            "Genres" to R.id.rcv_genres, "Favorites" to R.id.rcv_recent_favorite)
        // Only the four recent and top-view rows are waited on; the genres and favorites rows may
        // still be empty.
        waitUntil { rows.values.take(4).all { main.findViewById<RecyclerView>(it).count() > 0 } }
        println("Home screen (" + main.supportActionBar?.title + ")")
        for ((label, id) in rows) {
            val rv = main.findViewById<RecyclerView>(id)
            // childCount covers only laid-out rows, so fewer titles may print than the count
            // shown.
            val titles = (0 until rv.childCount).mapNotNull {
                rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle)?.text?.toString()
            }
            println("  $label (${rv.count()}): " + titles.joinToString(" | "))
        }
    }
}
