/*
 * Shows full-screen interstitial ads from IronSource with Unity Ads as a fallback, throttled so
 * only some requests display an ad. initInterstitial must run first: it initializes IronSource
 * once, registers its listener and starts loading. A load or show failure there triggers Unity
 * initialization. Each showInter method bumps its own persistent counter and shows an ad on
 * multiples of three; otherwise the caller's AdCloseListener runs at once. When an ad is shown,
 * the listener waits in pendingCloseListener until the network's close or finish callback runs it.
 */
package kotlin

import android.app.Activity
import android.util.Log
import com.obvolin.animeonline110821.MyApp
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

class InterstitialAdsUtil {
    /**
     * This is set only while an ad is on screen. Close callbacks run it once and clear it, so a
     * later close does not repeat the caller's action.
     */
    var pendingCloseListener: AdCloseListener? = null
    /**
     * This guards initIronsource, so repeated initInterstitial calls on the same instance
     * initialize IronSource only once.
     */
    private var interstitialRequested = false
    /**
     * This only limits onUnityAdsError to one re-initialization per instance, and nothing in this
     * class sets it back to false.
     */
    var isAdBusy = false

    private fun initUnityAds(activity: Activity) {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(s: String?) {
                Log.e(TAG, "loadInterUnity $s")
            }

            override fun onUnityAdsStart(s: String?) {

            }

            override fun onUnityAdsFinish(s: String?, finishState: UnityAds.FinishState?) {
                // This runs for any finish state, so both skipped and completed Unity ads resume
                // the caller.
                if (pendingCloseListener != null) {
                    pendingCloseListener!!.onAdClosed()
                }
                pendingCloseListener = null
            }

            override fun onUnityAdsError(e: UnityAds.UnityAdsError?, s: String?) {
                if (!isAdBusy) {
                    isAdBusy = true
                    initUnityAds(activity)
                }
                Log.e(TAG, "onUnityAdsError $s")
            }
        })
        // The Unity game id comes from config, and false is the test-mode flag.
        UnityAds.initialize(activity, MyApp.loadConfig(activity).getConfigAds()
            .getConfigUnity().appid, false)


    }

    private fun loadInterIronsource(activity: Activity) {
        Log.e(TAG, "loadInterIronsource")
        if (!interstitialRequested) {
            interstitialRequested = true
            initIronsource(activity)
        }
        // The listener is set on every call, replacing the previous one. loadInterstitial follows
        // so that an ad is being fetched.
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdReady() {
                Log.e(TAG, "IronSource onInterstitialAdReady")
            }

            // A failed IronSource load, like a failed show below, falls back to initializing Unity
            // so that showInterstitialAd can use a Unity placement instead.
            override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError?) {
                Log.e(TAG, "IronSource onInterstitialAdLoadFailed" + ironSourceError?.errorMessage)
                initUnityAds(activity)
            }

            override fun onInterstitialAdOpened() {
                Log.e(TAG, "IronSource onInterstitialAdOpened")
            }

            override fun onInterstitialAdClosed() {
                Log.e(TAG, "IronSource onInterstitialAdClosed")
                // The next interstitial is requested only when a caller was waiting, that is,
                // after an ad this class showed.
                if (pendingCloseListener != null) {
                    pendingCloseListener!!.onAdClosed()
                    pendingCloseListener = null
                    IronSource.loadInterstitial()
                }

            }

            override fun onInterstitialAdShowSucceeded() {
                Log.e(TAG, "IronSource onInterstitialAdShowSucceeded")
            }

            override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError?) {
                Log.e(TAG, "IronSource onInterstitialAdShowFailed" + ironSourceError?.errorMessage)
                initUnityAds(activity)
            }

            override fun onInterstitialAdClicked() {
                Log.e(TAG, "IronSource onInterstitialAdClicked")
            }
        })
        IronSource.loadInterstitial()
    }

    private fun initIronsource(activity: Activity) {
        Log.e(
            TAG, IronSource.getAdvertiserId(activity) + " initIronsource " + MyApp.loadConfig(
                activity
            ).getConfigAds().getConfigIronsourceAds().getAppKey()
        )
        // The advertiser id doubles as the IronSource user id before init runs with the configured
        // app key.
        IronSource.setUserId(IronSource.getAdvertiserId(activity))
        IronSource.init(activity, MyApp.loadConfig(activity).getConfigAds().getConfigIronsourceAds().getAppKey())
    }

    fun initInterstitial(activity: Activity) {
        loadInterIronsource(activity)
    }

    private fun showInterstitialAd(activity: Activity, adCloseListener: AdCloseListener) {
        val configData = MyApp.loadConfig(activity)
        // IronSource is preferred. Unity's inter placement is tried only when no IronSource
        // interstitial is ready, and with neither ready the caller continues immediately.
        if (IronSource.isInterstitialReady()) {
            pendingCloseListener = adCloseListener
            IronSource.showInterstitial()
        } else if (UnityAds.isReady(configData.getConfigAds().getConfigUnity().inter)) {
            pendingCloseListener = adCloseListener
            UnityAds.show(activity, configData.getConfigAds().getConfigUnity().inter)
        } else {
            adCloseListener.onAdClosed()
        }
    }


    fun showInterPrimary(activity: Activity, adCloseListener: AdCloseListener) {

        // The counter persists in SharedPrefs, so the cadence carries across launches. Starting
        // from 0, it becomes 1 and 2 without an ad, shows one at 3, then skips 4 and 5 and shows
        // again at 6.
        SharedPrefs.helper.setInt(
            activity,
            SharedPrefs.helper.interPrimaryKey,
            SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interPrimaryKey
            ) + 1
        )
        // Only every third request actually shows an interstitial
        if (SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interPrimaryKey
            ) % 3 == 0
        ) {
            showInterstitialAd(activity, adCloseListener)
        } else {
            adCloseListener.onAdClosed()
        }

    }

    /**
     * This uses the same every-third rule as showInterPrimary, counted separately under
     * interSecondaryKey.
     */
    fun showInterSecondary(activity: Activity, adCloseListener: AdCloseListener) {
        SharedPrefs.helper.setInt(
            activity,
            SharedPrefs.helper.interSecondaryKey,
            SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interSecondaryKey
            ) + 1
        )
        if (SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interSecondaryKey
            ) % 3 == 0
        ) {
            showInterstitialAd(activity, adCloseListener)
        } else {
            adCloseListener.onAdClosed()
        }
    }

    /**
     * This uses the same rule again with its own interFavoriteKey counter, which is logged before
     * the check.
     */
    fun showInterFavorite(activity: Activity, adCloseListener: AdCloseListener) {
        SharedPrefs.helper.setInt(
            activity,
            SharedPrefs.helper.interFavoriteKey,
            SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interFavoriteKey
            ) + 1
        )
        Log.e(
            TAG, "showInterFavorite: " + SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interFavoriteKey
            )
        )
        if (SharedPrefs.helper.getInt(
                activity,
                SharedPrefs.helper.interFavoriteKey
            ) % 3 == 0
        ) {
            showInterstitialAd(activity, adCloseListener)
        } else {
            adCloseListener.onAdClosed()
        }
    }

    fun interface AdCloseListener {
        fun onAdClosed()
    }

    companion object {
        private const val TAG = "MInterAdsUtil"
        private var currentInstance: InterstitialAdsUtil? = null
        /**
         * The shared instance is created lazily. resetInstance drops it, so the next access builds
         * a fresh one with all flags false and no pending listener.
         */
        val instance: InterstitialAdsUtil
            get() {
                if (currentInstance == null) {
                    currentInstance = InterstitialAdsUtil()
                }
                return currentInstance!!
            }

        fun resetInstance() {
            currentInstance = null
        }
    }
}
