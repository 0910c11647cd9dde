/*
 * Finishes the client activity unless returnState is already 4 or 1, then sets it to 1, so a
 * second run never finishes it again.
 */
package app.vpn.ui;

import net.openvpn.openvpn.OpenVPNClient;

public final class ExitRunnable implements Runnable {

	public final OpenVPNClient client;

	public ExitRunnable(final OpenVPNClient activity) {
		client = activity;
	}

	@Override
	public final void run() {
	
		if (client.returnState != 4 && client.returnState != 1) {
			client.finish();
		}
		
		client.returnState = 1;
	}
}
