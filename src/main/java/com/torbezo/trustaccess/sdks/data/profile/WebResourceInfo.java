/*
 * Holds the description of one web resource in a VPN profile: where it lives (protocol, address,
 * port, URI, mapping id), its single sign-on settings, and the authority, status and display
 * values that decide whether it is usable. Each resource can own a list of web shortcuts.
 * addShortCutInfoToVpnProfileWebResource turns a resource's shortcuts into resource entries of
 * their own and appends them to the profile held by VpnProfile.getVpnProfile(). isWebResourceValid
 * checks the three state values, and printWebResourceInfo writes the main fields and each shortcut
 * to the debug log.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

public class WebResourceInfo {

    private String mName;
    private String mIcon;
    private String mProtocol;
    private String mAddr;
    private String mMapid;
    private int mPort;
    private String mUri;
    private int mSsoType;
    private int mSsoModifiable;
    private String mSsoName;
    private String mSsoPwd;


    private int mAuthority;
    private int mStatus;
    private int mDisplay;
    private String mNotice;


    private boolean mIsShortCutExist = false;
    private ArrayList<WebShortCutInfo> mWebShortCut = new ArrayList<WebShortCutInfo>();
    /**
     * Starts at 1 rather than 0 until setIconId replaces it.
     */
    private int mIconId = 1;
    /**
     * Set to true on entries built from shortcuts by addShortCutInfoToVpnProfileWebResource, which
     * separates them from resources read directly into the profile.
     */
    private boolean mIsGroupShortCutResource;


    public void addWebShortCut(WebShortCutInfo webShortCutInfo) {
        mWebShortCut.add(webShortCutInfo);
    }

    /**
     * Returns the live list rather than a copy, so callers that add to or clear it change this
     * resource's shortcuts.
     */
    public ArrayList<WebShortCutInfo> getWebShortCut() {
        return mWebShortCut;
    }

    /**
     * Clears only the shortcut list; every other field keeps its value.
     */
    void clearData() {
        mWebShortCut.clear();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getMapid() {
        return mMapid;
    }

    public void setMapid(String mapid) {
        mMapid = mapid;
    }

    public String getAddr() {
        return mAddr;
    }

    public void setAddr(String addr) {
        mAddr = addr;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public boolean isShortCutExist() {
        return mIsShortCutExist;
    }

    public void setIsShortCutExist(boolean flag) {
        mIsShortCutExist = flag;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }


    public int getSsoType() {
        return mSsoType;
    }

    public void setSsoType(int type) {
        mSsoType = type;
    }

    public int getSsoModifiable() {
        return mSsoModifiable;
    }

    public void setSsoModifiable(int modifiable) {
        mSsoModifiable = modifiable;
    }

    public String getSsoName() {
        return mSsoName;
    }

    public void setSsoName(String mSsoName) {
        this.mSsoName = mSsoName;
    }

    public String getSsoPwd() {
        return mSsoPwd;
    }

    public void setSsoPwd(String mSsoPwd) {
        this.mSsoPwd = mSsoPwd;
    }


    public int getAuthority() {
        return mAuthority;
    }

    public void setAuthority(int authofity) {
        mAuthority = authofity;
    }


    public int getDisplay() {
        return mDisplay;
    }

    public void setDisplay(int display) {
        mDisplay = display;
    }

    public String getNotice() {
        return mNotice;
    }

    public void setNotice(String notice) {
        mNotice = notice;
    }


    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int id) {
        mIconId = id;
    }

    /**
     * Usable only when authority and status are both exactly 1 and display is anything but 0; for
     * example authority 1, status 1, display 2 gives true, while status 0 or display 0 gives
     * false.
     */
    public boolean isWebResourceValid() {
        if (getAuthority() == 1 && getStatus() == 1 && getDisplay() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroupShortCutResource() {
        return mIsGroupShortCutResource;
    }

    public void setIsGroupShortCutResource(boolean isGroupShortCutResource) {
        mIsGroupShortCutResource = isGroupShortCutResource;
    }

    /**
     * Reads the shortcuts of the resource passed in, not of this instance, which is never touched.
     * Each shortcut becomes a new resource that copies the parent's authority, status and display,
     * so isWebResourceValid gives the same answer as for the parent. For example, a shortcut named
     * "Mail" with group "Sales" is added as "Mail(Sales)" under parentMapping, with the shortcut's
     * path as its URI.
     */
    public void addShortCutInfoToVpnProfileWebResource(WebResourceInfo mWebResourceInfo, String group, String parentMapping) {
        ArrayList<WebShortCutInfo> shortCutList = mWebResourceInfo.getWebShortCut();
        for (int i = 0; i < shortCutList.size(); i++) {
            WebResourceInfo aWebResourceInfo = new WebResourceInfo();
            aWebResourceInfo.setMapid(parentMapping);
            aWebResourceInfo.setUri(shortCutList.get(i).getPath());
            aWebResourceInfo.setName(shortCutList.get(i).getName() + "("+group+")");
            aWebResourceInfo.setAuthority(mWebResourceInfo.getAuthority());
            aWebResourceInfo.setStatus(mWebResourceInfo.getStatus());
            aWebResourceInfo.setDisplay(mWebResourceInfo.getDisplay());
            aWebResourceInfo.setIsGroupShortCutResource(true);
            // The new entry is appended to the profile-wide list, so calling this twice for the
            // same resource adds each shortcut twice.
            VpnProfile.getVpnProfile().getWebResourceInfos().add(aWebResourceInfo);
        }
    }


    /**
     * Writes only name, address, mapping id, URI, status and authority, then hands each shortcut
     * to its own print method.
     */
    public void printWebResourceInfo(){

        LogManager.writeDebugLog("--------->"+"  name:"+mName);
        LogManager.writeDebugLog("--------->"+"  addr:"+mAddr);
        LogManager.writeDebugLog("--------->"+"  mapid:"+mMapid);
        LogManager.writeDebugLog("--------->"+"  url:"+mUri);
        LogManager.writeDebugLog("--------->"+"  status:"+mStatus);
        LogManager.writeDebugLog("--------->"+"  authority:"+mAuthority);

        int size = mWebShortCut.size();
        for (int i = 0; i < size; i++) {
            mWebShortCut.get(i).printWebShortCutInfo();
        }

    }


}
