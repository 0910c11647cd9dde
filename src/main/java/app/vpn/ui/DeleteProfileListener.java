/*
 * Dialog click handler that acts only on the positive button: it removes the named profile unless
 * it is built in, clears the selection, saves the profile manager and refreshes the client's
 * profile list.
 */
package app.vpn.ui;

import android.content.DialogInterface;

import net.openvpn.openvpn.OpenVPNClient;
import net.openvpn.openvpn.ProfileManager;

public final class DeleteProfileListener implements DialogInterface.OnClickListener {

	public final OpenVPNClient client;
	public final ProfileManager profileManager;
	public final String profileName;

	public DeleteProfileListener(OpenVPNClient client, ProfileManager profileManager, String profileName) {
		this.client = client;
		this.profileManager = profileManager;
		this.profileName = profileName;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
	
		if (which == DialogInterface.BUTTON_POSITIVE && profileManager != null) {
			if (!profileManager.isBuiltIn(profileName)) {
				profileManager.profiles.remove(profileName);
				profileManager.setSelectedProfile(null);
				// For a built-in profile nothing is removed or marked changed, but save and
				// refresh below still run.
				profileManager.dirty = true;
			}

			profileManager.save();
			client.refreshProfiles(false);
		}
	}
	
}
