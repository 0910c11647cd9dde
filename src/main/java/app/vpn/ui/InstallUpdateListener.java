/*
 * Handles an update-status result in two independent checks: one status value unregisters the
 * client's install-state listener, and one availability value starts update flow type 1, passing
 * the client. One result can trigger both.
 */
package app.vpn.ui;

import android.content.IntentSender;

import net.openvpn.openvpn.OpenVPNClient;
import updates.AppUpdateResult;
import tasks.UpdateStatusListener;

public final class InstallUpdateListener implements UpdateStatusListener {
	public final OpenVPNClient client;

	public InstallUpdateListener(final OpenVPNClient activity) {
		client = activity;
	}

	@Override
	public final void onUpdateStatus(final Object obj) {
		final AppUpdateResult updateResult = (AppUpdateResult) obj;

		// Status 11 unregisters the install state listener.
		if (updateResult.installStatus == 11) {
			client.unregisterInstallStateListener();
		}
		if (updateResult.availability == 3) {
			try {
				client.appUpdateManager.startUpdateFlow(updateResult, 1, client);
			} catch (IntentSender.SendIntentException e) {
				// A failed start is only logged; nothing is retried.
				e.printStackTrace();
			}
		}
	}
}
