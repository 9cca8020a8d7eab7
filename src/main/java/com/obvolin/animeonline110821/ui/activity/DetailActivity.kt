/*
 * Shows one anime's detail screen, with an info tab, an episode tab, a favorite toggle and an ad
 * banner. The anime arrives as JSON in the intent's "anime" extra. Once both fragments report
 * their views, loadAnimeDetail fetches the detail page and fills the shared anime object using
 * selectors from the site config. It hands the anime to the info fragment, then starts a second
 * fetch whose episode list goes to the episode fragment. Favorite state lives in DBAnimeFavorite;
 * it is read after each parse and flipped by the favorite button, and both fetches are cancelled
 * in onDestroy.
 */
package com.obvolin.animeonline110821.ui.activity

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.TabPagerAdapter
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.model.TabTitle
import com.obvolin.animeonline110821.ui.fragment.EpisodeFragment
import com.obvolin.animeonline110821.ui.fragment.InfoFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.sdsmdg.tastytoast.TastyToast
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import androidx.core.content.ContextCompat

class DetailActivity : AppCompatActivity(),
    EpisodeFragment.OnEpisdeViewCreateListener,
    InfoFragment.OnInfoViewCreateListener {

    companion object {
        private const val TAG = "DetailActivity"
        /**
         * Shown as an error toast whenever the detail page or the episode list comes back null.
         */
        private const val maintenanceMessage = "Sorry, my server is maintenance "
    }

    /**
     * Shared with both fragments and the favorite database. It starts empty, is replaced from the
     * intent in onCreate, and is then filled in place by the page parse, which also appends
     * episodes to it.
     */
    var anime: MyAnime = MyAnime()

    private val tabTitles: ArrayList<TabTitle> = ArrayList()

    var episodeTask: DocumentLoader? = null
    private var animeDetailTask: DocumentLoader? = null
    /**
     * Each fragment's view-created callback sets one flag; whichever callback arrives second, with
     * the other flag already set, starts loadAnimeDetail.
     */
    private var infoViewCreated = false
    private var episodeInitialized = false

    /**
     * Set by the BannerLoader callback; while null, onPause destroys nothing and onResume loads no
     * banner.
     */
    var bannerLayout: IronSourceBannerLayout? = null

    lateinit var episodeFragment: EpisodeFragment
    lateinit var infoFragment: InfoFragment
    private val fragments = ArrayList<Fragment>()

    private var requestQueue: RequestQueue? = null


    // setup tab
    private fun setupTabs() {
        // Tab order is info then episodes, matching the fragment list given to the adapter and the
        // icon list below.
        infoFragment = InfoFragment()
        episodeFragment = EpisodeFragment()
        tabTitles.addAll(
            listOf(
                TabTitle(R.drawable.ic_info, ""),
                TabTitle(R.drawable.ic_episode, "")
            )

        )

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter =
            TabPagerAdapter(
                supportFragmentManager,
                mutableListOf(infoFragment, episodeFragment),
                tabTitles
            )

        tabLayout.setupWithViewPager(viewPager)

        // Icons are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter and would drop icons set earlier; the empty titles leave the tabs showing only
        // icons.
        for (i in tabTitles.indices) {
            tabLayout.getTabAt(i)?.setIcon(tabTitles.get(i).icon)
        }
    }

    /**
     * The id only gates the update, while the database lookup uses the whole anime object; a
     * result of -1 means not stored and any other value means stored.
     */
    private fun updateFavoriteIcon(id: String?) {
        if (!id.isNullOrEmpty()) {
            val favoriteIcon = findViewById<ImageView>(R.id.favoriteIcon)
            if (DBAnimeFavorite.getInstance(
                    this
                ).checkFavoriteExists(this, anime) == -1
            ) {
                favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_not_favorite
                    )
                )
            } else {
                favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_favorite
                    )
                )
            }
        }
    }

    /**
     * Does nothing until the anime has a non-empty title. A return of 1 from
     * DBAnimeFavorite.toggleFavorite means the anime is now saved; any other value is treated as
     * removed, and the toast and icon follow that.
     */
    private fun toggleFavorite() {
        if (!anime.title.isNullOrEmpty()) {
            val favoriteProgress = findViewById<ProgressBar>(R.id.favoriteProgress)
            val favoriteIcon = findViewById<ImageView>(R.id.favoriteIcon)
            favoriteProgress.visibility = View.VISIBLE
            favoriteIcon.visibility = View.GONE

            if (DBAnimeFavorite.getInstance(
                    this
                ).toggleFavorite(this, anime) == 1
            ) {
                TastyToast.makeText(
                    this,
                    "Save Favorite Success.",
                    TastyToast.LENGTH_LONG,
                    TastyToast.SUCCESS
                )

                favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_favorite
                    )
                )
            } else {
                TastyToast.makeText(
                    this,
                    "Remove Favorite " + "Success.",
                    TastyToast.LENGTH_LONG,
                    TastyToast.SUCCESS
                )

                favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_not_favorite
                    )
                )
            }

            favoriteProgress.visibility = View.GONE
            favoriteIcon.visibility = View.VISIBLE
        }
    }

    private fun loadAnimeDetail() {

        // Demo mode returns before any progress is shown, so the favorite button never gets its
        // click listener.
        if (MyApp.isDemoMode(this)){
            return
        }

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.favoriteProgress).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.favoriteIcon).visibility = View.GONE

        // The page address comes from anime.url and the gogo domain in the loaded config.
        val urlPage = UrlCodec.withDomain(
            anime.url,
            MyApp.loadConfig(this).getConfigSite().getGogo().domain
        )


        // The second argument is an empty lambda here; progress was already shown directly above.
        animeDetailTask = DocumentLoader(urlPage, {}) { doc ->
            if (doc != null) {
                // The listener is attached only after a successful load, so before that, or after
                // a failed load, tapping the favorite button does nothing.
                findViewById<FrameLayout>(R.id.favoriteButton).setOnClickListener {
                    toggleFavorite()
                }

                val config = MyApp.loadConfig(this)
                val crawlDetail = config.getConfigSite().getGogo().getCrawlDetail()
                // Each field is parsed in its own try, so a selector that throws loses only that
                // field. Title and image keep their intent values when no element matches, but
                // summary is overwritten every time.
                try {
                    doc.select(crawlDetail.eTitle).first()?.text()?.let {
                        anime.title = it
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    doc.select(crawlDetail.eImg).first()
                        ?.attr(crawlDetail.attrImg)?.let {
                            anime.img = it
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    anime.summary = doc.select(crawlDetail.eSummary).text()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The episode URL is built only when both values are found; otherwise
                    // urlEpisode keeps its earlier value. A template "a/{id}/{epend}" with id "7"
                    // and epend "12" gives "a/7/12" before UrlCodec.encodeUrl runs.
                    val epend = doc.select(crawlDetail.mElementLastPos).last()
                        ?.attr(crawlDetail.attrLastPos)

                    // Looked up by element id rather than by selector; its attribute value fills
                    // {id} in the episode list template.
                    val idRelative = doc.getElementById(crawlDetail.mElementMovieId)
                        ?.attr(crawlDetail.attrMovieIdValue)

                    if (epend != null && idRelative != null) {

                        anime.urlEpisode =
                            UrlCodec.encodeUrl(
                                config.getConfigSite().getGogo().getListEpisode().replace(
                                    "{id}",
                                    idRelative
                                ).replace("{epend}", epend)
                            )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // After the parse, so a stored favorite found here is put back with the parsed
                // title and image.
                updateFavoriteIcon(anime.url)
                infoFragment.showAnime(anime)

                val imgCover = findViewById<ImageView>(R.id.imgCover)
                imgCover.loadImage(anime.img)

                // urlEpisode may come from the intent or from the parse above. When it is empty,
                // no episode request is made and episodeFragment never receives the anime.
                if (anime.urlEpisode.isNotEmpty()) {

                    episodeTask = DocumentLoader(
                        anime.urlEpisode,
                        {},
                        { doc ->
                            if (doc != null) {
                                // Each episode URL is headerEpisode plus the trimmed attribute value.
                                // Entries are appended to any episodes already in the list.
                                for (li in doc.select(crawlDetail.mElementEpisodes)) {
                                    anime.episodes.add(
                                        MyAnime(
                                            li.text(),
                                            url = UrlCodec.toAbsoluteUrl(
                                                crawlDetail.headerEpisode + li.attr(
                                                    crawlDetail.attrEpisode
                                                ).trim()
                                            )
                                        )
                                    )
                                }

                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                // update fragment episode
                                episodeFragment.showAnime(anime)
                            } else {
                                TastyToast.makeText(
                                    this,
                                    maintenanceMessage,
                                    TastyToast.LENGTH_LONG,
                                    TastyToast.ERROR
                                )
                            }
                        })


                    // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of
                    // queuing behind them on the default serial executor.
                    episodeTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }


            } else {
                TastyToast.makeText(
                    this,
                    maintenanceMessage,
                    TastyToast.LENGTH_LONG,
                    TastyToast.ERROR
                )
            }
            // Reached on both branches, right after the episode request is started rather than
            // when it ends; the episode callback hides progressBar again itself.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<ProgressBar>(R.id.favoriteProgress).visibility = View.GONE
            findViewById<ImageView>(R.id.favoriteIcon).visibility = View.VISIBLE
        }

        animeDetailTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        requestQueue = Volley.newRequestQueue(this)

        setupTabs()

        val bannerLoader = BannerLoader()
        // Kept so onPause can destroy the banner and onResume load it again.
        bannerLoader.load(this, findViewById<FrameLayout>(R.id.bannerContainer)) {
            bannerLayout = it
        }

        // loadAnimeDetail fetches from anime.url, so this value decides which page is loaded once
        // the fragments report in.
        anime = Gson().fromJson(intent.getStringExtra("anime"), MyAnime::class.java)

        Log.e(TAG, Gson().toJson(anime))

        findViewById<FrameLayout>(R.id.backButton).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        // Both page loads are cancelled before super.onDestroy; episodeTask stays null when no
        // episode request was made, which the safe call covers.
        animeDetailTask?.cancel(true)
        episodeTask?.cancel(true)
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
        // The isDestroyed check keeps an already destroyed banner from being destroyed again, and
        // clearing the container leaves room for the banner that onResume loads.
        if (bannerLayout != null && !bannerLayout!!.isDestroyed) {
            IronSource.destroyBanner(bannerLayout)
            findViewById<FrameLayout>(R.id.bannerContainer).removeAllViews()
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        // A banner destroyed by onPause is loaded again.
        if (bannerLayout?.isDestroyed == true) {
            BannerLoader().load(this, findViewById(R.id.bannerContainer)) { bannerLayout = it }
        }
    }


    override fun onInfoViewCreated() {
        Log.e(TAG, "onViewCreatedInfo")
        infoViewCreated = true
        // The extra isNetworkAvailable check must also pass before loading.
        // load only once both fragments are ready
        if (episodeInitialized && isNetworkAvailable(this)) {
            Log.e(TAG, "onViewCreatedInfo getAnimeDetail")
            loadAnimeDetail()
        }
    }

    override fun onEpisodeViewCreated() {
        episodeInitialized = true

        // Mirrors onInfoViewCreated, with the network check repeated so a load starts only if the
        // second callback sees a connection.
        if (infoViewCreated) {
            if (isNetworkAvailable(this)) {
                Log.e(TAG, "onInitEpisode getAnimeDetail")
                loadAnimeDetail()
            }
        }
    }

}
