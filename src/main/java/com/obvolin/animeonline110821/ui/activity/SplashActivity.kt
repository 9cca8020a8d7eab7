/*
 * Runs the startup chain. When a network is available, a loader hands a string to onRemoteVersion,
 * which may run a favorites loader and then fetches a JSON config through Volley. A loaded config
 * is stored, parsed with Gson and starts interstitial setup. It then either shows an update dialog
 * or opens MainActivity plus any URL or anime passed in the launch intent. The handlers live in
 * the companion object and take the activity as an explicit argument.
 */
package com.obvolin.animeonline110821.ui.activity

import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.model.config.ConfigData
import com.obvolin.animeonline110821.model.config.data.ConfigApp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The queue lives as long as the activity and is stopped in onDestroy, after which queued
        // responses are no longer delivered.
        requestQueue = Volley.newRequestQueue(this)
        // Without a network nothing further starts, so no config is fetched and this screen stays
        // up.
        if (isNetworkAvailable(this)) {
            // The loader's string result goes to onRemoteVersion, and both of its branches end in
            // fetchConfig.
            AdvertiserIdLoader(
                    this,
                    { onRemoteVersion(this, it)}).execute()
        }
    }

    private fun fetchConfig() {
        // Dots become underscores, so "com.obvolin.animeonline110821" requests
        // "com_obvolin_animeonline110821.json".
        val url = System.getProperty("animeonline.configHost", "https://appconfig.example") + "/" +
                packageName.replace(".", "_") + ".json"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
                { onConfigLoaded(this, it) },
                {
                    logVolleyError(it)
                    // Goes on with the config stored by an earlier start, if there is one.
                    val stored = SharedPrefs.helper.getString(this, SharedPrefs.helper.configKey)
                    // An empty stored string means no earlier start saved a config, and the chain
                    // stops here.
                    if (stored.isNotEmpty()) onConfigLoaded(this, JSONObject(stored))
                })
        requestQueue?.add(request)
    }

    override fun onDestroy() {
        requestQueue?.stop()
        super.onDestroy()
    }

    companion object {
        private val TAG = "splashactivity"
        val tag: String
            get() = TAG

        /**
         * The raw response is saved first, so a later start whose request fails can reuse it
         * through fetchConfig's error callback. Interstitial setup runs before the status check,
         * so it happens on both the update and the normal path.
         */
        private fun onConfigLoaded(activity: SplashActivity, response: JSONObject) {
            val prefs = SharedPrefs.helper
            prefs.setString(activity, prefs.configKey, response.toString())
            val builder = GsonBuilder()
            builder.setLenient()
            val gson = builder.create()
            val config = gson.fromJson(response.toString(), ConfigData::class.java)
            InterstitialAdsUtil.instance.initInterstitial(activity)
            if (config.getConfigApp().getAppStatus() == ConfigApp.AppStatus.UPDATE) {
                WaitTask(
                        activity,
                        { onUpdateTaskStarted() },
                        { showUpdateDialog(config, activity) }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                // MainActivity starts first, and then the intent extras are acted on; only the
                // anime case also finishes the splash.
                activity.startActivityWithExtras(MainActivity::class.java, Bundle())
                val onesignalUrl = activity.intent.getStringExtra("OneSignalUrl")
                // A null or empty extra is skipped, so only a non-empty URL opens the browser.
                if (onesignalUrl != null && !onesignalUrl.isEmpty()) {
                    activity.openBrowser(onesignalUrl)
                }
                val onesignalAnime = activity.intent.getStringExtra("OneSignalAnime")
                if (onesignalAnime != null && !onesignalAnime.isEmpty()) {
                    activity.startActivityWithAnime(DetailActivity::class.java, Gson().fromJson(onesignalAnime, MyAnime::class.java))
                    activity.finish()
                }
            }
        }

        private fun onUpdateTaskStarted() {}
        /**
         * The dialog takes its title and text from the app section of the config, with a fixed
         * "Update" button that opens the configured URL.
         */
        private fun showUpdateDialog(config: ConfigData, activity: SplashActivity) {
            val text = config.getConfigApp().getAppInfoDesc()
            DialogUtils.showUpdateDialog(activity, config.getConfigApp().getAppInfoTitle(),
                    text, "Update") { dialog, which -> onUpdateClick(activity, config, dialog, which) }
        }

        private fun onUpdateClick(activity: SplashActivity,
                                  config: ConfigData,
                                  dialog: DialogInterface, which: Int) {
            activity.openBrowser(config.getConfigApp().getAppInfoUrl())
            dialog.dismiss()
        }

        /**
         * The favorites loader runs only when the remote version differs from the stored one and
         * no data string is stored, and the new version is saved first. With stored "3", remote
         * "4" and no data it runs; with data present it goes straight to fetchConfig.
         */
        private fun onRemoteVersion(activity: SplashActivity, remoteVersion: String) {
            val prefs = SharedPrefs.helper
            if (prefs.getString(activity, prefs.versionKey) != remoteVersion && prefs.getString(activity, prefs.dataKey).isEmpty()) {
                prefs.setString(activity, prefs.versionKey, remoteVersion)
                GetFavoriteLoader(
                        activity,
                        { onDbTaskStarted() },
                        { onDbMissing(activity)}).execute()
            } else {
                Log.e(TAG, "get db else")
                activity.fetchConfig()
            }
        }

        private fun onDbTaskStarted() {}
        /**
         * Called when the favorites loader finishes and continues with fetchConfig, as the other
         * branch does.
         */
        private fun onDbMissing(activity: SplashActivity) {
            Log.e(TAG, "get db if")
            activity.fetchConfig()
        }

        private fun logVolleyError(error: VolleyError) {
            error.printStackTrace()
        }
    }
}
