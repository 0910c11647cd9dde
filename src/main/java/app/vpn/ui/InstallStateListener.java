/*
 * Listener for install-state updates that casts each update to InstallState and, on one status
 * value, asks the client to unregister its install-state listener; all other states are ignored.
 */
package app.vpn.ui;

import com.google.android.play.core.install.InstallState;

import listeners.StateUpdateListener;
import net.openvpn.openvpn.OpenVPNClient;

public final class InstallStateListener implements StateUpdateListener {
	public final OpenVPNClient client;

	public InstallStateListener(final OpenVPNClient activity) {
		client = activity;
	}

	@Override
	public final void onInstallStateChanged(final Object obj) {
		// Install state 11 unregisters the install state listener.
		if (((InstallState)obj).installStatus() == 11) {
			client.unregisterInstallStateListener();
		}
	}
}
