/*
 * Pairs a host name with an IPv4 and an IPv6 address string, all set through the constructor and
 * changeable later; printHostItem writes the three to the debug log on one line.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

public class HostItem {
    private String mHost;
    private String mIp;

    public String getIpV6() {
        return ipV6;
    }

    public void setIpV6(String ipV6) {
        this.ipV6 = ipV6;
    }

    private String ipV6;

    public HostItem(String host, String ip, String ipV6) {
        mHost = host;
        mIp = ip;
        this.ipV6 = ipV6;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public void printHostItem() {
        LogManager.writeDebugLog("host=" + mHost + "  ip=" + mIp + " ipv6=" + ipV6);
    }
}
