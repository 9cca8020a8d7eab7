/*
 * Checks the splash's startup chain against the server. It stores the advertiser id, asks for that
 * id's favorites once, stores the served config and starts MainActivity. Push extras make it also
 * open a browser or DetailActivity. The launch helper builds the splash, polls until at least one
 * activity start is recorded, then puts the recorded starts into start order. Other tests cover
 * falling back to a stored config when the config host fails, and an UPDATE status that shows a
 * dialog instead of starting main.
 */
package com.obvolin.animeonline110821

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.MainActivity
import com.obvolin.animeonline110821.ui.activity.SplashActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

@RunWith(AppRunner::class)
class SplashActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefs.helper
    /**
     * Assigned in setUp; it is the single server shared by the whole run.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        server = useServer()
    }

    /** Launches the splash; returns it and what it started, in start order. */
    private fun launch(intent: Intent = Intent(ctx, SplashActivity::class.java)): Pair<SplashActivity, List<Intent>> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val started = mutableListOf<Intent>()
        // generateSequence pulls nextStartedActivity until it returns null. This captures every
        // start recorded by the time a poll finds one; starts made after that poll are not
        // captured.
        waitUntil { generateSequence { shadowOf(splash).nextStartedActivity }.toCollection(started).isNotEmpty() }
        // For example, a drained list of [browser, main] becomes [main, browser].
        return splash to started.reversed() // nextStartedActivity hands out the latest first
    }

    private fun List<Intent>.classes() = map { it.component?.className }

    @Test
    fun startUpStoresIdRestoresFavoritesStoresConfigAndOpensMain() {
        // The same id the splash reads, so the favorites put on the server under it are the ones
        // the splash fetches.
        val id = IronSource.getAdvertiserId(ctx)
        val favorites = """{"favorites":[{"title":"Rain Letters","url":"${server.baseUrl}/category/rain-letters"}],"episodes":{}}"""
        // 7 is the total episode count the splash is expected to store alongside the favorites
        // JSON.
        server.putFavorites(id, favorites, 7)
        val (_, started) = launch()
        assertEquals(listOf(MainActivity::class.java.name), started.classes())
        assertEquals(id, prefs.getString(ctx, prefs.gaidKey))
        // The id is stored under both the gaid key and the version key.
        assertEquals(id, prefs.getString(ctx, prefs.versionKey))
        assertEquals(favorites, prefs.getString(ctx, prefs.dataKey))
        assertEquals(7, prefs.getInt(ctx, prefs.totalEpisodeKey))
        // A site domain equal to the server's base URL shows that the served config was the one
        // stored.
        assertEquals(server.baseUrl, MyApp.loadConfig(ctx).getConfigSite().getGogo().domain)
    }

    @Test
    fun pushUrlOpensBrowserBesideMainAndPushAnimeOpensDetailAndFinishesSplash() {
        val url = server.baseUrl + "/app"
        val (withUrl, s1) = launch(Intent(ctx, SplashActivity::class.java).putExtra("OneSignalUrl", url))
        // The browser intent is an implicit ACTION_VIEW with no component, so its class name is
        // null.
        assertEquals(listOf(MainActivity::class.java.name, null), s1.classes())
        assertEquals(Intent.ACTION_VIEW to url, s1[1].action to s1[1].dataString)
        // A URL push leaves the splash running, while an anime push finishes it.
        assertFalse(withUrl.isFinishing)

        val anime = MyAnime("Dragon Gate", url = server.baseUrl + "/category/dragon-gate")
        val (withAnime, s2) = launch(Intent(ctx, SplashActivity::class.java).putExtra("OneSignalAnime", Gson().toJson(anime)))
        assertEquals(listOf(MainActivity::class.java.name, DetailActivity::class.java.name), s2.classes())
        assertEquals(anime, Gson().fromJson(s2[1].getStringExtra("anime"), MyAnime::class.java))
        assertTrue(withAnime.isFinishing)
    }

    @Test
    fun aFailedConfigRequestGoesOnWithTheStoredConfig() {
        // Stores a config first so the splash has one to fall back on when the request fails.
        storeConfig(ctx)
        // The property is not restored here; useServer in setUp sets it again before the next
        // test.
        System.setProperty("animeonline.configHost", server.baseUrl + "/down") // the config server answers 404
        val (_, started) = launch()
        assertEquals(listOf(MainActivity::class.java.name), started.classes())
    }

    @Test
    fun updateStatusShowsUpdateDialogInsteadOfMainAndItsButtonOpensAppPage() {
        server.setAppStatus("UPDATE")
        // Built directly rather than through launch, because launch would wait for an activity
        // start that UPDATE never makes.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertNull(shadowOf(splash).nextStartedActivity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("New version available", shadowOf(dialog).title)
        // The positive button opens the app page and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val browser = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to server.baseUrl + "/app", browser.action to browser.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun favoritesAreAskedForOncePerAdvertiserId() {
        // The server holds nothing for this id, so only the stored id can stop a second ask.
        fun asks() = server.requestLog.count { it.startsWith("POST /v1/data/getListFavorite.json") }
        // The server's log spans the whole run, so only the change from this baseline counts.
        val before = asks()
        launch()
        assertEquals(before + 1, asks())
        launch()
        assertEquals(before + 1, asks())
        // The server holds nothing for this id, so the stored favorites stay empty.
        assertEquals("", prefs.getString(ctx, prefs.dataKey))
    }
}
