package kotlin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.ironsource.mediationsdk.IronSource
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.net.URL

/**
 * Fetches and parses a page off the main thread. onStart runs before, onLoaded after with the
 * document, or null on any failure.
 */
class DocumentLoader(
    private val url: String?,
    private val onStart: () -> Unit,
    private val onLoaded: (Document?) -> Unit
) : AsyncTask<Void, Void, Document?>() {
    override fun onPreExecute() = onStart()

    override fun doInBackground(vararg params: Void?): Document? = try {
        Jsoup.connect(url).get()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun onPostExecute(result: Document?) = onLoaded(result)
}

/** GETs params["host"] + path and hands the body text, or null on failure, to onLoaded. */
class TextLoader(
    private val params: Map<String, String>,
    private val path: String,
    private val onStart: () -> Unit,
    private val onLoaded: (String?) -> Unit
) : AsyncTask<Void, Void, String?>() {
    override fun onPreExecute() = onStart()

    override fun doInBackground(vararg voids: Void?): String? = try {
        URL(params["host"] + path).readText()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun onPostExecute(result: String?) = onLoaded(result)
}

/** Downloads and decodes an image; onLoaded gets null on failure. */
class BitmapLoader(
    activity: Activity,
    private val url: String,
    private val onStart: () -> Unit,
    private val onLoaded: (Bitmap?) -> Unit
) : AsyncTask<Void, Void, Bitmap?>() {
    override fun onPreExecute() = onStart()

    override fun doInBackground(vararg voids: Void?): Bitmap? = try {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun onPostExecute(result: Bitmap?) = onLoaded(result)
}

/**
 * Reads the advertiser id off the main thread, stores it under gaidKey (which GetFavoriteLoader
 * sends) and hands it to onResult.
 */
class AdvertiserIdLoader(
    private val activity: Activity,
    private val onResult: (String) -> Unit
) : AsyncTask<Void, Void, String>() {
    override fun doInBackground(vararg voids: Void?): String {
        val id = IronSource.getAdvertiserId(activity)
        SharedPrefs.helper.setString(activity, SharedPrefs.helper.gaidKey, id)
        return id
    }

    override fun onPostExecute(result: String) = onResult(result)
}

/** A short wait off the main thread between onStart and onDone; cancel(true) skips onDone. */
class WaitTask(
    activity: Activity,
    private val onStart: () -> Unit,
    private val onDone: () -> Unit
) : AsyncTask<Void, Void, Void?>() {
    override fun onPreExecute() = onStart()

    override fun doInBackground(vararg voids: Void?): Void? {
        try {
            Thread.sleep(WAIT_MILLIS)
        } catch (e: InterruptedException) {
            // cancelled
        }
        return null
    }

    override fun onPostExecute(result: Void?) = onDone()

    companion object {
        const val WAIT_MILLIS = 1000L
    }
}
