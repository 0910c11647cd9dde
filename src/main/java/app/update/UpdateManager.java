/*
 * Checks a remote server for a new set of VPN configuration files and installs them, keeping all
 * progress in static fields shared with InstallTimer and VpnStartCallback. checkForUpdate stores
 * the activity and host, stops on rooted devices, then asks for the current version. A newer
 * version leads through showUpdateDialog to startDownload. startDownload promotes earlier
 * downloads into the OVPN directory, fetches new settings into shared preferences and hands off to
 * InstallTimer, which ends in showClient. The updating flag turns away a second check while one
 * runs, and each end path clears it.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.v2ray.kun.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import net.openvpn.openvpn.OpenVPNClient;
import net.openvpn.openvpn.OpenVPNService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.AdLoader;

import app.vpn.ui.Crypto;
import app.vpn.ui.RootDetector;

public final class UpdateManager {
    /**
     * Default update endpoint, built from raw bytes when the class loads; used when no
     * "update_server" preference exists.
     */
    public static final String serverUrl = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 49, 48, 48, 109, 98, 118, 112, 110, 46, 110, 101, 116, 47, 111, 112, 101, 110, 118, 112, 110, 47, 117, 112, 102, 105, 108, 101, 46, 112, 104, 112});
    /**
     * Download dialog built by startDownload, retitled by InstallTimer and cancelled by
     * showClient; checkForUpdate uses a separate local dialog.
     */
    public static ProgressDialog progressDialog;
    public static SharedPreferences prefs;
    /**
     * Built in startDownload; until then updateNotification does nothing.
     */
    public static Notification.Builder notificationBuilder;
    public static NotificationManager notificationManager;
    /**
     * Activity from the latest checkForUpdate call; every dialog and ad in the flow is attached to
     * it.
     */
    public static Activity activity;
    /**
     * Both directory names are resolved under the app's private files directory.
     */
    public static String ovpnDirName = "OVPN";
    public static String downloadDirName = "DowloadFile";
    public static InterstitialAd interstitialAd;
    public static File downloadDir;
    public static File ovpnDir;
    /**
     * isFromClient of the running check; with installedVersion it decides between dialogs and
     * notification-only progress.
     */
    public static boolean fromClient;
    /**
     * When null, showClient restarts the app instead of reloading a running client.
     */
    public static ClientHost host;
    /**
     * Set when a request starts and cleared on every end path: no update, error, the "later"
     * button, or showClient.
     */
    public static Boolean updating = false;
    /**
     * Saved "version" at check time, 0 when nothing was installed; also the notification id, and
     * reset to 0 when the saved status or SIM choice is no longer offered.
     */
    public static int installedVersion;
    /** The update server's address: the "update_server" setting, else serverUrl. */
    public static String server = serverUrl;
    /** One queue for every request, so its worker threads are started once. */
    public static RequestQueue requestQueue;

    public static void checkForUpdate(Activity activity, ClientHost clientHost, boolean isFromClient) {
        host = clientHost;
        UpdateManager.activity = activity;
        // A running update wins: a non-client call gets a notice dialog, a client call returns
        // silently, and in both cases host and activity were already replaced.
        if (updating) {
            if (!isFromClient) {
                showResultDialog("ระบบอัพเดทกำลังทำงาน", "กรุณาตรวจสอบอัพเดทใหม่ภายหลัง", true);
                return;
            }
            return;
        }
        fromClient = isFromClient;
        // Both directories live in the app's files directory and are rebuilt on each check.
        downloadDir = new File(activity.getFilesDir(), downloadDirName);
        ovpnDir = new File(activity.getFilesDir(), ovpnDirName);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        server = prefs.getString("update_server", serverUrl);
        installedVersion = prefs.getInt("version", 0);
        // Leave the app when the device is rooted or one of the listed packages is installed
        try {
            // Each pass tries to start "su" and checks one listed package name; either hit sends
            // the user home and ends the process. With an empty list neither check runs, and a
            // malformed entry's JSONException ends the scan and lets the update continue.
            int index = 0;
            Context applicationContext = activity.getApplicationContext();
            boolean rooted = false;
            while (true) {
                if (index >= RootDetector.ROOT_APPS.length()) {
                    break;
                }
                try {
                    // exec succeeds only if an su binary can be launched; the process is destroyed
                    // at once because only its start matters.
                    Runtime.getRuntime().exec("su").destroy();
                    rooted = true;
                } catch (Exception ignored) {
                }
                if (rooted || RootDetector.isPackageInstalled(applicationContext, RootDetector.ROOT_APPS.getJSONObject(index).getString("name"))) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    System.exit(0);
                    return;
                }
                index++;
            }
        } catch (JSONException ignored) {
        }
        // Local dialog, not the static one; shown only for a first install or a non-client check,
        // and dismissed in both response paths.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("ตรวจสอบการอัพเดท...");
        progressDialog.setCancelable(true);
        if (installedVersion == 0 || !isFromClient) {
            progressDialog.show();
        }
        // Stays 1 if the package info cannot be read.
        int i = 1;
        try {
            i = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Set before the request goes out, so a call arriving while it is in flight is turned
        // away.
        updating = true;
        // Created once and reused by later checks and downloads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        // The query carries the app versionCode and the installed file version, e.g.
        // ?versionCode=12&versionFile=5.
        requestQueue.add(new StringRequest(server + "?versionCode=" + i + "&versionFile=" + installedVersion, response -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // The body is decrypted before parsing; a decryption or parse failure goes to the
                // outer catch, which clears updating.
                JSONObject json = new JSONObject(Crypto.decrypt("password", response));
                try {
                    // "online" is optional. It is cached as "vpnonline", and once a version is
                    // installed the entry keyed by the saved "profile" fills tv_info. A missing
                    // key is only logged and the version check still runs.
                    JSONObject online = json.getJSONObject("online");
                    prefs.edit().putString("vpnonline", online.toString()).apply();
                    String ovpn = prefs.getString("profile", "NO");
                    if (installedVersion != 0) {
                        TextView textView = UpdateManager.activity.findViewById(R.id.tv_info);
                        if (textView != null) {
                            textView.setText(Html.fromHtml(online.getJSONObject(ovpn).getString("text")));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("vpnonline", e.getMessage());
                }

                // version, title and message are required; a missing one is reported through the
                // outer catch.
                int version = json.getInt("version");
                String title = json.getString("title");
                String msg = json.getString("message");
                // Saved 5 against remote 5 means no update, and a non-client check shows the saved
                // notes; remote 6 opens the update dialog.
                if (prefs.getInt("version", 0) >= version) {
                    if (!fromClient) {
                        updating = false;
                        showChangelog(prefs.getString("ConfigDelail", null));
                        return;
                    }
                    updating = false;
                } else {
                    showUpdateDialog(title, msg, version);
                }
            } catch (JSONException | GeneralSecurityException exception) {
                updating = false;
                // Errors are shown only when the dialog flow is in use.
                if (!fromClient || installedVersion == 0) {
                    showResultDialog("ผิดพลาด!", exception.toString(), false);
                }
            }
        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Network failures are only logged; no dialog appears.
            updating = false;
            Log.d("error", error.toString());
        }));
    }

    /**
     * Shows the notes stored under "ConfigDelail" by the last successful download; checkForUpdate
     * passes null when none were saved.
     */
    public static void showChangelog(String updDetail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        builder.setView(inflate);
        builder.setCancelable(false);
        builder.setPositiveButton("ปิด", null);
        TextView titleView = inflate.findViewById(R.id.title);
        TextView messageView = inflate.findViewById(R.id.message);
        titleView.setText("ไฟล์เวอร์ชั่นล่าสุดอยู่แล้ว\n");
        messageView.setText(updDetail);
        builder.create();
        builder.show();
    }

    /**
     * "Later" ends the update. "Update" requests an ad and starts the download with updating still
     * set. A client check with a version already installed skips the dialog and downloads at once.
     */
    public static void showUpdateDialog(String title, String msg, int v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        builder.setView(inflate);
        builder.setCancelable(false);
        builder.setNegativeButton("ภายหลัง", (dialog, which) -> updating = false);
        builder.setPositiveButton("อัพเดท", (dialog, which) -> {
            new AdLoader(activity).request(false);
            startDownload(v);
        });
        TextView titleView = inflate.findViewById(R.id.title);
        TextView messageView = inflate.findViewById(R.id.message);
        titleView.setText(title);
        messageView.setText(msg);
        builder.create();
        if (installedVersion != 0 && fromClient) {
            startDownload(v);
        } else {
            builder.show();
        }
    }

    /**
     * onCancel only picks the icon: true gives the history icon used for the "already running"
     * notice, false the error icon. The single button, found by id no, closes the dialog.
     */
    public static void showResultDialog(String title, String msg, boolean onCancel) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.success_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialog;

        Button btnOk = dialog.findViewById(R.id.no);
        btnOk.setText("ปิดหน้าต่าง");
        ImageView imgResult = dialog.findViewById(R.id.img);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView messageView = dialog.findViewById(R.id.message);
        titleView.setText(title);
        messageView.setText(msg);
        imgResult.setImageResource(onCancel ? R.drawable.ic_history : R.drawable.chek_error);
        btnOk.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public static void startDownload(int v) {
        // Replaces the static dialog; InstallTimer and showClient act on this instance.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIcon(R.drawable.downloading_ic);
        progressDialog.setTitle("กำลังดาวน์โหลด");
        progressDialog.setMessage("กรุณารอสักครู่...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        notificationManager = (NotificationManager) activity.getSystemService("notification");
        notificationBuilder = new Notification.Builder(activity.getApplicationContext());
        // API 26 and later need a channel before posting; its id is the package name plus
        // ".Icode".
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = activity.getPackageName() + ".Icode";
            notificationBuilder.setChannelId(channelId);
            NotificationChannel channel = new NotificationChannel(channelId, "Developer", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.downloading_ic)).setSmallIcon(R.drawable.icon).setOnlyAlertOnce(true);
        // Dialog for a first install or non-client check, otherwise only a notification.
        if (installedVersion == 0 || !fromClient) {
            progressDialog.show();
        } else {
            updateNotification("กำลังอัพเดทไฟล์...", "ห้ามปิดอินเทอร์เน็ต");
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // OVPN is emptied first, so after the loop below it holds exactly the files that were in
        // the download directory.
        File[] ovpnFiles = ovpnDir.listFiles();
        if (ovpnFiles != null) {
            for (File file : ovpnFiles) {
                file.delete();
            }
        }
        // Move the previously downloaded files into the OVPN directory
        File[] downloadedFiles = downloadDir.listFiles();
        if (downloadedFiles != null) {
            for (File file : downloadedFiles) {
                String name = file.getName();
                // source is the same file as file; target keeps its name inside OVPN.
                File source = new File(activity.getFilesDir(), downloadDirName + "/" + name);
                File target = new File(activity.getFilesDir(), ovpnDirName + "/" + name);
                if (!ovpnDir.exists()) {
                    ovpnDir.mkdir();
                }
                // Copies in 8 KB chunks and deletes the source only after a full copy. On a read
                // or write failure the source is kept, the error is logged and the next file is
                // tried.
                if (source.exists()) {
                    try {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(source));
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target, false));
                        try {
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = bufferedInputStream.read(buffer, 0, 8192);
                                if (read == -1) {
                                    break;
                                }
                                bufferedOutputStream.write(buffer, 0, read);
                            }
                            source.delete();
                        } catch (IOException ignored) {
                            throw new IOException("IOException when transferring " + source.getPath() + " to " + target.getPath());
                        } finally {
                            // Close failures are only logged; the copied file stays.
                            try {
                                bufferedOutputStream.close();
                                bufferedInputStream.close();
                            } catch (IOException closeError) {
                                Log.e("UpdateFilesApi", "Error closing files when transferring " + source.getPath() + " to " + target.getPath());
                            }
                        }
                    } catch (Exception e) {
                        Log.d("UpdateFilesApi", e.getMessage());
                    }
                }
            }
        }
        int i = 1;
        try {
            i = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        // OVPN=true asks for the file payload rather than the version check.
        requestQueue.add(new StringRequest(server + "?versionCode=" + i + "&OVPN=true", response -> {
            final JSONObject json;
            try {
                json = new JSONObject(Crypto.decrypt("password", response));
                // These reads only confirm that every required key exists, so a missing one aborts
                // before any preference is written.
                json.getString("message");
                json.getJSONObject("ovpnFile");
                json.getString("passEn");
                json.getJSONArray("files");
                json.getJSONArray("status");
                json.getJSONArray("sim");
            } catch (JSONException | GeneralSecurityException exception) {
                updateNotification("ผิดพลาด", exception.getMessage());
                updating = false;
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                return;
            }
            // Credentials are optional; without "name" or "word" the saved ones stay.
            try {
                String authUser = json.getString("name");
                String authPass = json.getString("word");
                defaultSharedPreferences.edit().putString("auth-user", authUser).apply();
                defaultSharedPreferences.edit().putString("auth-pass", authPass).apply();
            } catch (JSONException ignored) {
            }
            try {
                String updDetail = json.getString("message");
                defaultSharedPreferences.edit().putString("ConfigDelail", updDetail).apply();
                String ovpnFile = json.getJSONObject("ovpnFile").toString();
                defaultSharedPreferences.edit().putString("ovpnFile", ovpnFile).apply();
                String passEn = json.getString("passEn");
                defaultSharedPreferences.edit().putString("passEn", passEn).apply();
                String files = json.getJSONArray("files").toString();
                defaultSharedPreferences.edit().putString("files", files).apply();
                JSONArray statusArray = json.getJSONArray("status");
                String status = json.getJSONArray("status").toString();
                defaultSharedPreferences.edit().putString("statusArray", status).apply();
                // If the saved "statusT" (default "Free") matches no entry's name, it is reset to
                // the first entry and installedVersion to 0. E.g. "Free" against ["VIP","Gold"]
                // becomes "VIP". An empty list makes getJSONObject(0) throw and ends in the error
                // path.
                boolean find = true;
                for (int i2 = 0; i2 < statusArray.length(); i2++) {
                    if (defaultSharedPreferences.getString("statusT", "Free").equals(statusArray.getJSONObject(i2).getString("name"))) {
                        find = false;
                    }
                }
                if (find) {
                    installedVersion = 0;
                    defaultSharedPreferences.edit().putString("statusT", statusArray.getJSONObject(0).getString("name")).apply();
                }
                JSONArray simArray = json.getJSONArray("sim");
                String sim = simArray.toString();
                defaultSharedPreferences.edit().putString("simArray", sim).apply();
                // Same rule for the SIM choice "simT", default "TRUE".
                boolean findSim = true;
                for (int i3 = 0; i3 < simArray.length(); i3++) {
                    if (defaultSharedPreferences.getString("simT", "TRUE").equals(simArray.getJSONObject(i3).getString("name"))) {
                        findSim = false;
                    }
                }
                if (findSim) {
                    installedVersion = 0;
                    defaultSharedPreferences.edit().putString("simT", simArray.getJSONObject(0).getString("name")).apply();
                }
            } catch (JSONException exception) {
                updateNotification("ผิดพลาด", exception.getMessage());
                updating = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            // The version is saved only after all values above were stored, so a failed download
            // is offered again on the next check.
            defaultSharedPreferences.edit().putInt("version", v).apply();
            // Handing off to InstallTimer gives a one-second pause before the ad or the client.
            new InstallTimer(v).start();
        }, error -> {
            // A failed request clears updating and always posts a failure notice; the dialog
            // appears only for a first install or a non-client check.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            updating = false;
            updateNotification("ผิดพลาด", "อัพเดทไฟล์ไม่สำเร็จ");
            if (installedVersion == 0 || !fromClient) {
                showResultDialog("ผิดพลาด", error.getMessage(), false);
            }
        }));
    }

    /**
     * Does nothing before startDownload builds the notification. Posts under id installedVersion,
     * so calls replace the same notice while that value is unchanged.
     */
    public static void updateNotification(String title, String msg) {
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(title).setContentText(msg);
            notificationManager.notify(installedVersion, notificationBuilder.build());
        }
    }

    /**
     * Clears updating. Without a host it starts the client activity in a new task and exits the
     * process. Otherwise host must be an OpenVPNClient, which reloads its profile through
     * OpenVPNService and shows the saved version.
     */
    public static void showClient(Context context) {
        updating = false;
        if (host == null) {
            Intent intent = new Intent(context, OpenVPNClient.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            Runtime.getRuntime().exit(0);
        }
        OpenVPNClient client = (OpenVPNClient) host;
        Intent it = new Intent(client.instance, OpenVPNService.class);
        it.setAction("net.openvpn.openvpn.ACTION_LOAD_PROFILE");
        client.startService(it);
        client.reloadProfiles();
        client.refreshUi();
        ((TextView) client.findViewById(R.id.config_version)).setText("Config version: " + client.appPrefs.getInt("version", 0));
        // Relies on startDownload having created progressDialog.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Marker type with no members; showClient casts any non-null host to OpenVPNClient.
     */
    public interface ClientHost {
    }
}
