/*
 * Lists popular anime in one of two modes. Live mode loads page-numbered HTML that is parsed by
 * the shared list parser. Demo mode loads a fixed trending URL and reads a JSON array of items.
 * The mode also decides which detail screen a tapped item opens.
 */
package com.obvolin.animeonline110821.ui.fragment

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.WallDetailActivity
import org.jsoup.nodes.Document
import org.json.JSONArray
import org.json.JSONException

class PopularFragment : BaseListFragment() {

    override fun hasRefresh(): Boolean = true
    override fun hasLoadMore(): Boolean = true

    /**
     * The demo URL ignores the page, so paging repeats it. The live URL ends with the page number,
     * for example popular + "2".
     */
    override fun buildUrl(page: Int): String {
        val cfg = MyApp.loadConfig(requireContext())
        return if (MyApp.isDemoMode(context)) {
            cfg.getConfigSite().getWall().getUrlTrending()
        } else {
            cfg.getConfigSite().getGogo().popular + page
        }
    }

    override fun parseResponse(result: Document?): ArrayList<MyAnime> {
        return AnimeListParser.parseList(result, context)
    }

    /**
     * Returns an empty list for null or empty text. Any JSONException ends parsing early, and the
     * items parsed before it are kept.
     */
    override fun parseJson(json: String?): ArrayList<MyAnime> {
        val list = ArrayList<MyAnime>()
        if (json.isNullOrEmpty()) return list
        try {
            // Unlike the new-season feed, the JSON here is a bare top-level array, so a response
            // wrapped in an object throws and yields no items.
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                // Each entry must have all five keys as strings. A missing key stops the loop at
                // that entry.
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
     * Demo items open WallDetailActivity and live items open DetailActivity. Nothing opens when
     * the fragment has no activity.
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
