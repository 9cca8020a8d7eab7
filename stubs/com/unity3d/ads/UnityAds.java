// Stand-in for the Unity Ads SDK (not served by Maven Central): the static calls the app makes.
// initialize fetches nothing; no placement is ready unless a test calls setReady, so a show
// request finishes at once with FinishState.ERROR, reported to every added listener.
package com.unity3d.ads;

import android.app.Activity;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {

    public enum FinishState {
        ERROR,
        COMPLETED
    }

    public enum UnityAdsError {
    }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    private static volatile boolean ready;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** No ad is ever fetched, in test mode or not. */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    /** For tests only: pretends a placement has been filled (or takes it away). */
    public static void setReady(boolean ready) {
        UnityAds.ready = ready;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    /** A ready ad plays to its end (COMPLETED), else ERROR; every listener hears it at once. */
    public static void show(Activity activity, String placementId) {
        FinishState state = ready ? FinishState.COMPLETED : FinishState.ERROR;
        ready = false;
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsFinish(placementId, state);
        }
    }
}
