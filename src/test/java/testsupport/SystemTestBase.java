/*
 * Base for tests that run the SDK against a local HTTP gateway. startSystem forgets services from
 * earlier tests, grants the phone's consents, puts the auth, tunnel and profile singletons back at
 * their start, and starts a GatewayStub on a free port. The helpers then build the Bundles that
 * commonParamInit and authStart take, and wait through AndroidSystem.runUntil, which polls every
 * 10 ms up to TIMEOUT and gives false instead of throwing.
 */
package testsupport;

import android.app.Application;
import android.os.Bundle;

import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import stubs.AndroidSystem;
import stubs.GatewayStub;

/**
 * A phone with consent granted and a gateway stand-in, and the SDK's singletons back at their
 * start. A session still live at the end is logged out, which also ends its session check.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SystemTestBase {

    /**
     * Ten seconds, in milliseconds, for every wait in these tests.
     */
    protected static final long TIMEOUT = 10000;

    protected final Application app = AndroidSystem.app();
    protected final VSGService vsg = VSGService.getInstance();
    protected final AuthStateManager auth = AuthStateManager.getStateManager();
    protected GatewayStub gateway;

    @Before
    public void startSystem() throws IOException {
        AndroidSystem.reset();
        AndroidSystem.preparePhone();
        auth.clearAuthState();
        auth.setUserState(AuthStateManager.UserState.OFF_LINE, app, false);
        TunnelStateManager.getStateManager().clearTunnelError();
        VpnProfile.getVpnProfile().clearData();
        gateway = GatewayStub.startDefault();
    }

    @After
    public void stopSystem() {
        // Only sessions past every second step count as live, so a test left in the middle of a
        // login skips the logout.
        if (gateway.getLiveSessionCount() > 0) {
            vsg.logout(app, null);
            AndroidSystem.runUntil(() -> gateway.getLiveSessionCount() == 0, TIMEOUT);
        }
        // A 50 ms run delivers any intents and main-looper work still pending before the server
        // stops.
        AndroidSystem.runFor(50);
        gateway.stop();
    }

    /** commonParamInit with this gateway stand-in and the given access mode. */
    protected void init(String accessMode) {
        Bundle params = new Bundle();
        params.putString(VSGService.Key.GATEWAY, "127.0.0.1");
        params.putString(VSGService.Key.PORT, String.valueOf(gateway.getPort()));
        params.putString(VSGService.Key.ACCESSMODE, accessMode);
        vsg.commonParamInit(app, params);
    }

    /** authStart with the given type and string values, given as key, value, key, value... */
    protected void authStart(String authType, String... keysAndValues) {
        Bundle params = new Bundle();
        params.putString(VSGService.Key.AUTHTYPE, authType);
        // Reads pairs two at a time; an odd count leaves the last key without a value and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        vsg.authStart(app, params);
    }

    /** A loopback port that nothing listens on. */
    protected static int closedPort() throws IOException {
        // Port 0 asks the system for a free port; closing the socket right away leaves that port
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected boolean reaches(AuthState state) {
        return AndroidSystem.runUntil(() -> auth.getAuthState() == state, TIMEOUT);
    }

    protected boolean reachesError(int code) {
        return AndroidSystem.runUntil(() -> auth.getAuthErrorCode() == code, TIMEOUT);
    }

    /** Sends a password login; what follows is up to the gateway. */
    protected void startPasswordLogin(String accessMode, String user, String password) {
        init(accessMode);
        authStart(VSGService.AuthenticateType.USERNAMEPASSWORD,
                VSGService.Key.USERNAME, user, VSGService.Key.PASSWORD, password);
    }

    /** A password login up to the integration XML. */
    protected void login(String accessMode, String user, String password) {
        startPasswordLogin(accessMode, user, password);
        // Throws instead of returning, so every test that logs in fails at once and shows the
        // state it stopped at, with the error code in hex as the gateway writes codes.
        if (!reaches(AuthState.GET_INTERGRATION_XML_SUCCESS)) {
            throw new AssertionError("login of " + user + " stopped at " + auth.getAuthState()
                    + " error 0x" + Integer.toHexString(auth.getAuthErrorCode()));
        }
    }
}
