package net.openvpn.openvpn;

import android.app.Activity;

/**
 * The client screen's base: it shows the profiles kept in storage.
 */
public abstract class ClientBase extends Activity {
    /** Loads the profiles from storage and shows them. */
    public abstract void refreshProfiles(boolean z);
}
