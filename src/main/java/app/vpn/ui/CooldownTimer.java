/*
 * A 16-second countdown that ticks each second: each tick disables the add-time button and shows a
 * waiting label with the seconds left, and the finish re-enables the button and restores its
 * label.
 */
package app.vpn.ui;

import android.os.CountDownTimer;

import java.util.Locale;

import net.openvpn.openvpn.OpenVPNClient;

public final class CooldownTimer extends CountDownTimer {
	public final OpenVPNClient client;

	public CooldownTimer(final OpenVPNClient activity) {
		super(16000L, 1000L);
		client = activity;
	}

	@Override
	public final void onFinish() {
		client.addTimeButton.setEnabled(true);
		client.addTimeText.setText("\u0e01\u0e14\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e27\u0e25\u0e32");
		client.cooldownTimer.cancel();
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
	
		// Example: 7400 ms left gives 7400 / 1000 = 7, shown as "07s".
		client.addTimeText.setText("\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e48\u0e39 " + String.format(Locale.ENGLISH, "%02ds", millisUntilFinished / 1000L % 60L));
		client.addTimeButton.setEnabled(false);
		
	}
}
