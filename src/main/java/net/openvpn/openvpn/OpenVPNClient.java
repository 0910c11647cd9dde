/*
 * Drives the connection by sending intents to OpenVPNService and reads the outcome back from that
 * service's static fields. The connect button sends either ACTION_CONNECT with the selected
 * profile or TimeLimiter's disconnect intent. statsTask is posted on resume and removed on pause,
 * and scheduleTimerTick queues it again a second later. The profile picker is filled from a fresh
 * ProfileManager, while the plan and provider pickers come from JSON arrays in the default prefs.
 * Every picker choice is saved at once.
 */
package net.openvpn.openvpn;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.v2ray.kun.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.telvivex.TimeLimiter;
import app.update.UpdateManager;
import app.vpn.ui.ConnectIfIdleTask;
import app.vpn.ui.CooldownTimer;
import app.vpn.ui.DeleteProfileListener;
import app.vpn.ui.ExitRunnable;
import app.vpn.ui.FinishIfNotActiveTask;
import app.vpn.ui.InstallStateListener;
import app.vpn.ui.InstallUpdateListener;
import app.vpn.ui.PlanAdapter;
import app.vpn.ui.ProviderAdapter;
import app.vpn.ui.PurchaseResultListener;
import app.vpn.ui.RenameProfileListener;
import app.vpn.ui.StartVpnTask;
import updates.AppUpdateManager;

/**
 * The client's main screen: profile, plan and provider pickers, the usage window and the buttons.
 */
public final class OpenVPNClient extends ClientBase implements UpdateManager.ClientHost, AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreate. OpenVPNService reaches the screen through it after a rename, checking it
     * for null first.
     */
    public static OpenVPNClient instance;
    public SharedPreferences appPrefs;
    public Button addTimeButton;
    public TextView addTimeText;
    /**
     * Replaced by a new timer on every add-time press. The test sees the button stay disabled for
     * 16 seconds.
     */
    public CooldownTimer cooldownTimer;
    /** 4 while connected: ExitRunnable then leaves the client open. */
    public int returnState;
    /** 1 while connected: FinishIfNotActiveTask then leaves the client open. */
    public int startMode;
    public AppUpdateManager appUpdateManager;
    public InstallStateListener installStateListener;
    public ProfileManager profileManager;
    public TimeLimiter timeLimiter;
    /**
     * Runs on the main looper, so every posted task runs in posting order on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single final instance, so removeCallbacks(statsTask) in onPause finds every pending post
     * of it.
     */
    public final StartVpnTask statsTask = new StartVpnTask(this);
    public Spinner profileSpinner;
    public Spinner planSpinner;
    public Spinner providerSpinner;
    public TextView statusView;
    public TextView timerView;
    public Button connectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client);
        instance = this;
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        profileSpinner = findViewById(R.id.profile);
        planSpinner = findViewById(R.id.plan);
        providerSpinner = findViewById(R.id.provider);
        statusView = findViewById(R.id.status);
        timerView = findViewById(R.id.timer);
        connectButton = findViewById(R.id.connect);
        addTimeButton = findViewById(R.id.add_time);
        addTimeText = findViewById(R.id.add_time_text);
        profileSpinner.setOnItemSelectedListener(this);
        planSpinner.setOnItemSelectedListener(this);
        providerSpinner.setOnItemSelectedListener(this);
        // Created before the click listeners that call refresh, and before onResume uses it.
        timeLimiter = new TimeLimiter(this);
        connectButton.setOnClickListener(v -> {
            // The choice is read from the service's static state at click time, not from the
            // button's label.
            boolean connect = !isConnected();
            // With no profile selected the extra is null. The service then stores null, and
            // isConnected stays false.
            startService(connect ? new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                    .putExtra(OpenVPNService.EXTRA_PROFILE, profileManager.selectedProfile) : TimeLimiter.disconnectIntent(this));
            // The window disconnects at its end only while connected.
            timeLimiter.refresh(timerView, connect);
        });
        addTimeButton.setOnClickListener(v -> {
            // Refreshed with the live connection state, the same way onResume and the connect
            // button do it.
            timeLimiter.refresh(timerView, isConnected());
            cooldownTimer = new CooldownTimer(this);
            cooldownTimer.start();
        });
        findViewById(R.id.delete).setOnClickListener(v -> {
            String profile = profileManager.selectedProfile;
            // Delete and rename do nothing while no profile is selected.
            if (profile != null) {
                new AlertDialog.Builder(this).setTitle("ลบโปรไฟล์").setMessage(profile)
                        .setPositiveButton("ลบ", new DeleteProfileListener(this, profileManager, profile))
                        .setNegativeButton("ยกเลิก", null).show();
            }
        });
        findViewById(R.id.rename).setOnClickListener(v -> {
            String profile = profileManager.selectedProfile;
            if (profile != null) {
                // The field starts with the current name, and RenameProfileListener gets both the
                // old name and this field.
                EditText nameInput = new EditText(this);
                nameInput.setText(profile);
                new AlertDialog.Builder(this).setTitle("เปลี่ยนชื่อโปรไฟล์").setView(nameInput)
                        .setPositiveButton("บันทึก", new RenameProfileListener(this, profile, nameInput))
                        .setNegativeButton("ยกเลิก", null).show();
            }
        });
        findViewById(R.id.check_update).setOnClickListener(v -> UpdateManager.checkForUpdate(this, this, false));
        ((TextView) findViewById(R.id.config_version)).setText("Config version: " + appPrefs.getInt("version", 0));
        // The pickers are filled from storage before the first update check starts below.
        reloadProfiles();
        refreshUi();
        appUpdateManager = new AppUpdateManager();
        installStateListener = new InstallStateListener(this);
        appUpdateManager.requestUpdateInfo(new PurchaseResultListener(this));
        UpdateManager.checkForUpdate(this, this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses appUpdateManager made in onCreate, which always runs before the first onResume.
        appUpdateManager.requestUpdateInfo(new InstallUpdateListener(this));
        // Posted before statsTask on the same handler, so it runs first.
        handler.post(new ConnectIfIdleTask(this));
        handler.post(statsTask);
        timeLimiter.refresh(timerView, isConnected());
    }

    @Override
    protected void onPause() {
        // Stops the once-a-second redraw while the screen is not in front. onResume posts
        // statsTask again.
        handler.removeCallbacks(statsTask);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Left in the background with no VPN connected, the client finishes.
        startMode = isConnected() ? 1 : 0;
        // startMode is set before this post, so the task sees the connection state as it was at
        // stop time.
        handler.post(new FinishIfNotActiveTask(this, this));
    }

    @Override
    public void onBackPressed() {
        // Back leaves the client unless a VPN is connected.
        returnState = isConnected() ? 4 : 0;
        // The posted task reads returnState as set just above. The test shows back while connected
        // leaving the client open, and back after disconnecting finishing it.
        handler.post(new ExitRunnable(this));
    }

    public boolean isConnected() {
        // Connection state lives only in the service's static field, so every screen instance and
        // task in the process sees the same value.
        return OpenVPNService.connectedProfile != null;
    }

    /** Shows the connection's status: its profile and how long it has been connected. */
    public void updateStats() {
        boolean connected = isConnected();
        // Example: connectedSince 90 000 ms ago gives 90 s, which formatElapsedTime renders as
        // 01:30. One second after connecting, the text starts with 00:0.
        statusView.setText(connected ? "เชื่อมต่อแล้ว " + OpenVPNService.connectedProfile + " "
                + DateUtils.formatElapsedTime((System.currentTimeMillis() - OpenVPNService.connectedSince) / 1000) : "ยังไม่ได้เชื่อมต่อ");
        connectButton.setText(connected ? "ตัดการเชื่อมต่อ" : "เชื่อมต่อ");
    }

    public void scheduleTimerTick() {
        // Queues one more run of statsTask a second from now. onPause's removeCallbacks cancels
        // any such pending run.
        handler.postDelayed(statsTask, 1000L);
    }

    public void unregisterInstallStateListener() {
        appUpdateManager.unregisterListener(installStateListener);
    }

    /** Loads the profiles from storage into the profile picker, selecting the given one if any. */
    public void loadProfiles(boolean z, int flags, String profile) {
        // A fresh manager rereads prefs and the folder each time, so renames and deletions made
        // through other instances show up. The previous manager is dropped.
        profileManager = new ProfileManager(this);
        if (profile != null) {
            // Overrides the stored selection in memory only. Nothing is saved here.
            profileManager.setSelectedProfile(profile);
        }
        // The map's order is kept: built-ins first in JSON key order, then folder files in sorted
        // order. For the test data that is Thai-1, then Mine.
        ArrayList<String> names = new ArrayList<>(profileManager.profiles.keySet());
        profileSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // If the selected name is missing from the list, for example deleted or never set, the
        // picker keeps its current position.
        select(profileSpinner, names, profileManager.selectedProfile);
    }

    public void reloadProfiles() {
        // With a null profile, the selection stored in prefs is kept.
        loadProfiles(false, 0, null);
    }

    @Override
    public void refreshProfiles(boolean z) {
        loadProfiles(z, 0, null);
    }

    /** Rebuilds the plan and provider pickers from the server's lists. */
    public void refreshUi() {
        // Example: statusArray [{"name":"Free"},{"name":"VIP"}] gives Free and VIP. With no
        // statusT saved, Free stays selected.
        ArrayList<String> plans = names("statusArray");
        planSpinner.setAdapter(new PlanAdapter(this, plans));
        select(planSpinner, plans, appPrefs.getString("statusT", null));
        ArrayList<String> sims = names("simArray");
        providerSpinner.setAdapter(new ProviderAdapter(this, sims));
        select(providerSpinner, sims, appPrefs.getString("simT", null));
    }

    private static void select(Spinner spinner, ArrayList<String> names, String name) {
        // contains guards against indexOf's -1. A null or stale saved name leaves the selection
        // alone.
        if (names.contains(name)) {
            spinner.setSelection(names.indexOf(name));
        }
    }

    private ArrayList<String> names(String key) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // A missing key reads as "[]" and yields an empty list, not an exception.
            JSONArray array = new JSONArray(appPrefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object, or has no name, throws and ends the loop.
                // Names read before it are kept and the rest are dropped.
                names.add(array.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            Log.d(key, e.getMessage());
        }
        return names;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = (String) parent.getItemAtPosition(position);
        // Dispatches on which picker fired. Anything that is neither the profile nor the plan
        // picker is treated as the provider picker.
        if (parent == profileSpinner) {
            profileManager.setSelectedProfile(name);
            // save touches files only when dirty is set. Otherwise it only stores the selection
            // under "profile".
            profileManager.save();
        } else if (parent == planSpinner) {
            // apply writes in the background, but reads through the same prefs see the value at
            // once.
            appPrefs.edit().putString("statusT", name).apply();
        } else {
            appPrefs.edit().putString("simT", name).apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
