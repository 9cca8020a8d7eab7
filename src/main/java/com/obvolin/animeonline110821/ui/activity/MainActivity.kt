/*
 * Runs the main screen: a toolbar and navigation drawer wired to one navigation host, plus
 * launch-time prompts driven by counters kept in SharedPrefs.helper. onCreate sets the toolbar as
 * the action bar and counts the launch. It may start a loading dialog, may show a promo prompt and
 * builds the app bar configuration that onSupportNavigateUp later reads. It then adjusts the
 * drawer menu and hands the rating dialog two click handlers. onDestroy resets the ad and
 * preference helpers, clears the favorites store and cancels any running wait task, while onPause
 * and onResume forward lifecycle events to IronSource.
 */
package com.obvolin.animeonline110821.ui.activity

import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.customview.TextViewOswaldBold
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.github.loadingview.LoadingDialog
import com.google.android.material.navigation.NavigationView
import com.ironsource.mediationsdk.IronSource

class MainActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read by onSupportNavigateUp, so navigating up before onCreate would
     * throw for an uninitialized lateinit.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar must be the support action bar before setupActionBarWithNavController below,
        // which writes destination titles and the up or drawer icon onto it.
        setSupportActionBar(toolbar)
        toolbar.applyTitleTypeface()
        maybeShowAd()
        checkForUpdate()
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navController = findNavController(R.id.nav_host_fragment)
        // The five listed destinations count as top level: on them the toolbar shows the drawer
        // toggle, and navigateUp opens the drawer instead of going back. The fallback listener
        // returns false, so when the graph cannot go up, control passes on to
        // super.onSupportNavigateUp.
        appBarConfiguration = AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_new_season, R.id.nav_popular, R.id.nav_movies, R.id.nav_search).setDrawerLayout(drawer).setFallbackOnNavigateUpListener({ false }).build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setupWithNavController(navController)
        configureNavMenu()
        DialogUtils.showRateDialog(
                this,
                { dialog, which -> onRateDialogClick(dialog, which) },
                { dialog, which -> onLaterDialogClick(dialog, which) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * updateTask is only non-null when maybeShowAd hit its launch-count case, and cancel(true)
     * allows the running task to be interrupted.
     */
    override fun onDestroy() {
        InterstitialAdsUtil.resetInstance()
        SharedPrefs.resetInstance()
        DBAnimeFavorite.clear()
        updateTask?.cancel(true)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass result is still returned for the rate item, so this method does not
        // report the item as consumed itself.
        if (item.itemId == R.id.item_Rate) {
            openBrowser("http://play.google.com/store/apps/details?id=" + packageName)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the two labels are hidden again whenever
        // the screen returns.
        hideTextViews()
        IronSource.onResume(this)
    }

    /**
     * If the first view is missing, its visibility call throws before the second view is touched,
     * and the exception is only printed.
     */
    fun hideTextViews() {
        try {
            var tv = findViewById<TextViewOswaldBold>(R.id.textLeft)
            tv.visibility = View.GONE
            tv = findViewById<TextViewOswaldBold>(R.id.textRight)
            tv.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun configureNavMenu() {
        // In demo mode two destinations leave the drawer and two are retitled, while
        // appBarConfiguration still lists all five as top level.
        if (MyApp.isDemoMode(this)) {
            val nav = findViewById<NavigationView>(R.id.nav_view)
            val menu = nav.menu
            menu.findItem(R.id.nav_movies).isVisible = false
            menu.findItem(R.id.nav_search).isVisible = false
            menu.findItem(R.id.nav_popular).title = "Wallpaper Popular"
            menu.findItem(R.id.nav_new_season).title = "Wallpaper New"
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // The nav controller is tried first, which opens the drawer on top-level destinations, and
        // the default up behavior runs only when that returns false.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    fun checkForUpdate() {
        val config = MyApp.loadConfig(this)
        val promo = config.getConfigAds().getConfigPromo()
        val info = promo.getPromoDialog()
        // No prompt is shown when the configured icon is empty.
        if (info.icon != "" && !isPackageInstalled(this, info.packagee)) {
            val shared = SharedPrefs.helper
            val watchedEpisodes: Int = shared.getInt(this, shared.totalEpisodeKey)
            // The count must be strictly greater than the threshold: with a threshold of 10, a
            // stored count of 10 shows nothing and 11 shows the dialog.
            if (watchedEpisodes > info.getNumOfEpisode()) {
                DialogUtils.showPromoDialog(
                        this, info.icon,
                        { _, _ -> openBrowser(info.url) },
                        { _, _ ->})
            }
        }

    }

    /**
     * Held here so onDestroy can cancel it, and assigned only inside maybeShowAd.
     */
    private var updateTask: WaitTask? = null
    private fun maybeShowAd() {
        val prefs = SharedPrefs.helper
        // The count is stored incremented and then read back, so the check below uses this
        // launch's number: the eighth stored launch gives 8 % 8 == 0.
        prefs.setInt(this, prefs.launchCountKey, prefs.getInt(this, prefs.launchCountKey) + 1)
        val launchCount: Int = prefs.getInt(this, prefs.launchCountKey)
        // every eighth launch
        if (launchCount % 8 == 0) {
            val d = LoadingDialog.get(this).show()
            // The start callback does nothing, and the end callback hides the dialog shown just
            // above.
            updateTask = WaitTask(
                    this,
                    { doNothing() },
                    { dismissLoading(d) })
            updateTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun doNothing() {

    }

    private fun dismissLoading(d: LoadingDialog) {
        d.hide()
    }

    private fun onRateDialogClick(d: DialogInterface, i: Int){
        val prefs = SharedPrefs.helper
        // The rate flag is stored before the store listing opens, whatever the user then does
        // there.
        prefs.setBoolean(this, prefs.rateKey, true)
        openBrowser("https://play.google.com/store/apps/details?id=" + packageName)
        d.dismiss()
    }

    private fun onLaterDialogClick(d: DialogInterface, i: Int){
                            val prefs = SharedPrefs.helper
                            prefs.setInt(this, prefs.rateLaterKey, prefs.getInt(this, prefs.rateLaterKey) + 1)
                            val laterCount: Int = prefs.getInt(this, prefs.rateLaterKey)
                            // Only the third and later presses also set the rate flag: counts 1
                            // and 2 just increment, and count 3 passes laterCount > 2.
                            if (laterCount > 2) {
                                prefs.setBoolean(this, prefs.rateKey, true)
                            }
                            d.dismiss()
    }

    companion object {
        private val TAG = "MainActivity"
    }
}
