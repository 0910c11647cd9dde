/*
 * Builds an ordered map from profile name to config text once, in the constructor: first from the
 * JSON in the default prefs, then from the .ovpn files in the OVPN folder under the app's files
 * dir. It also reads the stored selection. Callers change profiles or selectedProfile directly,
 * set dirty after a deletion or rename, and then call save. save makes the folder match the map
 * and stores the selection. Each instance reads storage anew, so two live instances never see each
 * other's unsaved changes.
 */
package net.openvpn.openvpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.update.UpdateManager;

/**
 * The VPN profiles, each a name and its OpenVPN config text. Built-in profiles are the entries of
 * the server's ovpnFile object (pref "ovpnFile"); the others are the *.ovpn files in the OVPN folder.
 */
public final class ProfileManager {
    /**
     * A LinkedHashMap keeps load order. A file named like a built-in replaces that entry's text
     * but keeps its position.
     */
    public final Map<String, String> profiles = new LinkedHashMap<>();
    public final SharedPreferences prefs;
    public final File dir;
    /**
     * Unparsable JSON is replaced by an empty object, so it only means there are no built-ins.
     */
    public JSONObject builtIn;
    public String selectedProfile;
    public boolean dirty;

    public ProfileManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        dir = new File(context.getFilesDir(), UpdateManager.ovpnDirName);
        // Can name a profile that no longer exists. Nothing here checks it.
        selectedProfile = prefs.getString("profile", null);
        try {
            builtIn = new JSONObject(prefs.getString("ovpnFile", "{}"));
        } catch (JSONException e) {
            builtIn = new JSONObject();
        }
        for (Iterator<String> names = builtIn.keys(); names.hasNext(); ) {
            String name = names.next();
            // Built-ins go in first, so they lead the picker.
            profiles.put(name, builtIn.optString(name));
        }
        // listFiles returns null when the folder does not exist yet. The file loop is then
        // skipped.
        File[] files = profileFiles();
        if (files != null) {
            // Files are sorted by path, so Home.ovpn comes before Mine.ovpn.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    // A file that cannot be read is logged and left out of the map.
                    profiles.put(nameOf(file), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.d("ProfileManager", e.getMessage());
                }
            }
        }
    }

    public boolean isBuiltIn(String name) {
        // Built-in means the name is a key of the stored JSON, whether or not a file of the same
        // name also exists.
        return builtIn.has(name);
    }

    public void setSelectedProfile(String name) {
        selectedProfile = name;
    }

    /** Writes deletions and renames back to the OVPN folder, and the selection to the prefs. */
    public void save() {
        // The deletion pass runs before the write pass.
        if (dirty) {
            File[] files = profileFiles();
            if (files != null) {
                for (File file : files) {
                    // Every .ovpn file whose name is no longer a key is deleted. For example,
                    // removing Mine from the map deletes Mine.ovpn.
                    if (!profiles.containsKey(nameOf(file))) {
                        file.delete();
                    }
                }
            }
            for (Map.Entry<String, String> profile : profiles.entrySet()) {
                File file = new File(dir, profile.getKey() + ".ovpn");
                // Only names with no file are written, and built-ins are never written. The
                // ovpnFile pref is never changed, so a built-in removed from the map comes back on
                // the next load.
                if (!isBuiltIn(profile.getKey()) && !file.exists()) {
                    // Creates the folder if it was never made.
                    dir.mkdirs();
                    try {
                        Files.write(file.toPath(), profile.getValue().getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Log.d("ProfileManager", e.getMessage());
                    }
                }
            }
            // Cleared after both passes even when a write failed, since failures are only logged.
            dirty = false;
        }
        // Runs whether or not dirty is set, so a selection change alone is stored. Putting null
        // removes the key.
        prefs.edit().putString("profile", selectedProfile).apply();
    }

    private File[] profileFiles() {
        // Null when the folder is missing. Both callers check for it.
        return dir.listFiles((folder, name) -> name.endsWith(".ovpn"));
    }

    private static String nameOf(File file) {
        // Called only on names ending in .ovpn, so Mine.ovpn becomes Mine and the length never
        // goes negative.
        return file.getName().substring(0, file.getName().length() - ".ovpn".length());
    }
}
