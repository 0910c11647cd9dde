/*
 * Reacts to an update result only when availability is 2: it prefers flow type 0, registering the
 * client's install-state listener just before starting it, and falls back to type 1 when no type-0
 * intent is offered. Other availability values do nothing.
 */
package app.vpn.ui;

import android.content.IntentSender;

import net.openvpn.openvpn.OpenVPNClient;
import updates.AppUpdateResult;
import updates.UpdateFlags;
import tasks.UpdateStatusListener;

public final class PurchaseResultListener implements UpdateStatusListener {

	public final OpenVPNClient client;

	public PurchaseResultListener(final OpenVPNClient activity) {
		client = activity;
	}

	@Override
	public final void onUpdateStatus(final Object obj) {
		int availability = ((AppUpdateResult)obj).availability;

		if (availability == 2) {
			if ((((AppUpdateResult)obj).intentFor(UpdateFlags.forType(0)) != null)) {
				client.appUpdateManager.registerListener(client.installStateListener);
				
				try {
					client.appUpdateManager.startUpdateFlow((AppUpdateResult)obj, 0, client);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					// A failed start undoes the registration made just above, so the listener is
					// not left attached.
					client.unregisterInstallStateListener();
				}
			}
			else if (((AppUpdateResult)obj).intentFor(UpdateFlags.forType(1)) != null) {
				try {
					client.appUpdateManager.startUpdateFlow((AppUpdateResult)obj, 1, client);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
