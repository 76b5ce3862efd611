/*
 * Describes one TCP/UDP resource: identity (name, icon, protocol, map id), launch data (command,
 * HTTP URL, port), a list of address entries and a list of domain strings, integer status and
 * authority, display, TCP and group flags, and SSO settings plus a notice. isTcpResourceValid
 * accepts an entry only when authority and status both equal 1, which is the filter the group
 * flattening applies before copying. clearData empties only the address list. printResourceInfo
 * logs identity, port, status, authority, the group flag, and every address and domain entry.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

public class TcpResourceInfo {
    private String mName;
    private String mIcon;
    private String mProtocol;
    private String mMapid;
    private String mCmd;
    private String mHttpUrl;
    /**
     * Both lists are created with the object and returned directly by their getters, so callers
     * read and append to these same lists.
     */
    private ArrayList<TcpUdpAddrInfo> tcpUdpAddrInfos = new ArrayList<>();
    private ArrayList<String> tcpUdpDomainInfos = new ArrayList<>();
    private String mPort;
    private int mStatus;
    private boolean mDisplay;
    /**
     * Set explicitly by callers; entries copied from a group always get true here and in the group
     * flag.
     */
    private boolean mIsTcp;
    private boolean mIsGroupResource;
    private int mAuthofity;
    /**
     * The SSO integers are stored as given, with no range check.
     */
    private int mSsoType;
    private int mSsoModifiable;
    private String mSsoName;
    private String mSsoPwd;
    private String mNotice;


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public String getMapid() {
        return mMapid;
    }

    public void setMapid(String mapid) {
        this.mMapid = mapid;
    }

    public void addTcpUdpAddrInfo(TcpUdpAddrInfo tcpUdpAddrInfo) {
        this.tcpUdpAddrInfos.add(tcpUdpAddrInfo);
    }

    public ArrayList<TcpUdpAddrInfo> getTcpUdpAddrInfo() {
        return tcpUdpAddrInfos;
    }

    public ArrayList<String> getTcpUdpDomainInfos() {
        return tcpUdpDomainInfos;
    }
    public void addTcpUdpDomainInfos(String tcpUdpDomainInfo){
        this.tcpUdpDomainInfos.add(tcpUdpDomainInfo);
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String mPort) {
        this.mPort = mPort;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public boolean isTcp() {
        return mIsTcp;
    }

    public void setIsTcp(boolean isTcp) {
        this.mIsTcp = isTcp;
    }

    public String getCmd() {
        return mCmd;
    }

    public void setCmd(String cmd) {
        this.mCmd = cmd;
    }

    public String getHttpUrl() {
        return mHttpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.mHttpUrl = httpUrl;
    }

    public int getSsoType() {
        return mSsoType;
    }

    public void setSsoType(int ssoType) {
        this.mSsoType = ssoType;
    }

    public int getSsoModifiable() {
        return mSsoModifiable;
    }

    public void setSsoModifiable(int ssoModifiable) {
        this.mSsoModifiable = ssoModifiable;
    }

    public String getSsoName() {
        return mSsoName;
    }

    public void setSsoName(String ssoName) {
        this.mSsoName = ssoName;
    }

    public String getSsoPwd() {
        return mSsoPwd;
    }

    public void setSsoPwd(String ssoPwd) {
        this.mSsoPwd = ssoPwd;
    }

    public int getAuthofity() {
        return mAuthofity;
    }

    public void setAuthofity(int authofity) {
        this.mAuthofity = authofity;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean mDisplay) {
        this.mDisplay = mDisplay;
    }

    public String getNotice() {
        return mNotice;
    }

    public void setNotice(String notice) {
        this.mNotice = notice;
    }

    public boolean isGroupResource() {
        return mIsGroupResource;
    }

    public void setIsGroupResource(boolean isGroupResource) {
        this.mIsGroupResource = isGroupResource;
    }

    /**
     * Authority 1 and status 1 give true; any other pair, such as 1 and 0, gives false.
     */
    public boolean isTcpResourceValid() {
        if (1 == getAuthofity() && 1 == getStatus()) {
            return true;
        }
        return false;
    }

    /**
     * The domain list and all single-value fields are left as they are.
     */
    public void clearData() {
        tcpUdpAddrInfos.clear();
    }

    /**
     * The SSO fields, notice, icon, protocol, command and URL are not logged.
     */
    public void printResourceInfo() {
        int index = 0;
        LogManager.writeDebugLog("--------->  name:" + mName);
        LogManager.writeDebugLog("--------->  mapid:" + mMapid);
        LogManager.writeDebugLog("--------->  port:" + mPort);
        LogManager.writeDebugLog("--------->  status:" + mStatus);
        LogManager.writeDebugLog("--------->  authority:" + mAuthofity);
        LogManager.writeDebugLog("--------->  isGroupResource:" + mIsGroupResource);
        for (index = 0; index  < tcpUdpAddrInfos.size(); index++) {
            tcpUdpAddrInfos.get(index).printInfo();
        }
        for (index = 0; index  < tcpUdpDomainInfos.size(); index++) {
            LogManager.writeDebugLog("--------->  domainName:" + tcpUdpDomainInfos.get(index));
        }
    }
}
