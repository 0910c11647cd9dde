/*
 * Loads one interstitial ad through the Google Mobile Ads SDK for the given activity and keeps the
 * newest loaded ad in a static field that all loaders share. request(true) shows the ad as soon as
 * it arrives, and request(false) only stores it for a later caller.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the interstitial ad shown after an update and keeps it in {@link #ad}.
 */
public final class AdLoader {
    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Static, so it outlives both the loader and the activity. Each successful load replaces it,
     * and a failed load leaves it as it was, since only onAdLoaded is overridden.
     */
    public static InterstitialAd ad;
    public final Activity activity;

    public AdLoader(Activity activity) {
        this.activity = activity;
    }

    /** Loads an ad; it is shown at once when {@code show} is true, else kept for later. */
    public void request(final boolean show) {
        InterstitialAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad is stored before it is shown, so the field holds it whether or not show
                // is true.
                ad = interstitialAd;
                if (show) {
                    interstitialAd.show(activity);
                }
            }
        });
    }
}
