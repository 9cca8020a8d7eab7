package kotlin

import android.content.Context
import com.google.gson.Gson

/**
 * The app's SharedPreferences and the keys every part reads them under. A missing string reads as
 * "", a missing int as 0 and a missing boolean as false; with no context nothing is read or kept.
 */
class SharedPrefs {
    val dataKey = "data"
    val totalEpisodeKey = "total_episode"
    val configKey = "config"
    val versionKey = "version"
    val playerKey = "player"
    val launchCountKey = "launch_count"
    val rateKey = "rate"
    val rateLaterKey = "rate_later"
    val webPlayCountKey = "web_play_count"
    val gaidKey = "gaid"
    val interPrimaryKey = "inter_primary"
    val interSecondaryKey = "inter_secondary"
    val interFavoriteKey = "inter_favorite"

    private fun prefs(context: Context?) =
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context?, key: String): String =
        prefs(context)?.getString(key, "") ?: ""

    fun setString(context: Context?, key: String, value: String) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getInt(context: Context?, key: String): Int = prefs(context)?.getInt(key, 0) ?: 0

    fun setInt(context: Context?, key: String, value: Int) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    fun getBoolean(context: Context?, key: String): Boolean =
        prefs(context)?.getBoolean(key, false) ?: false

    fun setBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * The JSON stored under key, parsed by Gson; null when nothing is stored.
     */
    fun <T> getObject(context: Context?, key: String, cls: Class<T>): T? {
        val json = getString(context, key)
        return if (json.isEmpty()) null else Gson().fromJson(json, cls)
    }

    companion object {
        private const val PREFS_NAME = "app_prefs"
        private var currentHelper: SharedPrefs? = null

        /**
         * Built lazily; resetInstance drops it, as InterstitialAdsUtil.resetInstance does.
         */
        val helper: SharedPrefs
            get() {
                if (currentHelper == null) {
                    currentHelper = SharedPrefs()
                }
                return currentHelper!!
            }

        fun resetInstance() {
            currentHelper = null
        }
    }
}
