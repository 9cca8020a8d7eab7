/*
 * Checks shared pieces directly instead of through a screen flow. These are the IronSource
 * ResourceCache listener wrapper, BooleanSupplierWrapper, the setupNavigation extension on
 * NavigationView, AnimeAdapter's binding and clicks, and ImageViewCustom's measured height. Most
 * pieces are built on the Robolectric application or a bare activity; only the navigation test
 * needs MainActivity for its nav host.
 */
package com.obvolin.animeonline110821

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.ironsource.sdk.cache.CacheEntry
import com.ironsource.sdk.cache.ResourceCache
import com.ironsource.sdk.cache.`ResourceCache$1`
import com.ironsource.sdk.errors.ErrorInfo
import com.ironsource.sdk.listeners.CacheEntryListener
import com.obvolin.animeonline110821.customview.ImageViewCustom
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.BooleanSupplierWrapper
import com.obvolin.animeonline110821.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.function.Supplier

/** The pieces callers use. */
@RunWith(AppRunner::class)
class PartsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun resourceCacheListenerIsToldEvenWhenTheStampFails() {
        val seen = ArrayList<String>()
        val inner = object : CacheEntryListener {
            override fun onPageLoaded(entry: CacheEntry) { seen.add("loaded " + entry.name) }
            override fun onError(entry: CacheEntry, error: ErrorInfo) { seen.add("error " + entry.name) }
        }
        // With a real ResourceCache, the wrapper passes the load on to the inner listener.
        `ResourceCache$1`(ResourceCache(), inner).onPageLoaded(CacheEntry("a"))
        val storeless = `ResourceCache$1`(null, inner) // the timestamp update throws, and is only printed
        storeless.onPageLoaded(CacheEntry("b"))
        // Errors must also reach the inner listener when the cache is null.
        storeless.onError(CacheEntry("c"), ErrorInfo())
        assertEquals(listOf("loaded a", "loaded b", "error c"), seen)
    }

    @Test
    fun booleanSupplierWrapperCastsTheSuppliedValue() {
        // A Boolean from the supplier comes back as is; any other type throws ClassCastException.
        assertTrue(BooleanSupplierWrapper(Supplier<Any?> { true }).asBoolean)
        try {
            BooleanSupplierWrapper(Supplier<Any?> { "yes" }).asBoolean
            throw AssertionError("expected a ClassCastException")
        } catch (expected: ClassCastException) {
        }
    }

    @Test
    fun navigationViewSetupNavigatesToTheTappedDestination() {
        storeConfig(context)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = main.findNavController(R.id.nav_host_fragment)
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        // Wiring the menu to the controller makes a tapped item navigate to the destination with
        // the same id.
        nav.setupNavigation(controller)
        nav.menu.performIdentifierAction(R.id.nav_movies, 0)
        assertEquals(R.id.nav_movies, controller.currentDestination?.id)
    }

    @Test
    fun animeAdapterBindsDecodedTitlesWatchedColourAndClicks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicked = ArrayList<MyAnime>()
        // The adapter takes a click callback and the item layout to inflate.
        val adapter = AnimeAdapter({ clicked.add(it) }, R.layout.item_top_view)
        val rv = RecyclerView(activity)
        // A layout manager is needed before layout can place any children.
        rv.setVerticalLinearLayout()
        rv.adapter = adapter
        activity.setContentView(rv)
        // The first title is percent-encoded and unwatched; the second is marked watched.
        adapter.addAnime(listOf(MyAnime("One%20Piece", "Sub", url = "/a"), MyAnime("Two", url = "/b", isWatched = true)))
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        // Measuring and laying out at 480 by 800 gives both items view holders.
        rv.layout(0, 0, 480, 800)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val second = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("One Piece", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        // An unwatched title uses colorWhite, and a watched one uses colorAccent.
        assertEquals(ContextCompat.getColor(activity, R.color.colorWhite), first.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), second.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        second.performClick()
        // The click callback gets the MyAnime bound at that position.
        assertEquals(listOf("/b"), clicked.map { it.url })
        // clear() empties the adapter.
        adapter.clear()
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun imageViewCustomIsTallerByHalf() {
        val view = ImageViewCustom(context, Robolectric.buildAttributeSet().build())
        // The view does not keep the exact height spec of 10; its measured height is checked
        // below.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY))
        assertEquals(290, view.measuredHeight)
    }
}
