/*
 * Holds the VPN session state in one shared instance: gateway details, virtual IPv4/IPv6
 * addresses, session id, DNS, IKE port, NC version and lists of tunnels and resources. It also
 * holds update info and an update byte stream. Callers fill it through setters and add methods.
 * The list getters return the live lists, so changes made through them change the profile. Merge
 * methods copy valid shortcuts and web or TCP group contents into the flat lists. Filtered getters
 * pick entries for display, and setNcTunnelInfoIsIncluded marks tunnels whose subnet lies inside
 * another tunnel's. clearData resets most session fields and lists so the instance can be reused.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.util.ArrayList;

public class VpnProfile {
    private final String TAG = VpnProfile.class.getSimpleName();

    /**
     * 单例模式
     */
    private static VpnProfile mSignleInstance;

    /**
     * 构造函数
     */
    private VpnProfile() {
    }

    /**
     * Creates the instance on the first call only; every later call returns that same object and
     * its accumulated lists.
     */
    public static VpnProfile getVpnProfile() {
        if (mSignleInstance == null) {
            mSignleInstance = new VpnProfile();
        }
        return mSignleInstance;
    }
    /**
     * Stored and returned as given; clearData leaves it in place.
     */
    private String mIntergrationXml;
    private int mExternalKeyType;
    private int mInternetAccess;
    private String mGateway;
    private String mGatewayDomain;
    private boolean mGatewayIsDomain = false;

    public enum NC_VERSION {
        NC_V0,
        NC_V1
    }

    /**
     * Null until set, and null again after clearData. While null, getNcVersionForJni throws
     * NullPointerException.
     */
    private NC_VERSION mNcVersion;

    /**
     * These start as empty strings, but clearData sets mVip to null. Readers therefore see ""
     * before the first session and null after a clear. vipV6 is not reset by clearData.
     */
    private String mVip = ""; // 私有IP
    private String vipV6 = ""; // 私有IPv6
    private String mSessionId;
    private String mDns;
    private String dnsV6;
    private int mIKEport;

    /**
     * clearData empties every list here except mTerminalRegisterInfo, which is emptied only by
     * clearTerminalRegisterInfo.
     */
    private ArrayList<NcTunnelInfo> mNcTunnelInfos = new ArrayList<NcTunnelInfo>();
    private ArrayList<WebResourceInfo> mWebResourceInfos = new ArrayList<WebResourceInfo>();
    private ArrayList<TcpResourceInfo> mTcpResourceInfos = new ArrayList<TcpResourceInfo>();
    private ArrayList<RemoteResourceInfo> mRemoteResourceInfos = new ArrayList<RemoteResourceInfo>();
    private ArrayList<GroupResourceInfo> mGroupResourceInfos = new ArrayList<GroupResourceInfo>();
    private ArrayList<HostItem> mHostItemInfos = new ArrayList<HostItem>();
    private ArrayList<IntranetInfo> mIntranetInfos = new ArrayList<IntranetInfo>();
    private ArrayList<InternetExceptionInfo> mInternetExceptionInfos = new ArrayList<InternetExceptionInfo>();
    private ArrayList<TerminalRegisterInfo> mTerminalRegisterInfo = new ArrayList<TerminalRegisterInfo>();

    /**
     * clearData keeps both the update info and the byte stream.
     */
    private UpdateVersionInfo mUpdateVersionXml;
    private byte[] mUpdateApkStream;

    public void setIntergrationXml(String res) {
        this.mIntergrationXml = res;

    }

    public String getIntergrationXml() {
        return this.mIntergrationXml;
    }

    public int getExternalKeyType() {
        return mExternalKeyType;
    }

    public void setExternalKeyType(int mExternalKeyType) {
        this.mExternalKeyType = mExternalKeyType;
    }

    public int getInternetAccess() {
        return mInternetAccess;
    }

    public void setInternetAccess(int invalid) {
        this.mInternetAccess = invalid;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String mGateway) {
        this.mGateway = mGateway;
    }

    public void setGatewayDomain(String dm) {
        mGatewayDomain = dm;
    }

    public String getGatewayDomain() {
        return this.mGatewayDomain;
    }

    public boolean isGatewayDomain() {
        return mGatewayIsDomain;
    }

    public void setGatewayIsDomain(boolean val) {
        mGatewayIsDomain = val;
    }

    public NC_VERSION getNcVersion() {
        return mNcVersion;
    }

    /**
     * Passes the enum position: NC_V0 gives 0 and NC_V1 gives 1. Reordering or inserting constants
     * changes the number sent.
     */
    public int getNcVersionForJni() {
        return mNcVersion.ordinal();
    }

    public void setNcVersion(NC_VERSION mNcVersion) {
        this.mNcVersion = mNcVersion;
    }

    public String getVip() {
        return mVip;
    }

    public void setVip(String local_ip) {
        this.mVip = local_ip;
    }

    public String getVipv6() {
        return vipV6;
    }

    public void setVipv6(String local_ip) {
        this.vipV6 = local_ip;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getDns() {
        return mDns;
    }

    public void setDns(String mDns) {
        this.mDns = mDns;
    }

    public String getDnsV6() {
        return dnsV6;
    }

    public void setDnsV6(String dnsV6) {
        this.dnsV6 = dnsV6;
    }

    public int getIkeport() {
        return mIKEport;
    }

    public void setIkeport(int mIKEport) {
        this.mIKEport = mIKEport;
    }

    public void addNcTunnelInfo(NcTunnelInfo mNcTunnelInfo) {
        this.mNcTunnelInfos.add(mNcTunnelInfo);
    }

    public ArrayList<NcTunnelInfo> getNcTunnelInfos() {
        return mNcTunnelInfos;
    }

    /**
     * Builds a new list of tunnels that are both displayed and enabled, in list order. The tunnel
     * objects themselves are shared with mNcTunnelInfos, not copied.
     */
    public ArrayList<NcTunnelInfo> getDisplayNcTunnelInfos() {
        ArrayList<NcTunnelInfo> displayNcTunnels = new ArrayList<>();
        for (NcTunnelInfo nct : mNcTunnelInfos) {
            if (nct.isDisplay() && nct.isEnabled()) {
                displayNcTunnels.add(nct);
            }
        }
        return displayNcTunnels;
    }

    /**
     * Returns the first tunnel in list order whose name equals tunnelname. A null name or no match
     * gives null.
     */
    public NcTunnelInfo getNcTunnelInfoByName(String tunnelname){
        NcTunnelInfo nctunnelinfo = null;
        for(int i = 0;i<mNcTunnelInfos.size();i++){
            if(tunnelname != null && tunnelname.equals(mNcTunnelInfos.get(i).getName())){
                return  mNcTunnelInfos.get(i);
            }
        }
        return nctunnelinfo;
    }


    public void addWebResourceInfo(WebResourceInfo mWebResourceInfo) {
        this.mWebResourceInfos.add(mWebResourceInfo);
    }

    public ArrayList<WebResourceInfo> getWebResourceInfos() {
        return mWebResourceInfos;
    }

    /**
     * When the user's major version is exactly 0, returns an empty list whatever entries exist.
     * The default -1 does not trigger this, and then only entries passing isWebResourceValid are
     * kept.
     */
    public ArrayList<WebResourceInfo> getDisplayWebResourceInfos() {
        ArrayList<WebResourceInfo> displayWebResources = new ArrayList<>();
        int version = UserProfile.getUserProfile().getVersionMajor();
        if (version == 0) {
            return displayWebResources;
        }
        for (WebResourceInfo wri : mWebResourceInfos) {
            if (wri.isWebResourceValid()) {
                displayWebResources.add(wri);
            }
        }
        return displayWebResources;
    }

    public void addTcpResourceInfo(TcpResourceInfo mTcpResourceInfo) {
        this.mTcpResourceInfos.add(mTcpResourceInfo);
    }

    public ArrayList<TcpResourceInfo> getTcpResourceInfos() {
        return mTcpResourceInfos;
    }

    public void addRemoteResourceInfo(RemoteResourceInfo mRemoteResourceInfo) {
        this.mRemoteResourceInfos.add(mRemoteResourceInfo);

    }

    public ArrayList<RemoteResourceInfo> getRemoteResourceInfos() {
        return mRemoteResourceInfos;
    }

    public void addGroupResourceInfos(GroupResourceInfo mGroupResourceInfos) {
        this.mGroupResourceInfos.add(mGroupResourceInfos);
    }

    public ArrayList<GroupResourceInfo> getGroupResourceInfos() {
        return mGroupResourceInfos;
    }

    public ArrayList<HostItem> getHostItemInfos() {
        return mHostItemInfos;
    }

    public void addHostItemInfo(HostItem mHostItemInfos) {
        this.mHostItemInfos.add(mHostItemInfos);
    }

    public ArrayList<IntranetInfo> getIntranetInfos() {
        return mIntranetInfos;
    }

    public void addIntranetInfo(IntranetInfo intraneyinfo) {
        this.mIntranetInfos.add(intraneyinfo);
    }

    public ArrayList<InternetExceptionInfo> getInternetExceptionInfos() {
        return mInternetExceptionInfos;
    }

    public void addInternetExceptionInfo(InternetExceptionInfo exceptioninfo) {
        this.mInternetExceptionInfos.add(exceptioninfo);
    }

    /*********************************************************
     * 功能：
     * 把有效webresource下的shortcut和web类型groupresource下的webresource保存到与普通webresource同级的列表中。
     * 只遍历调用前已有的元素。
     */
    public void addGroupResourceAndShortCutToWebResource() {
        WebResourceInfo mWebResourceInfo;
        GroupResourceInfo mGroupResourceInfo;

        // The size is read once, so entries appended to mWebResourceInfos while the loop runs are
        // not visited again.
        int size = mWebResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mWebResourceInfo = mWebResourceInfos.get(i);
            if (mWebResourceInfo.isWebResourceValid()) {
                mWebResourceInfo.addShortCutInfoToVpnProfileWebResource(mWebResourceInfo, mWebResourceInfo.getName(), mWebResourceInfo.getMapid());  // 把直接开放的shortcut加入到webresource数组中
            }
        }
        // The group size is also fixed before the loop. Only valid groups of web type are passed
        // on.
        size = mGroupResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mGroupResourceInfo = mGroupResourceInfos.get(i);
            if (mGroupResourceInfo.isGroupResourceValid(mGroupResourceInfo)) {
                if (GroupResourceInfo.GroupResourceType.TYPE_WEBRESOURCE == mGroupResourceInfo.getWebOrTcp()) {
                    mGroupResourceInfo.addWebResourceToVpnProfileWebResource(mGroupResourceInfo);
                }
            }
        }
    }

    /**
     * TCP counterpart of the group step above: valid groups of TCP type only, with the size fixed
     * before the loop.
     */
    public void addGroupTcpResourceToTcpResource() {
        GroupResourceInfo mGroupResourceInfo;
        int size = mGroupResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mGroupResourceInfo = mGroupResourceInfos.get(i);
            if (mGroupResourceInfo.isGroupResourceValid(mGroupResourceInfo)) {
                if (GroupResourceInfo.GroupResourceType.TYPE_TCPRESOURCE == mGroupResourceInfo.getWebOrTcp()) {
                    mGroupResourceInfo.addTcpResourceToVpnProfileTcpResource(mGroupResourceInfo);
                }
            }
        }
    }

    /**
     * Stops at the first tunnel reporting SM1; an empty list gives false.
     */
    public boolean isNcTunnelInfoUseSm1() {
        boolean flag = false;
        for (int i = 0; i < mNcTunnelInfos.size(); i++) {
            NcTunnelInfo mNcTunnelInfo = mNcTunnelInfos.get(i);
            if(mNcTunnelInfo.isNcTunnelInfoUseSm1()) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }

    public ArrayList<TerminalRegisterInfo> getTerminalRegisterInfos(){
        return mTerminalRegisterInfo;
    }

    public void addTerminalRegisterInfo(TerminalRegisterInfo terminalRegisterInfo) {
        this.mTerminalRegisterInfo.add(terminalRegisterInfo);
    }

    public void clearTerminalRegisterInfo() {
        mTerminalRegisterInfo.clear();
    }

    public void setUpdateVersionXml(UpdateVersionInfo mUpdateVersionXml) {
        this.mUpdateVersionXml = mUpdateVersionXml;
    }

    public UpdateVersionInfo getUpdateVersionXml() {
        return this.mUpdateVersionXml;
    }

    public void setUpdateApkStream(byte[] res) {
        this.mUpdateApkStream = res;
    }

    public byte[] getUpdateApkStream() {
        return this.mUpdateApkStream;
    }

    /**
     * Calls clearData on each tunnel, web, TCP and group entry before emptying those lists.
     * Remote, host, intranet and exception lists are emptied without per-element clearing.
     * Gateway, domain flag, external key type, internet access, vipV6, dnsV6, the integration XML,
     * the update data and terminal register entries are all kept.
     */
    public void clearData() {
        mNcVersion = null;
        mVip = null;
        mSessionId = null;
        mDns = null;
        mIKEport = 0;

        int size = mNcTunnelInfos.size();
        for (int i = 0; i < size; i++) {
            mNcTunnelInfos.get(i).clearData();
        }
        mNcTunnelInfos.clear();

        size = mWebResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mWebResourceInfos.get(i).clearData();
        }
        mWebResourceInfos.clear();

        size = mTcpResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mTcpResourceInfos.get(i).clearData();
        }
        mTcpResourceInfos.clear();

        mRemoteResourceInfos.clear();

        size = mGroupResourceInfos.size();
        for (int i = 0; i < size; i++) {
            mGroupResourceInfos.get(i).clearData();
        }
        mGroupResourceInfos.clear();

        mHostItemInfos.clear();
        mIntranetInfos.clear();
        mInternetExceptionInfos.clear();
    }

    /**
     * Writes each field and then each list section to the debug log. Unset fields print as "null".
     */
    public void printVpnProfile() {
        LogManager.writeDebugLog("--------------VpnProfile-------------------");
        LogManager.writeDebugLog("   Gateway:" + mGateway);
        LogManager.writeDebugLog("NC Version:" + mNcVersion);
        LogManager.writeDebugLog("Private IP:" + mVip);
        LogManager.writeDebugLog("Private IPv6:" + vipV6);
        LogManager.writeDebugLog("Session ID:" + mSessionId);
        LogManager.writeDebugLog("       DNS:" + mDns);
        LogManager.writeDebugLog("      DNSV6:" + dnsV6);
        LogManager.writeDebugLog("  IKE port:" + mIKEport);
        LogManager.writeDebugLog("InternetAccess:" + mInternetAccess);

        LogManager.writeDebugLog("-------------NCTunnelInfos-------------------");
        for (Object mObj : mNcTunnelInfos.toArray()) {
            ((NcTunnelInfo) mObj).printNcTunnelInfo();
            LogManager.writeDebugLog("\n");
        }

        LogManager.writeDebugLog("-------------GroupResourceInfos-------------------");
        for (Object mObj : mGroupResourceInfos.toArray()) {
            ((GroupResourceInfo) mObj).printGroupResourceInfo();
            LogManager.writeDebugLog("\n");
        }

        LogManager.writeDebugLog("-------------WebResourceInfos-------------------");
        for (Object mObj : mWebResourceInfos.toArray()) {
            ((WebResourceInfo) mObj).printWebResourceInfo();
            LogManager.writeDebugLog("\n");
        }

        LogManager.writeDebugLog("-------------TcpResourceInfos-------------------");
        for (Object mObj : mTcpResourceInfos.toArray()) {
            ((TcpResourceInfo) mObj).printResourceInfo();
            LogManager.writeDebugLog("\n");
        }
        LogManager.writeDebugLog("-------------RemoteResourceInfos-------------------");
        for (Object mObj : mRemoteResourceInfos.toArray()) {
            ((RemoteResourceInfo) mObj).printResourceInfo();
            LogManager.writeDebugLog("\n");
        }
        LogManager.writeDebugLog("\n");

        LogManager.writeDebugLog("-------------HostItemInfos-------------------");
        for (Object mObj : mHostItemInfos.toArray()) {
            ((HostItem) mObj).printHostItem();
        }
        LogManager.writeDebugLog("\n");

        LogManager.writeDebugLog("-------------IntranetInfos-------------------");
        for (Object mobj : mIntranetInfos.toArray()) {
            ((IntranetInfo) mobj).printInfos();
        }
        LogManager.writeDebugLog("\n");

        LogManager.writeDebugLog("-------------InternetExceptionInfos-------------------");
        for(Object mobj: mInternetExceptionInfos.toArray()){
            ((InternetExceptionInfo)mobj).printInfos();
        }
        LogManager.writeDebugLog("\n");
    }

    /**
     * Updates every web resource whose mapid equals shortCutID, not only the first. An entry with
     * a null mapid throws NullPointerException when it is reached.
     */
    public void modifySSO(String shortCutID, String name, String pwd) {
        for (int i = 0; i < mWebResourceInfos.size(); i++) {
            WebResourceInfo webResourceInfo = mWebResourceInfos.get(i);
            if (webResourceInfo.getMapid().equals(shortCutID)) {
                webResourceInfo.setSsoName(name);
                webResourceInfo.setSsoPwd(pwd);
            }
        }
    }

    private long ipToNum(String ip) {
        String[] s = ip.split("\\.");
        long ipInt = 0;
        int shift = 3;
        for (String part : s) {
            ipInt += Long.parseLong(part) << (shift * 8);
            shift--;
        }
        return ipInt;
    }

    /**
     * Marks each tunnel whose right subnet lies inside another tunnel's right subnet. It compares
     * the network bits under the wider network's prefix length.
     */
    public void setNcTunnelInfoIsIncluded() {
        class SubnetInfo {
            String ip; // 网关逻辑子网ip
            int netmask; // 网关逻辑子网掩码
        }
        ArrayList<SubnetInfo> mSubnetInfos = new ArrayList<SubnetInfo>();

        // Under NC_V1 no tunnel is marked. The marking runs for NC_V0 or a null version.
        if ( mNcVersion == VpnProfile.NC_VERSION.NC_V1) {
            return;
        }

        // 解析每个隧道的右侧子网 "ip/掩码"
        for (Object obj : mNcTunnelInfos.toArray()) {
            NcTunnelInfo mNcTunnelInfo = (NcTunnelInfo) obj;
            SubnetInfo subnetInfo = new SubnetInfo();
            // Each rightsubnet must be "ip/prefix". Without a slash, the index 1 access throws.
            // mSubnetInfos keeps the same index order as mNcTunnelInfos.
            String[] rightSubnets = mNcTunnelInfo.getRightsubnet().split("/");
            subnetInfo.ip = rightSubnets[0];
            subnetInfo.netmask = Integer.parseInt(rightSubnets[1]);
            mSubnetInfos.add(subnetInfo);
        }
        // 两两比较，标记被其他子网包含的隧道
        for (int i = 0; i < mNcTunnelInfos.size(); i++) {
            for (int j = 0; j < mNcTunnelInfos.size(); j++) {
                if (i != j) {
                    // Tunnels already marked, including any marked before this call, are skipped
                    // both as candidates and as containers.
                    if (mNcTunnelInfos.get(i).isIncluded() || mNcTunnelInfos.get(j).isIncluded()) {
                        continue;
                    }
                    // Picks the smaller prefix length, which is the wider network. Both addresses
                    // are then shifted right by 32 minus that length, so only their common network
                    // bits are compared.
                    SubnetInfo bigNetmaskSubnetInfo = (mSubnetInfos.get(i).netmask < mSubnetInfos.get(j).netmask) ? mSubnetInfos.get(i) : mSubnetInfos.get(j);
                    long a = ipToNum(mSubnetInfos.get(i).ip) >> (32 - bigNetmaskSubnetInfo.netmask);
                    long b = ipToNum(mSubnetInfos.get(j).ip) >> (32 - bigNetmaskSubnetInfo.netmask);
                    if (mSubnetInfos.get(i).netmask >= mSubnetInfos.get(j).netmask)  {
                        if (a == b) {
                            mNcTunnelInfos.get(i).setIncluded(true); // i 元素被包含在j中
                        }
                    }
                }
            }
        }
    }

    public ArrayList<String> test() {
        return null;
    }
}
