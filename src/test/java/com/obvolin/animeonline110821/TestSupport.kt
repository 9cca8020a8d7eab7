package com.obvolin.animeonline110821

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.MyAnime
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.net.URL

/** One stand-in server for the whole run; each test sets the status it needs. */
object TestServer {
    val server: StubServer by lazy { StubServer(0).also { it.start() } }
}

/** Points the app's two fixed hosts at the stand-in server, which serves the given status. */
fun useServer(status: String = "ONLINE"): StubServer {
    val server = TestServer.server
    server.setAppStatus(status)
    System.setProperty("animeonline.configHost", server.baseUrl)
    System.setProperty("animeonline.favoritesHost", server.baseUrl)
    return server
}

/** Stores the served config the way SplashActivity does, for tests that start past the splash. */
fun storeConfig(context: Context, status: String = "ONLINE"): StubServer {
    val server = useServer(status)
    val json = URL(server.baseUrl + "/com_obvolin_animeonline110821.json").readText()
    SharedPrefs.helper.setString(context, SharedPrefs.helper.configKey, json)
    return server
}

/** Launches cls with the anime as its "anime" extra, as the app's screens hand it on. */
fun <T : Activity> launchWithAnime(cls: Class<T>, anime: MyAnime): ActivityController<T> {
    val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("anime", Gson().toJson(anime))
    return Robolectric.buildActivity(cls, intent).setup()
}

fun <T : Activity> openWithAnime(cls: Class<T>, anime: MyAnime): T = launchWithAnime(cls, anime).get()

/** Turns the screen to landscape, as a user rotates the device. */
fun <T : Activity> ActivityController<T>.rotate() {
    val now = get().resources.configuration
    configurationChange(Configuration(now).apply {
        orientation = Configuration.ORIENTATION_LANDSCAPE
        screenWidthDp = now.screenHeightDp
        screenHeightDp = now.screenWidthDp
    })
}

/** Runs the main looper until cond holds, letting background tasks and requests finish. */
fun waitUntil(timeoutMillis: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

/** A slow upward drag on the list, ending idle at its bottom, as a user scrolls to the end. */
fun dragToEnd(view: View) {
    val x = view.width / 2f
    val y = view.height * 0.8f
    var t = 0L
    fun send(action: Int, ty: Float) {
        val e = MotionEvent.obtain(0, t, action, x, ty, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
        t += 1000
    }
    send(MotionEvent.ACTION_DOWN, y)
    for (i in 1..5) send(MotionEvent.ACTION_MOVE, y - i * view.height)
    send(MotionEvent.ACTION_UP, y - 5 * view.height)
    shadowOf(Looper.getMainLooper()).idle()
}

fun RecyclerView.count() = adapter?.itemCount ?: 0
