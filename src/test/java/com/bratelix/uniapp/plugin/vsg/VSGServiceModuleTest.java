/*
 * Drives VSGServiceModule, the page-facing module, through logins, logout and the extra
 * authentication steps against the gateway from SystemTestBase, checking result objects, status
 * numbers and the progress texts the module prints. Each test gets a new module on a WXSDKInstance
 * over the application, and its print callback, which feeds `printed`, is registered before
 * anything else; destroy runs after every test. Login results come back asynchronously through a
 * second callback into `loginResults`, so tests poll with AndroidSystem.runUntil up to TIMEOUT
 * before asserting. Progress is matched as an ordered subsequence, not as an exact list.
 */
package com.bratelix.uniapp.plugin.vsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.AndroidSystem;
import stubs.ShadowVpnServiceBuilder;
import testsupport.SystemTestBase;

public class VSGServiceModuleTest extends SystemTestBase {

    /**
     * Synchronized wrappers, because callbacks may append from other threads while the test thread
     * polls and reads these lists.
     */
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> loginResults = Collections.synchronizedList(new ArrayList<>());
    private VSGServiceModule module;

    /**
     * Records every value, whether it is sent once or kept alive, since invoke only delegates.
     * With a non-null objects list the raw value is stored. Otherwise it is cast to String and
     * appended to strings, so a non-String value with objects null throws ClassCastException
     * inside the callback.
     */
    private static JSCallback into(List<? super String> strings, List<Object> objects) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (objects != null) {
                    objects.add(data);
                } else {
                    strings.add((String) data);
                }
            }
        };
    }

    @Before
    public void createModule() {
        module = new VSGServiceModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.print("page", into(printed, null));
    }

    @After
    public void destroyModule() {
        module.destroy();
    }

    private String loginJson(String user, String password, String mode, int port) {
        JSONObject json = new JSONObject();
        json.put("username", user);
        json.put("password", password);
        json.put("gateWayIp", "127.0.0.1");
        json.put("gateWayPort", String.valueOf(port));
        json.put("accessMode", mode);
        return json.toJSONString();
    }

    private VSGCode loginThroughModule(String user, String password, String mode) {
        module.login(loginJson(user, password, mode, gateway.getPort()), into(null, loginResults));
        // Fails with "no login result" if nothing arrives within TIMEOUT; only the first result is
        // returned, so any later one is ignored.
        assertTrue("no login result", AndroidSystem.runUntil(() -> !loginResults.isEmpty(), TIMEOUT));
        return (VSGCode) loginResults.get(0);
    }

    private void assertPrintedInOrder(String... texts) {
        // from is the index just past the previous match; each search runs on the tail from there
        // and the tail index is added back. With printed [a, x, b, a] and texts (a, b): a is found
        // at 0, so from becomes 1; b is at tail index 1, so from becomes 3. A text repeated in
        // texts must occur again later in printed.
        int from = 0;
        for (String text : texts) {
            int at = printed.subList(from, printed.size()).indexOf(text);
            assertTrue(text + " missing after " + printed.subList(0, from) + " in " + printed, at >= 0);
            from += at + 1;
        }
    }

    @Test
    public void csLoginReportsProgressAndStatus3() {
        // The test expects this page's module to keep receiving its own result and progress while
        // another module exists.
        new VSGServiceModule(); // another page's module, created before this page logs in
        VSGCode result = loginThroughModule("alice", "alice123", "CS");
        assertTrue(result.code);
        assertEquals(3, result.status);
        assertEquals(3, module.status());
        // Other texts may come between these five, but never out of this order.
        assertPrintedInOrder("正在连接服务器", "连接服务器成功", "认证成功", "获取资源成功", "vpn 建立成功(CS 模式专用)");
    }

    @Test
    public void ncLoginBringsTheTunnelUpWithTheProfileRoutes() {
        module.login(loginJson("nick", "nick123", "NC", gateway.getPort()), into(null, loginResults));
        // NC success is awaited through the connected progress text, not through a login result.
        assertTrue(AndroidSystem.runUntil(() -> printed.contains("已连接"), TIMEOUT));
        assertPrintedInOrder("获取资源成功", "连接中", "已连接");
        // A value from the access profile must never reach the progress texts.
        assertFalse(printed.toString().contains("office-psk"));
        // Address and DNS server are read back from what the VPN builder was given when the tunnel
        // was established.
        assertEquals(Collections.singletonList("172.30.0.9/32"), ShadowVpnServiceBuilder.getEstablishedAddresses());
        assertEquals(Collections.singletonList("10.10.0.53"), ShadowVpnServiceBuilder.getEstablishedDnsServers());
        // 10.10.0.0/16 less 10.10.9.0/24, and 10.20.0.0-10.20.1.255, as CIDR blocks.
        assertEquals(Arrays.asList("10.10.0.0/21", "10.10.8.0/24", "10.10.10.0/23", "10.10.12.0/22", "10.10.16.0/20",
                "10.10.32.0/19", "10.10.64.0/18", "10.10.128.0/17", "10.20.0.0/23"),
                ShadowVpnServiceBuilder.getEstablishedRoutes());
    }

    @Test
    public void ncLoginAsksForVpnConsentAndGoesOnOnceGiven() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // A non-null prepare result makes VpnService.prepare report that consent is still needed,
        // so the module must start the consent activity from the page; that is why the instance
        // above wraps an Activity.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONSENT"));
        module.login(loginJson("nick", "nick123", "NC", gateway.getPort()), into(null, loginResults));
        assertTrue(AndroidSystem.runUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null, TIMEOUT));
        ShadowActivity.IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        // Cleared before the result is delivered, so the next prepare sees consent as held; the
        // request code must be the one the module started with.
        ShadowVpnService.setPrepareResult(null);
        module.onActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        assertTrue(AndroidSystem.runUntil(() -> printed.contains("已连接"), TIMEOUT));
    }

    @Test
    public void emptyCredentialsAreRefusedAtOnce() {
        // Config's account and password are emptied too; the result must already be in
        // loginResults when login returns, with no request reaching the gateway.
        Config.VSG_ACCOUNT = "";
        Config.VSG_PASSWD = "";
        module.login(loginJson("", "", "CS", gateway.getPort()), into(null, loginResults));
        assertFalse(((VSGCode) loginResults.get(0)).code);
        assertTrue(gateway.getRequests().isEmpty());
    }

    @Test
    public void wrongPasswordFailsWithStatus1() {
        VSGCode result = loginThroughModule("alice", "not-her-password", "CS");
        assertFalse(result.code);
        assertEquals(1, result.status);
        assertEquals(1, module.status());
    }

    @Test
    public void unreachableGatewayIsReported() throws Exception {
        module.login(loginJson("alice", "alice123", "CS", closedPort()), into(null, loginResults));
        assertTrue(AndroidSystem.runUntil(() -> !loginResults.isEmpty(), TIMEOUT));
        assertFalse(((VSGCode) loginResults.get(0)).code);
        // The failure comes with its own progress text as well as a false code.
        assertTrue(printed.contains("网关不可达"));
    }

    @Test
    public void logoutAfterCsLoginEndsTheGatewaySession() {
        assertTrue(loginThroughModule("alice", "alice123", "CS").code);
        List<Object> logoutResults = new ArrayList<>();
        // Logout answers at once with a single true and sets status 1, but the gateway session
        // ends asynchronously, hence the wait below.
        module.logout(into(null, logoutResults));
        assertEquals(Collections.singletonList(true), logoutResults);
        assertEquals(1, module.status());
        assertTrue(AndroidSystem.runUntil(() -> gateway.getLiveSessionCount() == 0, TIMEOUT));
    }

    @Test
    public void certificateStepReadsTheKeyAndGoesOn() {
        VSGCode result = loginThroughModule("carol", "carol123", "CS");
        assertTrue(result.code);
        // With no key device the module prints the missing-key text and still completes the login,
        // and the gateway must have received the external-certificate request.
        assertTrue(printed.contains("KEY不存在！"));
        assertPrintedInOrder("需要证书认证", "认证成功");
        assertTrue(gateway.getRequests().contains("AUTHTYPE_EXTERNALCERT"));
    }

    @Test
    public void terminalStepIsSentAndGoesOn() {
        assertTrue(loginThroughModule("terry", "terry123", "CS").code);
        // This step needs no input from the page: login succeeds once the gateway has seen the
        // matching request, and the terminal-info commit below works the same way.
        assertPrintedInOrder("需要终端认证", "认证成功");
        assertTrue(gateway.getRequests().contains("AUTHTYPE_TERMINAL"));
    }

    @Test
    public void terminalInfoStepIsCommittedAndGoesOn() {
        assertTrue(loginThroughModule("tina", "tina123", "CS").code);
        assertPrintedInOrder("需要提交终端信息", "认证成功");
        assertTrue(gateway.getRequests().contains("AUTHTYPE_COMMIT_TERMINALINFO"));
    }
}
