/*
 * Checks interstitial pacing. Each test drops the InterstitialAdsUtil singleton, stores the config
 * and counts every close the listener hears. After each test both ad networks are set not ready,
 * so no test starts with an ad waiting.
 */
package com.obvolin.animeonline110821

import android.app.Activity
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ads.UnityAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Every third request of each kind shows a ready ad, IronSource first, Unity Ads next. */
@RunWith(AppRunner::class)
class AdPacingTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var closed = 0
    /**
     * A request that shows no ad calls this at once.
     */
    private val listener = InterstitialAdsUtil.AdCloseListener { closed++ }

    @Before
    fun reset() {
        InterstitialAdsUtil.resetInstance()
        storeConfig(activity)
    }

    @After
    fun noAds() {
        IronSource.setInterstitialReady(false)
        UnityAds.setReady(false)
    }

    @Test
    fun everyThirdRequestShowsAReadyAdWithSeparateCounters() {
        val ads = InterstitialAdsUtil.instance
        ads.initInterstitial(activity)
        IronSource.setInterstitialReady(true)
        ads.showInterPrimary(activity, listener)
        ads.showInterPrimary(activity, listener)
        ads.showInterSecondary(activity, listener)
        ads.showInterFavorite(activity, listener)
        // Two primary requests, one secondary and one favorite are each before the third request
        // of their own kind, so all four close at once.
        assertEquals(4, closed)
        // The third primary request shows the ready IronSource ad, so there is no close yet and
        // the ad is used up.
        ads.showInterPrimary(activity, listener)
        assertEquals(4, closed)
        assertFalse(IronSource.isInterstitialReady())
        IronSource.closeInterstitial()
        assertEquals(5, closed)
        // Closing once more adds nothing, so there is one close per shown ad.
        IronSource.closeInterstitial()
        assertEquals(5, closed)
    }

    @Test
    fun thirdRequestClosesAtOnceWithoutReadyAd() {
        val ads = InterstitialAdsUtil.instance
        repeat(3) { ads.showInterSecondary(activity, listener) }
        assertEquals(3, closed)
    }

    @Test
    fun unityAdsServesWhenIronSourceHasNone() {
        val ads = InterstitialAdsUtil.instance
        ads.initInterstitial(activity)
        UnityAds.setReady(true)
        repeat(3) { ads.showInterFavorite(activity, listener) }
        assertFalse(UnityAds.isReady("video"))
        assertEquals(3, closed)

        // With both networks ready, IronSource serves and Unity Ads stays ready.
        IronSource.setInterstitialReady(true)
        UnityAds.setReady(true)
        repeat(3) { ads.showInterFavorite(activity, listener) }
        assertFalse(IronSource.isInterstitialReady())
        assertTrue(UnityAds.isReady("video"))
    }
}
