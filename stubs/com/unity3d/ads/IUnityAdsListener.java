// Stand-in for the Unity Ads SDK (not served by Maven Central): the listener that
// kotlin/InterstitialAdsUtil.kt adds with UnityAds.addListener.
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
