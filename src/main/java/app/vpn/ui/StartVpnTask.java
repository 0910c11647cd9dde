package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class StartVpnTask implements Runnable {

	public final OpenVPNClient client;

	public StartVpnTask(OpenVPNClient openVPNClient) {
		client = openVPNClient;
	}

	@Override
	public final void run() {
	
		final OpenVPNClient activity = client;
		final boolean vip = OpenVPNClient.isVip;
		
		// Stats are refreshed before the next tick is scheduled.
		activity.updateStats();
		activity.scheduleTimerTick();
	}
}
