package com.obvolin.animeonline110821.ui.fragment

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import org.jsoup.nodes.Document

class SearchFragment : VideoSearchFragment() {

    /**
     * The two templates use different placeholders, "{keysearch}" in demo and "{keyword}" live.
     * Every occurrence is replaced with the URL-encoded search text.
     */
    override fun buildUrl(keySearch: String): String {
        val cfg = MyApp.loadConfig(requireContext())
        return if (MyApp.isDemoMode(context)) {
            cfg.getConfigSite().getYoutu().search.replace("{keysearch}", UrlCodec.encode(keySearch))
        } else {
            cfg.getConfigSite().getGogo().search.replace("{keyword}", UrlCodec.encode(keySearch))
        }
    }

    override fun parseItems(result: Document?): ArrayList<MyAnime> {
        return AnimeListParser.parseList(result, context)
    }

    /**
     * Reached only through the callback in openAnime.
     */
    private fun openDetail(anime: MyAnime?) {
        activity?.let { it.startActivityWithAnime(DetailActivity::class.java, anime) }
    }

    override fun openAnime(anime: MyAnime?) {
        // opens the detail screen once the shared helper is done
        InterstitialAdsUtil.instance.showInterSecondary(requireActivity()) {
            openDetail(anime)
        }
    }
}
