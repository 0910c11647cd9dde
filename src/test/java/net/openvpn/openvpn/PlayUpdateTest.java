package net.openvpn.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.install.InstallState;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updates.AppUpdateManager;
import updates.AppUpdateResult;

/** The client's side of the store's in-app updates. */
@RunWith(RobolectricTestRunner.class)
public class PlayUpdateTest {
    /**
     * The offer is static and would carry into the next test; null restores the no-update answer.
     */
    @After
    public void offerNothing() {
        AppUpdateManager.offer(null);
    }

    @Test
    public void anOfferedUpdateStartsTheFlexibleFlowUntilDownloaded() throws Exception {
        // Availability 2 with both types allowed must give one flexible flow plus the client's
        // registered install listener.
        AppUpdateManager.offer(new AppUpdateResult(2, 0, 0, 1));
        OpenVPNClient client = Host.start(2);
        assertEquals(List.of(0), client.appUpdateManager.startedFlows);
        assertEquals(List.of(client.installStateListener), client.appUpdateManager.listeners);
        // Status 11 means downloaded in the stub; the client must then drop its listener.
        client.appUpdateManager.reportState(new InstallState(11));
        assertTrue(client.appUpdateManager.listeners.isEmpty());
    }

    @Test
    public void anUpdateThatOnlyAllowsImmediateStartsIt() throws Exception {
        AppUpdateManager.offer(new AppUpdateResult(2, 0, 1));
        OpenVPNClient client = Host.start(2);
        assertEquals(List.of(1), client.appUpdateManager.startedFlows);
        assertTrue(client.appUpdateManager.listeners.isEmpty());
    }

    @Test
    public void aStalledUpdateIsResumed() throws Exception {
        // Availability 3 (in progress) with no allowed types must still start the immediate flow.
        AppUpdateManager.offer(new AppUpdateResult(3, 2));
        OpenVPNClient client = Host.start(2);
        assertEquals(List.of(1), client.appUpdateManager.startedFlows);
    }

    @Test
    public void nothingOfferedStartsNoFlow() throws Exception {
        OpenVPNClient client = Host.start(2);
        assertTrue(client.appUpdateManager.startedFlows.isEmpty());
    }
}
