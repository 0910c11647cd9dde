/*
 * Handles each start intent synchronously according to its action, keeping the outcome in static
 * fields so the client reads it without binding. Connect records the profile and start time.
 * Disconnect clears the profile and ends the service when the stop extra is true. A rename edits
 * storage through ProfileManager and then reloads the client's picker.
 */
package net.openvpn.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Handles the client's requests and keeps the one VPN connection's state for it to read. The packet
 * tunnel itself (the OpenVPN engine and Android's VPN interface) belongs to the device and is not
 * part of this source.
 */
public final class OpenVPNService extends Service {
    public static final String ACTION_CONNECT = "net.openvpn.openvpn.CONNECT";
    public static final String ACTION_DISCONNECT = "net.openvpn.openvpn.DISCONNECT";
    public static final String ACTION_LOAD_PROFILE = "net.openvpn.openvpn.ACTION_LOAD_PROFILE";
    public static final String ACTION_RENAME_PROFILE = "net.openvpn.openvpn.RENAME_PROFILE";
    /**
     * The same key carries the profile name for both connect and rename.
     */
    public static final String EXTRA_PROFILE = "net.openvpn.openvpn.PROFILE";
    /** The connected profile, or null when disconnected. */
    public static String connectedProfile;
    /**
     * Epoch milliseconds, set on every connect. It is not cleared on disconnect, and updateStats
     * reads it only while connectedProfile is non-null.
     */
    public static long connectedSince;
    /** The profiles as last loaded from storage, on ACTION_LOAD_PROFILE or a rename. */
    public ProfileManager profileManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so callers reach the service only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through to the return with no change.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CONNECT.equals(action)) {
            // A second connect replaces the profile and restarts the elapsed time. A missing extra
            // stores null, which means disconnected.
            connectedProfile = intent.getStringExtra(EXTRA_PROFILE);
            connectedSince = System.currentTimeMillis();
        } else if (ACTION_DISCONNECT.equals(action)) {
            connectedProfile = null;
            // The service ends only when the stop extra is true. The test shows TimerService's
            // disconnect carrying it.
            if (intent.getBooleanExtra("net.openvpn.openvpn.STOP", false)) {
                stopSelf();
            }
        } else if (ACTION_LOAD_PROFILE.equals(action)) {
            profileManager = new ProfileManager(this);
        } else if (ACTION_RENAME_PROFILE.equals(action)) {
            String profile = intent.getStringExtra(EXTRA_PROFILE);
            String newName = intent.getStringExtra("net.openvpn.openvpn.NEW_PROFILE");
            // Reread from storage rather than reusing the field, so the rename applies to what is
            // on disk now.
            profileManager = new ProfileManager(this);
            // Example: renaming Mine to Home removes Mine and re-adds its config text under Home
            // at the end of the map.
            profileManager.profiles.put(newName, profileManager.profiles.remove(profile));
            if (profile.equals(profileManager.selectedProfile)) {
                profileManager.setSelectedProfile(newName);
            }
            // With dirty set, save deletes Mine.ovpn, whose name is no longer a key, and writes
            // Home.ovpn, which does not exist yet.
            profileManager.dirty = true;
            profileManager.save();
            if (OpenVPNClient.instance != null) {
                // The client's reload picks up the new file and the saved selection, so the picker
                // shows Home.
                OpenVPNClient.instance.reloadProfiles();
            }
        }
        // The system does not recreate a killed service, and the static state starts empty in a
        // new process.
        return START_NOT_STICKY;
    }
}
