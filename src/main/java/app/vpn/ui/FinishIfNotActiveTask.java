package app.vpn.ui;

import android.app.Activity;

import net.openvpn.openvpn.OpenVPNClient;

public final class FinishIfNotActiveTask implements Runnable {
	public final OpenVPNClient client;
	public final OpenVPNClient activity;

	public FinishIfNotActiveTask(final OpenVPNClient client, final OpenVPNClient activity) {
		this.client = client;
		this.activity = activity;
	}

	@Override
	public final void run() {
	
		final OpenVPNClient vpnClient = client;
		final Activity activity = this.activity;
		
		// Finishes the second activity reference, not the client, unless the client's start mode
		// is 1.
		if (vpnClient.startMode != 1) {
			activity.finish();
		}
	}
}
