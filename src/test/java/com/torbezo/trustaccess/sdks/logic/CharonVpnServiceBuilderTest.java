/*
 * Feeds CharonVpnService.BuilderAdapter the calls the native side would make, then checks through
 * ShadowVpnServiceBuilder what the established tun device was given. Each test sets the gateway
 * address first through commonParamInit, because the expected routes depend on it, then adds
 * addresses and routes and calls establish.
 */
package com.torbezo.trustaccess.sdks.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stubs.AndroidSystem;
import stubs.ShadowVpnServiceBuilder;

/** What the BuilderAdapter hands the tun device, as the native library feeds it. */
@RunWith(RobolectricTestRunner.class)
public class CharonVpnServiceBuilderTest {

    private CharonVpnService.BuilderAdapter adapter;

    @Before
    public void createAdapter() {
        VpnProfile.getVpnProfile().clearData();
        // BuilderAdapter is an inner class, so it needs a service instance; the service is built
        // but onCreate is never called. The profile is cleared first so that no tunnel data from
        // another test is left.
        adapter = Robolectric.buildService(CharonVpnService.class).get().new BuilderAdapter("office");
        adapter.setMtu(1400);
    }

    private void gatewayAt(String address) {
        Bundle params = new Bundle();
        params.putString(VSGService.Key.GATEWAY, address);
        VSGService.getInstance().commonParamInit(AndroidSystem.app(), params);
    }

    @Test
    public void routesLoseTheirExcludesAndTheGatewayAndBecomeCidrBlocks() {
        gatewayAt("10.10.0.1");
        adapter.addAddress("172.30.0.9", 32);
        adapter.addAddress("172.30.0.9", 32);
        adapter.addRoute("10.10.0.0", 16);
        adapter.addRouteByRange("10.20.0.0", "10.20.0.255", true);
        adapter.addRouteByRange("10.20.1.0", "10.20.1.127", true);
        adapter.addExcludeRouteByRange("10.10.128.0", "10.10.255.255", true);
        assertTrue(adapter.establish() >= 0);

        assertEquals(Collections.singletonList("172.30.0.9/32"), ShadowVpnServiceBuilder.getEstablishedAddresses());
        assertEquals(Arrays.asList("10.10.0.0/32", "10.10.0.2/31", "10.10.0.4/30", "10.10.0.8/29", "10.10.0.16/28",
                "10.10.0.32/27", "10.10.0.64/26", "10.10.0.128/25", "10.10.1.0/24", "10.10.2.0/23", "10.10.4.0/22",
                "10.10.8.0/21", "10.10.16.0/20", "10.10.32.0/19", "10.10.64.0/18", "10.20.0.0/24", "10.20.1.0/25"),
                ShadowVpnServiceBuilder.getEstablishedRoutes());
    }

    @Test
    public void aWholeFamilyIsSplitIntoTwoHalves() {
        gatewayAt("[fd00::1]");
        adapter.addRoute("0.0.0.0", 0);
        adapter.establish();
        assertEquals(Arrays.asList("0.0.0.0/1", "128.0.0.0/1"), ShadowVpnServiceBuilder.getEstablishedRoutes());
    }

    @Test
    public void policyRestrictionTunnelsAllButTheRestrictedRangesExceptTheirExcludes() {
        gatewayAt("[fd00::1]");
        adapter.setUsePolicyAccessRestrict(true);
        adapter.addPolicyAccessRestrictRouteByRange("128.0.0.0", "255.255.255.255", true);
        adapter.addPolicyAccessRestrictRouteByRange("::", "ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff", false);
        adapter.addPolicyAccessRestrictExcludeRouteByRange("192.168.1.0", "192.168.1.255", true);
        adapter.establish();
        assertEquals(Arrays.asList("0.0.0.0/1", "192.168.1.0/24"), ShadowVpnServiceBuilder.getEstablishedRoutes());
    }

    @Test
    public void reestablishingWithoutDnsReplaysAddressesAndRoutes() {
        gatewayAt("10.99.0.1");
        adapter.addAddress("172.30.0.9", 32);
        adapter.addDnsServer("10.10.0.53");
        adapter.addRoute("10.10.0.0", 16);
        adapter.establish();
        assertTrue(adapter.establishNoDns() >= 0);
        assertEquals(Collections.singletonList("10.10.0.0/16"), ShadowVpnServiceBuilder.getEstablishedRoutes());
        assertEquals(Collections.singletonList("172.30.0.9/32"), ShadowVpnServiceBuilder.getEstablishedAddresses());
        assertTrue(ShadowVpnServiceBuilder.getEstablishedDnsServers().isEmpty());
    }
}
