// Stand-in for Unity Ads' IUnityAdsInitializationListener (no registry serves the Unity Ads SDK as
// a jar).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
