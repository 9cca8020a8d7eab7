package kotlin

import android.content.Context
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime

/**
 * Each parser takes its selectors from the loaded config. A null document gives an empty list, and
 * an element that fails to parse is logged and skipped.
 */
class AnimeListParser {
    companion object {
        fun parseTopViews(document: Document?, context: Context): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.configSite?.gogo
            val crawlTopViews = gogoConfig?.crawlTopViews

            document?.select(crawlTopViews?.itemSelector)?.forEach { element ->
                try {
                    // Extract data using configurable selectors
                    val title =
                        element.select(crawlTopViews?.titleSelector).first()?.text()?.let { UrlCodec.decode(it) }!!
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlTopViews?.baseUrl + element.select(crawlTopViews?.linkSelector)
                            .first()?.attr("href"))
                    // The second MyAnime argument comes from the text of the image selector,
                    // decoded like the title.
                    val titleAnime =
                        element.select(crawlTopViews?.imageSelector).first()?.text()?.let { UrlCodec.decode(it) }!!

                    list.add(MyAnime(title, titleAnime, url))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }

        fun parseRecent(document: Document?, context: Context): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.configSite?.gogo
            val crawlRecent = gogoConfig?.crawlRecent

            document?.select(crawlRecent?.itemSelector)?.forEach { element ->
                try {
                    val name =
                        element.select(crawlRecent?.titleSelector).first()?.text()
                    val image =
                        UrlCodec.toAbsoluteImageUrl(crawlRecent?.imageBaseUrl + element.select(
                            crawlRecent?.imageSelector
                        ).first()?.attr("src"))
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlRecent?.baseUrl + element.select(crawlRecent?.linkSelector)
                            .first()?.attr("href"))

                    // An element with no title text is skipped here, without going through the
                    // catch.
                    if (name != null && image != null && url != null) {
                        val anime = MyAnime(name, url = url, image = image)
                        list.add(anime)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }

        /**
         * Unlike the other parsers, the link and image attribute names also come from config
         * instead of fixed href and src.
         */
        fun parseList(document: Document?, context: Context): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.configSite?.gogo
            val crawlList = gogoConfig?.crawlList

            document?.select(crawlList?.itemSelector)?.forEach { element ->
                try {
                    val title =
                        element.select(crawlList?.titleSelector).first()?.text()?.let { UrlCodec.decode(it) }!!
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlList?.linkBaseUrl + element.select(crawlList?.linkSelector)
                            .first()?.attr(crawlList?.linkAttr))
                    val img =
                        UrlCodec.toAbsoluteImageUrl(crawlList?.imageBaseUrl + element.select(crawlList?.imageSelector)
                            .first()?.attr(crawlList?.imageAttr))

                    val anime = MyAnime(title, url = url, image = img)
                    list.add(anime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }
    }
}
