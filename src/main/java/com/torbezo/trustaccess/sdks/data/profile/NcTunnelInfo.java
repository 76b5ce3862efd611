/*
 * Holds the settings and live state of one tunnel: name, right subnet, mode, prekey, Dpd delay and
 * timeout strings, IKE and IPsec transforms, a secure-route set, and flags for inclusion,
 * enabling, autostart and display. The constructor creates the route info and both transforms, so
 * their getters return non-null objects unless setSecureRouteInfo is given null. State starts at
 * DISABLED with NO_ERROR and icon id 1, and callers move it through the setters. printNcTunnelInfo
 * dumps everything to the debug log, masking the prekey.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.logic.TunnelStateManager.TunnelErrorState;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager.TunnelState;
import com.torbezo.trustaccess.sdks.tools.LogManager;

public class NcTunnelInfo {
    private String mName;
    /**
     * Defaults to true, so a tunnel whose subnet kind is never set reads as IPv4.
     */
    private boolean subnetIpv4 = true;
    /**
     * When non-null, the print method logs this instead of the secure route info.
     */
    private String mRightsubnet;
    private String mMode;
    private String mPrekey;
    private String mDpddelay;
    private String mDpdtimeout;

    private SecureRouteInfo mSecureRouteInfo;
    /**
     * The transforms have getters but no setters; callers change them in place.
     */
    private Transform mIke;
    private Transform mIpsec;

    private boolean mIncluded;
    private boolean mEnabled;
    private boolean autostart;
    private boolean mDisplay;
    private String cmd;
    private TunnelState mTunnelState = TunnelState.DISABLED;
    private TunnelErrorState mTunnelErrorState = TunnelErrorState.NO_ERROR;
    private int mIconId = 1;

    public NcTunnelInfo() {
        mSecureRouteInfo = new SecureRouteInfo();
        mIke = new Transform();
        mIpsec = new Transform();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isSubnetIpv4() {
        return subnetIpv4;
    }

    public void setSubnetIpv4(boolean subnetIpv4) {
        this.subnetIpv4 = subnetIpv4;
    }

    public String getRightsubnet() {
        return mRightsubnet;
    }

    public void setRightsubnet(String rightsubnet) {
        this.mRightsubnet = rightsubnet;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }

    public String getPrekey() {
        return mPrekey;
    }

    public void setPrekey(String prekey) {
        this.mPrekey = prekey;
    }

    public String getDpddelay() {
        return mDpddelay;
    }

    public void setDpddelay(String dpddelay) {
        this.mDpddelay = dpddelay;
    }

    public String getDpdtimeout() {
        return mDpdtimeout;
    }

    public void setDpdtimeout(String dpdtimeout) {
        this.mDpdtimeout = dpdtimeout;
    }

    public SecureRouteInfo getSecureRouteInfo() {
        return mSecureRouteInfo;
    }

    public void setSecureRouteInfo(SecureRouteInfo mSecureRouteInfo) {
        this.mSecureRouteInfo = mSecureRouteInfo;
    }

    /**
     * Package-private; clears only the route lists and leaves every other field as it is.
     */
    void clearData() {
        mSecureRouteInfo.clearData();
    }

    public Transform getIke() {
        return mIke;
    }

    public Transform getIpsec() {
        return mIpsec;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isAutoStart() {
        return autostart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autostart = autoStart;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    public boolean isIncluded() {
        return mIncluded;
    }

    public void setIncluded(boolean mIncluded) {
        this.mIncluded = mIncluded;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public TunnelState getTunnelState() {
        return mTunnelState;
    }

    public void setTunnelState(TunnelState mTunnelState) {
        this.mTunnelState = mTunnelState;
    }

    public TunnelErrorState getTunnelErrorState() {
        return mTunnelErrorState;
    }

    public void setTunnelErrorState(TunnelErrorState mTunnelErrorState) {
        this.mTunnelErrorState = mTunnelErrorState;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    /**
     * True if either transform reports sm1 use; both exist from the constructor, so neither is
     * null here.
     */
    public boolean isNcTunnelInfoUseSm1() {
        return mIke.isTransformUseSm1() || mIpsec.isTransformUseSm1();
    }

    public void printNcTunnelInfo() {
        LogManager.writeDebugLog("--------->Tunnel name:" + mName);
        LogManager.writeDebugLog("--------->    AutoStart:" + autostart);
        LogManager.writeDebugLog("--------->Sunet type is ipv4:" + subnetIpv4);
        LogManager.writeDebugLog("--------->    Enabled:" + mEnabled);
        LogManager.writeDebugLog("--------->    Dislay:" + mDisplay);
        LogManager.writeDebugLog("--------->    Cmd:" + cmd);
        LogManager.writeDebugLog("--------->       Mode:" + mMode);
        // Only whether a prekey exists is logged: null prints "null" and any other value prints
        // asterisks, so the key text is not written.
        LogManager.writeDebugLog("--------->     Prekey:" + (mPrekey == null ? null : "******"));
        LogManager.writeDebugLog("--------->  Dpd delay:" + mDpddelay);
        LogManager.writeDebugLog("--------->  Dpd delay:" + mDpdtimeout);
        LogManager.writeDebugLog("--------->        IKE:");
        mIke.printTransform();
        LogManager.writeDebugLog("--------->      IPSEC:");
        mIpsec.printTransform();
        // Right subnet and secure route are logged as alternatives, so a non-null right subnet
        // leaves the route info out of the log.
        if (mRightsubnet != null) {
            LogManager.writeDebugLog("--------->RightSubnet:" + mRightsubnet);
        } else {
            LogManager.writeDebugLog("--------->SecureRoute:");
            mSecureRouteInfo.printSecureRouteInfo();
        }
    }
}
