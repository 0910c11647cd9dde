/*
 * Runnable that makes the client load profiles only while it is not connected, leaving a live
 * connection untouched.
 */
package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class ConnectIfIdleTask implements Runnable {

	public final OpenVPNClient client;

	public ConnectIfIdleTask(OpenVPNClient openVPNClient) {
		client = openVPNClient;
	}

	@Override
	public final void run() {
	
		if (!client.isConnected()) {
			client.loadProfiles(false, 65536, null);
		}
	}
}
