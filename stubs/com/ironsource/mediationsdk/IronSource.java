// Stand-in for the IronSource mediation SDK (not served by Maven Central): the static calls the
// app makes. No ad is filled unless a test calls setInterstitialReady, so a load fails and a show
// request fails at once, both reported to the current interstitial listener. The advertiser id is a
// random id made once per install.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import java.util.UUID;

public final class IronSource {

    private static final String PREFS_NAME = "ironsource_standin";
    private static final String ADVERTISER_ID_KEY = "advertiser_id";

    private static volatile InterstitialListener interstitialListener;
    private static volatile boolean interstitialReady;

    private IronSource() {
    }

    /** There is no network to start. */
    public static void init(Activity activity, String appKey) {
    }

    /** There is no network to tell the user id. */
    public static void setUserId(String userId) {
    }

    /** A UUID made on the first call and kept in this stand-in's own preferences file. */
    public static synchronized String getAdvertiserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(ADVERTISER_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ADVERTISER_ID_KEY, id).apply();
        }
        return id;
    }

    /** Replaces the listener; null removes it. */
    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** There is never a fill: the current listener, if any, hears of the failed load at once. */
    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialAdLoadFailed(
                    new IronSourceError("No fill: no interstitial is available"));
        }
    }

    /** For tests only: pretends an interstitial has been filled (or takes it away). */
    public static void setInterstitialReady(boolean ready) {
        interstitialReady = ready;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * A ready interstitial opens and stays on screen until closeInterstitial; otherwise the show
     * fails at once. The listener, if any, is told either way.
     */
    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (interstitialReady) {
            interstitialReady = false;
            if (listener != null) {
                listener.onInterstitialAdOpened();
            }
        } else if (listener != null) {
            listener.onInterstitialAdShowFailed(
                    new IronSourceError("No interstitial is ready to show"));
        }
    }

    /** For tests only: the user closes the interstitial on screen. */
    public static void closeInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialAdClosed();
        }
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public static void onPause(Activity activity) {
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public static void onResume(Activity activity) {
    }

    /** An empty banner container for the activity; it stays empty, as no banner is ever filled. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** There is never a fill, so the layout is left empty. */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    /** Marks the layout destroyed (isDestroyed() then answers true) and empties it. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }
}
