/*
 * Lists new-season anime in one of two modes. Live mode builds a page-numbered URL, and the base
 * class parses the HTML result. Demo mode always requests one fixed URL and reads the items from a
 * JSON object. A tapped item opens a different detail screen depending on the mode.
 */
package com.obvolin.animeonline110821.ui.fragment

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.WallDetailActivity
import org.jsoup.nodes.Document
import org.json.JSONException
import org.json.JSONObject

class NewSeasonFragment : BaseListFragment() {

    override fun hasRefresh(): Boolean = true
    override fun hasLoadMore(): Boolean = true

    /**
     * The demo URL ignores the page number, so every load requests the same address. The live URL
     * appends it, so page 2 gives the new-season address plus "2".
     */
    override fun buildUrl(page: Int): String {
        val cfg = MyApp.loadConfig(requireContext())
        return if (MyApp.isDemoMode(context)) {
            cfg.getConfigSite().getWall().getUrlNew()
        } else {
            cfg.getConfigSite().getGogo().getNewSeasson() + page
        }
    }

    override fun parseResponse(result: Document?): ArrayList<MyAnime> {
        return AnimeListParser.parseList(result, context)
    }

    /**
     * Expects a root object holding the "data_hinh" array, where each entry has five string keys.
     * A missing key throws JSONException, which is caught, so the items parsed before it are still
     * returned.
     */
    override fun parseJson(json: String?): ArrayList<MyAnime> {
        val list = ArrayList<MyAnime>()
        if (json.isNullOrEmpty()) return list
        try {
            val root = JSONObject(json)
            val data = root.getJSONArray("data_hinh")
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                list.add(
                    MyAnime(
                        title = item.getString("title"),
                        img = item.getString("link_thumb"),
                        summary = item.getString("description"),
                        imgLarge = item.getString("link_img"),
                        idImage = item.getString("id_image")
                    )
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * The detail screen follows the same mode check as buildUrl, so demo items open the wall
     * detail view.
     */
    override fun openDetail(anime: MyAnime?) {
        if (MyApp.isDemoMode(context)) {
            activity?.let {
                it.startActivityWithAnime(WallDetailActivity::class.java, anime)
            }
        } else {
            activity?.let {
                it.startActivityWithAnime(DetailActivity::class.java, anime)
            }
        }
    }
}
