package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class ExitRunnable implements Runnable {

	public final OpenVPNClient client;

	public ExitRunnable(final OpenVPNClient activity) {
		client = activity;
	}

	@Override
	public final void run() {
	
		final OpenVPNClient vpnClient = client;
		int i = vpnClient.returnState;
		
		// Finishes unless the state is 4 or 1; the reset to 1 makes later runs skip finishing.
		if (i != 4 && i != 1) {
			vpnClient.finish();
		}
		
		vpnClient.returnState = 1;
	}
}
