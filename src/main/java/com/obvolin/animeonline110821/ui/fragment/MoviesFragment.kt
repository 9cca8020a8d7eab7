package com.obvolin.animeonline110821.ui.fragment

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import org.jsoup.nodes.Document

class MoviesFragment : BaseListFragment() {

    override fun hasRefresh(): Boolean = true
    override fun hasLoadMore(): Boolean = true

    /**
     * The live URL gets the page number appended, so page 3 gives movie + "3". The demo URL
     * takes no page, so every load requests the same address.
     */
    override fun buildUrl(page: Int): String {
        val cfg = MyApp.loadConfig(requireContext())
        return if (MyApp.isDemoMode(context)) {
            cfg.getConfigSite().getYoutu().movie + keyword
        } else {
            cfg.getConfigSite().getGogo().movie + page
        }
    }

    override fun parseResponse(result: Document?): ArrayList<MyAnime> {
        return AnimeListParser.parseList(result, context)
    }

    /**
     * Always returns an empty list, so demo-mode loads add no rows here.
     */
    override fun parseJson(json: String?): ArrayList<MyAnime> = ArrayList()

    override fun openDetail(anime: MyAnime?) {
        activity?.let { it.startActivityWithAnime(DetailActivity::class.java, anime) }
    }
}
