/*
 * Plays the device's part for the tests. It starts the update server once per JVM and points the
 * prefs at it. It also resets static state left by earlier tests, builds the client with a given
 * config version and waits out the first update check. Started and stopped service intents queue
 * up in Robolectric's shadow application. runServices drains both queues through one
 * ServiceController per service class, so a service keeps its state across intents as it would on
 * a device.
 */
package net.openvpn.openvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import ads.AdLoader;
import app.update.UpdateManager;
import updateserver.UpdateServer;

/** Plays the device's part for the client under Robolectric, with the update-server stand-in. */
public final class Host {
    /**
     * Cached for the life of the JVM, so the server starts once however many tests call server().
     */
    private static String serverAddress;
    public static ActivityController<OpenVPNClient> controller;
    /**
     * Keyed by service class name. Cleared in start, so each test begins with fresh services.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static synchronized String server() throws IOException {
        if (serverAddress == null) {
            // Port 0 asks the system for any free port, and the real port is read back from the
            // bound address.
            serverAddress = "http://localhost:" + UpdateServer.start(0).getAddress().getPort() + "/";
        }
        return serverAddress;
    }

    /** Starts the client as a fresh process would, with the given config version installed, and waits for its update check. */
    public static OpenVPNClient start(int installedVersion) throws IOException {
        // Static state survives between tests in one JVM. It is reset here so an earlier update,
        // ad or connection does not carry over.
        UpdateManager.updating = false;
        AdLoader.ad = null;
        OpenVPNService.connectedProfile = null;
        services.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_server", server()).putInt("version", installedVersion).commit();
        // setup runs create, start and resume, and with them the update check made in onCreate.
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        OpenVPNClient client = controller.get();
        // Returns once no update is running or a dialog is up for the user, whichever comes first.
        await(() -> !UpdateManager.updating || shownDialog() != null);
        // Then delivers any service intents the start produced.
        runServices();
        return client;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) {
        // Uses wall-clock time because the update check runs on other threads, so real time has to
        // pass. Rounds are about 20 ms apart, so a condition that becomes true after 300 ms is
        // seen after about 15 rounds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws AssertionError after ten seconds.
        fail("timed out");
    }

    /** Runs each intent that the app started or stopped on a service through one controller per service. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // The component's class name picks the service. The app's intents name their class
            // explicitly.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    // The first intent for a class also builds and creates its service. That same
                    // intent is then delivered by startCommand below.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every intent goes to the same controller, with flags and start id 0.
            service.withIntent(intent).startCommand(0, 0);
        }
        // Stops are handled after starts, so an intent started and stopped in one round is still
        // delivered before destroy.
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            // Removed, so a later start builds a fresh instance the way a real restart would.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // Runs whatever the services posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the dialog's positive button, as a user would. */
    public static void pressPositive(android.app.AlertDialog dialog) {
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the listener's work finish before the test checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing. A dismissed dialog gives null, which
        // start's await relies on.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts that a view shows, one per line: text views, buttons and the pickers' choices. */
    public static String texts(View view) {
        // TextView is checked first. Buttons and EditTexts are TextViews, so they are covered
        // here.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        // A spinner gives its selected item in brackets, for example [VIP], and its children are
        // not walked.
        if (view instanceof Spinner) {
            return "[" + ((Spinner) view).getSelectedItem() + "]\n";
        }
        StringBuilder texts = new StringBuilder();
        // Any other view gives an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
