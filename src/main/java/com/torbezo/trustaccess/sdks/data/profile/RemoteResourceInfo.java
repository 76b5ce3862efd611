/*
 * Describes one remote resource by name and map id with a list of address entries and integer
 * status and authority values. isValid requires both values to equal 1, and printResourceInfo logs
 * the fields and then has each address entry print itself.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

public class RemoteResourceInfo {
    private String mName;
    private String mMapid;
    private int status;
    private int authority;
    /**
     * Package-private and created with the object; getCsAddrInfos returns this same list, so
     * additions by callers show up here.
     */
    ArrayList<CsAddrInfo> csAddrInfos = new ArrayList<CsAddrInfo>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getMapid() {
        return mMapid;
    }

    public void setMapid(String mapid) {
        this.mMapid = mapid;
    }

    public void addCsAddrInfo(CsAddrInfo addrInfo) {
        this.csAddrInfos.add(addrInfo);
    }

    public ArrayList<CsAddrInfo> getCsAddrInfos() {
        return csAddrInfos;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    /**
     * Both values must be exactly 1: status 1 with authority 2 gives false.
     */
    public boolean isValid() {
        if (1 == authority && 1 == status) {
            return true;
        }
        return false;
    }

    public void printResourceInfo() {
        LogManager.writeDebugLog("--------->  name:" + mName);
        LogManager.writeDebugLog("--------->  mapid:" + mMapid);
        LogManager.writeDebugLog("--------->  status:" + status);
        LogManager.writeDebugLog("--------->  authority:" + authority);
        for (CsAddrInfo csAddrInfo : csAddrInfos) {
            csAddrInfo.printResourceInfo();
        }
    }
}
