package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class ConnectIfIdleTask implements Runnable {

	public final OpenVPNClient client;

	public ConnectIfIdleTask(OpenVPNClient openVPNClient) {
		client = openVPNClient;
	}

	@Override
	public final void run() {
	
		final OpenVPNClient activity = client;
		final boolean vip = OpenVPNClient.isVip;

		// Profiles load only while not connected, so a running session is left alone.
		if (!activity.isConnected()) {
			activity.loadProfiles(false, 65536, null);
		}
	}
}
