/*
 * Shows a paged grid of anime items, leaving each subclass to supply the page URL, the parsing and
 * what a tap opens. Each load increments the page counter and starts one of two background
 * loaders, chosen by demo mode. The loader's callback parses the result, appends it to the adapter
 * and hides the shimmer and the refresh spinner. The page counter and both task references are
 * shared between loading, pull-to-refresh, scroll paging and teardown. onViewCreated must set the
 * adapter before the first load, because results are appended to it.
 */
package com.obvolin.animeonline110821.ui.fragment

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvolin.animeonline110821.AnimeAdapter
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.facebook.shimmer.ShimmerFrameLayout
import org.jsoup.nodes.Document

abstract class BaseListFragment : Fragment() {

    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1.
     */
    var page = 0
    /**
     * Holds only the most recent task of its kind; each new load replaces it, and the scroll check
     * and onDestroyView read it.
     */
    private var loadTask: DocumentLoader? = null
    private var hostTask: TextLoader? = null
    protected val keyword = ""
    var adapter: AnimeAdapter? = null

    /**
     * onViewCreated calls these two to decide whether the scroll listener and the pull-to-refresh
     * listener are installed.
     */
    abstract fun hasLoadMore(): Boolean
    abstract fun hasRefresh(): Boolean
    /**
     * Live results go to parseResponse and demo results to parseJson; the other one is never
     * called.
     */
    abstract fun parseResponse(result: Document?): ArrayList<MyAnime>
    abstract fun parseJson(json: String?): ArrayList<MyAnime>
    abstract fun openDetail(anime: MyAnime?)
    abstract fun buildUrl(page: Int): String

    /**
     * Resetting to 0 and clearing first makes the next request page 1, so the new results replace
     * the list instead of being added to it.
     */
    private fun refresh() {
        page = 0
        adapter?.clear()
        loadPage()
    }

    private fun loadPage() {
        // Incremented before buildUrl, so after two loads page is 2 and the next URL is built with
        // 3.
        page++
        val cfg = MyApp.loadConfig(context)
        // Outside demo mode the result goes through parseResponse. In demo mode the wall host
        // is passed as "host" and the text goes through parseJson.
        if (!MyApp.isDemoMode(context)) {
            loadTask = DocumentLoader(
                buildUrl(page),
                { onLoadStart() },
                { result -> showResult(result) }
            )
            loadTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            val params = mapOf("host" to cfg.getConfigSite().getWall().host)
            hostTask = TextLoader(
                params,
                buildUrl(page),
                { onHostLoadStart() },
                { json -> showHostResult(json) }
            )
            hostTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun onLoadStart() {}

    /**
     * Appends whatever was parsed, even an empty list, and then always stops both loading
     * indicators.
     */
    private fun showResult(result: Document?) {
        adapter?.addAnime(parseResponse(result))
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    private fun onHostLoadStart() {}

    /**
     * Does the same as showResult for the demo-mode text result.
     */
    private fun showHostResult(json: String?) {
        adapter?.addAnime(parseJson(json))
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    private fun handleItemClick(anime: MyAnime) {
        openDetail(anime)
    }

    /**
     * A pull gesture calls refresh(), which restarts from page 1 with an emptied adapter.
     */
    fun setupRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener { refresh() }
    }

    fun setupLoadMore() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Loads only once scrolling has stopped and the list cannot move further down,
                    // so one fling to the bottom triggers one request. The spinner stays on until
                    // the result handler clears it. A page still on its way is not asked for again.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                        && loadTask?.status != AsyncTask.Status.RUNNING && hostTask?.status != AsyncTask.Status.RUNNING) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .isRefreshing = true
                        loadPage()
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_base_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter's item click goes to handleItemClick, which passes it on to the subclass's
        // openDetail.
        adapter = AnimeAdapter({ anime -> handleItemClick(anime) })
        // configures the recycler's layout
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setGridLayout(3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // checks the host activity before loading
        if (isNetworkAvailable(activity)) {
            loadPage()
            // Both listeners are installed only after the first load has started, and neither is
            // installed when the network check fails.
            if (hasLoadMore()) setupLoadMore()
            if (hasRefresh()) setupRefresh()
        }
    }

    // stops a pending page load
    override fun onDestroyView() {
        // Both tasks are cancelled, because either one may be pending depending on the mode.
        loadTask?.cancel(true)
        hostTask?.cancel(true)
        super.onDestroyView()
    }
}
