/*
 * Keeps the logged-in user's state in one shared instance: credentials, jump key, login time,
 * server version, detect interval, password encoding modes and an authentication-type bitmask.
 * getUserProfile creates the instance on its first call and returns it every time after that, so
 * all callers read and write the same fields. Integer codes passed to the setters become enum
 * values or booleans. The authentication bitmask is stored raw. Each type is tested against it
 * through a map of enum constant to bit, which the private constructor fills.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import java.util.EnumMap;

public class UserProfile {
    private String mUserName;
    private String mPassword;
    private String mClientJumpPskey; // 客户端跳转密钥
    private long mLoginTime;         // 用户登录时间

    public enum SUPPORTENTRYPT_TYPE // 支持密码认证 密码修改的加密方式
    {
        ENCRYPT_TYPE_PLAIN,
        ENCRYPT_TYPE_BASE64,
        ENCRYPT_TYPE_BASE64_AES
    }

    /**
     * Both version parts stay at -1 until set, which differs from 0. getDisplayWebResourceInfos in
     * VpnProfile returns an empty list only when the major version is 0.
     */
    private int mVersionMajor = -1;
    private int mVersionMinor = -1;
    /**
     * Returned by getDetectInterval unchanged; 180 stays until setDetectInterval is called.
     */
    private int mDetectInterval = 180;

    /**
     * Both modes keep BASE64 unless their setter is called with code 0, 1 or 2.
     */
    private SUPPORTENTRYPT_TYPE supportPwdAuthType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64;    // 密码认证方式：0 明文，1 base64， 2 base64+AES
    private SUPPORTENTRYPT_TYPE supportPwdChangeType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64; // 密码修改方式：0 明文 1 base64 2 base64+AES
    public enum INTERGRATION_USER_TYPE {
        USER_TYPE_PASSWORD,
        USER_TYPE_CERTIFICATE,
        USER_TYPE_SMS,
        USER_TYPE_DYNAMIC,
        USER_TYPE_HARDWAREID,
        USER_TYPE_BINDIP,
        USER_TYPE_BINDMAC,
    }

    /**
     * Maps each INTERGRATION_USER_TYPE constant to its bit in mIntergrationUserType; the
     * constructor fills it.
     */
    private EnumMap<INTERGRATION_USER_TYPE, Integer> userTypeMap = new EnumMap<INTERGRATION_USER_TYPE, Integer>(INTERGRATION_USER_TYPE.class);
    private int mIntergrationUserType;  // 人员认证方式位掩码
    private boolean mEnablePasswordReset;
    private boolean mIsNeedCollectMachineInfo; // 是否需要收集终端设备
    private String mHostid;

    public SUPPORTENTRYPT_TYPE getSupportPwdAuthType() {
        return this.supportPwdAuthType;
    }

    /**
     * Codes 0, 1 and 2 select PLAIN, BASE64 and BASE64_AES. Any other code leaves the current
     * value as it is, so 3 keeps whatever was there, BASE64 by default.
     */
    public void setSupportPwdAuthType(int type) {
        switch (type) {
            case 0:
                this.supportPwdAuthType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_PLAIN;
                break;
            case 1:
                this.supportPwdAuthType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64;
                break;
            case 2:
                this.supportPwdAuthType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64_AES;
                break;
        }
    }

    public SUPPORTENTRYPT_TYPE getSupportPwdChangeType() {
        return this.supportPwdChangeType;
    }

    /**
     * Same code rule as setSupportPwdAuthType, applied only to the password-change mode.
     */
    public void setSupportPwdChangeType(int type) {
        switch (type) {
            case 0:
                this.supportPwdChangeType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_PLAIN;
                break;
            case 1:
                this.supportPwdChangeType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64;
                break;
            case 2:
                this.supportPwdChangeType = SUPPORTENTRYPT_TYPE.ENCRYPT_TYPE_BASE64_AES;
                break;
        }
    }

    public int getVersionMajor() {
        return mVersionMajor;
    }

    public void setVersionMajor(int mVersionMajor) {
        this.mVersionMajor = mVersionMajor;
    }

    public int getVersionMinor() {
        return mVersionMinor;
    }

    public void setVersionMinor(int mVersionMinor) {
        this.mVersionMinor = mVersionMinor;
    }

    /**
     * 单例模式
     */
    private static UserProfile mSignleInstance;

    /**
     * Every enum constant must get a bit here. A constant with no entry makes userTypeMap.get
     * return null, and unboxing it in getIntergrationUserType throws NullPointerException.
     */
    private UserProfile() {
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_PASSWORD, 1<<0);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_CERTIFICATE, 1<<1);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_SMS, 1<<2);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_DYNAMIC, 1<<3);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_HARDWAREID, 1<<4);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_BINDIP, 1<<5);
        userTypeMap.put(INTERGRATION_USER_TYPE.USER_TYPE_BINDMAC, 1<<6);
    }

    public static UserProfile getUserProfile() {
        if (mSignleInstance == null) {
            mSignleInstance = new UserProfile();
        }
        return mSignleInstance;
    }

    public String getClientJumpPskey() {
        return this.mClientJumpPskey;
    }

    public void setClientJumpPskey(String key) {
        this.mClientJumpPskey = key;
    }

    public long getLoginTime() { return  this.mLoginTime; }

    public void setLoginTime(long mLoginTime) { this.mLoginTime = mLoginTime; }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    // 人员认证方式：1(密码认证) 2(证书认证) 4(短信认证) 8(动态令牌) 16(硬件特征码) 32(IP绑定) 64(MAC绑定)
    public boolean getIntergrationUserType(INTERGRATION_USER_TYPE type) {
        // Example: a mask of 5 (1|4) with USER_TYPE_SMS gives 4 & 5 = 4, so true. With
        // USER_TYPE_CERTIFICATE it gives 2 & 5 = 0, so false. A null type gives null from the
        // EnumMap and fails on unboxing.
        return (userTypeMap.get(type) & mIntergrationUserType) != 0;
    }

    /**
     * Stored as given. Bits above 64 are kept, but no constant tests them.
     */
    public void setIntergrationUserType(int mIntergrationUserType) {
        this.mIntergrationUserType = mIntergrationUserType;
    }

    public boolean isEnablePasswordReset() {
        return mEnablePasswordReset;
    }

    public void setEnablePasswordReset(boolean mEnablePasswordReset) {
        this.mEnablePasswordReset = mEnablePasswordReset;
    }

    // 人员auth_mode： 1<<0，表示是否允许修改密码， 1为允许，0为不允许
    public void setEnablePasswordReset(int val) {
        // Only bit 0 counts, so 3 gives true and 2 gives false.
        mEnablePasswordReset = ((val & 0x01) == 1 );
    }

    public boolean isNeedCollectMachineInfo() {
        return mIsNeedCollectMachineInfo;
    }

    public void setNeedCollectMachineInfo(int flag) {
        // Only exactly 1 turns collection on; 0, 2 or -1 all give false.
        mIsNeedCollectMachineInfo = (flag == 1);
    }

    public void setDetectInterval(int val) {
        mDetectInterval = val;
    }

    public int getDetectInterval() {
        return mDetectInterval;
    }

    public String getHostId() {
        return mHostid;
    }

    public void setHostId(String mHostid) {
        this.mHostid = mHostid;
    }

}
