/*
 * Prints what a freshly started client shows, with no assertions: the update server address from
 * Host, the texts of the main window and, when one is up, those of the shown dialog.
 */
package net.openvpn.openvpn;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): the client under Robolectric against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartClient {
    @Test
    public void start() throws Exception {
        OpenVPNClient client = Host.start(0);
        System.out.println("update server: " + Host.server());
        System.out.println("== screen\n" + Host.texts(client.getWindow().getDecorView()));
        Dialog dialog = Host.shownDialog();
        // A start may leave no dialog up, so only a non-null one is printed.
        if (dialog != null) {
            System.out.println("== dialog\n" + Host.texts(dialog.getWindow().getDecorView()));
        }
    }
}
