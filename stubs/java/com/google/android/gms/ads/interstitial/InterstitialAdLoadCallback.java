// Stand-in for AdMob's InterstitialAdLoadCallback (ad service, not served here): receives a loaded ad.
package com.google.android.gms.ads.interstitial;

/**
 * Has no load-failure callback, unlike AdMob's.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
