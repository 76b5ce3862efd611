// Stand-in for CharonVpnService's native IPsec library, which nothing serves: a Robolectric shadow
// of its natives. Bringing tunnels up gives the BuilderAdapter the profile's virtual IP and DNS and
// each tunnel's secured routes and ranges with their excludes, establishes the tun device and
// reports each tunnel, then the connection, as up; taking them down reports their ends.
package stubs;

import com.torbezo.trustaccess.sdks.data.profile.NcTunnelInfo;
import com.torbezo.trustaccess.sdks.data.profile.SecureRouteInfo;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.CharonVpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(CharonVpnService.class)
public class ShadowCharonVpnService {

    private static final int CHILD_SA_UP = 0;
    private static final int GENERIC_ERROR = 6;
    private static final int DOWN = 7;

    private static CharonVpnService.BuilderAdapter adapter;
    private static VpnProfile profile;
    private static final Set<String> upTunnels = new LinkedHashSet<>();

    @RealObject
    private CharonVpnService service;

    @Resetter
    public static void reset() {
        adapter = null;
        profile = null;
        upTunnels.clear();
    }

    @Implementation
    public boolean isAlreadyInitializeCharon() {
        return adapter != null;
    }

    @Implementation
    public void initializeCharon(Object vpnProfile, boolean enableDebug, String sdkLogPath, Object builderAdapter,
                                 String nativeLibraryDir, String internalDir) {
        profile = (VpnProfile) vpnProfile;
        adapter = (CharonVpnService.BuilderAdapter) builderAdapter;
    }

    @Implementation
    public void deinitializeCharon() {
        for (String name : upTunnels) {
            service.tunnelUpdateStatus(name, DOWN);
        }
        upTunnels.clear();
        adapter = null;
        profile = null;
    }

    @Implementation
    public void upAllTunnels() {
        List<String> names = new ArrayList<>();
        for (NcTunnelInfo info : profile.getNcTunnelInfos()) {
            if (info.isAutoStart() && info.isEnabled()) {
                names.add(info.getName());
            }
        }
        bringUp(names);
        service.tunnelUpdateStatus(upTunnels.isEmpty() ? GENERIC_ERROR : CHILD_SA_UP);
    }

    @Implementation
    public void upTunnel(String tunnelName) {
        List<String> names = new ArrayList<>(upTunnels);
        names.add(tunnelName);
        bringUp(names);
    }

    @Implementation
    public void downTunnel(String tunnelName) {
        if (upTunnels.remove(tunnelName)) {
            service.tunnelUpdateStatus(tunnelName, DOWN);
        }
    }

    /** Counts what went out through the tun device; nothing comes back in this stand-in. */
    @Implementation
    public static void getVirtualFlow(int[] flowUp, int[] speedUp, int[] flowDown, int[] speedDown) {
        flowUp[0] = (int) ShadowVpnServiceBuilder.tunBytesWritten();
        speedUp[0] = 0;
        flowDown[0] = 0;
        speedDown[0] = 0;
    }

    @Implementation
    public static void resetTunDevice() {
        if (adapter != null) {
            adapter.establishNoDns();
        }
    }

    /** Configures the tun device for the given tunnels and establishes it. */
    private void bringUp(List<String> names) {
        if (!profile.getVip().isEmpty()) {
            adapter.addAddress(profile.getVip(), 32);
        }
        if (profile.getDns() != null) {
            adapter.addDnsServer(profile.getDns());
        }
        List<NcTunnelInfo> tunnels = new ArrayList<>();
        for (String name : names) {
            NcTunnelInfo info = profile.getNcTunnelInfoByName(name);
            if (info != null) {
                tunnels.add(info);
                addRoutes(info);
            }
        }
        adapter.setMtu(1400);
        boolean up = adapter.establish() >= 0;
        for (NcTunnelInfo info : tunnels) {
            if (up) {
                upTunnels.add(info.getName());
            }
            service.tunnelUpdateStatus(info.getName(), up ? CHILD_SA_UP : GENERIC_ERROR);
        }
    }

    private static void addRoutes(NcTunnelInfo info) {
        if (info.getRightsubnet() != null) {
            String[] cidr = info.getRightsubnet().split("/");
            adapter.addRoute(cidr[0], Integer.parseInt(cidr[1]));
        }
        SecureRouteInfo routes = info.getSecureRouteInfo();
        for (String route : routes.getRoutes()) {
            String[] cidr = route.split("/");
            adapter.addRoute(cidr[0], cidr.length > 1 ? Integer.parseInt(cidr[1]) : (cidr[0].contains(":") ? 128 : 32));
        }
        for (String range : routes.getRanges()) {
            String[] ends = range.split("-");
            adapter.addRouteByRange(ends[0], ends[1], !ends[0].contains(":"));
        }
        for (String route : routes.getExcludeRoutes()) {
            String[] ends = cidrEnds(route);
            adapter.addExcludeRouteByRange(ends[0], ends[1], !ends[0].contains(":"));
        }
        for (String range : routes.getExcludeRanges()) {
            String[] ends = range.split("-");
            adapter.addExcludeRouteByRange(ends[0], ends[1], !ends[0].contains(":"));
        }
    }

    /** The first and last address of a CIDR block such as "10.1.0.0/16". */
    private static String[] cidrEnds(String cidr) {
        try {
            String[] parts = cidr.split("/");
            InetAddress address = InetAddress.getByName(parts[0]);
            int bits = address.getAddress().length * 8;
            int prefix = parts.length > 1 ? Integer.parseInt(parts[1]) : bits;
            BigInteger hostMask = BigInteger.ONE.shiftLeft(bits - prefix).subtract(BigInteger.ONE);
            BigInteger from = new BigInteger(1, address.getAddress()).andNot(hostMask);
            return new String[]{toAddress(from, bits), toAddress(from.or(hostMask), bits)};
        } catch (Exception e) {
            throw new IllegalArgumentException(cidr, e);
        }
    }

    private static String toAddress(BigInteger value, int bits) throws Exception {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[bits / 8];
        int length = Math.min(raw.length, bytes.length);
        System.arraycopy(raw, raw.length - length, bytes, bytes.length - length, length);
        return InetAddress.getByAddress(bytes).getHostAddress();
    }
}
