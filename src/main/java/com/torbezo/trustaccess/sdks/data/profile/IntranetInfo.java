/*
 * Stores an IP string and a netmask kept as text, parsed to an int only when read and logged as
 * raw text.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

public class IntranetInfo {
    private String mIp;
    private String mNetmask;

    public IntranetInfo(String ip, String netmask) {
        mIp = ip;
        mNetmask = netmask;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    /**
     * Throws NumberFormatException when the text is null or not a whole number.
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
