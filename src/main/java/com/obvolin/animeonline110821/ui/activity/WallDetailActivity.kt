/*
 * Shows one anime image full screen and lets the user set it as the device wallpaper. The anime
 * arrives as JSON in the intent extra "anime". onCreate shows a loading dialog and starts
 * BitmapLoader on the thread pool, and its callbacks toggle the progress bar and the set button.
 * onBitmapLoaded displays the image and stores it in the bitmap field that setWallpaper reads, so
 * until a bitmap arrives, the set button does nothing.
 */
package com.obvolin.animeonline110821.ui.activity

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.github.loadingview.LoadingDialog
import com.google.gson.Gson
import java.io.IOException

class WallDetailActivity: AppCompatActivity() {
    /**
     * This placeholder is replaced in onCreate by the parsed extra before any field is read.
     */
    private var anime: MyAnime = MyAnime()
    /**
     * Null until onBitmapLoaded stores a loaded image, and setWallpaper skips all work while it is
     * null.
     */
    private var bitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall_detail)
        // The title and imgLarge read below both come from this parsed extra.
        anime = Gson().fromJson(intent.getStringExtra("anime"), MyAnime::class.java)
        val titleTextView = findViewById<TextView>(R.id.titleText)
        titleTextView.text = anime.title
        findViewById<Button>(R.id.setButton).setOnClickListener { onSetClick(this, it) }
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackClick(this, it) }
        val d = LoadingDialog.get(this).show()
        BitmapLoader(this, anime.imgLarge,
                { showLoading(this) },
                { bitmap -> onBitmapLoaded(this, d, bitmap)  }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Called only from onBitmapLoaded, after the image view has accepted the bitmap.
     */
    fun setBitmap(b: Bitmap) {
        bitmap = b
    }

    /**
     * Progress bar and set button are switched back after the call whether it succeeded or an
     * IOException was caught and printed.
     */
    private fun setWallpaper() {
        if (bitmap != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.setButton).visibility = View.GONE
            val manager = WallpaperManager.getInstance(this)
            try {
                manager.setBitmap(bitmap)
                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<Button>(R.id.setButton).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Click handlers and loader callbacks live in the companion object and receive the
         * activity explicitly rather than through an outer reference.
         */
        private fun onSetClick(activity: WallDetailActivity, view: View) {
            activity.setWallpaper()
        }

        private fun onBackClick(activity: WallDetailActivity, view: View) {
            activity.onBackPressed()
        }

        private fun showLoading(activity: WallDetailActivity) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            activity.findViewById<Button>(R.id.setButton).visibility = View.GONE
        }

        /**
         * With a null bitmap the field stays unset. Hiding the dialog and restoring the controls
         * run in every case, so the set button reappears even after a failed load.
         */
        private fun onBitmapLoaded(activity: WallDetailActivity,
                                   d: LoadingDialog, bitmap: Bitmap?) {
            if (bitmap != null) {
                try {
                    // If setImageBitmap throws, setBitmap is skipped and the set button has no
                    // effect.
                    activity.findViewById<com.github.chrisbanes.photoview.PhotoView>(R.id.photoView).setImageBitmap(bitmap)
                    activity.setBitmap(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            d.hide()
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            activity.findViewById<Button>(R.id.setButton).visibility = View.VISIBLE
        }
    }
}
