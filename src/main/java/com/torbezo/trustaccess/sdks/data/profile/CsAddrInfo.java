/*
 * Mutable address and port pair, both strings set unchanged; printResourceInfo only writes them to
 * the debug log, showing null when unset.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

/**
 * One address and port of a remote resource, both kept as the gateway sent them.
 */
public class CsAddrInfo {
    private String mAddr;
    private String mPort;

    public void setAddr(String addr) {
        this.mAddr = addr;
    }

    public void setPort(String port) {
        this.mPort = port;
    }

    public void printResourceInfo() {
        LogManager.writeDebugLog("--------->  addr:" + mAddr + "  port:" + mPort);
    }
}
