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
 * Runs fetch off the main thread; onStart runs before, onLoaded after with the result, or null on
 * any failure.
 */
open class FetchTask<T>(
    private val onStart: () -> Unit,
    private val onLoaded: (T?) -> Unit,
    private val fetch: () -> T?
) : AsyncTask<Void, Void, T?>() {
    override fun onPreExecute() = onStart()

    override fun doInBackground(vararg params: Void?): T? = try {
        fetch()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun onPostExecute(result: T?) = onLoaded(result)
}

/** Fetches and parses a page with jsoup. */
class DocumentLoader(url: String?, onStart: () -> Unit, onLoaded: (Document?) -> Unit) :
    FetchTask<Document>(onStart, onLoaded, { Jsoup.connect(url).get() })

/** GETs params["host"] + path and hands over the body text. */
class TextLoader(params: Map<String, String>, path: String, onStart: () -> Unit, onLoaded: (String?) -> Unit) :
    FetchTask<String>(onStart, onLoaded, { URL(params["host"] + path).readText() })

/** Downloads and decodes an image. */
class BitmapLoader(activity: Activity, url: String, onStart: () -> Unit, onLoaded: (Bitmap?) -> Unit) :
    FetchTask<Bitmap>(onStart, onLoaded, { URL(url).openStream().use { BitmapFactory.decodeStream(it) } })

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
