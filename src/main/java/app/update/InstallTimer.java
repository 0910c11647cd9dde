/*
 * Runs the last step of a successful download. After one second it posts a completion notice, then
 * shows the interstitial ad or calls UpdateManager.showClient directly. It works on
 * UpdateManager's static fields, so startDownload must first set activity and progressDialog.
 */
package app.update;

import android.os.CountDownTimer;

import ads.AdLoader;

/** Waits one second, then shows an interstitial ad or goes straight back to the client. */
public final class InstallTimer extends CountDownTimer {

        public final int version;

        public InstallTimer(int version) {
            // Equal duration and interval mean onFinish runs once, about 1000 ms after start().
            super(1000L, 1000L);
            this.version = version;
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {

            if (UpdateManager.host == null) {
                UpdateManager.progressDialog.setTitle("กำลังรีสตาร์ทแอพ");
                UpdateManager.progressDialog.setMessage("กรุณารอสักครู่...");
            }
            UpdateManager.updateNotification("อัพเดทไฟล์สำเร็จ", "ล่าสุดเวอร์ชั่น " + version);
            new AdLoader(UpdateManager.activity);
            UpdateManager.interstitialAd = AdLoader.ad;
            // Both branches need an ad; it is shown only for a first install (installedVersion 0)
            // or a check not started by the client, and otherwise the client takes over at once.
            if ((UpdateManager.interstitialAd != null && UpdateManager.installedVersion == 0) || (UpdateManager.interstitialAd != null && !UpdateManager.fromClient)) {
                UpdateManager.interstitialAd.show(UpdateManager.activity);
                UpdateManager.interstitialAd.setFullScreenContentCallback(new VpnStartCallback());
            } else UpdateManager.showClient(UpdateManager.activity);
        }
    }
