/*
 * Starts OpenVPNClient through Host against a local update server, then drives it with clicks and
 * looper time. Before each test, prefs hold one built-in profile, two plans and four providers,
 * and the folder holds Mine.ovpn, so the picker lists Thai-1 then Mine. Started services do not
 * run by themselves: a test calls Host.runServices to deliver the intents. idleFor advances the
 * main looper's clock so that delayed tasks fire.
 */
package net.openvpn.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2ray.kun.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.telvivex.TimerService;

/** The client's own jobs: screen, usage window, pickers, profiles, connection, leaving. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void installConfig() throws Exception {
        // commit is synchronous, so the values are in place before the activity reads them.
        prefs.edit().putString("ovpnFile", "{\"Thai-1\":\"client\\n\"}")
                .putString("statusArray", "[{\"name\":\"Free\"},{\"name\":\"VIP\"}]")
                .putString("simArray", "[{\"name\":\"Ais\"},{\"name\":\"True\"},{\"name\":\"Dtac\"},{\"name\":\"Other\"}]").commit();
        // The folder name must match the one ProfileManager reads through
        // UpdateManager.ovpnDirName.
        File mine = new File(app.getFilesDir(), "OVPN/Mine.ovpn");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "client\nremote mine.vpn.example\n".getBytes());
    }

    private static String text(OpenVPNClient client, int id) {
        return ((TextView) client.findViewById(id)).getText().toString();
    }

    /**
     * Starts with config version 2, clicks connect and delivers the connect intent, so the
     * service's static state says connected.
     */
    private static OpenVPNClient startConnected() throws Exception {
        OpenVPNClient client = Host.start(2);
        client.connectButton.performClick();
        Host.runServices();
        return client;
    }

    private static void idleFor(Duration duration) {
        // Moves the paused looper's clock forward, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void startShowsTheScreen() throws Exception {
        OpenVPNClient client = Host.start(2);
        // Version 2 comes from Host.start.
        assertEquals("Config version: 2", text(client, R.id.config_version));
        assertEquals("ยังไม่ได้เชื่อมต่อ", text(client, R.id.status));
        // A fresh window shows zero days and zero hours. The remaining fields are not checked.
        assertTrue(text(client, R.id.timer).startsWith("0วัน:00ชม:"));
        // With no saved choices, the first item of each picker is selected.
        assertEquals("Thai-1", client.profileSpinner.getSelectedItem());
        assertEquals("Free", client.planSpinner.getSelectedItem());
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        OpenVPNClient client = startConnected();
        // One second lets the status redraw after connecting.
        idleFor(Duration.ofSeconds(1));
        assertTrue(client.isConnected());
        // Thai-1 is the default selection, so it is the connected profile, and the elapsed time is
        // still under ten seconds.
        assertTrue(text(client, R.id.status).startsWith("เชื่อมต่อแล้ว Thai-1 00:0"));
        assertEquals("ตัดการเชื่อมต่อ", client.connectButton.getText().toString());

        client.connectButton.performClick();
        // The disconnect intent has to be delivered as well.
        Host.runServices();
        idleFor(Duration.ofSeconds(1));
        assertFalse(client.isConnected());
        assertEquals("ยังไม่ได้เชื่อมต่อ", text(client, R.id.status));
    }

    @Test
    public void theWindowsEndWhileConnectedNotifiesAndDisconnects() throws Exception {
        OpenVPNClient client = startConnected();
        // Ten minutes is the full usage window, as the clock test's 10-minute reading shows.
        idleFor(Duration.ofMinutes(10));
        // The test looks up the end-of-window notification by its id.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4130));
        // Delivers the disconnect intent that the window's end started.
        Host.runServices();
        assertFalse(client.isConnected());
    }

    @Test
    public void aClockSetBackGivesAFreshWindow() throws Exception {
        long now = System.currentTimeMillis();
        // The stored end lies one minute ahead.
        prefs.edit().putLong("remaining_time", now + 60000).commit();
        // The time.txt value lies a day ahead of now, which the client must treat as the clock
        // having gone back.
        Files.write(new File(app.getFilesDir(), "time.txt").toPath(), ("{\"ch\":" + (now + 86400000) + "}").getBytes());
        OpenVPNClient client = Host.start(2);
        assertEquals("0วัน:00ชม:10นาที:00วิ", text(client, R.id.timer));
        // 600 000 ms is the fresh 10-minute window, counted from the time the client started.
        assertTrue(prefs.getLong("remaining_time", 0) >= now + 600000);
    }

    @Test
    public void timerServiceDisconnectsAfterItsTime() {
        Robolectric.buildService(TimerService.class, new Intent().putExtra("EXTRA_TIME", 10L)).create().startCommand(0, 0);
        // The timer fires off the main looper, so await polls with real sleeps until a started
        // service appears.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent disconnect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OpenVPNService.ACTION_DISCONNECT, disconnect.getAction());
        assertTrue(disconnect.getBooleanExtra("net.openvpn.openvpn.STOP", false));
    }

    @Test
    public void aNewTimeReplacesThePendingDisconnect() throws Exception {
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, new Intent().putExtra("EXTRA_TIME", 300L)).create().startCommand(0, 0);
        // The second start, with a much larger time, replaces the first.
        service.withIntent(new Intent().putExtra("EXTRA_TIME", 60000L)).startCommand(0, 1);
        Thread.sleep(1000);
        // A second later nothing has been started, so the first disconnect is no longer pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        service.destroy();
    }

    @Test
    public void addTimeCoolsDownFor16Seconds() throws Exception {
        OpenVPNClient client = Host.start(2);
        client.addTimeButton.performClick();
        // After one second the countdown, which starts at 16, reads 15s.
        idleFor(Duration.ofSeconds(1));
        assertFalse(client.addTimeButton.isEnabled());
        assertTrue(client.addTimeText.getText().toString().endsWith(" 15s"));
        // Sixteen more seconds end the countdown and enable the button again.
        idleFor(Duration.ofSeconds(16));
        assertTrue(client.addTimeButton.isEnabled());
        assertEquals("กดเพิ่มเวลา", client.addTimeText.getText().toString());
    }

    @Test
    public void pickersShowTheirIconsAndKeepTheChoice() throws Exception {
        OpenVPNClient client = Host.start(2);
        int[] plans = {R.drawable.free, R.drawable.vip};
        // One icon per position in the order of the stored arrays. The fourth provider, Other,
        // gets stats_box.
        int[] providers = {R.drawable.ais, R.drawable.truemove, R.drawable.dtac, R.drawable.stats_box};
        for (int i = 0; i < plans.length; i++) {
            assertEquals(plans[i], logo(client.planSpinner.getAdapter().getView(i, null, client.planSpinner)));
        }
        for (int i = 0; i < providers.length; i++) {
            assertEquals(providers[i], logo(client.providerSpinner.getAdapter().getView(i, null, client.providerSpinner)));
        }
        client.planSpinner.setSelection(1);
        client.providerSpinner.setSelection(2);
        // onItemSelected writes each choice straight to prefs.
        assertEquals("VIP", prefs.getString("statusT", null));
        assertEquals("Dtac", prefs.getString("simT", null));
    }

    private static int logo(View row) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deleteRemovesAFolderProfileAndKeepsABuiltIn() throws Exception {
        OpenVPNClient client = Host.start(2);
        // Position 1 is Mine, the folder profile.
        client.profileSpinner.setSelection(1);
        client.findViewById(R.id.delete).performClick();
        Host.pressPositive((AlertDialog) Host.shownDialog());
        assertFalse(new File(app.getFilesDir(), "OVPN/Mine.ovpn").exists());
        // Only Thai-1 is left.
        assertEquals(1, client.profileSpinner.getCount());

        // The built-in is now selected, and deleting it leaves it in place.
        client.findViewById(R.id.delete).performClick();
        Host.pressPositive((AlertDialog) Host.shownDialog());
        assertEquals("Thai-1", client.profileSpinner.getSelectedItem());
    }

    @Test
    public void renameGoesThroughTheService() throws Exception {
        OpenVPNClient client = Host.start(2);
        client.profileSpinner.setSelection(1);
        client.findViewById(R.id.rename).performClick();
        // The dialog's custom view is the EditText that RenameProfileListener reads.
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Home");
        Host.pressPositive(dialog);
        // The rename travels as ACTION_RENAME_PROFILE. Delivering it renames the file and reloads
        // the client.
        Host.runServices();
        assertTrue(new File(app.getFilesDir(), "OVPN/Home.ovpn").exists());
        assertFalse(new File(app.getFilesDir(), "OVPN/Mine.ovpn").exists());
        assertEquals("Home", client.profileSpinner.getSelectedItem());
        // The saved selection follows the new name.
        assertEquals("Home", prefs.getString("profile", null));
    }

    @Test
    public void backAndHomeLeaveOnlyWhenNotConnected() throws Exception {
        OpenVPNClient client = startConnected();
        client.onBackPressed();
        // Pausing and stopping is what the home button does. Neither back nor home may finish
        // while connected.
        Host.controller.pause().stop();
        idleFor(Duration.ZERO);
        assertFalse(client.isFinishing());

        client.connectButton.performClick();
        Host.runServices();
        // After disconnecting, back finishes the client.
        client.onBackPressed();
        idleFor(Duration.ZERO);
        assertTrue(client.isFinishing());
    }
}
