/*
 * Posts the stored gaid value to the favorites endpoint in a background AsyncTask and saves the
 * reply's data string and watched-episode count into SharedPrefs. onPreExecute calls the start
 * listener on the main thread, and doInBackground makes the request. onPostExecute then calls the
 * finish listener whether the request succeeded, failed or was skipped. Listeners should therefore
 * read SharedPrefs rather than assume fresh data arrived.
 */
package kotlin

import android.annotation.SuppressLint
import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import com.obvolin.animeonline110821.ui.activity.SplashActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.IOException

class GetFavoriteLoader(
    @field:SuppressLint("StaticFieldLeak") private val activity: Activity,
    private var startListener: OnLoadStartedListener?,
    private var finishListener: OnLoadFinishedListener?
) : AsyncTask<Void?, Void?, Void?>() {
    override fun onPreExecute() {
        super.onPreExecute()
        startListener?.onLoadStarted()
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        finishListener?.onLoadFinished()
    }

    override fun doInBackground(vararg voids: Void?): Void? {
        Log.e(TAG, "gaid = " + SharedPrefs.helper.getString(activity, SharedPrefs.helper.gaidKey))
        // No request is made when no gaid has been stored. The task still completes and the finish
        // listener still fires.
        if (SharedPrefs.helper.getString(
                activity,
                SharedPrefs.helper.gaidKey
            ).isNotEmpty()
        ) {
            Log.e(TAG, "gaid = chay vao day")
            val client = OkHttpClient()
            val JSON = MediaType.parse("application/json")
            val uploadObj =
                JSONObject()
            // This is whole seconds since the epoch; for example, 12345 ms gives "12".
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val package_name = activity.packageName
            // The inner object holds the encoded gaid (u), timestamp (t) and package name (p). It
            // is serialized, encoded again and sent as k beside a second copy of u in the outer
            // body.
            val obj = JSONObject()
            obj.put(
                "u",
                UrlCodec.encode(
                    SharedPrefs.helper.getString(
                        activity,
                        SharedPrefs.helper.gaidKey
                    )
                )
            )
            obj.put("t", UrlCodec.encode(timestamp))
            obj.put("p", UrlCodec.encode(package_name))
            Log.e(SplashActivity.tag, UrlCodec.encode(obj.toString()))
            uploadObj.put(
                "u",
                UrlCodec.encode(
                    SharedPrefs.helper.getString(
                        activity,
                        SharedPrefs.helper.gaidKey
                    )
                )
            )
            uploadObj.put("k", UrlCodec.encode(obj.toString()))
            val body = RequestBody.create(JSON, uploadObj.toString())
            val request: Request = Request.Builder()
                .url(FavoriteUrls.listFavoriteUrl)
                .post(body)
                .header("content-type", "application/json; charset=utf-8")
                .build()
            try {
                val response = client.newCall(request).execute()
                var reponse = response.body()?.string()
                reponse = reponse?.trim()
                val response_json: JSONObject
                try {
                    // A body that is not JSON, or that lacks data, throws here and nothing is
                    // saved. The two writes run in order, so a reply with data but no
                    // total_epi_watched saves only the data.
                    response_json = JSONObject(reponse)
                    SharedPrefs.helper.setString(
                        activity,
                        SharedPrefs.helper.dataKey,
                        response_json.getString("data")
                    )
                    SharedPrefs.helper.setInt(
                        activity,
                        SharedPrefs.helper.totalEpisodeKey,
                        response_json.getInt("total_epi_watched")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                // Network failures are only printed, and the task still returns null.
                e.printStackTrace()
            }
        } else {
            Log.e(TAG, "reponse: data empty")
        }
        return null
    }

    /**
     * These are fun interfaces, so callers can pass lambdas. Either listener may be null and is
     * then skipped.
     */
    fun interface OnLoadStartedListener {
        fun onLoadStarted()
    }

    fun interface OnLoadFinishedListener {
        fun onLoadFinished()
    }

    companion object {
        private const val TAG = "GetFavoriteLoader"
    }
}
