/*
 * Runnable that refreshes the client's stats and then schedules the next timer tick, in that
 * order.
 */
package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class StartVpnTask implements Runnable {

	public final OpenVPNClient client;

	public StartVpnTask(OpenVPNClient openVPNClient) {
		client = openVPNClient;
	}

	@Override
	public final void run() {
	
		client.updateStats();
		client.scheduleTimerTick();
	}
}
