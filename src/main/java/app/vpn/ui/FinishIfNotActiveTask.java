/*
 * Runnable that finishes the activity unless the client's startMode is 1; the check and the finish
 * may use two different client objects.
 */
package app.vpn.ui;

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
	
		if (client.startMode != 1) {
			activity.finish();
		}
	}
}
