/*
 * Describes per-site settings that Gson reads from JSON. For gogo these are page paths plus
 * CSS-style selectors and attribute names, grouped into one rule object per page kind; youtu and
 * wall hold plain URL sets. Every field has an initializer and every class has a no-argument
 * constructor, so Gson builds each object with its defaults and overwrites only the keys present
 * in the JSON. Callers reach a section through the getters at the bottom, then read its getters or
 * public fields.
 */
package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

class ConfigSite{

    /**
     * Settings for the gogo section. Its plain path strings default to empty, so they carry
     * nothing until the JSON supplies them, while most crawl rule objects come with selector
     * defaults.
     */
    class Gogo{
        @SerializedName("domain") val domain = ""
        /**
         * Defaults to an empty map, so a missing key gives no entries rather than null; Gson turns
         * each JSON array value into an Array<String>.
         */
        @SerializedName("word_get_link_play") private val word_get_link_play: Map<String, Array<String>> = emptyMap()
        @SerializedName("home") val home = ""
        @SerializedName("recent_dub") private val recent_dub = ""
        @SerializedName("recent_sub") private val recent_sub = ""
        @SerializedName("recent_china") private val recent_china = ""
        @SerializedName("top_views_day") private val top_views_day = ""
        @SerializedName("list_episode") private val list_episode = ""
        @SerializedName("url_load_video_play") private val url_load_video_play = ""
        @SerializedName("movie") val movie = ""
        @SerializedName("new_seasson") private val new_seasson = ""
        @SerializedName("popular") val popular = ""
        @SerializedName("search") val search = ""

        /**
         * A JSON block for one of these replaces the default object, but Gson builds the
         * replacement with the constructor first, so any keys the block leaves out keep their
         * defaults.
         */
        @SerializedName("crawl_home") private val crawl_home: CrawlHome = CrawlHome()
        @SerializedName("crawl_list") private val crawl_list: CrawlList = CrawlList()
        @SerializedName("crawl_detail") private val crawl_detail: CrawlDetail = CrawlDetail()
        @SerializedName("crawl_list_server") private val crawl_list_server: CrawlListServer = CrawlListServer()
        @SerializedName("crawl_genres") private val crawl_genres: CrawlGenres = CrawlGenres()
        @SerializedName("crawl_recent") private val crawl_recent: CrawlRecent = CrawlRecent()
        @SerializedName("crawl_top_views") private val crawl_top_views: CrawlTopViews = CrawlTopViews()
        @SerializedName("re_domain") private val re_domain: ReDomain = ReDomain()

        fun getCrawlDetail() = crawl_detail
        fun getCrawlList() = crawl_list
        fun getCrawlListServer() = crawl_list_server
        fun getCrawlRecent() = crawl_recent
        fun getCrawlTopViews() = crawl_top_views
        fun getWordGetLinkPlay() = word_get_link_play
        fun getRecentDub() = recent_dub
        fun getRecentSub() = recent_sub
        fun getTopViewsDay() = top_views_day
        fun getRecentChina() = recent_china
        fun getNewSeasson() = new_seasson
        fun getListEpisode() = list_episode

        /**
         * Genre rules: the default selector picks the links under nav.genre>ul>li>a, with href as
         * the URL attribute.
         */
        class CrawlGenres{
            @SerializedName("esAnime") private val esAnime = "nav.genre>ul>li>a"
            @SerializedName("eUrl") private val eUrl = ""
            @SerializedName("eImg") private val eImg = ""
            @SerializedName("eTitle") private val eTitle = ""
            @SerializedName("headerUrl") private val headerUrl = ""
            @SerializedName("headerImg") private val headerImg = ""
            @SerializedName("attrUrl") private val attrUrl = "href"
            @SerializedName("attrImg") private val attrImg = ""
        }
        /**
         * Server rules: each link under .anime_muti_link>ul>li>a, with data-video as the URL
         * attribute instead of href; the title selector defaults to empty.
         */
        class CrawlListServer{
            @SerializedName("esAnime") val esAnime = ".anime_muti_link>ul>li>a"
            @SerializedName("eUrl") private val eUrl = ""
            @SerializedName("eImg") private val eImg = ""
            @SerializedName("eTitle") val eTitle = ""
            @SerializedName("headerUrl") private val headerUrl = ""
            @SerializedName("headerImg") private val headerImg = ""
            @SerializedName("attrUrl") val attrUrl = "data-video"
            @SerializedName("attrImg") private val attrImg = ""
        }
        /**
         * Detail page rules: the image, title and summary selectors all point inside
         * div.anime_info_body_bg, and src is the image attribute.
         */
        class CrawlDetail{
            @SerializedName("esAnime") private val esAnime = ""
            @SerializedName("eUrl") private val eUrl = ""
            @SerializedName("eImg") val eImg = "div.anime_info_body_bg>img"
            @SerializedName("eTitle") val eTitle = "div.anime_info_body_bg>h1"
            @SerializedName("headerUrl") private val headerUrl = ""
            @SerializedName("headerImg") private val headerImg = ""
            @SerializedName("attrUrl") private val attrUrl = ""
            @SerializedName("attrImg") val attrImg = "src"
            @SerializedName("eSummary") val eSummary = "div.anime_info_body_bg>p.type"

            @SerializedName("headerEpisode") val headerEpisode = ""
            /**
             * Episode links sit under ul#episode_related, with href as the episode attribute.
             */
            @SerializedName("mElementEpisodes") val mElementEpisodes = "ul#episode_related>li>a"
            @SerializedName("attrEpisode") val attrEpisode = "href"

            /**
             * Links under ul#episode_page are paired with the ep_end attribute as the
             * last-position source.
             */
            @SerializedName("mElementLastPos") val mElementLastPos = "ul#episode_page>li>a"
            @SerializedName("attrLastPos") val attrLastPos = "ep_end"
            /**
             * Unlike the other selectors, this default is a bare name with no tag or path syntax,
             * paired with value as the attribute that holds the id.
             */
            @SerializedName("mElementMovieId") val mElementMovieId = "movie_id"
            @SerializedName("attrMovieIdValue") val attrMovieIdValue = "value"

        }
        /**
         * List page rules: items under div.last_episodes>ul.items>li, with a, img and name as
         * inner keys, and href and src as the URL and image attributes.
         */
        class CrawlList{
            @SerializedName("esAnime") val esAnime = "div.last_episodes>ul.items>li"
            @SerializedName("eUrl") val eUrl = "a"
            @SerializedName("eImg") val eImg = "img"
            @SerializedName("eTitle") val eTitle = "name"
            @SerializedName("headerUrl") val headerUrl = ""
            @SerializedName("headerImg") val headerImg = ""
            @SerializedName("attrUrl") val attrUrl = "href"
            @SerializedName("attrImg") val attrImg = "src"
        }
        /**
         * Recent rules have no attrUrl or attrImg fields, so Gson ignores those keys if the JSON
         * sends them; only the six declared keys are configurable here.
         */
        class CrawlRecent{
            @SerializedName("esAnime") val esAnime = "ul.items>li"
            @SerializedName("eUrl") val eUrl = "a"
            @SerializedName("eImg") val eImg = "img"
            @SerializedName("eTitle") val eTitle = ".name>a"
            @SerializedName("headerUrl") val headerUrl = ""
            @SerializedName("headerImg") val headerImg = ""
        }
        /**
         * Top-views rules have no image key; besides the URL and title selectors they add
         * reaslead, which defaults to p.reaslead.
         */
        class CrawlTopViews{
            @SerializedName("esAnime") val esAnime = "ul>li"
            @SerializedName("eUrl") val eUrl = "a"
            @SerializedName("eTitle") val eTitle = "p.title"
            @SerializedName("headerUrl") val headerUrl = ""
            @SerializedName("reaslead") val reaslead = "p.reaslead"
        }
        /**
         * Home rules default to the items of #load_recent_release>.last_episodes, reading href
         * from links and src from div.img>a>img.
         */
        class CrawlHome{
            @SerializedName("esAnime") private val esAnime = "#load_recent_release>.last_episodes>ul>li"
            @SerializedName("eUrl") private val eUrl = "a"
            @SerializedName("eImg") private val eImg = "div.img>a>img"
            @SerializedName("eTitle") private val eTitle = ".name>a"
            @SerializedName("headerImg") private val headerImg = ""
            @SerializedName("headerUrl") private val headerUrl = ""
            @SerializedName("attrImg") private val attrImg = "src"
            @SerializedName("attrUrl") private val attrUrl = "href"
        }
        /**
         * Three strings under the keys hash, old and new, all empty until the JSON fills them.
         */
        class ReDomain{
            @SerializedName("hash") private val hash = ""
            @SerializedName("old") private val old = ""
            @SerializedName("new") private val new = ""
        }
    }
    /**
     * URL strings for the youtu section, with no crawl rules; only movie and search are public.
     */
    class Youtu{
        @SerializedName("video") private val video = ""
        @SerializedName("recent_dub") private val recent_dub = ""
        @SerializedName("recent_sub") private val recent_sub = ""
        @SerializedName("recent_china") private val recent_china = ""
        @SerializedName("top_views_day") private val top_views_day = ""
        @SerializedName("movie") val movie = ""
        @SerializedName("new_seasson") private val new_seasson = ""
        @SerializedName("popular") private val popular = ""
        @SerializedName("search") val search = ""
    }
    /**
     * URL set for the wall section: a public host plus three paths exposed through getters.
     */
    class Wall{
        @SerializedName("host") val host = ""
        @SerializedName("url_new") private val url_new = ""
        @SerializedName("url_trending") private val url_trending = ""
        @SerializedName("url_album") private val url_album = ""

        fun getUrlTrending() = url_trending
        fun getUrlNew() = url_new
        fun getUrlAlbum() = url_album
    }

    /**
     * Each section starts as a default instance, so getYoutu, getWall and getGogo return that
     * default rather than null when the JSON omits the key.
     */
    @SerializedName("gogo") private val gogo = Gogo()
    @SerializedName("youtu") private val youtu = Youtu()
    @SerializedName("wall") private val wall = Wall()


    fun getYoutu(): Youtu{
        return youtu
    }

    fun getWall(): Wall {
        return wall
    }

    fun getGogo(): Gogo {
        return gogo
    }
}
