/*
 * Stores an address and netmask pair, keeping the netmask as text and logging both in printInfos.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

/**
 * Internet exception address.
 */
public class InternetExceptionInfo {
    private String mIp;
    private String mNetmask;

    public InternetExceptionInfo(String ip, String netmask) {
        this.mIp = ip;
        this.mNetmask = netmask;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    /**
     * Parses the stored text on every call, so a null or non-numeric netmask throws
     * NumberFormatException here, not at construction; "24" returns 24.
     */
    public int getNetmask() {
        return Integer.parseInt(mNetmask);
    }

    public void setNetmask(String mNetmask) {
        this.mNetmask = mNetmask;
    }

    public void printInfos() {
        LogManager.writeDebugLog("ip=" + mIp + "  netmask=" + mNetmask);
    }
}
