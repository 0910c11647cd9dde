/*
 * Returns to the client after the update ad, whether it is dismissed or fails to show. With a
 * host, showClient runs as the ad appears, clearing the shared ad, and again on dismissal. Without
 * one, only dismissal triggers it.
 */
package app.update;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class VpnStartCallback extends FullScreenContentCallback {

                @Override
                public void onAdDismissedFullScreenContent() {
                    UpdateManager.showClient(UpdateManager.activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (UpdateManager.host != null) UpdateManager.showClient(UpdateManager.activity);
                    UpdateManager.interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    UpdateManager.showClient(UpdateManager.activity);
                }


            }
