/*
 * Base class for search screens. A subclass supplies the request URL for a query, parses a loaded
 * HTML Document into MyAnime items, and handles opening a result. onViewCreated builds the grid
 * adapter and hooks the SearchView; a non-blank submitted query is trimmed, stored in query, and
 * passed to performSearch. performSearch clears the list and loads results by one of two paths. In
 * demo mode, Volley fetches JSON whose "items" entries are mapped from their snippet and id
 * fields; otherwise a DocumentLoader runs on the thread pool and hands its Document to parseItems.
 */
package com.obvolin.animeonline110821.ui.fragment

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.AnimeAdapter
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.github.ybq.android.spinkit.SpinKitView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.jsoup.nodes.Document

abstract class VideoSearchFragment : Fragment() {
    var animeAdapter: AnimeAdapter? = null
        private set
    private var requestQueue: RequestQueue? = null
    /**
     * Holds the last trimmed, non-blank query that was submitted; buildUrl receives it.
     */
    var query: String = ""
    private var fetchTask: DocumentLoader? = null

    abstract fun openAnime(anime: MyAnime?)
    abstract fun buildUrl(query: String): String?
    abstract fun parseItems(result: Document?): ArrayList<MyAnime>

    /**
     * Clears the list first, so results from each search replace those of the previous one.
     */
    private fun performSearch() {
        animeAdapter?.clear()

        if (MyApp.isDemoMode(context)) {
            Log.e("urlqueryyy", buildUrl(query))
            // Cancels the previous search, whose answer would land in the cleared list.
            requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
            requestQueue?.add(JsonObjectRequest(Request.Method.GET,
                    buildUrl(query), null,
                    {
                        requireView().findViewById<SpinKitView>(R.id.progress).visibility = View.GONE
                        // An entry missing any of the four fields throws and is skipped, while the
                        // remaining entries still appear.
                        val anime = ArrayList<MyAnime>()
                        val jsonArray = it.getJSONArray("items")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val curAnime = MyAnime()
                            try {
                                curAnime.title = jsonObject.getJSONObject("snippet").getString("title")
                                // The url field holds the bare videoId, not a full address.
                                curAnime.url = jsonObject.getJSONObject("id").getString("videoId")
                                curAnime.img = jsonObject.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url")
                                curAnime.summary = jsonObject.getJSONObject("snippet").getString("description")
                                anime.add(curAnime)
                            } catch (ignored: Exception) {
                                ignored.printStackTrace()
                            }
                        }
                        animeAdapter?.addAnime(anime)
                    },
                    {
                        // On failure the spinner is hidden and the list stays empty.
                        requireView().findViewById<SpinKitView>(R.id.progress).visibility = View.GONE
                    }))
        } else {
            // Cancels the previous loader so its result is not added to the freshly cleared list.
            fetchTask?.cancel(true)
            requireView().findViewById<SpinKitView>(R.id.progress).visibility = View.VISIBLE
            fetchTask =
                DocumentLoader(buildUrl(query), { }, {
                    // A null Document adds nothing, but the spinner is still hidden.
                    if (it != null) {
                        animeAdapter?.addAnime(parseItems(it))
                    }
                    requireView().findViewById<SpinKitView>(R.id.progress).visibility = View.GONE
                })
            // The thread-pool executor lets this loader run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            fetchTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestQueue = Volley.newRequestQueue(context)
        requireView().findViewById<TextView>(R.id.title).isSelected = true
        animeAdapter = AnimeAdapter({ anime ->
            openAnime(anime)
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setGridLayout(3)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = animeAdapter
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                requireView().findViewById<SpinKitView>(R.id.progress).visibility = View.VISIBLE
                // A null or whitespace-only query starts no search; for example, "  naruto " is
                // stored as "naruto".
                if (query?.trim()?.length ?: 0 > 0) {
                    this@VideoSearchFragment.query = query!!.trim()
                    performSearch()
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing alone never triggers a search; only a submit does.
                return false
            }
        })
    }

    override fun onDestroy() {
        // Cancels any pending fetch or request so its callback does not run after the fragment is
        // destroyed.
        fetchTask?.cancel(true)
        requestQueue?.cancelAll(RequestQueue.RequestFilter { true })
        // Stopping the queue after cancelAll halts its dispatcher threads before the fragment goes
        // away.
        requestQueue?.stop()
        super.onDestroy()
    }
}
