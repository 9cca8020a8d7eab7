/*
 * Sets up OneSignal push at process start and, when a notification is opened, launches
 * SplashActivity with the "url" or "anime" value from its extra data. The companion object reads a
 * stored ConfigData through SharedPrefs on each call and falls back to a default instance, and
 * isDemoMode checks the app status on that result.
 */
package com.obvolin.animeonline110821

import android.app.Application
import android.content.Context
import android.content.Intent
import com.obvolin.animeonline110821.model.config.ConfigData
import com.obvolin.animeonline110821.model.config.data.ConfigApp
import com.obvolin.animeonline110821.ui.activity.SplashActivity
import com.onesignal.OneSignal
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setAppId(oneSignalAppId)

        OneSignal.setNotificationWillShowInForegroundHandler { _: OSNotificationReceivedEvent -> }

        // Passing true makes OneSignal drop the device's push subscription while the user has
        // notifications turned off.
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)

        // Open the splash screen with the url or anime id carried by the notification
        OneSignal.setNotificationOpenedHandler { result: OSNotificationOpenedResult ->
            // get OneSignalBrowserUrl
            val browserUrl: String = try {
                // getString throws when the key is absent, and a null additionalData throws too,
                // so the catch turns a missing value into an empty string that skips the launch.
                result.notification.additionalData.getString("url")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            if (browserUrl.isNotEmpty()) {
                val intentBrowser = Intent(this, SplashActivity::class.java)
                intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentBrowser.putExtra("OneSignalUrl", browserUrl)
                // This assignment replaces the flags added above, leaving NEW_TASK plus
                // REORDER_TO_FRONT; NEW_TASK is needed because startActivity is called from the
                // Application context.
                intentBrowser.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intentBrowser)
            }

            // get OneSignal anime id
            val animeId: String = try {
                result.notification.additionalData.getString("anime")
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            // This check does not depend on the url one, so a payload holding both keys makes two
            // startActivity calls.
            if (animeId.isNotEmpty()) {
                val intentBrowser = Intent(this, SplashActivity::class.java)
                intentBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentBrowser.putExtra("OneSignalAnime", animeId)
                intentBrowser.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intentBrowser)
            }
        }

        OneSignal.initWithContext(this)
    }

    companion object {
        private const val TAG = "MyApp"
        private const val oneSignalAppId = "YOUR_ONESIGNAL_APP_ID"

        /**
         * This field is rewritten on every loadConfig call, so it never serves as a cache between
         * calls.
         */
        private var config: ConfigData? = null

        /**
         * The stored value is read on every call and a fresh ConfigData is used when none is
         * stored, so callers always get a non-null result.
         */
        fun loadConfig(context: Context?): ConfigData {
            config = SharedPrefs.helper.getObject(
                    context, SharedPrefs.helper.configKey, ConfigData::class.java
            )
            if (config == null) {
                config = ConfigData()
            }
            return config!!
        }


        fun isDemoMode(context: Context?): Boolean {
            val config = loadConfig(context)
            return config.getConfigApp().getAppStatus() == ConfigApp.AppStatus.DEMO
        }

    }
}
