/*
 * Feeds small hand-written pages to AnimeListParser. It checks that items missing a needed part
 * are dropped rather than kept half empty, and that the remaining items keep their fields in
 * order.
 */
package com.obvolin.animeonline110821

import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The parsers behind the home rows, lists and search, with the config's default selectors. */
@RunWith(AppRunner::class)
class AnimeListParserTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun recentSkipsItemWithoutTitle() {
        val doc = Jsoup.parse("""<ul class="items">
            <li><a href="//host/a-episode-1"><img src="/i/a.png"></a><p class="name"><a>A</a></p></li>
            <li><a href="/b-episode-1"><img src="/i/b.png"></a></li></ul>""")
        // The second item has no p.name, so only A is kept; its "//host" link gets "https:", but
        // its image path stays relative.
        val list = AnimeListParser.parseRecent(doc, context)
        assertEquals(1, list.size)
        assertEquals("A", list[0].title)
        assertEquals("https://host/a-episode-1", list[0].url)
        assertEquals("/i/a.png", list[0].img)
        // A null document gives an empty list.
        assertEquals(0, AnimeListParser.parseRecent(null, context).size)
    }

    @Test
    fun listSkipsBrokenItemAndReadsConfiguredAttributes() {
        val doc = Jsoup.parse("""<div class="last_episodes"><ul class="items">
            <li><a href="/category/a"><img src="/i/a.png"></a><name>A%20B</name></li>
            <li><a href="/category/b"><img src="/i/b.png"></a></li>
            <li><a href="/category/c"><img src="/i/c.png"></a><name>C</name></li></ul></div>""")
        // The middle item has no name and is skipped, and "A%20B" comes back decoded as "A B".
        val list = AnimeListParser.parseList(doc, context)
        assertEquals(listOf("A B", "C"), list.map { it.title })
        assertEquals(listOf("/category/a", "/category/c"), list.map { it.url })
        // The image of the second result is C's, so the skipped item shifts nothing.
        assertEquals("/i/c.png", list[1].img)
    }

    @Test
    fun topViewsTakesTitleLinkAndReleaseLine() {
        val doc = Jsoup.parse("""<ul><li><a href="/category/a"><p class="title">A</p><p class="reaslead">2024</p></a></li>
            <li><a href="/category/b"><p class="reaslead">2023</p></a></li></ul>""")
        // The second item lacks p.title and is dropped, and the reaslead text becomes subTitle.
        val list = AnimeListParser.parseTopViews(doc, context)
        assertEquals(1, list.size)
        assertEquals("A", list[0].title)
        assertEquals("2024", list[0].subTitle)
        assertEquals("/category/a", list[0].url)
    }
}
