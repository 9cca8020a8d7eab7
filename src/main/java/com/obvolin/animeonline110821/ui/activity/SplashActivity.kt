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
import kotlin.u26c
import kotlin.u3af
import kotlin.u522
import kotlin.u6ab
import kotlin.u916
import kotlin.u925
import kotlin.ub1d
import org.json.JSONObject

/**
 * Startup runs in this order: version check, optional task, config fetch, then either the update
 * dialog or MainActivity.
 */
class SplashActivity : AppCompatActivity() {
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        requestQueue = Volley.newRequestQueue(this)
        // Nothing else starts when this check is false, and the splash stays on screen.
        if (u916.ബ(this)) {
            u6ab(
                    this,
                    { onRemoteVersion(this, it)}).execute()
        }
    }

    private fun fetchConfig() {
        val packageName = packageName
        // Dots become underscores, so "com.obvolin.animeonline110821" requests
        // "com_obvolin_animeonline110821.json".
        val url = "https://appconfig.example/" +
                packageName.replace(".", "_") + ".json"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
                { onConfigLoaded(this, it) },
                { logVolleyError(it) })
        requestQueue?.add(request)
    }

    companion object {
        private val TAG = "splashactivity"
        val tag: String
            get() = TAG

        private fun onConfigLoaded(activity: SplashActivity, response: JSONObject) {
            val prefs = u522.ၕ
            // The raw JSON is stored before parsing, so it is kept even if the Gson step throws.
            prefs.ර(activity, prefs.উ(), response.toString())
            val builder = GsonBuilder()
            builder.ݥ()
            val gson = builder.create()
            val config = gson.fromJson(response.toString(), ConfigData::class.java)
            u26c.ၕ.ၕ().ဩ(activity)
            // With UPDATE status, MainActivity is never started; only the dialog is shown.
            if (config.configApp.appStatus == ConfigApp.AppStatus.UPDATE) {
                u925(
                        activity,
                        { onUpdateTaskStarted() },
                        { showUpdateDialog(config, activity) }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                // The splash is finished only when the OneSignalAnime extra is present. A
                // OneSignalUrl extra opens alongside MainActivity.
                u916.ఏ(activity, MainActivity::class.java, Bundle())
                val onesignalUrl = activity.intent.getStringExtra("OneSignalUrl")
                if (onesignalUrl != null && !onesignalUrl.isEmpty()) {
                    u916.উ(activity, onesignalUrl)
                }
                val onesignalAnime = activity.intent.getStringExtra("OneSignalAnime")
                if (onesignalAnime != null && !onesignalAnime.isEmpty()) {
                    u916.ဩ(activity, DetailActivity::class.java, Gson().fromJson(onesignalAnime, MyAnime::class.java))
                    activity.finish()
                }
            }
        }

        private fun onUpdateTaskStarted() {}
        private fun showUpdateDialog(config: ConfigData, activity: SplashActivity) {
            val text = config.configApp.appInfoDesc
            ub1d.ၕ.উ(activity, config.configApp.appInfoTitle,
                    text, "Update") { dialog, which -> onUpdateClick(activity, config, dialog, which) }
        }

        private fun onUpdateClick(activity: SplashActivity,
                                  config: ConfigData,
                                  dialog: DialogInterface, which: Int) {
            u916.উ(activity, config.configApp.appInfoUrl)
            dialog.dismiss()
        }

        private fun onRemoteVersion(activity: SplashActivity, remoteVersion: String) {
            val prefs = u522.ၕ
            // The new version is saved before the task runs, so this branch is taken once per
            // remote version.
            if (prefs.ǣ(activity, prefs.ݥ()) != remoteVersion && prefs.ǣ(activity, prefs.ა()).isEmpty()) {
                prefs.ර(activity, prefs.ݥ(), remoteVersion)
                u3af(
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
         * Both branches of onRemoteVersion end in fetchConfig.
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
