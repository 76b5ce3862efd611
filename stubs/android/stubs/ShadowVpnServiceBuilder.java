// Stand-in for the OS tun device: a Robolectric shadow of VpnService.Builder. It records the
// addresses, routes and DNS servers it is given, and establish() returns a descriptor of a
// temporary file that plays the tun device.
package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** What the last established tun device was given: "address/prefix" and DNS strings. */
    private static List<String> establishedAddresses = Collections.emptyList();
    private static List<String> establishedRoutes = Collections.emptyList();
    private static List<String> establishedDnsServers = Collections.emptyList();
    private static File tunFile;
    private static int establishCount;

    @RealObject
    private VpnService.Builder builder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();

    @Resetter
    public static void reset() {
        establishedAddresses = Collections.emptyList();
        establishedRoutes = Collections.emptyList();
        establishedDnsServers = Collections.emptyList();
        tunFile = null;
        establishCount = 0;
    }

    public static List<String> getEstablishedAddresses() {
        return establishedAddresses;
    }

    public static List<String> getEstablishedRoutes() {
        return establishedRoutes;
    }

    public static List<String> getEstablishedDnsServers() {
        return establishedDnsServers;
    }

    public static File getTunFile() {
        return tunFile;
    }

    public static int getEstablishCount() {
        return establishCount;
    }

    static long tunBytesWritten() {
        return tunFile == null ? 0 : tunFile.length();
    }

    /**
     * Unlike the platform Builder, which throws IllegalArgumentException for an invalid address or
     * prefix length, this records any string and number unchecked.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        return addAddress(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        return addRoute(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    /**
     * The platform's establish returns null when the app is not prepared for VPN; this stub never
     * checks that and always returns a descriptor.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File file = File.createTempFile("tun", ".dev");
        file.deleteOnExit();
        tunFile = file;
        establishedAddresses = new ArrayList<>(addresses);
        establishedRoutes = new ArrayList<>(routes);
        establishedDnsServers = new ArrayList<>(dnsServers);
        establishCount++;
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
