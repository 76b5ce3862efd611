/*
 * Mutable holder for one address string, stored and returned unchanged; printInfo writes it to the
 * debug log.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

/**
 * One IP address of a TCP/UDP resource.
 */
public class TcpUdpAddrInfo {
    private String mAddr;

    public String getAddr() {
        return mAddr;
    }

    public void setAddr(String addr) {
        this.mAddr = addr;
    }

    public void printInfo() {
        LogManager.writeDebugLog("--------->  addr:" + mAddr);
    }
}
