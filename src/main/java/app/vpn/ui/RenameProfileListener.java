/*
 * On the dialog's positive button, reads the new name from the text field and sends the service a
 * rename intent carrying the old and new profile names; other buttons do nothing.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import net.openvpn.openvpn.OpenVPNClient;
import net.openvpn.openvpn.OpenVPNService;

public final class RenameProfileListener implements DialogInterface.OnClickListener {
	public final OpenVPNClient client;
	public final String profileName;
	public final EditText nameInput;

	public RenameProfileListener(final OpenVPNClient openVPNClient, String profileName, EditText editText) {
		client = openVPNClient;
		this.profileName = profileName;
		nameInput = editText;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
	
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Read at click time, so edits made while the dialog is open are used; the name is
			// neither trimmed nor checked for empty here.
			String name = nameInput.getText().toString();
			client.startService(new Intent(client, OpenVPNService.class).setAction("net.openvpn.openvpn.RENAME_PROFILE").putExtra("net.openvpn.openvpn.PROFILE", profileName).putExtra("net.openvpn.openvpn.NEW_PROFILE", name));
		}
	}
}
