/*
 * Covers MainActivity's drawer and the dialogs it may show on launch. Drawer items navigate and
 * set the toolbar title. The menu and the rate dialog open the Play Store, and the rate dialog
 * stops appearing once rated or after three presses of Later. The promo dialog needs a stored
 * episode total above the configured count and its package not installed, and every eighth launch
 * shows a loading dialog. Prefs are reset once per test, so counters build up across the launch()
 * calls inside a test.
 */
package com.obvolin.animeonline110821

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.navigation.Navigation
import com.google.android.material.navigation.NavigationView
import com.obvolin.animeonline110821.ui.activity.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(AppRunner::class)
class MainActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefs.helper
    /**
     * Store path without a scheme: the menu opens it over http and the dialog over https.
     */
    private val store = "play.google.com/store/apps/details?id=com.obvolin.animeonline110821"
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        // Keeps the server so tests can build urls from its baseUrl.
        server = storeConfig(ctx)
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Latest AlertDialog, or null if none was shown or it has been dismissed.
     */
    private fun showing(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        // Idles the main looper, so the button's handlers and any started activity are recorded
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.drawer() = findViewById<NavigationView>(R.id.nav_view).menu

    private fun MainActivity.visibleItems() =
        drawer().let { m -> (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible }.map { it.title.toString() } }

    @Test
    fun drawerItemsOpenTheirScreensUnderTheToolbar() {
        val main = launch()
        assertEquals(listOf("Home", "New season", "Popular", "Movies", "Search"), main.visibleItems())
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment)
        for (id in listOf(R.id.nav_new_season, R.id.nav_popular, R.id.nav_movies, R.id.nav_search, R.id.nav_home)) {
            // Selects each id in turn; ending on nav_home also checks the way back home.
            main.drawer().performIdentifierAction(id, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(id, nav.currentDestination?.id)
            assertEquals(main.drawer().findItem(id).title.toString(), main.supportActionBar?.title.toString())
        }
    }

    @Test
    fun menuRateAndDialogRateOpenTheStoreAndRateEndsTheDialog() {
        val main = launch()
        shadowOf(main).clickMenuItem(R.id.item_Rate)
        assertEquals("http://$store", shadowOf(main).nextStartedActivity.dataString)
        // The rate dialog is still up after the menu opened the store, and its positive button
        // sets rateKey.
        showing()!!.press(BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean(ctx, prefs.rateKey))
        assertEquals("https://$store", shadowOf(main).nextStartedActivity.dataString)
        // With rateKey set, a new launch shows no dialog.
        launch()
        assertNull(showing())
    }

    @Test
    fun laterEndsTheRateDialogOnlyOnTheThirdPress() {
        // Each launch shows the dialog again until the third Later sets rateKey; the fourth launch
        // shows none.
        for (press in 1..3) {
            launch()
            showing()!!.press(BUTTON_NEGATIVE)
            assertEquals(press == 3, prefs.getBoolean(ctx, prefs.rateKey))
        }
        launch()
        assertNull(showing())
    }

    @Test
    fun promoDialogNeedsMoreThanTheConfiguredEpisodesAndAnAbsentPackage() {
        prefs.setBoolean(ctx, prefs.rateKey, true) // keeps the rate dialog away
        prefs.setInt(ctx, prefs.totalEpisodeKey, 3) // num_of_episode on the stand-in
        launch()
        // At the configured count no promo appears; one more episode is enough to show it.
        assertNull(showing())
        prefs.setInt(ctx, prefs.totalEpisodeKey, 4)
        val main = launch()
        showing()!!.press(BUTTON_POSITIVE)
        // The promo's positive button opens the app url on the server.
        assertEquals(server.baseUrl + "/app", shadowOf(main).nextStartedActivity.dataString)
        // Once the promo's package is installed, the dialog no longer appears.
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.promo" })
        launch()
        assertNull(showing())
    }

    @Test
    fun everyEighthLaunchShowsAShortLoadingWait() {
        prefs.setBoolean(ctx, prefs.rateKey, true)
        // The count starts at 6, so the launches below are the 7th, 8th and 9th.
        prefs.setInt(ctx, prefs.launchCountKey, 6)
        launch() // 7th
        assertNull(ShadowDialog.getLatestDialog())
        launch() // 8th
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitUntil { !loading.isShowing }
        launch() // 9th
        // No new dialog on the 9th launch: the latest one is still the 8th's.
        assertSame(loading, ShadowDialog.getLatestDialog())
    }

    @Test
    fun demoModeHidesMoviesAndSearchAndRenamesTheWallpaperLists() {
        storeConfig(ctx, "DEMO")
        assertEquals(listOf("Home", "Wallpaper New", "Wallpaper Popular"), launch().visibleItems())
    }
}
