/*
 * Holds one resource group: name, map id, integer status and authority, a web-or-TCP kind, and two
 * lists of member web and TCP entries. The two add...ToVpnProfile... methods flatten a group into
 * the shared VpnProfile object. For every member whose own status and authority both equal 1, they
 * build a new entry that carries the group's name and map id plus the member's own fields, and
 * append it to the profile's web or TCP list. Each method returns at once unless the group's kind
 * matches, so the kind must be set before calling.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

public class GroupResourceInfo {

    /**
     * Chooses which member list the flatten methods act on; a kind that is still null matches
     * neither, so both methods then add nothing.
     */
    public enum GroupResourceType {
        TYPE_WEBRESOURCE,
        TYPE_TCPRESOURCE
    }

    private GroupResourceType mIsWebOrTcp;
    private String mName;
    private String mMapid;
    /**
     * Status and authority are compared against 1 by isGroupResourceValid; any other value counts
     * as not valid.
     */
    private int mStatus;
    private int mAuthofity;
    /**
     * Both lists are created with the object and never replaced, so the getters never return null
     * and hand out these same lists.
     */
    private ArrayList<WebResourceInfo> mWebResourceInfos = new ArrayList<WebResourceInfo>();
    private ArrayList<TcpResourceInfo> mTcpResourceInfos = new ArrayList<TcpResourceInfo>();

    public GroupResourceType getWebOrTcp() {
        return mIsWebOrTcp;
    }

    public void setWebOrTcp(GroupResourceType value) {
        mIsWebOrTcp = value;
    }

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

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getAuthofity() {
        return mAuthofity;
    }

    public void setAuthofity(int authofity) {
        this.mAuthofity = authofity;
    }

    public void addWebResourceInfo(WebResourceInfo webResourceInfo) {
        this.mWebResourceInfos.add(webResourceInfo);
    }

    public ArrayList<WebResourceInfo> getWebResourceInfos() {
        return mWebResourceInfos;
    }

    public void addTcpResourceInfo(TcpResourceInfo tcpResourceInfo) {
        this.mTcpResourceInfos.add(tcpResourceInfo);
    }

    public ArrayList<TcpResourceInfo> getTcpResourceInfos() {
        return mTcpResourceInfos;
    }

    /**
     * Tests the argument, not this object: true only when its authority and status both equal 1,
     * so authority 1 with status 0 gives false.
     */
    public boolean isGroupResourceValid(GroupResourceInfo groupResourceInfo) {
        if (1 == groupResourceInfo.getAuthofity() && 1 == groupResourceInfo.getStatus()) {
            return true;
        }
        return false;
    }

    /**
     * Each web entry's own clearData runs before the web list is emptied; TCP entries are only
     * removed from their list.
     */
    public void clearData() {
        int length = mWebResourceInfos.size();
        for (int i = 0; i < length; i++) {
            mWebResourceInfos.get(i).clearData();
        }
        mWebResourceInfos.clear();
        mTcpResourceInfos.clear();
    }

    /**
     * Logs the group fields, then each web and TCP member, with a blank line after each member.
     */
    public void printGroupResourceInfo() {
        int length = mWebResourceInfos.size();
        int index;

        LogManager.writeDebugLog("--------->  name:" + mName);
        LogManager.writeDebugLog("--------->  mapid:" + mMapid);
        LogManager.writeDebugLog("--------->  status:" + mStatus);
        LogManager.writeDebugLog("--------->  authority:" + mAuthofity);


        for (index = 0; index < length; index++) {
            mWebResourceInfos.get(index).printWebResourceInfo();
            LogManager.writeDebugLog("\n");
        }
        length = mTcpResourceInfos.size();
        for (index = 0; index < length; index++) {
            mTcpResourceInfos.get(index).printResourceInfo();
            LogManager.writeDebugLog("\n");
        }
    }

    /**
     * Reads everything from the argument; this object's own fields are not used.
     */
    public void addWebResourceToVpnProfileWebResource(GroupResourceInfo groupResourceInfo) {
        if (groupResourceInfo.mIsWebOrTcp != GroupResourceType.TYPE_WEBRESOURCE) {
            return;
        }
        ArrayList<WebResourceInfo> webResourceInfo = groupResourceInfo.getWebResourceInfos();
        int i = 0;
        int length = webResourceInfo.size();
        for (i = 0; i < length; i++) {
            // Members failing their own status and authority check are skipped, so only members
            // with both equal to 1 reach the profile.
            if (webResourceInfo.get(i).isWebResourceValid()) {

                WebResourceInfo webResource = new WebResourceInfo();
                webResource.setUri(webResourceInfo.get(i).getUri());
                // Name and map id come from the group, so every entry flattened from one group
                // shares the group's identity while URI, authority, status and display stay per
                // member.
                webResource.setMapid(groupResourceInfo.getMapid());
                webResource.setName(groupResourceInfo.getName());
                webResource.setAuthority(webResourceInfo.get(i).getAuthority());
                webResource.setStatus(webResourceInfo.get(i).getStatus());
                webResource.setDisplay(webResourceInfo.get(i).getDisplay());
                webResource.setIsGroupShortCutResource(true);
                // The copy is appended to the profile before the shortcut call runs on it with the
                // original member and the group's name and map id.
                VpnProfile.getVpnProfile().getWebResourceInfos().add(webResource);
                webResource.addShortCutInfoToVpnProfileWebResource(webResourceInfo.get(i), groupResourceInfo.getName(),
                        groupResourceInfo.getMapid());
            }
        }
    }

    /**
     * Like the web variant, this works only on the argument and returns at once unless its kind is
     * TCP.
     */
    public void addTcpResourceToVpnProfileTcpResource(GroupResourceInfo groupResourceInfo) {
        if (groupResourceInfo.mIsWebOrTcp != GroupResourceType.TYPE_TCPRESOURCE) {
            return;
        }
        ArrayList<TcpResourceInfo> tcpResourceInfos = groupResourceInfo.getTcpResourceInfos();
        int i = 0;
        int length = tcpResourceInfos.size();
        for (i = 0; i < length; i++) {
            if (tcpResourceInfos.get(i).isTcpResourceValid()) {
                // Only name, map id, authority, status, display, port and the address and domain
                // lists carry over; protocol, command, URL and SSO fields stay unset on the copy.
                TcpResourceInfo tcpResourceInfo = new TcpResourceInfo();
                tcpResourceInfo.setMapid(groupResourceInfo.getMapid());
                tcpResourceInfo.setName(groupResourceInfo.getName());
                tcpResourceInfo.setAuthofity(tcpResourceInfos.get(i).getAuthofity());
                tcpResourceInfo.setStatus(tcpResourceInfos.get(i).getStatus());
                tcpResourceInfo.setDisplay(tcpResourceInfos.get(i).isDisplay());
                // The copy is marked TCP and group-derived whatever the member's own flags say.
                tcpResourceInfo.setIsTcp(true);
                tcpResourceInfo.setIsGroupResource(true);
                tcpResourceInfo.setPort(tcpResourceInfos.get(i).getPort());
                // Address objects are shared by reference with the member, while the copy gets its
                // own domain list filled with the same strings.
                for (TcpUdpAddrInfo info : tcpResourceInfos.get(i).getTcpUdpAddrInfo()) {
                    tcpResourceInfo.addTcpUdpAddrInfo(info);
                }
                for (String domain : tcpResourceInfos.get(i).getTcpUdpDomainInfos()) {
                    tcpResourceInfo.addTcpUdpDomainInfos(domain);
                }
                VpnProfile.getVpnProfile().getTcpResourceInfos().add(tcpResourceInfo);
            }
        }
    }

}
