/*
 * Checks that VsgXmlParser fills the VpnProfile singleton from gateway XML: TCP/UDP resources with
 * their extra IP and domain children, web resources whose uri and shortcut fields arrive encoded
 * and come out as the plain values asserted, entries nested in groups, the update description, and
 * null for an unknown root. Results are read back through VpnProfile's getters; only the null case
 * looks at the return value.
 */
package com.torbezo.trustaccess.sdks.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torbezo.trustaccess.sdks.data.profile.TcpResourceInfo;
import com.torbezo.trustaccess.sdks.data.profile.TcpUdpAddrInfo;
import com.torbezo.trustaccess.sdks.data.profile.UpdateVersionInfo;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.data.profile.WebResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VsgXmlParserTest {

    private static final String XML = "<INTERGRATION_INFO><VERSION major=\"1\" minor=\"2\"/><RESOURCE_LIST>"
            + "<TCPUDP_RESOURCE name=\"oa\" mapid=\"11\" display=\"true\" addr=\"10.1.1.1\" port=\"80\" status=\"1\" authority=\"1\">"
            + "<TCPUDP_IP addr=\"fd00::5\"/><TCPUDP_DOMAIN addr=\"files.corp.example\"/></TCPUDP_RESOURCE>"
            + "<TCPUDP_RESOURCE name=\"wiki\" mapid=\"12\" addr=\"wiki.corp.example\" status=\"1\" authority=\"1\"/>"
            + "<TCPUDP_RESOURCE name=\"bad\" mapid=\"13\" addr=\"999.1.1.1:x\" status=\"1\" authority=\"1\"/>"
            + "<WEB_RESOURCE name=\"portal\" mapid=\"21\" display=\"1\" uri=\"L2luZGV4Lmh0bWw=\" status=\"1\" authority=\"1\">"
            + "<SHORTCUT name=\"6YKu566x\" path=\"L21haWw=\"/></WEB_RESOURCE>"
            + "</RESOURCE_LIST></INTERGRATION_INFO>";

    /**
     * Keeps only the addr of each TcpUdpAddrInfo, so the lists compare as plain strings.
     */
    private static List<String> addresses(TcpResourceInfo info) {
        return info.getTcpUdpAddrInfo().stream().map(TcpUdpAddrInfo::getAddr).collect(Collectors.toList());
    }

    @Test
    public void intergrationXmlFillsAddressesDomainsAndShortcuts() {
        assertNotNull(VsgXmlParser.parseVsgXml(XML.getBytes()));
        List<TcpResourceInfo> tcp = VpnProfile.getVpnProfile().getTcpResourceInfos();
        // The resource's own addr comes first, then its TCPUDP_IP children; a host name in addr
        // goes to the domains and not to the addresses, as wiki shows.
        assertEquals(Arrays.asList("10.1.1.1", "fd00::5"), addresses(tcp.get(0)));
        assertEquals(Arrays.asList("files.corp.example"), tcp.get(0).getTcpUdpDomainInfos());
        assertEquals(Arrays.asList(), addresses(tcp.get(1)));
        assertEquals(Arrays.asList("wiki.corp.example"), tcp.get(1).getTcpUdpDomainInfos());
        // The bad resource has an addr that is neither an IP nor a host name, so it must end up
        // with no address and no domain.
        assertEquals(0, addresses(tcp.get(2)).size() + tcp.get(2).getTcpUdpDomainInfos().size());

        List<WebResourceInfo> web = VpnProfile.getVpnProfile().getWebResourceInfos();
        assertEquals("/index.html", web.get(0).getUri());
        assertEquals("邮箱", web.get(0).getWebShortCut().get(0).getName());
        // Each shortcut becomes another web resource after its parent, named as the shortcut with
        // the parent's name in brackets, and with the shortcut's path as its uri.
        assertEquals("邮箱(portal)", web.get(1).getName());
        assertEquals("/mail", web.get(1).getUri());
    }

    @Test
    public void groupsCopyEachOfTheirEntries() {
        VsgXmlParser.parseVsgXml(("<INTERGRATION_INFO><VERSION major=\"1\" minor=\"2\"/><RESOURCE_LIST>"
                + "<GROUP_RESOURCE name=\"ops\" mapid=\"30\" status=\"1\" authority=\"1\">"
                + "<TCPUDP_RESOURCE name=\"a\" mapid=\"31\" addr=\"10.2.0.1\" status=\"1\" authority=\"1\"/>"
                + "<TCPUDP_RESOURCE name=\"b\" mapid=\"32\" addr=\"10.2.0.2\" status=\"1\" authority=\"1\"/></GROUP_RESOURCE>"
                + "<GROUP_RESOURCE name=\"docs\" mapid=\"40\" status=\"1\" authority=\"1\">"
                + "<WEB_RESOURCE name=\"x\" mapid=\"41\" display=\"1\" uri=\"L3g=\" status=\"1\" authority=\"1\"/>"
                + "<WEB_RESOURCE name=\"y\" mapid=\"42\" display=\"1\" uri=\"L3k=\" status=\"1\" authority=\"1\"/></GROUP_RESOURCE>"
                + "</RESOURCE_LIST></INTERGRATION_INFO>").getBytes());
        assertEquals(Arrays.asList(Arrays.asList("10.2.0.1"), Arrays.asList("10.2.0.2")), VpnProfile.getVpnProfile()
                .getTcpResourceInfos().stream().map(VsgXmlParserTest::addresses).collect(Collectors.toList()));
        assertEquals(Arrays.asList("/x", "/y"), VpnProfile.getVpnProfile()
                .getWebResourceInfos().stream().map(WebResourceInfo::getUri).collect(Collectors.toList()));
    }

    @Test
    public void updateXmlFillsTheUpdateInfo() {
        VsgXmlParser.parseUpdateVersionInfo("<update><versioncode>1160</versioncode><versionname>V1.16.0</versionname>"
                + "<packagename>uni.UNI5F24F4D</packagename><filename>update.apk</filename></update>");
        UpdateVersionInfo info = VpnProfile.getVpnProfile().getUpdateVersionXml();
        assertEquals("1160", info.getVersionCode());
        assertEquals("V1.16.0", info.getVersionName());
        assertEquals("uni.UNI5F24F4D", info.getPackageName());
        assertEquals("update.apk", info.getFileName());
    }

    @Test
    public void anUnknownRootGivesNoAnswer() {
        assertNull(VsgXmlParser.parseVsgXml("<html/>".getBytes()));
    }
}
