/*
 * Runs NC tunnels end to end on top of SystemTestBase: each test logs in to the local gateway in
 * MODENC mode, starts and stops tunnels through VSGService or CharonVpnService, then waits with
 * AndroidSystem.runUntil, which delivers started-service intents and idles the main looper between
 * checks. Tunnel state is read in two places: overall from the shared TunnelStateManager, and per
 * tunnel from the "office" entry of the VpnProfile singleton. What reached the tun device is read
 * back from ShadowVpnServiceBuilder's counts and lists, so a test compares a count taken before a
 * step with the count after it.
 */
package com.torbezo.trustaccess.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torbezo.trustaccess.sdks.VSGService.AccessMode;
import com.torbezo.trustaccess.sdks.data.profile.NcTunnelInfo;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.CharonVpnService;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager.TunnelState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.AndroidSystem;
import stubs.ShadowVpnServiceBuilder;
import testsupport.SystemTestBase;

public class VSGServiceTunnelTest extends SystemTestBase {

    private final TunnelStateManager tunnels = TunnelStateManager.getStateManager();

    /**
     * Looked up again on every call rather than kept, so a polling lambda always sees the entry
     * the profile holds at that moment.
     */
    private NcTunnelInfo office() {
        return VpnProfile.getVpnProfile().getNcTunnelInfoByName("office");
    }

    /**
     * Gives false instead of throwing when TIMEOUT runs out, so each caller wraps it in
     * assertTrue.
     */
    private boolean tunnelReaches(TunnelState state) {
        return AndroidSystem.runUntil(() -> tunnels.getTunnelState() == state, TIMEOUT);
    }

    @Test
    public void ncTunnelComesUpGoesDownAndCountsItsTraffic() throws Exception {
        // Debug info is on only for the login, so that the SDK log gets the tunnel details; the
        // finally turns it off even when login throws, because vsg is a shared instance that later
        // tests use too.
        vsg.setShowDebugInfo(true);
        try {
            login(AccessMode.MODENC, "nick", "nick123");
        } finally {
            vsg.setShowDebugInfo(false);
        }
        String log = new String(Files.readAllBytes(Paths.get(vsg.getSdkLogPath())), "UTF-8");
        // The log must name the tunnel but must never contain the string office-psk.
        assertTrue(log.contains("Tunnel name:office"));
        assertFalse(log.contains("office-psk"));
        List<TunnelState> seen = new ArrayList<>();
        // Records the overall state at each notification, so the first entry shows the state the
        // start went through before CONNECTED.
        TunnelStateManager.TunnelTotalStateListener listener = () -> seen.add(tunnels.getTunnelState());
        tunnels.registerTotalStateListener(listener);
        try {
            vsg.startNCTunnel(app, null);
            assertTrue(tunnelReaches(TunnelState.CONNECTED));
            assertEquals(TunnelState.CONNECTING, seen.get(0));
            assertEquals(TunnelState.CONNECTED, office().getTunnelState());
            assertEquals("172.30.0.9", vsg.getVirtualIp());
            assertTrue(ShadowVpnServiceBuilder.getEstablishedRoutes().contains("10.20.0.0/23"));

            // One 1500-byte write to the tun file must show up as exactly 1500 in the first of the
            // four counters that getVirtualFlow fills.
            try (FileOutputStream tun = new FileOutputStream(ShadowVpnServiceBuilder.getTunFile())) {
                tun.write(new byte[1500]);
            }
            int[] up = new int[1];
            vsg.getVirtualFlow(up, new int[1], new int[1], new int[1]);
            assertEquals(1500, up[0]);

            int established = ShadowVpnServiceBuilder.getEstablishCount();
            // resetTunDevice must establish the tun device once more, and the new build must carry
            // the full route list again, 9 routes for this tunnel.
            vsg.resetTunDevice();
            assertEquals(established + 1, ShadowVpnServiceBuilder.getEstablishCount());
            assertEquals(9, ShadowVpnServiceBuilder.getEstablishedRoutes().size());

            // Stop and start by name act on office alone; the null stop at the end must bring both
            // the overall state and office to DISABLED.
            vsg.stopNCTunnel(app, "office");
            assertTrue(AndroidSystem.runUntil(() -> office().getTunnelState() == TunnelState.DISABLED, TIMEOUT));
            vsg.startNCTunnel(app, "office");
            assertTrue(AndroidSystem.runUntil(() -> office().getTunnelState() == TunnelState.CONNECTED, TIMEOUT));

            vsg.stopNCTunnel(app, null);
            assertTrue(tunnelReaches(TunnelState.DISABLED));
            assertEquals(TunnelState.DISABLED, office().getTunnelState());
        } finally {
            // Removed in finally because the manager is shared, and a listener left behind would
            // keep adding to seen in later tests.
            tunnels.unregisterTotalStateListener(listener);
        }
    }

    /** Hands the intent that start() or stop() sent to the given service. */
    private static void deliver(CharonVpnService service, int startId) {
        // Takes the next intent from Robolectric's queue and hands it straight to this instance;
        // it must run before any runUntil, which would otherwise deliver the intent to
        // AndroidSystem's own instance of the service.
        service.onStartCommand(shadowOf(AndroidSystem.app()).getNextStartedService(), 0, startId);
    }

    @Test
    public void pendingRequestsKeepTheirDirectionAndDestroyTakesTheTunnelsDown() throws Exception {
        login(AccessMode.MODENC, "nick", "nick123");
        // Built and created here, apart from the instance AndroidSystem keeps, so that deliver
        // decides when each intent arrives.
        CharonVpnService service = Robolectric.buildService(CharonVpnService.class).create().get();
        int established = ShadowVpnServiceBuilder.getEstablishCount();
        synchronized (service) { // both arrive before the worker wakes
            CharonVpnService.start(app, null);
            deliver(service, 1);
            CharonVpnService.stop(app, "office");
            deliver(service, 2);
        }
        // The start of all tunnels must still establish the tun device, and the later stop of
        // office must still take it to DISABLED, so neither queued request is lost or swapped for
        // the other.
        assertTrue(AndroidSystem.runUntil(() -> ShadowVpnServiceBuilder.getEstablishCount() > established
                && office().getTunnelState() == TunnelState.DISABLED, TIMEOUT));

        CharonVpnService.start(app, "office");
        deliver(service, 3);
        assertTrue(AndroidSystem.runUntil(() -> office().getTunnelState() == TunnelState.CONNECTED, TIMEOUT));
        // onDestroy runs on its own thread, so that a hang shows up as a failed isAlive check
        // after five seconds instead of a test that never ends.
        Thread destroy = new Thread(service::onDestroy);
        destroy.start();
        destroy.join(5000);
        assertFalse(destroy.isAlive());
        assertTrue(tunnelReaches(TunnelState.DISABLED));
    }

    @Test
    public void sessionCheckFollowsTheGatewayHostAndItsTimeout() {
        login(AccessMode.MODENC, "nora", "nora123");
        vsg.startNCTunnel(app, null);
        assertTrue(tunnelReaches(TunnelState.CONNECTED));
        // The gateway answers each session check with its host id, so seeing host-1 stored proves
        // at least one check has run.
        assertTrue(AndroidSystem.runUntil(() -> "host-1".equals(UserProfile.getUserProfile().getHostId()), TIMEOUT));

        int established = ShadowVpnServiceBuilder.getEstablishCount();
        // With another host id, the next check must make the SDK establish the tun device again,
        // come back to CONNECTED and store host-2.
        gateway.setHostId("host-2");
        assertTrue(AndroidSystem.runUntil(() -> ShadowVpnServiceBuilder.getEstablishCount() > established
                && tunnels.getTunnelState() == TunnelState.CONNECTED, TIMEOUT));
        assertEquals("host-2", UserProfile.getUserProfile().getHostId());

        // With every session gone, checks get the noSession error; the user must go offline,
        // tunnels go down, and during the next 2.5 seconds not one more AUTHTYPE_CHECKSESSION may
        // reach the gateway.
        gateway.endAllSessions();
        assertTrue(AndroidSystem.runUntil(() -> !vsg.isUserOnLine(), TIMEOUT));
        assertTrue(tunnelReaches(TunnelState.DISABLED));
        int checks = count("AUTHTYPE_CHECKSESSION");
        AndroidSystem.runFor(2500);
        assertEquals(checks, count("AUTHTYPE_CHECKSESSION"));
        assertFalse(vsg.isUserOnLine());
    }

    /**
     * getRequests gives a copy, so each count is a snapshot of the requests received so far.
     */
    private int count(String request) {
        return (int) gateway.getRequests().stream().filter(request::equals).count();
    }
}
