package net.openvpn.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.v2ray.kun.R;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.UpdateManager;

/** Update check and config install against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void firstRunInstallsTheServersConfigAndTheNextCheckFindsItLatest() throws Exception {
        // A profile already waiting in the download folder; after the install it must sit under
        // OVPN and be gone from here.
        File waiting = new File(app.getFilesDir(), "DowloadFile/Mine.ovpn");
        waiting.getParentFile().mkdirs();
        Files.write(waiting.toPath(), "client\n".getBytes());
        OpenVPNClient client = Host.start(0);
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        // The dialog title reads "new file, version 2".
        assertEquals("มีไฟล์ใหม่ เวอร์ชั่น 2", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        Host.pressPositive(dialog);
        // The download and save finish off this test's flow, so the test polls until the stored
        // version is 2.
        Host.await(() -> prefs.getInt("version", 0) == 2);
        // Advances the main looper's clock one second so work the client posted with a delay runs;
        // the load-profile service start is only expected after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(OpenVPNService.ACTION_LOAD_PROFILE, shadowOf(client).getNextStartedService().getAction());
        // The file, preference and list checks below come after this and rely on the started
        // services having run.
        Host.runServices();

        assertTrue(new File(app.getFilesDir(), "OVPN/Mine.ovpn").exists());
        assertFalse(waiting.exists());
        assertEquals("Free", prefs.getString("statusT", null));
        assertEquals("Ais", prefs.getString("simT", null));
        assertEquals("user", prefs.getString("auth-user", null));
        assertEquals("เวอร์ชั่น 2: เซิร์ฟเวอร์ Thai-1 และ Thai-2", prefs.getString("ConfigDelail", null));
        assertEquals("อัพเดทไฟล์สำเร็จ", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Config version: 2", ((TextView) client.findViewById(R.id.config_version)).getText().toString());
        // Server profiles come first in order, the moved waiting profile last, and the spinner
        // selects the first.
        assertEquals("[Thai-1, Thai-2, Mine]", client.profileManager.profiles.keySet().toString());
        assertEquals("Thai-1", client.profileSpinner.getSelectedItem());
        assertEquals(3, client.providerSpinner.getCount());

        // A second check, now at version 2, must show the online count and the already-latest
        // dialog.
        client.findViewById(R.id.check_update).performClick();
        Host.await(() -> !UpdateManager.updating);
        assertEquals("Thai-1 ออนไลน์ 12 คน", ((TextView) client.findViewById(R.id.tv_info)).getText().toString());
        dialog = (AlertDialog) Host.shownDialog();
        // The title means "already the latest version" and keeps its trailing newline; the message
        // repeats the stored ConfigDelail text.
        assertEquals("ไฟล์เวอร์ชั่นล่าสุดอยู่แล้ว\n", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(prefs.getString("ConfigDelail", null), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aSecondCheckWhileOneRunsSaysSo() throws Exception {
        OpenVPNClient client = Host.start(2);
        // Two clicks in a row: the second lands while the first check still has
        // UpdateManager.updating set, so its dialog is the busy notice.
        client.findViewById(R.id.check_update).performClick();
        client.findViewById(R.id.check_update).performClick();
        assertEquals("ระบบอัพเดทกำลังทำงาน", ((TextView) Host.shownDialog().findViewById(R.id.title)).getText().toString());
        // UpdateManager.updating is static, so the test waits for the first check to end before
        // the next test starts.
        Host.await(() -> !UpdateManager.updating);
    }

    @Test
    public void aReplyThatDoesNotDecryptShowsTheError() throws Exception {
        // Loopback server on a free port answering every request with "junk": four Base64
        // characters give three bytes, short of one 16-byte AES block, so the reply cannot
        // decrypt.
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        junk.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("junk".getBytes());
            exchange.close();
        });
        junk.start();
        OpenVPNClient client = Host.start(2);
        // Set after start and committed synchronously, so the check the click starts already reads
        // this address.
        prefs.edit().putString("update_server", "http://localhost:" + junk.getAddress().getPort() + "/").commit();
        client.findViewById(R.id.check_update).performClick();
        Host.await(() -> !UpdateManager.updating);
        // The title means "error!".
        assertEquals("ผิดพลาด!", ((TextView) Host.shownDialog().findViewById(R.id.title)).getText().toString());
        junk.stop(0);
    }
}
