/*
 * Keeps the user's favorite anime list and the watched episode URLs for each anime, stored as one
 * Gson JSON string in SharedPrefs under dataKey. getInstance rebuilds the object from that string
 * on each call. Each changing method then normalizes URLs through UrlCodec.toAbsoluteUrl, edits
 * the in-memory collections and calls save, which writes the whole object back. Favorites are kept
 * newest first and capped at 50. toggleFavorite depends on checkFavoriteExists having already
 * moved a match to index 0.
 */
package com.obvolin.animeonline110821.model

import android.app.Activity
import android.util.Log

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap


class DBAnimeFavorite {
    @SerializedName("favorites")
    var listAnimeFavorite: ArrayList<MyAnime> = arrayListOf()
        private set

    @SerializedName("episodes")
    private var listEpisodeWatched: HashMap<String, ArrayList<String>> = hashMapOf()

    companion object {
        private const val TAG = "DBAnimeFavorite"
        private var sharedInstance: DBAnimeFavorite? = null
        // Reads storage on every call and replaces sharedInstance, so an instance returned earlier
        // can go stale. When the stored string is empty, a fresh, empty database is created.
        fun getInstance(activity: Activity): DBAnimeFavorite {
            if (SharedPrefs.helper.getString(activity, SharedPrefs.helper.dataKey) == "") {
                sharedInstance = DBAnimeFavorite()
            } else {
                sharedInstance = Gson().fromJson(
                    SharedPrefs.helper.getString(activity, SharedPrefs.helper.dataKey),
                    DBAnimeFavorite::class.java
                )
            }
            return sharedInstance!!
        }

        fun clear() {
            sharedInstance = null
        }
    }

    /**
     * Saves even when index is out of range; in that case the list is left unchanged.
     */
    private fun moveFavoriteToTop(activity: Activity, anime: MyAnime, index: Int) {
        if (index >= 0 && index < listAnimeFavorite.size) {
            listAnimeFavorite.removeAt(index)
            anime.update_time = getCurrentTimestamp()
            listAnimeFavorite.add(0, anime)
        }
        save(activity)
    }

    /**
     * Uses a fixed-width local time, so the values sort as text in the same order as by time.
     */
    private fun getCurrentTimestamp(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    /**
     * Serializes this object, which need not be sharedInstance.
     */
    private fun save(activity: Activity) {
        SharedPrefs.helper.setString(activity, SharedPrefs.helper.dataKey, Gson().toJson(this))
    }


    /**
     * On a match, returns 0, not the position. The stored entry is replaced at the top by a copy
     * that holds only title, URL, image and a new update_time. Returns -1 otherwise.
     */
    fun checkFavoriteExists(activity: Activity, myAnime: MyAnime): Int {
        val anime = MyAnime(myAnime)
        anime.url = UrlCodec.toAbsoluteUrl(anime.url)
        if (listAnimeFavorite.size > 0) {
            for (i in listAnimeFavorite.indices) {

                val item = listAnimeFavorite[i]
                Log.e(TAG, "checkFavoriteExits item_url = ${item.url} and myanime_url = ${anime.url}")

                if (item.url == anime.url) {
                    Log.e(TAG, "checkFavoriteExits index = $i")
                    moveFavoriteToTop(activity, anime, i)
                    return 0
                }
            }
        }
        Log.e(TAG, "checkFavoriteExits index = -1")
        return -1
    }

    fun toggleFavorite(activity: Activity, myAnime: MyAnime): Int {
        val anime = MyAnime(myAnime)
        anime.url = UrlCodec.toAbsoluteUrl(anime.url)
        // A hit has already been moved to index 0 and saved, so the removal at index 0 takes out
        // that same entry.
        val index = checkFavoriteExists(activity, anime)
        var type = 0
        if (index >= 0 && index < listAnimeFavorite.size) {
            listAnimeFavorite.removeAt(index)
            type = 2
        } else {
            anime.update_time = getCurrentTimestamp()
            listAnimeFavorite.add(0, anime)
            type = 1
        }

        // Trims the oldest entries from the tail. For example, adding a 51st favorite removes the
        // entry at position 50.
        while (listAnimeFavorite.size > 50) {
            listAnimeFavorite.removeLast()
        }
        save(activity)

        return type
    }

    /**
     * Episodes are stored newest first. A URL counts as a duplicate when it is equal after both
     * sides pass through UrlCodec.toAbsoluteUrl.
     */
    fun addWatchedEpisode(activity: Activity, animeUrl: String, episodeUrl: String) {
        // The key is the normalized anime URL. An existing list is changed in place, so the later
        // put only stores the same reference again.
        val list = listEpisodeWatched.get(
            UrlCodec.toAbsoluteUrl(
                animeUrl
            )
        )
        if (list != null) {
            var contained = false
            for (url in list) {
                if (UrlCodec.toAbsoluteUrl(
                        url
                    ) == UrlCodec.toAbsoluteUrl(
                        episodeUrl
                    )
                )
                    contained = true

            }
            if (!contained) {
                list.add(
                    0,
                    UrlCodec.toAbsoluteUrl(
                        episodeUrl
                    )
                )
                listEpisodeWatched.put(
                    UrlCodec.toAbsoluteUrl(
                        animeUrl
                    ), list
                )
            }
        } else {
            listEpisodeWatched.put(
                UrlCodec.toAbsoluteUrl(
                    animeUrl
                ), arrayListOf(
                    UrlCodec.toAbsoluteUrl(
                        episodeUrl
                    )
                )
            )
        }

        save(activity)
    }

    fun getWatchedEpisodes(activity: Activity, animeUrl: String): ArrayList<String> {
        // Logs the whole watched map as JSON on each call.
        Log.e(TAG, "abc${Gson().toJson(listEpisodeWatched)}")
        // Returns the live stored list when one exists, so changes made by the caller alter it
        // without saving. Otherwise returns a new empty list.
        return listEpisodeWatched.get(
            UrlCodec.toAbsoluteUrl(
                animeUrl
            )
        ) ?: arrayListOf<String>()

    }
}
