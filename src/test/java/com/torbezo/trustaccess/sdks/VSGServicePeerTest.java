/*
 * Checks shared login and logout when a peer package answers for ACTION. installPeer gives this
 * app and the peer the same signature and registers the peer with an AuthService entry. It then
 * binds an ACTION intent aimed at the peer to a real AuthService binder. The tests compare the
 * auth states reached and the gateway's live session count.
 */
package com.torbezo.trustaccess.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.IBinder;

import com.torbezo.trustaccess.sdks.VSGService.AccessMode;
import com.torbezo.trustaccess.sdks.logic.AuthService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AndroidSystem;
import testsupport.SystemTestBase;

/** Another app of the same signer, with its own AuthService, played by the package manager. */
public class VSGServicePeerTest extends SystemTestBase {

    private static final String ACTION = "uni.UNI5F24F4D.AUTH_INFO";
    private static final String PEER = "com.example.peer";

    private void installPeer() {
        Signature signer = new Signature("5f24f4d0");
        // This app's own package info gets the same signature as the peer, so the signatures on
        // both sides match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};
        PackageInfo peer = new PackageInfo();
        peer.packageName = PEER;
        peer.applicationInfo = new ApplicationInfo();
        peer.applicationInfo.packageName = PEER;
        ServiceInfo service = new ServiceInfo();
        service.name = AuthService.class.getName();
        service.packageName = PEER;
        peer.services = new ServiceInfo[]{service};
        peer.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).installPackage(peer);

        IBinder binder = Robolectric.buildService(AuthService.class).create().get().onBind(new Intent(ACTION));
        // Binding ACTION with package PEER now yields this binder, so the peer's answers come from
        // an AuthService in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PEER),
                new ComponentName(PEER, AuthService.class.getName()), binder);
    }

    @Test
    public void sharedLoginCopiesAnAuthedPeersSession() {
        login(AccessMode.MODECS, "alice", "alice123");
        installPeer();
        List<AuthState> states = new ArrayList<>();
        // Records the state at each listener call; it is registered after login, so only states
        // caused by sharedLogin appear.
        AuthStateManager.AuthStateListener recorder = () -> states.add(auth.getAuthState());
        auth.registerListener(recorder);
        try {
            vsg.sharedLogin(app, ACTION);
            assertTrue(AndroidSystem.runUntil(() -> states.contains(AuthState.GET_INTERGRATION_XML_SUCCESS), TIMEOUT));
        } finally {
            // Removed even when the wait fails, so the recorder never stays on auth for later
            // tests.
            auth.unregisterListener(recorder);
        }
        assertEquals(Arrays.asList(AuthState.SHARED_LOGIN_SUCCESS, AuthState.GET_INTERGRATION_XML,
                AuthState.GET_INTERGRATION_XML_SUCCESS), states);
        assertEquals("AUTHTYPE_GETINTERGRATION", gateway.getRequests().get(gateway.getRequests().size() - 1));
    }

    @Test
    public void sharedLoginFailsWithoutAnAuthedPeer() {
        init(AccessMode.MODECS);
        vsg.sharedLogin(app, ACTION);
        // With no peer to bind, shared login fails.
        assertTrue(reaches(AuthState.SHARED_LOGIN_FAILED));

        // Cleared so that the second wait cannot pass on the first failure; with the peer
        // installed but nobody logged in, shared login must fail again.
        auth.clearAuthState();
        installPeer();
        vsg.sharedLogin(app, ACTION);
        assertTrue(reaches(AuthState.SHARED_LOGIN_FAILED));
    }

    @Test
    public void logoutWithAnAuthedPeerKeepsTheGatewaySession() {
        login(AccessMode.MODECS, "alice", "alice123");
        installPeer();
        vsg.logout(app, ACTION);
        // Gives any asynchronous logout work 300 ms to run before checking that the session and
        // the on-line state were kept.
        AndroidSystem.runFor(300);
        assertEquals(1, gateway.getLiveSessionCount());
        assertTrue(vsg.isUserOnLine());
    }
}
