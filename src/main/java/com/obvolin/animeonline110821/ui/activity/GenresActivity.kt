/*
 * Lists the anime of one genre in a grid, one page at a time. The genre arrives as a MyAnime in
 * the intent's "anime" extra; its url with the page number appended is fetched, parsed by
 * AnimeListParser and appended to the adapter. A scroll listener asks for the next page when the
 * list is idle at its bottom and no load is running. Tapping an item opens DetailActivity with
 * that item.
 */
package com.obvolin.animeonline110821.ui.activity

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.AnimeAdapter
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.Gson
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class GenresActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "GenresActivity"
    }

    private var loadTask: DocumentLoader? = null
    private var anime: MyAnime? = null

    private var page = 0
    private var requestQueue: RequestQueue? = null

    var adapter: AnimeAdapter? = null

    private fun loadNextPage() {
        // page is raised before the demo-mode check, so the first request asks for page 1. With an
        // anime.url ending in "page=" and page 2, the request URL ends in "page=2".
        page++

        if (!MyApp.isDemoMode(this)) {
            // A page is asked for only once the last one has come, so onDestroy cancels the one
            // in flight.
            loadTask = DocumentLoader(anime?.url + page, {
                findViewById<SpinKitView>(R.id.progressBar).visibility = View.VISIBLE
            }) { doc ->
                adapter?.addAnime(AnimeListParser.parseList(doc, this))
                // The spinner shown by the start callback is hidden once the parsed page has been
                // appended.
                findViewById<SpinKitView>(R.id.progressBar).visibility = View.GONE
            }
            loadTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(anime?.title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genres)

        // Read before setupToolbar, which puts the genre's title in the action bar.
        anime = Gson().fromJson(intent.getStringExtra("anime"), MyAnime::class.java)

        val animeJson = intent.getStringExtra("anime")
        if (animeJson.isNullOrEmpty()) {
            Log.e(TAG, "null")
        } else {
            Log.e(TAG, "$animeJson")
        }

        setupToolbar()

        requestQueue = Volley.newRequestQueue(this)

        adapter = AnimeAdapter({
            startActivityWithAnime(DetailActivity::class.java, it)
        })

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setGridLayout(3)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // load the next page once the list is scrolled to the bottom and the last one has
                // come
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                    && loadTask?.status != AsyncTask.Status.RUNNING) {
                    loadNextPage()
                }
            }
        })

        // Without a network at start, only the scroll listener can trigger the first load.
        if (isNetworkAvailable(this)) {
            loadNextPage()
        }
    }

    override fun onDestroy() {
        // Cancels the page load in flight, if any, before the activity goes away.
        loadTask?.cancel(true)
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Every menu item, including the Up arrow enabled in setupToolbar, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

}
