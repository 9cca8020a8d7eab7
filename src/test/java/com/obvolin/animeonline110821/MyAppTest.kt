/*
 * Checks the app-level hooks. Opening a OneSignal notification with url and anime fields starts
 * SplashActivity as a new task, with those values passed as extras, and a notification with
 * neither starts nothing. MyApp.loadConfig falls back to defaults for anything the stored config
 * JSON does not set.
 */
package com.obvolin.animeonline110821

import android.content.Intent
import com.obvolin.animeonline110821.model.config.data.ConfigApp
import com.obvolin.animeonline110821.ui.activity.SplashActivity
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push tap and the stored config. */
@RunWith(AppRunner::class)
class MyAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pushTapOpensSplashWithUrlAndAnime() {
        OneSignal.openNotification(JSONObject().put("url", "http://example.org/news").put("anime", "{\"title\":\"A\"}"))
        // Two Intents are started, one per field; each value must appear on exactly one of them.
        val started = listOf(shadowOf(app).nextStartedActivity, shadowOf(app).nextStartedActivity)
        assertTrue(started.all { it.component!!.className == SplashActivity::class.java.name })
        assertTrue(started.all { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
        assertEquals(listOf("http://example.org/news"), started.mapNotNull { it.getStringExtra("OneSignalUrl") })
        assertEquals(listOf("{\"title\":\"A\"}"), started.mapNotNull { it.getStringExtra("OneSignalAnime") })

        OneSignal.openNotification(JSONObject().put("other", "x"))
        // A payload with neither field starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun configFallsBackToDefaults() {
        // With nothing stored, the status is ONLINE and demo mode is off.
        val none = MyApp.loadConfig(app)
        assertEquals(ConfigApp.AppStatus.ONLINE, none.getConfigApp().getAppStatus())
        assertFalse(MyApp.isDemoMode(app))

        SharedPrefs.helper.setString(app, SharedPrefs.helper.configKey,
            "{\"config_app\":{\"app_status\":\"DEMO\"},\"config_site\":{\"gogo\":{\"domain\":\"http://d\",\"crawl_list\":{\"eTitle\":\"h2\"}}}}")
        val stored = MyApp.loadConfig(app)
        assertTrue(MyApp.isDemoMode(app))
        val gogo = stored.getConfigSite().getGogo()
        assertEquals("http://d", gogo.domain)
        assertEquals("h2", gogo.getCrawlList().eTitle)
        assertEquals("div.last_episodes>ul.items>li", gogo.getCrawlList().esAnime)
        assertEquals(5, stored.getConfigAds().getConfigPromo().getPromoDialog().getNumOfEpisode())
    }
}
