/*
 * Turns fetched Jsoup HTML pages into lists of MyAnime, with every CSS selector, attribute name
 * and URL prefix read from the gogo section of the config that MyApp.loadConfig returns. Each
 * parse method loads that config, takes one crawl section, selects item elements with its esAnime
 * selector and builds one MyAnime per element. A failing element is printed and skipped, so a
 * partly broken page still yields the rest. A null document yields an empty list.
 */
package kotlin

import android.content.Context
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.model.MyAnime
import org.jsoup.nodes.Document

class AnimeListParser {
    companion object {
        fun parseTopViews(document: Document?, context: Context?): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.getConfigSite()?.getGogo()
            val crawlTopViews = gogoConfig?.getCrawlTopViews()

            // The try sits inside the loop, so an exception drops only that element. One example
            // is the !! below when an element has no eTitle match.
            document?.select(crawlTopViews?.esAnime)?.forEach { element ->
                try {
                    // Extract data using configurable selectors
                    val title =
                        element.select(crawlTopViews?.eTitle).first()?.text()?.let { UrlCodec.decode(it) }!!
                    // The href of the first eUrl match is appended to headerUrl, and the joined
                    // string goes through UrlCodec.toAbsoluteUrl.
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlTopViews?.headerUrl + element.select(crawlTopViews?.eUrl)
                            .first()?.attr("href"))
                    val titleAnime =
                        element.select(crawlTopViews?.reaslead).first()?.text()?.let { UrlCodec.decode(it) }!!

                    // Positional arguments are title, then titleAnime, then url. No image is set
                    // for this list.
                    list.add(MyAnime(title, titleAnime, url))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }

        fun parseRecent(document: Document?, context: Context?): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.getConfigSite()?.getGogo()
            val crawlRecent = gogoConfig?.getCrawlRecent()

            document?.select(crawlRecent?.esAnime)?.forEach { element ->
                try {
                    // Unlike the other two methods, a missing title is not forced with !! and is
                    // not passed through UrlCodec.decode. The null check below filters it instead.
                    val name =
                        element.select(crawlRecent?.eTitle).first()?.text()
                    val image =
                        UrlCodec.toAbsoluteImageUrl(crawlRecent?.headerImg + element.select(
                            crawlRecent?.eImg
                        ).first()?.attr("src"))
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlRecent?.headerUrl + element.select(crawlRecent?.eUrl)
                            .first()?.attr("href"))

                    // An element becomes an entry only when all three values are non-null. Other
                    // elements are dropped without a stack trace.
                    if (name != null && image != null && url != null) {
                        val anime = MyAnime(name, url = url, img = image)
                        list.add(anime)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }

        fun parseList(document: Document?, context: Context?): ArrayList<MyAnime> {
            val list = ArrayList<MyAnime>()
            val configData = MyApp.loadConfig(context)

            val gogoConfig = configData?.getConfigSite()?.getGogo()
            val crawlList = gogoConfig?.getCrawlList()

            document?.select(crawlList?.esAnime)?.forEach { element ->
                try {
                    val title =
                        element.select(crawlList?.eTitle).first()?.text()?.let { UrlCodec.decode(it) }!!
                    // Here the link and image attribute names come from the config (attrUrl,
                    // attrImg) rather than fixed href and src.
                    val url =
                        UrlCodec.toAbsoluteUrl(crawlList?.headerUrl + element.select(crawlList?.eUrl)
                            .first()?.attr(crawlList?.attrUrl))
                    val img =
                        UrlCodec.toAbsoluteImageUrl(crawlList?.headerImg + element.select(crawlList?.eImg)
                            .first()?.attr(crawlList?.attrImg))

                    val anime = MyAnime(title, url = url, img = img)
                    list.add(anime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return list
        }
    }
}
