/*
 * Checks the wallpaper detail screen. Each test opens WallDetailActivity with an anime whose large
 * image URL points at the server, waits for the image load to end, then presses the set button. It
 * reads the system wallpaper through Robolectric's WallpaperManager shadow. A served 360×640 image
 * must be set as that exact bitmap with a "Success" toast. A path answered with 404 must leave the
 * wallpaper unset and show no toast.
 */
package com.obvolin.animeonline110821

import android.app.WallpaperManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.WallDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A wallpaper's large image, shown and set as the wallpaper. */
@RunWith(AppRunner::class)
class WallDetailActivityTest {
    /**
     * The system wallpaper bitmap, or null while none has been set.
     */
    private val wallpaper
        get() = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
            .getBitmap(WallpaperManager.FLAG_SYSTEM)

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        useServer("ONLINE")
    }

    private fun open(image: String): WallDetailActivity {
        // Only the title and large image URL are given, so the screen has nothing else to fall
        // back on.
        val wall = MyAnime("Dawn Blade Poster", imgLarge = TestServer.server.baseUrl + image)
        return openWithAnime(WallDetailActivity::class.java, wall)
    }

    @Test
    fun downloadsShowsAndSetsTheWallpaper() {
        val activity = open("/img/wall-w1.png")
        val photo = activity.findViewById<ImageView>(R.id.photoView)!!
        // The image arrives asynchronously; the wait ends once the view holds a BitmapDrawable.
        waitUntil { photo.drawable is BitmapDrawable }
        val bitmap = (photo.drawable as BitmapDrawable).bitmap
        assertEquals(360 to 640, bitmap.width to bitmap.height)
        activity.findViewById<View>(R.id.setButton)!!.performClick()
        // Checks identity, so the bitmap shown must be the very object handed to the wallpaper
        // manager.
        assertSame(bitmap, wallpaper)
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutADownloadedImageSetDoesNothing() {
        val activity = open("/img/missing") // the host answers 404
        val setButton = activity.findViewById<View>(R.id.setButton)!!
        waitUntil { setButton.visibility == View.VISIBLE } // the load has ended, without a bitmap
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the loading view is gone
        setButton.performClick()
        assertNull(wallpaper)
        // No toast at all appears, not even a failure message.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
