/*
 * Builds the home screen. Depending on the mode, the view shows either a wallpaper grid in demo
 * mode or a set of anime rows: recent sub, dub and Chinese releases, daily top views and genres. A
 * favorites row is shown in both modes. onViewCreated picks the mode and calls the setup methods;
 * each creates an AnimeAdapter and attaches it to a RecyclerView, and the network sections also
 * start a loader on AsyncTask's thread pool whose result callback fills that adapter and hides the
 * section's shimmer. Loader handles are kept in fields so onDestroyView can cancel them, favorites
 * are rebuilt from DBAnimeFavorite on every onResume, and item clicks open detail, player, genre
 * or wallpaper activities.
 */
package com.obvolin.animeonline110821.ui.fragment

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.AnimeAdapter
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.DetailActivity
import com.obvolin.animeonline110821.ui.activity.GenresActivity
import com.obvolin.animeonline110821.ui.activity.WallDetailActivity
import com.obvolin.animeonline110821.ui.activity.Web1Activity
import com.obvolin.animeonline110821.ui.activity.Web2Activity
import com.facebook.shimmer.ShimmerFrameLayout
import org.jsoup.nodes.Document
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class HomeFragment : Fragment() {

    /**
     * Loader handles are stored only so onDestroyView can cancel them; each stays null when its
     * section is not set up, such as without network or in the mode that skips it.
     */
    private var recentSubTask: DocumentLoader? = null
    private var recentDubTask: DocumentLoader? = null
    private var recentChineseTask: DocumentLoader? = null
    private var topViewTask: DocumentLoader? = null
    private var wallTask: TextLoader? = null

    /**
     * Adapters are created in the setup methods, not at construction, so each is null until its
     * section runs; callbacks reach them through safe calls, which turns a missing adapter into a
     * no-op.
     */
    private var recentSubAdapter: AnimeAdapter? = null
    private var recentDubAdapter: AnimeAdapter? = null
    private var recentChineseAdapter: AnimeAdapter? = null
    private var topViewAdapter: AnimeAdapter? = null
    private var wallAdapter: AnimeAdapter? = null
    private var genresAdapter: AnimeAdapter? = null
    private var favoriteAdapter: AnimeAdapter? = null

    companion object {
        private const val TAG = "HOMEFRAGMENT"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the favorites row is rebuilt from stored data each time the
        // fragment returns to the foreground, whether or not the network check in onViewCreated
        // passed.
        loadFavorites()
    }

    /**
     * All setup is skipped unless isNetworkAvailable(activity) holds. Favorites are loaded in
     * onResume instead, which runs after this.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without network no section is set up: adapters and loaders stay null, and only the
        // favorites row from onResume appears.
        if (isNetworkAvailable(activity)) {
            // Demo mode shows only the wallpaper grid
            if (MyApp.isDemoMode(context)) {
                requireView().findViewById<LinearLayout>(R.id.layout_normal).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.layout_demo).visibility = View.VISIBLE
                setupWall()
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_normal).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layout_demo).visibility = View.GONE
                setupRecentSub()
                setupRecentDub()
                setupRecentChinese()
                setupTopView()
                loadGenres()
            }

        }
    }

    override fun onDestroyView() {
        // cancel(true) asks each started loader to stop, allowing interruption, before the view
        // goes away; handles for sections never started are null and skipped by the safe call.
        recentSubTask?.cancel(true)
        recentDubTask?.cancel(true)
        recentChineseTask?.cancel(true)
        topViewTask?.cancel(true)
        wallTask?.cancel(true)
        super.onDestroyView()
    }

    private fun setupRecentSub() {
        recentSubAdapter = AnimeAdapter(
            listener = ::onRecentSubClick,
            layoutRes = R.layout.item_anime_fix_width
        )
        // The three recent rows and favorites share this call and item_anime_fix_width; top view
        // uses setVerticalLinearLayout and the wall and genre grids use setGridLayout.
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_sub).setHorizontalLinearLayout()
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_sub).adapter = recentSubAdapter
        // onViewCreated calls this method only outside demo mode, so this check holds whenever it
        // is reached from there.
        if (!MyApp.isDemoMode(context)) {
            // The second argument is a no-argument function that does nothing and the third
            // receives the loaded page as a Document.
            recentSubTask = DocumentLoader(
                MyApp.loadConfig(context).getConfigSite().getGogo().getRecentSub(),
                ::noopRecentSub,
                ::onRecentSubLoaded
            )
            recentSubTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Does nothing; passed as the loader's no-argument callback.
     */
    private fun noopRecentSub() {}

    // Picks the web player by the stored player setting
    private fun onRecentSubClick(anime: MyAnime) {
        // The setting is read on every click, so a changed player choice applies to the next tap
        // without rebuilding this screen.
        val playerKey = SharedPrefs.helper.getString(requireContext(), SharedPrefs.helper.playerKey)
        // An empty key or one equal to EpisodeFragment.player1Key opens Web1Activity; any
        // other stored value opens Web2Activity. The Dub and Chinese handlers repeat this rule.
        if (playerKey != "" && playerKey != EpisodeFragment.player1Key) {
            activity?.startActivityWithAnime(Web2Activity::class.java, anime)
        } else {
            activity?.startActivityWithAnime(Web1Activity::class.java, anime)
        }
    }

    private fun onRecentSubLoaded(page: Document?) {
        // Clearing before adding makes a second result replace the row instead of appending to it.
        getRecentSubAdapter()?.clear()
        getRecentSubAdapter()?.addAnime(AnimeListParser.parseRecent(page, context))
        // The shimmer is hidden whatever the parse returned, so an empty page leaves an empty row
        // rather than a running placeholder.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_recent_sub).visibility = View.GONE
    }

    private fun setupRecentDub() {
        recentDubAdapter = AnimeAdapter(
            listener = ::onRecentDubClick,
            layoutRes = R.layout.item_anime_fix_width
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_dub).setHorizontalLinearLayout()
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_dub).adapter = recentDubAdapter
        if (!MyApp.isDemoMode(context)) {
            recentDubTask = DocumentLoader(
                MyApp.loadConfig(context).getConfigSite().getGogo().getRecentDub(),
                ::noopRecentDub,
                ::onRecentDubLoaded
            )
            recentDubTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

    }

    private fun noopRecentDub() {}

    private fun onRecentDubClick(anime: MyAnime) {
        val playerKey = SharedPrefs.helper.getString(requireContext(), SharedPrefs.helper.playerKey)
        if (playerKey != "" && playerKey != EpisodeFragment.player1Key) {
            activity?.startActivityWithAnime(Web2Activity::class.java, anime)
        } else {
            activity?.startActivityWithAnime(Web1Activity::class.java, anime)
        }
    }

    private fun onRecentDubLoaded(page: Document?) {
        getRecentDubAdapter()?.clear()
        getRecentDubAdapter()?.addAnime(AnimeListParser.parseRecent(page, context))
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_recent_dub).visibility = View.GONE
    }

    private fun setupRecentChinese() {
        recentChineseAdapter = AnimeAdapter(
            listener = ::onRecentChineseClick,
            layoutRes = R.layout.item_anime_fix_width
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_chinese).setHorizontalLinearLayout()
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_release_chinese).adapter = recentChineseAdapter
        if (!MyApp.isDemoMode(context)) {
            recentChineseTask = DocumentLoader(
                MyApp.loadConfig(context).getConfigSite().getGogo().getRecentChina(),
                ::noopRecentChinese,
                ::onRecentChineseLoaded
            )
            recentChineseTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

    }

    private fun noopRecentChinese() {}

    private fun onRecentChineseClick(anime: MyAnime) {
        val playerKey = SharedPrefs.helper.getString(requireContext(), SharedPrefs.helper.playerKey)
        if (playerKey != "" && playerKey != EpisodeFragment.player1Key) {
            activity?.startActivityWithAnime(Web2Activity::class.java, anime)
        } else {
            activity?.startActivityWithAnime(Web1Activity::class.java, anime)
        }
    }

    private fun onRecentChineseLoaded(page: Document?) {
        getRecentChineseAdapter()?.clear()
        getRecentChineseAdapter()?.addAnime(AnimeListParser.parseRecent(page, context))
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_recent_chinese).visibility = View.GONE
    }

    private fun setupTopView() {
        topViewAdapter = AnimeAdapter(
            listener = ::onTopViewClick,
            layoutRes = R.layout.item_top_view
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_topview_day).setVerticalLinearLayout()
        requireView().findViewById<RecyclerView>(R.id.rcv_topview_day).adapter = topViewAdapter
        if (!MyApp.isDemoMode(context)) {
            topViewTask = DocumentLoader(
                MyApp.loadConfig(context).getConfigSite().getGogo().getTopViewsDay(),
                ::noopTopView,
                ::onTopViewLoaded
            )
            topViewTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun noopTopView() {}

    private fun onTopViewLoaded(page: Document?) {
        getTopViewAdapter()?.clear()
        // Top view parses with parseTopViews, not parseRecent as the recent rows do. Its items open
        // DetailActivity directly, without the player choice.
        getTopViewAdapter()?.addAnime(AnimeListParser.parseTopViews(page, context))
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_topview).visibility = View.GONE
    }

    private fun onTopViewClick(anime: MyAnime) {
        activity?.startActivityWithAnime(DetailActivity::class.java, anime)
    }

    private fun setupWall() {
        // No layoutRes is passed, so the wall items use AnimeAdapter's default layout.
        wallAdapter = AnimeAdapter(listener = ::onWallClick)
        // Three columns for wallpapers, against two for the genre grid.
        requireView().findViewById<RecyclerView>(R.id.rcv_wall).setGridLayout(3)
        requireView().findViewById<RecyclerView>(R.id.rcv_wall).adapter = wallAdapter
        // Unlike the recent sections, this runs with no demo-mode check; onViewCreated reaches it
        // only in demo mode.
        val configSite = MyApp.loadConfig(context).getConfigSite()
        // The wall request is built from the configured host and getUrlAlbum(), not from an api
        // URL like the other sections.
        wallTask = TextLoader(
            mapOf("host" to configSite.getWall().host),
            configSite.getWall().getUrlAlbum(),
            ::noopSlider,
            ::onSliderLoaded
        )
        // Running on the shared thread pool rather than AsyncTask's serial default lets this and
        // the document loaders run in parallel.
        wallTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun noopSlider() {}

    private fun onWallClick(anime: MyAnime) {
        activity?.startActivityWithAnime(WallDetailActivity::class.java, anime)
    }

    /**
     * Expects a JSON object whose data_hinh array holds entries with title, link_thumb,
     * description, link_img and id_image; each entry becomes a MyAnime with the thumbnail as img
     * and the full image as imgLarge.
     */
    private fun onSliderLoaded(data: String?) {
        // Null or empty text skips parsing but still falls through to hide the shimmer below.
        if (!data.isNullOrEmpty()) {
            try {
                val jSonData = JSONObject(data)
                val jsonArray = jSonData.getJSONArray("data_hinh")
                val list = ArrayList<MyAnime>()
                // Items are collected in a local list and handed to the adapter once after the
                // loop, so a JSONException from any entry, for example a missing id_image on the
                // third of five, drops all five rather than showing the first two.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val title = jsonObject.getString("title")
                    val thumb = jsonObject.getString("link_thumb")

                    val desc = jsonObject.getString("description")
                    val link = jsonObject.getString("link_img")
                    val id = jsonObject.getString("id_image")
                    list.add(
                        MyAnime(
                            title,
                            img = thumb,
                            summary = desc,
                            imgLarge = link,
                            idImage = id
                        )
                    )
                }
                // No clear precedes this add, unlike the recent rows, so items are added to
                // whatever the wall adapter already holds.
                getWallAdapter()?.addAnime(list)

            } catch (ignore: JSONException) {
                // The error is only printed; the grid keeps its previous items and the shimmer
                // below is still hidden.
                ignore.printStackTrace()
            }
        }
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_slider).visibility = View.GONE
    }

    private fun loadGenres() {
        genresAdapter = AnimeAdapter(
            listener = ::onGenreClick,
            layoutRes = R.layout.item_anime_only_title
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_genres).setGridLayout(2)
        requireView().findViewById<RecyclerView>(R.id.rcv_genres).adapter = genresAdapter
        if (!MyApp.isDemoMode(context)) {
            // Genres come from a bundled asset, not the network; use closes the reader, and a null
            // anywhere along the chain, such as a detached activity, yields null text.
            val jsonFile = activity?.application?.assets?.open("genres.txt")?.bufferedReader().use { it?.readText() }
            // Missing or empty text skips the section entirely, and in that case the genres
            // shimmer stays visible.
            if (!jsonFile.isNullOrEmpty()) {
                val jSonData = JSONObject(jsonFile)
                val jsonArray = jSonData.getJSONArray("data")
                val list = ArrayList<MyAnime>()
                // The host is read once before the loop and shared by every entry.
                val host = MyApp.loadConfig(context).getConfigSite().getGogo().home
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val title = jsonObject.getString("title")
                    val genreUrl = jsonObject.getString("url")
                    // Each entry's url is appended to the configured home URL before passing
                    // through UrlCodec.encodeUrl. For example, a home URL ending in "/genre/" and a
                    // url of "action" give "…/genre/action".
                    val encodeUrl = UrlCodec.encodeUrl(host + genreUrl)
                    list.add(MyAnime(title, url = encodeUrl))
                }
                // Filled synchronously on the main thread, since the data is local; clearing first
                // keeps a repeated call from doubling the grid.
                genresAdapter?.clear()
                genresAdapter?.addAnime(list)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_genres).visibility = View.GONE
            }
        }
    }

    private fun onGenreClick(anime: MyAnime) {
        activity?.startActivityWithAnime(GenresActivity::class.java, anime)
    }

    private fun loadFavorites() {
        // The favorites layout is made visible in both demo and normal mode.
        requireView().findViewById<LinearLayout>(R.id.layout_favorite).visibility = View.VISIBLE
        // A new adapter replaces the previous one on each resume, so the row shows the stored list
        // afresh instead of adding to the old items.
        favoriteAdapter = AnimeAdapter(
            listener = ::onFavoriteClick,
            layoutRes = R.layout.item_anime_fix_width
        )
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_favorite).setHorizontalLinearLayout()
        requireView().findViewById<RecyclerView>(R.id.rcv_recent_favorite).adapter = favoriteAdapter
        // requireActivity throws when the fragment is detached; this runs from onResume, when an
        // activity is attached.
        favoriteAdapter?.addAnime(DBAnimeFavorite.getInstance(requireActivity()).listAnimeFavorite)
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_favorite).visibility = View.GONE
    }

    private fun onFavoriteClick(anime: MyAnime) {
        // DetailActivity opens only from inside the callback handed to showInterFavorite, not
        // directly from the click.
        InterstitialAdsUtil.instance
            .showInterFavorite(requireActivity()) { openDetail(anime) }
    }

    private fun openDetail(anime: MyAnime) {
        activity?.startActivityWithAnime(DetailActivity::class.java, anime)
    }

    /**
     * These getters expose the adapters to the loaded callbacks; each returns null until its setup
     * method has run.
     */
    fun getWallAdapter(): AnimeAdapter? {
        return wallAdapter
    }

    fun getRecentDubAdapter(): AnimeAdapter? {
        return recentDubAdapter
    }

    fun getRecentSubAdapter(): AnimeAdapter? {
        return recentSubAdapter
    }

    fun getTopViewAdapter(): AnimeAdapter? {
        return topViewAdapter
    }

    fun getRecentChineseAdapter(): AnimeAdapter? {
        return recentChineseAdapter
    }
}
