// Stand-in for the Unity Ads SDK (not served by Maven Central): the static calls the app makes.
// initialize only records the game id; no placement is ever ready, so a show request finishes at
// once with FinishState.ERROR, reported to every added listener.
package com.unity3d.ads;

import android.app.Activity;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    private static volatile String gameId;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Records the game id; no ad is ever fetched, in test mode or not. */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        UnityAds.gameId = gameId;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    /** Nothing is ever ready, so the request finishes at once with ERROR for every listener. */
    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
        }
    }
}
