package com.obvolin.animeonline110821.ui.fragment

import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import kotlin.si
import kotlin.u26c
import kotlin.u4a6
import kotlin.u916

class SearchFragment : VideoSearchFragment() {

    /**
     * The two templates use different placeholders, "{keysearch}" in demo and "{keyword}" live.
     * Every occurrence is replaced with the search text.
     */
    override fun buildUrl(keySearch: String): String {
        val cfg = MyApp.loadConfig(requireContext())
        val url: String = if (MyApp.isDemoMode(context)) {
            cfg.configSite.demo.searchUrl.replace("{keysearch}", keySearch)
        } else {
            cfg.configSite.live.searchUrl.replace("{keyword}", keySearch)
        }
        return url
    }

    override fun parseItems(result: si?): ArrayList<MyAnime> {
        return u4a6.ၕ(result, context)
    }

    /**
     * Reached only through the callback in openAnime.
     */
    private fun openDetail(anime: MyAnime?) {
        activity?.let { u916.ဩ(it, DetailActivity::class.java, anime) }
    }

    override fun openAnime(anime: MyAnime?) {
        // opens the detail screen once the shared helper is done
        u26c.ၕ().ਫ(requireActivity()) {
            openDetail(anime)
        }
    }
}
