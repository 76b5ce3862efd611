/*
 * Exercises VSGService and AuthService through their settings, each authentication type and the
 * error paths, against the gateway from SystemTestBase. Most tests start a step with authStart,
 * passing the AuthenticateType and then key/value pairs. They wait with reaches or reachesError
 * for an auth state or error code, then read results from AuthService statics and the UserProfile
 * and VpnProfile singletons. Multi-step logins use passwordStep to reach the state an account asks
 * for next and then answer it. Two tests run an HttpServer on a free loopback port to act as a
 * slow gateway and as a page that is not a gateway answer.
 */
package com.torbezo.trustaccess.sdks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbezo.trustaccess.sdks.VSGService.AccessMode;
import com.torbezo.trustaccess.sdks.VSGService.AuthenticateType;
import com.torbezo.trustaccess.sdks.VSGService.CertParamKey;
import com.torbezo.trustaccess.sdks.VSGService.CertStorageType;
import com.torbezo.trustaccess.sdks.VSGService.Key;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.AuthService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.LocalStateCode;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.UserState;
import com.torbezo.trustaccess.sdks.tools.LogManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.AndroidSystem;
import testsupport.KeyStores;
import testsupport.SystemTestBase;

public class VSGServiceTest extends SystemTestBase {

    @Test
    public void settingsReachTheSdkAndTheDebugLogIsWritten() throws Exception {
        // The logs folder does not exist yet, so the test expects it to be created when the log is
        // written.
        File log = new File(Files.createTempDirectory("sdklog").toFile(), "logs/sdk.txt");
        Bundle params = new Bundle();
        // A bracketed IPv6 literal must be stored without its brackets.
        params.putString(Key.GATEWAY, "[::1]");
        params.putString(Key.PORT, "8443");
        params.putString(Key.ACCESSMODE, AccessMode.MODEALL);
        params.putString(Key.LANGUAGETYPE, VSGService.LanguageType.ENGLISH);
        params.putString(Key.SDKLOGPATH, log.getPath());
        vsg.commonParamInit(app, params);
        assertEquals("::1", vsg.getGateway());
        assertEquals(8443, vsg.getPort());
        assertEquals(AccessMode.MODEALL, vsg.getAccessMode());
        // ENGLISH comes back as language type 2.
        assertEquals(2, vsg.getLanguageType());

        params = new Bundle();
        params.putString(Key.GATEWAY, "127.0.0.1");
        // 65536 is one past the largest TCP port and the mode is unknown; both are dropped, so the
        // earlier 8443 and MODEALL remain.
        params.putString(Key.PORT, "65536");
        params.putString(Key.ACCESSMODE, "no-such-mode");
        params.putString(Key.LANGUAGETYPE, VSGService.LanguageType.CHINESE);
        params.putString(Key.SDKLOGPATH, log.getPath());
        vsg.commonParamInit(app, params);
        assertEquals(8443, vsg.getPort());
        assertEquals(AccessMode.MODEALL, vsg.getAccessMode());

        // Debug output is switched on only around the write, and the file must then hold the text.
        vsg.setShowDebugInfo(true);
        LogManager.writeDebugLog("settings check");
        vsg.setShowDebugInfo(false);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("settings check"));
    }

    @Test
    public void networkCheckReadsTheGatewayVersion() {
        init(AccessMode.MODECS);
        authStart(AuthenticateType.CHECKNETWORKCONNECTIVITY);
        assertTrue(reaches(AuthState.CONNECTING_SERVER_SUCCESS));
        // The version major from the gateway's answer and the gateway address end up in the
        // profile singletons.
        assertEquals(1, UserProfile.getUserProfile().getVersionMajor());
        assertEquals("127.0.0.1", VpnProfile.getVpnProfile().getGateway());
    }

    @Test
    public void dnsInfoFillsTheDomainAndBothWhiteLists() {
        byte[] domain = new byte[64], white = new byte[64], white6 = new byte[64];
        int[] domainLen = new int[1], whiteLen = new int[1], white6Len = new int[1];
        new AuthService().dnsInfoResponseParse("domain=corp.example;ip=10.0.0.0/8;ipv6=fd00::/8".getBytes(),
                domain, domainLen, white, whiteLen, white6, white6Len);
        assertEquals("corp.example", new String(domain, 0, domainLen[0]));
        assertEquals("10.0.0.0/8", new String(white, 0, whiteLen[0]));
        assertEquals("fd00::/8", new String(white6, 0, white6Len[0]));
    }

    @Test
    public void aNewRequestIsTakenWhileTheGatewayIsSlowToAnswer() throws Exception {
        // asked opens once the server holds a request; answer keeps that request waiting up to
        // TIMEOUT before the 503 goes out.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        slow.start();
        try {
            init(AccessMode.MODECS);
            AuthService.setGatewayInfo("127.0.0.1", slow.getAddress().getPort());
            authStart(AuthenticateType.GETDATEGMT);
            // Once the start is delivered, the server must receive the first request within
            // TIMEOUT.
            AndroidSystem.deliverStartedServices();
            assertTrue(asked.await(TIMEOUT, TimeUnit.MILLISECONDS));
            long start = System.currentTimeMillis();
            authStart(AuthenticateType.GETDATEGMT);
            AndroidSystem.deliverStartedServices();
            // The second request must be taken in under half of TIMEOUT while the first still
            // waits, so a slow gateway must not block the next request.
            assertTrue(System.currentTimeMillis() - start < TIMEOUT / 2);
        } finally {
            // Released in finally, so the handler and the server never outlive a failed test;
            // stop(0) waits for no exchange to finish.
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void passwordLoginBringsTheUserOnLineWithItsResources() {
        login(AccessMode.MODECS, "alice", "alice123");
        assertTrue(vsg.isUserOnLine());
        assertEquals("已登录", ShadowToast.getTextOfLatestToast());
        // isHaveAccessResource depends on the current access mode: with only NC set it turns
        // false, though the session stays the same.
        assertTrue(vsg.isHaveAccessResource());
        assertTrue(vsg.getSessionInfo().startsWith("<INTERGRATION_INFO>"));
        Bundle ncOnly = new Bundle();
        ncOnly.putString(Key.ACCESSMODE, AccessMode.MODENC);
        vsg.commonParamInit(app, ncOnly);
        assertFalse(vsg.isHaveAccessResource());
    }

    @Test
    public void anonymousLoginGetsTheIntergrationXml() {
        init(AccessMode.MODECS);
        authStart(AuthenticateType.ANONYMITY);
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
        // Anonymous access also counts as on line.
        assertTrue(vsg.isUserOnLine());
    }

    /**
     * Waits until the gateway asks the account for its next step; the tests below then answer that
     * step with authStart.
     */
    private void passwordStep(String user, String password, AuthState asked) {
        startPasswordLogin(AccessMode.MODECS, user, password);
        assertTrue(reaches(asked));
    }

    @Test
    public void smsCodeIsSentThenChecked() {
        passwordStep("sam", "sam123", AuthState.NEED_SMS_AUTH);
        authStart(AuthenticateType.SENDSMS);
        assertTrue(reaches(AuthState.BEGIN_TO_SMS_COUNT_DOWN));
        // A 60-second countdown. A wrong code gives an error, and the right one still completes
        // the same login, so one failed code does not end the attempt.
        assertEquals(60, AuthService.getmSmsTimeout());
        authStart(AuthenticateType.SMS, Key.SMS, "000000");
        assertTrue(reachesError(0x8000001C));
        authStart(AuthenticateType.SMS, Key.SMS, "246810");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void dynamicTokenCompletesTheLogin() {
        passwordStep("tom", "tom123", AuthState.NEED_DYNAMIC_TOKEN);
        authStart(AuthenticateType.DYNAMICTOKEN, Key.DYNAMICTOKEN, "135790");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void passwordChallengeCompletesTheLogin() {
        passwordStep("chen", "chen123", AuthState.NEED_USERNAMEPASSWORD_CHALLENGE_AUTH);
        authStart(AuthenticateType.USERNAMEPASSWORDCHALLENGE, Key.PASSWORDCHALLENGE, "42");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void verificationCodeIsFetchedCheckedAndSentWithTheLogin() {
        passwordStep("vera", "vera123", AuthState.NEED_GET_VERIFICATION_CODE_STATE);
        authStart(AuthenticateType.VERIFYCODEGETSTATUS);
        assertTrue(reaches(AuthState.NEED_VERIFICATION_CODE));
        // The status reports a code length of 4, and the image must begin with the GIF header.
        assertEquals(4, AuthService.getVerificationCodeStatus().len);
        authStart(AuthenticateType.VERIFYCODEGETIMAGE);
        assertTrue(reaches(AuthState.GET_VERIFICATION_CODE_IMAGE_SUCCESS));
        assertEquals("GIF8", new String(AuthService.getVerificationCodeImage(), 0, 4));
        authStart(AuthenticateType.VERIFYCODEVERIFY, Key.VERIFYCODE, "0000");
        assertTrue(reachesError(0x8000001C));
        authStart(AuthenticateType.VERIFYCODEVERIFY, Key.VERIFYCODE, "7391");
        assertTrue(reaches(AuthState.VERIFICATION_CODE_AUTH_SUCCESS));
        // The final login sends user, password and the checked code together.
        authStart(AuthenticateType.USERNAMEPASSWORDVERIFYCODE,
                Key.USERNAME, "vera", Key.PASSWORD, "vera123", Key.VERIFYCODE, "7391");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    /**
     * Local storage, with a PKCS#12 file and its password.
     */
    private void localCertificateLogin(String p12, String pin) {
        authStart(AuthenticateType.CERTIFICATE, CertParamKey.CERTSTORAGETYPE, CertStorageType.LOCAL,
                CertParamKey.LOCALCERTP12CERT, p12, CertParamKey.LOCALCERTP12PASSWORD, pin);
    }

    @Test
    public void localP12CertificateLogsInAndAWrongPinIsRefused() throws Exception {
        String p12 = KeyStores.create("CN=carol", "p12-pin").getPath();
        passwordStep("carol", "carol123", AuthState.NEED_CERT_AUTH);
        localCertificateLogin(p12, "wrong-pin");
        // A wrong PIN is refused locally as an SSL connect error, not as a gateway code; the same
        // attempt then succeeds with the right PIN.
        assertTrue(reachesError(LocalStateCode.CONNECT_SSL_ERROR));
        localCertificateLogin(p12, "p12-pin");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void localSm2CertificatePairLogsIn() throws Exception {
        String sign = KeyStores.create("CN=carol", "sign-pin").getPath();
        String enc = KeyStores.create("CN=carol enc", "enc-pin").getPath();
        passwordStep("carol", "carol123", AuthState.NEED_CERT_AUTH);
        // The flag is set only for the start call and reset before the result is awaited, so the
        // test expects it to be read when the request is built; finally keeps it off for later
        // tests.
        vsg.setUseGuoMiStanard(true);
        try {
            authStart(AuthenticateType.CERTIFICATE, CertParamKey.CERTSTORAGETYPE, CertStorageType.LOCAL,
                    CertParamKey.LOCALCERTSIGNCERT, sign, CertParamKey.LOCALCERTSIGNCERTPASSWORD, "sign-pin",
                    CertParamKey.LOCALCERTENCCERT, enc, CertParamKey.LOCALCERTENCCERTPASSWORD, "enc-pin");
        } finally {
            vsg.setUseGuoMiStanard(false);
        }
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void externalKeyCertificateLogsInWithItsPin() {
        passwordStep("carol", "carol123", AuthState.NEED_CERT_AUTH);
        // The external key is opened with a PIN alone; no certificate file is passed.
        authStart(AuthenticateType.CERTIFICATE, CertParamKey.CERTSTORAGETYPE, CertStorageType.EXTERNAL,
                CertParamKey.EXTERNALCERTPIN, "carol123");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
    }

    @Test
    public void terminalAuthAndRegisterInfo() {
        passwordStep("terry", "terry123", AuthState.NEED_TERMINAL_AUTH);
        authStart(AuthenticateType.TERMINAL);
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
        authStart(AuthenticateType.TERMINALGETREGISTERINFO);
        assertTrue(reaches(AuthState.GET_REGISTERINFO_AUTH_SUCCESS));
        assertEquals(2, vsg.getTerminalRegisterInfos().size());
        assertEquals("department", vsg.getTerminalRegisterInfos().get(0).getName());
    }

    @Test
    public void terminalInfoIsCommittedBeforeAndAfterLogin() {
        passwordStep("tina", "tina123", AuthState.NEED_COMMIT_TERMINAL_INFO);
        // Terminal info is committed once as the login step and again after login as a separate
        // request.
        authStart(AuthenticateType.TERMINALCOLLECTINFO, Key.TERMINALCOLLECTINFO, "department=ops");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
        authStart(AuthenticateType.LOGINALREADYTERMINALCOLLECTINFO);
        assertTrue(reaches(AuthState.LOGGINALREADY_TERMINAL_COLLECTINFO_SUCCESS));
    }

    private void changePassword(String type, String oldPassword, String newPassword) {
        authStart(type, Key.OLDPASSWORD, oldPassword, Key.NEWPASSWORD, newPassword);
    }

    @Test
    public void passwordChangesCheckTheOldPasswordAndTheNewOneWorks() {
        passwordStep("fred", "fred123", AuthState.NEED_MODIFY_PASSWORD);
        changePassword(AuthenticateType.FIRSTLOGINPWDCHANGE, "guess", "fred456");
        // A wrong old password is refused with the same code as a wrong login password, and the
        // first-login change can then be retried.
        assertTrue(reachesError(0x80000003));
        changePassword(AuthenticateType.FIRSTLOGINPWDCHANGE, "fred123", "fred456");
        assertTrue(reaches(AuthState.GET_INTERGRATION_XML_SUCCESS));
        changePassword(AuthenticateType.PWDCHANGE, "fred456", "fred789");
        assertTrue(reaches(AuthState.MODIFY_PASSWD_SUCCESS));
        // After the normal change, logout followed by a fresh login with the newest password shows
        // that the change took effect.
        vsg.logout(app, null);
        assertTrue(AndroidSystem.runUntil(() -> gateway.getLiveSessionCount() == 0, TIMEOUT));
        login(AccessMode.MODECS, "fred", "fred789");
    }

    @Test
    public void ssoIsModifiedAndDeleted() {
        login(AccessMode.MODECS, "alice", "alice123");
        authStart(AuthenticateType.MODIFYSSO, Key.SSOMAPID, "21", Key.SSOUSERNAME, "alice", Key.SSOPASSWORD, "mail-pass");
        assertTrue(reaches(AuthState.MODIFY_SSO_SUCCESS));
        authStart(AuthenticateType.DELETESSO, Key.SSOMAPID, "21");
        assertTrue(reaches(AuthState.DELETE_SSO_SUCCESS));
        // Deleting the same mapping a second time must fail with its own code.
        authStart(AuthenticateType.DELETESSO, Key.SSOMAPID, "21");
        assertTrue(reachesError(0x80000040));
    }

    @Test
    public void serverTimeIsRead() {
        init(AccessMode.MODECS);
        authStart(AuthenticateType.GETDATEGMT);
        assertTrue(reaches(AuthState.GET_DATE_GMT_SUCCESS));
        // getDateGmt is in seconds, so the local clock is divided by 1000; the two must agree
        // within a minute.
        assertTrue(Math.abs(AuthService.getDateGmt() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void updateVersionAndApkAreFetched() throws Exception {
        init(AccessMode.MODECS);
        authStart(AuthenticateType.GETUPDATEVERSIONXML);
        assertTrue(reaches(AuthState.UPDATE_GETVERSIONXML_SUCCESS));
        assertEquals("1160", VpnProfile.getVpnProfile().getUpdateVersionXml().getVersionCode());
        assertEquals("update.apk", VpnProfile.getVpnProfile().getUpdateVersionXml().getFileName());
        authStart(AuthenticateType.GETUPDATEAPK);
        assertTrue(reaches(AuthState.UPDATE_GETAPK_SUCCESS));
        // The path is relative to the working directory, and the downloaded bytes must equal that
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/gateway/update.apk")),
                VpnProfile.getVpnProfile().getUpdateApkStream());
    }

    @Test
    public void logoutEndsTheGatewaySessionAndTakesTheUserOffLine() {
        login(AccessMode.MODECS, "alice", "alice123");
        vsg.logout(app, null);
        // By the time NO_START is reached, the gateway session is already gone; the toast is
        // posted later, hence the extra 50 ms.
        assertTrue(reaches(AuthState.NO_START));
        assertEquals(0, gateway.getLiveSessionCount());
        assertFalse(vsg.isUserOnLine());
        AndroidSystem.runFor(50);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csProxyStarts() {
        login(AccessMode.MODECS, "alice", "alice123");
        vsg.startCsResource();
        assertTrue(reaches(AuthState.START_CSPROXY_SUCCESS));
    }

    /**
     * The four parts run on one SDK state, each keeping what the part before left behind; the last
     * two only change the gateway address.
     */
    @Test
    public void errorPathsReportTheirCodes() throws Exception {
        // A wrong password: the gateway's code and message.
        startPasswordLogin(AccessMode.MODECS, "alice", "nope");
        assertTrue(reachesError(0x80000003));
        assertEquals("用户名或密码错误", auth.getAuthErrorMsg());

        // An expired session takes the user off line.
        login(AccessMode.MODECS, "alice", "alice123");
        // Ending every session on the gateway side makes the next request find its session
        // expired, which takes the user off line and shows a toast.
        gateway.endAllSessions();
        changePassword(AuthenticateType.PWDCHANGE, "alice123", "alice456");
        assertTrue(AndroidSystem.runUntil(() -> !vsg.isUserOnLine(), TIMEOUT));
        AndroidSystem.runFor(50);
        assertEquals("用户会话超时，请重新登录", ShadowToast.getTextOfLatestToast());

        // An unreachable gateway.
        AuthService.setGatewayInfo("127.0.0.1", closedPort());
        authStart(AuthenticateType.CHECKNETWORKCONNECTIVITY);
        assertTrue(reachesError(LocalStateCode.GATEWAY_INACCESSIBLE));

        // A page that is no gateway answer, such as a captive portal's.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers 200 with an HTML page, so the connection succeeds but the body is not a gateway
        // answer.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>sign in to the Wi-Fi</html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            AuthService.setGatewayInfo("127.0.0.1", portal.getAddress().getPort());
            authStart(AuthenticateType.GETDATEGMT);
            assertTrue(reachesError(LocalStateCode.UNKNOWN_RESPONSE));
        } finally {
            portal.stop(0);
        }
    }

    /**
     * Runs with no key device. The listener reports KEYNOTEXIST, and the key-service calls return
     * non-zero. The subject length starts at -1, so the test can see it overwritten with 0.
     */
    @Test
    public void keyDeviceWithNoKeyAnswersAbsent() throws Exception {
        VSGService.KeyCertType[] type = new VSGService.KeyCertType[1];
        vsg.registerKeyCertStateListener((keyCertType, container) -> type[0] = keyCertType);
        vsg.getKeyCertState(app, new int[1]);
        assertTrue(AndroidSystem.runUntil(() -> type[0] != null, TIMEOUT));
        assertEquals(VSGService.KeyCertType.KEYCERTTYPE_KEYNOTEXIST, type[0]);

        assertNotEquals(0, vsg.KeyServiceIsExternalkeyExisted(app, 1));
        assertNotEquals(0, vsg.KeyServiceVerifyPin(app, "1234", 1));
        int[] subjectLength = {-1};
        vsg.sansecGetFirstGuomiCertSubject(app, new byte[256], subjectLength);
        assertEquals(0, subjectLength[0]);
        assertFalse(vsg.signcertCheck(app));

        // True for an exported certificate file, false for a path where no file exists.
        assertTrue(vsg.isCertDecryptEnable(KeyStores.exportCertificate("CN=dora", "dora-pin").getPath()));
        assertFalse(vsg.isCertDecryptEnable(new File(app.getFilesDir(), "none.cer").getPath()));
    }
}
