/*
 * Exposes the SDK to the host app as one shared object that stores gateway, login and tunnel
 * settings and forwards work to AuthService, CharonVpnService, KeyService, VpnProfile and
 * AuthStateManager. commonParamInit is expected to run first: it stores the gateway, port, access
 * mode, guomi flag and language and pushes them into AuthService, and authStart later relies on
 * them. authStart copies the fields an authentication type needs out of a Bundle, stops at the
 * first missing one, and then hands a matching request object to AuthService.startAuth through
 * authDispatcher. sharedLogin and the action form of logout find other installed apps with a
 * matching signature that declare AuthService, then bind to them one at a time through
 * GetSharedAuthInfoConnection and checkServiceLoop to learn whether one of them is already
 * authenticated.
 */
package com.torbezo.trustaccess.sdks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torbezo.trustaccess.sdks.data.parameter.AnonymousAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.CertAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.CommitTerminalInfoParam;
import com.torbezo.trustaccess.sdks.data.parameter.DeleteSSOParam;
import com.torbezo.trustaccess.sdks.data.parameter.DynamicTokenAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetDateGmtParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetIntergrationXmlParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetRegisterInfoXmlParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetVerificationCodeImageParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetVerificationCodeStateParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetVpnVersionParam;
import com.torbezo.trustaccess.sdks.data.parameter.LogoutParam;
import com.torbezo.trustaccess.sdks.data.parameter.ModifySSOParam;
import com.torbezo.trustaccess.sdks.data.parameter.PasswordAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.PwdChangeParam;
import com.torbezo.trustaccess.sdks.data.parameter.SendSmsParam;
import com.torbezo.trustaccess.sdks.data.parameter.SmsAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.TerminalAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.UpdateGetApkParam;
import com.torbezo.trustaccess.sdks.data.parameter.UpdateGetVersionXmlParam;
import com.torbezo.trustaccess.sdks.data.parameter.UsernamePasswordChallengeAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.VerificationCodeAuthParam;
import com.torbezo.trustaccess.sdks.data.parameter.VerifycodePasswordAuthParam;
import com.torbezo.trustaccess.sdks.data.profile.TerminalRegisterInfo;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.AuthService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;
import com.torbezo.trustaccess.sdks.logic.CharonVpnService;
import com.torbezo.trustaccess.sdks.logic.KeyService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
 * Every setting lives in an instance field of the one shared object, so a value from an earlier
 * call stays in force until a later call overwrites it; for example, a username stored by one
 * authStart is still present during the next one.
 */
public class VSGService {
    /**
     * 1.VSGService是VSG SDK提供给APP的接口类，为了区分Service的概念，这里使用VSGService表示。
     * 2.VSGService是单实例类，APP中，不论是Activity或是Service，都要使用getInstance()获取对象。
     * 3.VSGService比较关键的有如下的函数：
     *   1）、getInstance()获取单例
     *   2）、commonParamInit(final Context context, final Bundle parameterBundle)必要参数初始化
     *   3）、authStart(final Context servicecontext, final Bundle parameterbundle)登录认证
     *   4）、logout(final Context servicecontext, final String intentaction)注销
     */

    private static String sSDKVersion = "Version 3.0.5";

    /**
     * 认证的状态
     */
    public enum KeyCertType {
        /**
         * 口令或是证书的key不存在.
         */
        KEYCERTTYPE_KEYNOTEXIST,

        /**
         * 口令存在，证书的cert不存在.
         */
        KEYCERTTYPE_CERTNOTEXIST,

        /**
         * SM2 单个证书，只存在签名证书
         */
        KEYCERTTYPE_SM2_SIGN,

        /**
         * SM2 单个证书，只存在加密证书
         */
        KEYCERTTYPE_SM2_ENC,

        /**
         * SM2 双证书，同时存在签名、加密证书
         */
        KEYCERTTYPE_SM2_SIGN_ENC,

        /**
         * RSA 单证书，只存在签名证书
         */
        KEYCERTTYPE_RSA_SIGN,

        /**
         * RSA 单证书，只存在加密证书
         */
        KEYCERTTYPE_RSA_ENC

    }

    private static final String TAG = "VSGService";

    /**
     * Created lazily by getInstance and assigned nowhere else, so all callers share the same
     * settings and the same shared-login cursors.
     */
    private static VSGService mSignleInstance;

    /**
     * 必要参数 (From VSGService call commonParamInit).
     */
    private String mGateway;
    /**
     * Default gateway port. commonParamInit replaces it only with a value from 1 to 65535, and
     * only when a gateway is supplied in the same Bundle.
     */
    private int mPort = 443;
    /**
     * setUsedByAPP is the only writer, and it sets this to true.
     */
    private boolean mUsedByAPP = false;
    /**
     * Decides which resource list isHaveAccessResource inspects and what logout tears down. It
     * starts as MODENC, commonParamInit accepts only the four AccessMode values, and a shared
     * login taken from a non-NC app forces it to MODECS.
     */
    private String mAccessMode = AccessMode.MODENC;
    /**
     * Chooses between the single P12 certificate and the sign-plus-encrypt pair in both authStart
     * and authDispatcher, so it must be settled before a certificate login starts.
     */
    private boolean mUseGuoMiStanard = false;
    /**
     * Returned by isNetworkChangedAutoConnectNc. It stays true unless commonParamInit receives a
     * value other than BooleanType.TRUE or the setter clears it.
     */
    private boolean mNetworkChangedAutoConnectNc = true;
    /**
     * Device identifier returned by getLongmaiDevice; commonParamInit or setLongmaiDevice writes
     * it.
     */
    private String mLongmaiDevice;
    /**
     * Kept as the LanguageType string; getLanguageType converts it to 2 for English and 1 for
     * anything else.
     */
    private String mLanguageType = LanguageType.CHINESE;
    /**
     * Numeric external key code sent to AuthService.setVenderDeviceType and to VpnProfile. It
     * stays 0 until commonParamInit, authStart or setExternalKeyType assigns it, and a key type
     * string that matches neither constant leaves the previous code in place.
     */
    private int mExternalKeyType;

    /**
     * 需要使用SDK的Android系统通知栏更新状态 (From VSGService call setNotificationInfo, init it if need).
     */
    private int mNotificateIcon;
    /**
     * setNotificationInfo writes both notification ids and the icon together and also turns
     * useNotificate on; until that call they remain 0.
     */
    private int mAuthNotificateID;
    private boolean useNotificate;

    /**
     * 是否显示Debug信息 (From VSGService call public void setShowDebugInfo(boolean show)).
     */
    private boolean showDebugInfo = false;

    /**
     * 是否首次登录认证 (From VSGService call authStart, init it inside).
     */
    private boolean mIsFirstLoginAuth = true;

    /**
     * 可选参数 (From VSGService call authStart, init it inside if need).
     */
    private String mAuthType;

    /**
     * Credentials for USERNAMEPASSWORD and USERNAMEPASSWORDVERIFYCODE. authStart overwrites them
     * even when it later stops on a missing value, so a rejected call can leave a new username
     * next to a null password.
     */
    private String mUsername;
    private String mPassword;
    //证书存储类型
    private String mCertStorageType = CertStorageType.LOCAL;
    //本地证书-双证书
    private String mLocalCertSignCert;
    /**
     * The sign and encryption certificate fields are filled only for local certificates while
     * mUseGuoMiStanard is true. An Encrypted flag that is absent from the Bundle becomes false.
     */
    private String mLocalCertSignCertPassword;
    private boolean mLocalCertSignCertEncrypted;
    private String mLocalCertEncCert;
    private String mLocalCertEncCertPassword;
    private boolean mLocalCertEncCertEncrypted;
    //本地证书-单证书
    private String mLocalCertP12Cert;
    /**
     * The P12 fields are filled only for local certificates while mUseGuoMiStanard is false.
     */
    private String mLocalCertP12CertPassword;
    private boolean mLocalCertP12CertEncrypted;

    /**
     * Verification code shared by the VERIFYCODEVERIFY and USERNAMEPASSWORDVERIFYCODE requests.
     */
    private String mVerifycode;

    //外置Key证书
    private String mEXternalCertPin;
    /**
     * Container number and usage of the external key certificate. When absent from the Bundle they
     * fall back to 0 and CertExternalCertUsable.ENC.
     */
    private int mExternalCertContainernum;
    private String mExternalCertUseable = CertExternalCertUsable.ENC;

    /**
     * Challenge answer for USERNAMEPASSWORDCHALLENGE; it is the only value that request carries.
     */
    private String mPasswordChallenge;

    //Dynamic Token
    private String mDynamicToken;

    /**
     * SMS code for the SMS type. The SENDSMS request carries no value of its own.
     */
    private String mSms;

    //终端采集信息
    private String mTerminalCollectInfo;

    /**
     * Old and new passwords used by both FIRSTLOGINPWDCHANGE and PWDCHANGE; the two types differ
     * only in the boolean passed to PwdChangeParam.
     */
    private String mOldPassword;
    private String mNewPassword;

    //SSO
    private String mSSOMapid;
    /**
     * SSO mapping values. MODIFYSSO requires all three, while DELETESSO requires only the map id.
     */
    private String mSSOUsername;
    private String mSSOPassword;

    /**
     * NC隧道限定应用参数.
     */
    private int mNcTunnelLimitedAppType;
    /**
     * The setter stores the set by reference and the getter returns that same reference, so later
     * changes the caller makes to the set are visible through getNcTunnelLimitedAppList.
     */
    private SortedSet<String> mNcTunnelLimitedAppList;

    /**
     * Intent action used to bind other apps' AuthService. sharedLogin and the action form of
     * logout both write it, so whichever ran last decides the action checkServiceLoop uses.
     */
    private String sAuthServiceIntentAction;
    /**
     * Compared with ServiceInfo.name to find packages that declare this SDK's AuthService.
     */
    private final String AUTHSERVICE_CLASSNAME = "com.torbezo.trustaccess.sdks.logic.AuthService";

    /**
     * Static and set only by authStart. authDispatcher and logout(boolean) read it, so it is null
     * until the first accepted authStart call.
     */
    private static Context mContext;

    /**
     * Static log path. commonParamInit first sets it under the app-specific external files
     * directory, then replaces it with Key.SDKLOGPATH when that key is present.
     */
    private static String mSdklogPath;
    private String mNCSessionName = "TrustAccess";
    private boolean mNCUseNotificate = false;
    /**
     * Written by setNotificationInfo together with the authentication notification id.
     */
    private int mNCNotificateID;

    /**
     * windows 浮动图标
     */
    private boolean useWindowsFloat = false;

    /**
     * Returns the context saved by the most recent authStart, or null if authStart has not yet
     * stored one.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Layout resource and toast view ids for the floating window; they are stored and returned
     * exactly as their setters receive them.
     */
    private int windowsFloatLayout;
    private int windowsFloatLayoutShowToastID;


    /**
     * 认证状态改变监听器
     */
    public interface KeyCertStateListener {
        /**
         * Receives the key and certificate state found by getKeyCertState, together with the
         * container number the lookup reported.
         */
        void keyCertState(KeyCertType keyCertTye, int containernum);
    }

    /**
     * Read when the background lookup finishes rather than when it starts, so registering or
     * removing a listener in between decides whether the callback fires.
     */
    private KeyCertStateListener certStateListener;

    /**
     * Shared-login bookkeeping. Login and logout each keep their own connection, context, package
     * list and index, so probing for one never moves the other's cursor. Each index is the list
     * position of the package currently bound or next to be tried.
     */
    private GetSharedAuthInfoConnection sLoginConn;
    private GetSharedAuthInfoConnection sLogoutConn;
    private Context sLogoutServiceContext;
    private Context sStartServiceContext;
    private ArrayList<String> sAppPkgNamesForLogin = new ArrayList<>();
    private ArrayList<String> sAppPkgNamesForLogout = new ArrayList<>();
    private int sAppIndexForLogin = 0;
    private int sAppIndexForLogout = 0;

    /**
     * Builds the single instance lazily and logs the SDK version on that first call only.
     */
    public static VSGService getInstance() {
        if (mSignleInstance == null) {
            Log.i(TAG, "sdk version:" + sSDKVersion);
            mSignleInstance = new VSGService();
        }
        return mSignleInstance;
    }

    /**
     * 必要参数初始化，初始化VSGService.
     *
     * @param context      APP Context.
     * @param parameterBundle 必要参数，如网关地址、网关端口号、接入模式、语言类型等.
     */
    public void commonParamInit(final Context context, final Bundle parameterBundle) {
        String keyValue;
        // The gateway key controls the port step, the gateway push to AuthService and the default
        // log path. When the gateway is absent, Key.PORT is ignored even if it is present.
        keyValue = parameterBundle.getString(Key.GATEWAY);
        if (null != keyValue) {
            mGateway = keyValue;
            // Brackets are stripped only when the value contains a colon and both brackets, so a
            // bracketed IPv6 literal loses its brackets, while a value with a colon but no
            // brackets is kept whole.
            if (mGateway.contains(":")) {
                if (mGateway.contains("[") && mGateway.contains("]")) {
                    mGateway = mGateway.replace("[", "");
                    mGateway = mGateway.replace("]", "");
                }
            }

            keyValue = parameterBundle.getString(Key.PORT);
            if (null != keyValue) {
                // Only 1 to 65535 is accepted. "8443" is kept, while "0" or "65536" leaves the
                // earlier port, which defaults to 443. A non-numeric string throws
                // NumberFormatException out of this method.
                if (Integer.parseInt(keyValue) > 0 && Integer.parseInt(keyValue) <= 65535) {
                    mPort = Integer.parseInt(keyValue);
                }
            }
            // Pushed after the port step so AuthService receives the new port, or else 443 or an
            // earlier port when Key.PORT is missing or out of range.
            AuthService.setGatewayInfo(mGateway, mPort);

            final String sdkLog = "debug.txt";
            // Default debug log path inside the app-specific external files directory. The
            // Key.SDKLOGPATH step runs later and overrides it when that key is supplied.
            mSdklogPath = context.getExternalFilesDir(null) + File.separator + sdkLog;
            AuthService.setSdkInitLogPathAndPackageName(mSdklogPath, context.getPackageName());
        }
        keyValue = parameterBundle.getString(Key.ACCESSMODE);
        if (null != keyValue) {
            // An unrecognised access mode string is ignored and the earlier mode is kept; the mode
            // starts as MODENC.
            if (keyValue.equals(AccessMode.MODECS)
                    || keyValue.equals(AccessMode.MODENC)
                    || keyValue.equals(AccessMode.MODEALL)
                    || keyValue.equals(AccessMode.MODEREMOTEAPP)) {
                mAccessMode = keyValue;
                // AuthService receives 1 only for MODEREMOTEAPP; MODECS, MODENC and MODEALL all
                // send 0.
                AuthService.accessModeRemoteApp(keyValue.equals(VSGService.AccessMode.MODEREMOTEAPP) ? 1 : 0);
            }
        }

        keyValue = parameterBundle.getString(Key.USEGUOMISTANDARD);
        if (null != keyValue) {
            // Only the exact BooleanType.TRUE string turns guomi on. BooleanType.FALSE or any
            // other text turns it off, and AuthService then receives 0.
            mUseGuoMiStanard = keyValue.equals(BooleanType.TRUE);
            AuthService.setUseGuomi(mUseGuoMiStanard ? 1 : 0);
        }
        keyValue = parameterBundle.getString(Key.NETWORKCHANGEDAUTOCONNECTNC);
        if (null != keyValue) {
            // The same rule applies here: any value other than BooleanType.TRUE disables automatic
            // NC reconnection.
            mNetworkChangedAutoConnectNc = keyValue.equals(BooleanType.TRUE);
        }

        keyValue = parameterBundle.getString(Key.LONGMAIBLTDEVICE);
        if (null != keyValue) {
            mLongmaiDevice = keyValue;
        }

        keyValue = parameterBundle.getString(Key.LANGUAGETYPE);
        if (null != keyValue) {
            mLanguageType = keyValue;
            // AuthService receives 1 for English and 0 otherwise, which differs from the 2 and 1
            // that getLanguageType returns.
            AuthService.setLanguageType(keyValue.equals(LanguageType.ENGLISH) ? 1 : 0);
        }

        keyValue = parameterBundle.getString(Key.SDKLOGPATH);
        if (null != keyValue) {
            // Overrides the default path set during the gateway step, because this key is read
            // afterwards.
            mSdklogPath = keyValue;
            AuthService.setSdkLogPath(keyValue);
        }

        keyValue = parameterBundle.getString(Key.EXTERNALKEYTYPE);
        if (null != keyValue) {
            //1：三未信安TF卡，4：龙脉蓝牙Key.
            if (keyValue.equals(ExternalKeyType.SANSECTF)) {
                mExternalKeyType = 1;
            } else if (keyValue.equals(ExternalKeyType.LONGMAIBLT)) {
                mExternalKeyType = 4;
            }

            // Called even when the string matched neither constant; AuthService then receives
            // whatever code was stored before, which is 0 at first.
            AuthService.setVenderDeviceType(mExternalKeyType);
        }
    }

    /**
     * 设置notification.
     *
     * @param notificateicon Android系统通知栏图标.
     * @param authstate Android系统认证状态通知栏通知ID.
     * @param ncstate Android系统NC隧道状态通知栏通知ID.
     */
    public void setNotificationInfo(final int notificateicon, final int authstate, final int ncstate) {
        // Turns notifications on; only setUseNotificate(false) turns them off again.
        setUseNotificate(true);
        mAuthNotificateID = authstate;
        mNotificateIcon = notificateicon;
        mNCNotificateID = ncstate;
    }

    /**
     * 开启或关闭SDK的Debug打印，用于问题定位，默认是关闭的.
     *
     * @param show 是否输出Debug信息.
     */
    public void setShowDebugInfo(final boolean show) {
        showDebugInfo = show;
        // AuthService receives the same switch as 1 or 0.
        AuthService.setShowDebug(showDebugInfo ? 1 : 0);
    }

    /**
     * 获取是否显示Debug信息.
     *
     */
    public boolean showDebugInfo() {
        return showDebugInfo;
    }

    /**
     * 内部函数.
     * 认证方法分发器
     *
     * @param authtype 登录认证方式.
     */
    private void authDispatcher(final String authtype) {

        // Clears the stored auth error before each request is issued. The type checks below are
        // separate ifs, but every AuthenticateType string is distinct, so at most one branch runs,
        // and an unknown type sends no request.
        AuthStateManager.getStateManager().clearAuthError();
        if (authtype.equals(AuthenticateType.CHECKNETWORKCONNECTIVITY)) {
            GetVpnVersionParam getVpnVersionParam = new GetVpnVersionParam();
            AuthService.startAuth(mContext, getVpnVersionParam);
        }

        if (authtype.equals(AuthenticateType.VERIFYCODEGETSTATUS)) {
            GetVerificationCodeStateParam getVerificationCodeStateParam = new GetVerificationCodeStateParam();
            AuthService.startAuth(mContext, getVerificationCodeStateParam);
        }

        if (authtype.equals(AuthenticateType.VERIFYCODEGETIMAGE)) {
            GetVerificationCodeImageParam getVerificationCodeImageParam = new GetVerificationCodeImageParam();
            AuthService.startAuth(mContext, getVerificationCodeImageParam);
        }

        if (authtype.equals(AuthenticateType.VERIFYCODEVERIFY)) {
            // Each request object is built from fields that authStart has just stored, so
            // authDispatcher depends on authStart having checked them first.
            VerificationCodeAuthParam mVerificationCodeAuthParam = new VerificationCodeAuthParam(mVerifycode);
            AuthService.startAuth(mContext, mVerificationCodeAuthParam);
        }

        if (authtype.equals(AuthenticateType.USERNAMEPASSWORDVERIFYCODE)) {
            VerifycodePasswordAuthParam mVerifycodePasswordAuthParam = new VerifycodePasswordAuthParam(mUsername, mPassword, mVerifycode);
            AuthService.startAuth(mContext, mVerifycodePasswordAuthParam);
        }

        if (authtype.equals(AuthenticateType.ANONYMITY)) {
            // mIsFirstLoginAuth is read from the Bundle by authStart, defaulting to true, and is
            // passed only to the anonymous, password and certificate requests.
            AnonymousAuthParam mAnonymousAuthParam = new AnonymousAuthParam(mIsFirstLoginAuth);
            AuthService.startAuth(mContext, mAnonymousAuthParam);
        }

        if (authtype.equals(AuthenticateType.USERNAMEPASSWORD)) {
            PasswordAuthParam mPasswordAuthParam = new PasswordAuthParam(mUsername, mPassword, mIsFirstLoginAuth);
            AuthService.startAuth(mContext, mPasswordAuthParam);
        }
        if (authtype.equals(AuthenticateType.USERNAMEPASSWORDCHALLENGE)) {
            UsernamePasswordChallengeAuthParam mUsernamePasswordChallengeAuthParam = new UsernamePasswordChallengeAuthParam(mPasswordChallenge);
            AuthService.startAuth(mContext, mUsernamePasswordChallengeAuthParam);
        }
        // A certificate request uses one of three constructor forms. Local storage with guomi off
        // sends the single P12 file. Local storage with guomi on sends the sign and encryption
        // pair with their passwords and Encrypted flags. Any other storage type sends the external
        // key PIN, the container number and an encryption flag.
        if (authtype.equals(AuthenticateType.CERTIFICATE)) {
            if (mCertStorageType.equals(CertStorageType.LOCAL)) {
                if (!mUseGuoMiStanard) {
                    CertAuthParam mCertAuthParam = new CertAuthParam(mLocalCertP12Cert, mLocalCertP12CertPassword, mLocalCertP12CertEncrypted, mIsFirstLoginAuth);
                    AuthService.startAuth(mContext, mCertAuthParam);
                } else {
                    CertAuthParam mCertAuthParam = new CertAuthParam(mLocalCertSignCert, mLocalCertSignCertPassword, mLocalCertSignCertEncrypted,
                            mLocalCertEncCert, mLocalCertEncCertPassword, mLocalCertEncCertEncrypted, mIsFirstLoginAuth);
                    AuthService.startAuth(mContext, mCertAuthParam);
                }
            } else {
                // Only CertExternalCertUsable.ENC gives true; SIGN or any other text gives false.
                boolean isEncCert = mExternalCertUseable.equals(CertExternalCertUsable.ENC);
                CertAuthParam mCertAuthParam = new CertAuthParam(mEXternalCertPin, mExternalCertContainernum, isEncCert, mIsFirstLoginAuth);
                AuthService.startAuth(mContext, mCertAuthParam);
            }
        }
        if (authtype.equals(AuthenticateType.DYNAMICTOKEN)) {
            DynamicTokenAuthParam mDynamicTokenAuthParam = new DynamicTokenAuthParam(mDynamicToken);
            AuthService.startAuth(mContext, mDynamicTokenAuthParam);
        }
        if (authtype.equals(AuthenticateType.SENDSMS)) {
            SendSmsParam mSendSmsParam = new SendSmsParam();
            AuthService.startAuth(mContext, mSendSmsParam);
        }
        if (authtype.equals(AuthenticateType.SMS)) {
            SmsAuthParam mSmsAuthParam = new SmsAuthParam(mSms);
            AuthService.startAuth(mContext, mSmsAuthParam);
        }
        if (authtype.equals(AuthenticateType.TERMINAL)) {
            //Register Terminal.
            TerminalAuthParam mTerminalAuthParam = new TerminalAuthParam(mContext);
            // TERMINAL builds its request from the context alone and takes nothing from the
            // Bundle.
            AuthService.startAuth(mContext, mTerminalAuthParam);
        }
        if (authtype.equals(AuthenticateType.TERMINALGETREGISTERINFO)) {
            GetRegisterInfoXmlParam mGetRegisterInfoXmlParam = new GetRegisterInfoXmlParam();
            AuthService.startAuth(mContext, mGetRegisterInfoXmlParam);
        }
        if (authtype.equals(AuthenticateType.TERMINALCOLLECTINFO)) {
            //Commit Terminal.
            CommitTerminalInfoParam mCommitTerminalInfoParam = new CommitTerminalInfoParam(mContext, mTerminalCollectInfo, false);
            // Both terminal info commits send the same collected string, which may be null. The
            // last argument is false for TERMINALCOLLECTINFO and true for
            // LOGINALREADYTERMINALCOLLECTINFO.
            AuthService.startAuth(mContext, mCommitTerminalInfoParam);
        }
        if (authtype.equals(AuthenticateType.LOGINALREADYTERMINALCOLLECTINFO)) {
            //Commit Terminal.
            CommitTerminalInfoParam mCommitTerminalInfoParam = new CommitTerminalInfoParam(mContext, mTerminalCollectInfo, true);
            AuthService.startAuth(mContext, mCommitTerminalInfoParam);
        }
        if (authtype.equals(AuthenticateType.FIRSTLOGINPWDCHANGE)) {
            // The boolean separates the first-login change from a normal change; both types share
            // the old and new password checks in authStart.
            PwdChangeParam mPwdChangeParam = new PwdChangeParam(mOldPassword, mNewPassword, true);
            AuthService.startAuth(mContext, mPwdChangeParam);
        }
        if (authtype.equals(AuthenticateType.PWDCHANGE)) {
            PwdChangeParam mPwdChangeParam = new PwdChangeParam(mOldPassword, mNewPassword, false);
            AuthService.startAuth(mContext, mPwdChangeParam);
        }
        if (authtype.equals(AuthenticateType.USERLOGOUT)) {
            // USERLOGOUT sends the same LogoutParam as logout(true), but it does not stop the
            // tunnel or proxy and does not set the user offline.
            LogoutParam mLogoutParam = new LogoutParam();
            AuthService.startAuth(mContext, mLogoutParam);
        }
        if (authtype.equals(AuthenticateType.MODIFYSSO)) {
            ModifySSOParam mModifySSOParam = new ModifySSOParam(mSSOMapid, mSSOUsername, mSSOPassword);
            AuthService.startAuth(mContext, mModifySSOParam);
        }
        if (authtype.equals(AuthenticateType.DELETESSO)) {
            DeleteSSOParam mDeleteSSOParam = new DeleteSSOParam(mSSOMapid);
            AuthService.startAuth(mContext, mDeleteSSOParam);
        }
        if (authtype.equals(AuthenticateType.GETDATEGMT)) {
            GetDateGmtParam mGetDateGmtParam = new GetDateGmtParam();
            AuthService.startAuth(mContext, mGetDateGmtParam);
        }
        if (authtype.equals(AuthenticateType.GETUPDATEVERSIONXML)) {
            UpdateGetVersionXmlParam mUpdateGetVersionXmlParam = new UpdateGetVersionXmlParam();
            AuthService.startAuth(mContext, mUpdateGetVersionXmlParam);
        }
        if (authtype.equals(AuthenticateType.GETUPDATEAPK)) {
            UpdateGetApkParam mUpdateGetApkParam = new UpdateGetApkParam();
            AuthService.startAuth(mContext, mUpdateGetApkParam);
        }
    }

    /**
     * 登录认证接口.
     * 认证方式有：匿名登录，密码登录，证书登录，短信验证码登录，动态令牌登录，终端认证等.
     *
     * @param servicecontext    APP Context.
     * @param parameterbundle 登录必要认证信息.
     */
    public void authStart(final Context servicecontext, final Bundle parameterbundle) { //Call by User.
        // Null arguments end the call before anything is stored, so mContext keeps its earlier
        // value.
        if (servicecontext == null || parameterbundle == null) {
            Log.e(TAG, "authStart failed! The parameter context or bundle is null! Please Check!");
            return;
        }
        // Stored before any field checks, so even a call rejected later for a missing field
        // replaces the context that authDispatcher and logout use.
        mContext = servicecontext;

        // Get the shared external files dirs using a standard public API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            servicecontext.getExternalFilesDirs(null);
        }

        // Defaults to true when the key is absent. It is read for every type, although only some
        // requests use it.
        mIsFirstLoginAuth = parameterbundle.getBoolean(Key.ISFRISTLOGINAUTH, true);

        String key;

        key = Key.AUTHTYPE;
        mAuthType = parameterbundle.getString(key);
        // Without a type nothing is dispatched, and mAuthType is left as null.
        if (mAuthType == null) {
            Log.e(TAG, "Have not set the Key.AUTHTYPE, Please set the value!");
            return;
        }

        if (mAuthType.equals(AuthenticateType.VERIFYCODEVERIFY)) {
            mVerifycode = parameterbundle.getString(Key.VERIFYCODE);
        }

        //用户名密码登录需要获取数据.
        if (mAuthType.equals(AuthenticateType.USERNAMEPASSWORD)) {
            // Each type reads its fields in order and stops at the first missing one. Fields after
            // that point keep values from earlier calls, and authDispatcher is not reached.
            key = Key.USERNAME;
            mUsername = parameterbundle.getString(key);
            if (mUsername == null) {
                Log.e(TAG, "Have not set the Key.USERNAME, Please set the value!");
                return;
            }

            key = Key.PASSWORD;
            mPassword = parameterbundle.getString(key);
            if (mPassword == null) {
                Log.e(TAG, "Have not set the Key.PASSWORD, Please set the value!");
                return;
            }
        }

        // Same checks as the password login, plus a required verification code.
        if (mAuthType.equals(AuthenticateType.USERNAMEPASSWORDVERIFYCODE)) {
            key = Key.USERNAME;
            mUsername = parameterbundle.getString(key);
            if (mUsername == null) {
                Log.e(TAG, "Have not set the Key.USERNAME, Please set the value!");
                return;
            }

            key = Key.PASSWORD;
            mPassword = parameterbundle.getString(key);
            if (mPassword == null) {
                Log.e(TAG, "Have not set the Key.PASSWORD, Please set the value!");
                return;
            }
            key = Key.VERIFYCODE;
            mVerifycode = parameterbundle.getString(key);
            if (mVerifycode == null) {
                Log.e(TAG, "Have not set the Key.VERIFYCODE, Please set the value!");
                return;
            }
        }

        //挑战密码登录需要获取数据.
        if (mAuthType.equals(AuthenticateType.USERNAMEPASSWORDCHALLENGE)) {

            key = Key.PASSWORDCHALLENGE;
            mPasswordChallenge = parameterbundle.getString(key);
            if (mPasswordChallenge == null) {
                Log.e(TAG, "Have not set the Key.PASSWORDCHALLENGE, Please set the value!");
                return;
            }
        }

        //证书登录需要区分本地证书和外置Key证书，默认是本地证书.
        if (mAuthType.equals(AuthenticateType.CERTIFICATE)) {
            key = CertParamKey.CERTSTORAGETYPE;
            // Bundle.getString with a default returns LOCAL when the key is missing or mapped to
            // null, so the storage type is reset on every certificate login. Any value other than
            // LOCAL, including a misspelled one, takes the external key path.
            String storageType = parameterbundle.getString(key, CertStorageType.LOCAL);
            if (storageType != null) {
                mCertStorageType = storageType;
            }
            if (mCertStorageType.equals(CertStorageType.LOCAL)) {
                // Reads mUseGuoMiStanard as set earlier by commonParamInit or setUseGuoMiStanard,
                // so that setting decides which certificate fields are required and must be in
                // place before authStart runs.
                if (!mUseGuoMiStanard) {
                    key = CertParamKey.LOCALCERTP12CERT;
                    mLocalCertP12Cert = parameterbundle.getString(key);
                    if (mLocalCertP12Cert == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERT_P12CERT, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTP12PASSWORD;
                    mLocalCertP12CertPassword = parameterbundle.getString(key);
                    if (mLocalCertP12CertPassword == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERT_P12PASSWORD, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTP12ENCRYPTED;
                    // A missing Encrypted flag defaults to false instead of stopping the login.
                    mLocalCertP12CertEncrypted = parameterbundle.getBoolean(key, false);
                } else {
                    key = CertParamKey.LOCALCERTSIGNCERT;
                    mLocalCertSignCert = parameterbundle.getString(key);
                    if (mLocalCertSignCert == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERTSIGNCERT, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTSIGNCERTPASSWORD;
                    mLocalCertSignCertPassword = parameterbundle.getString(key);
                    if (mLocalCertSignCertPassword == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERTSIGNCERTPASSWORD, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTSIGNCERTENCRYPTED;
                    mLocalCertSignCertEncrypted = parameterbundle.getBoolean(key, false);
                    key = CertParamKey.LOCALCERTENCCERT;
                    mLocalCertEncCert = parameterbundle.getString(key);
                    if (mLocalCertEncCert == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERTENCCERT, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTENCCERTPASSWORD;
                    mLocalCertEncCertPassword = parameterbundle.getString(key);
                    if (mLocalCertEncCertPassword == null) {
                        Log.e(TAG, "Have not set the CertParamKey.LOCALCERTENCCERTPASSWORD, Please set the value!");
                        return;
                    }
                    key = CertParamKey.LOCALCERTENCCERTENCRYPTED;
                    mLocalCertEncCertEncrypted = parameterbundle.getBoolean(key, false);
                }
            } else {
                key = CertParamKey.EXTERNALCERTPIN;
                mEXternalCertPin = parameterbundle.getString(key);

                if (mEXternalCertPin == null) {
                    Log.e(TAG, "Have not set the CertParamKey.EXTERNALCERTPIN, Please set the value!");
                    return;
                }
                // The login Bundle may also carry the external key type; it overrides the code set
                // at init and is pushed to AuthService immediately.
                key = Key.EXTERNALKEYTYPE;
                String keyValue = parameterbundle.getString(key);
                if (null != keyValue) {
                    //1：三未信安TF卡，4：龙脉蓝牙Key.
                    if (keyValue.equals(ExternalKeyType.SANSECTF)) {
                        mExternalKeyType = 1;
                    } else if (keyValue.equals(ExternalKeyType.LONGMAIBLT)) {
                        mExternalKeyType = 4;
                    }
                    AuthService.setVenderDeviceType(mExternalKeyType);
                }
                key = CertParamKey.EXTERNALCERTCONTAINERNUM;
                // The container number defaults to 0 and the usage defaults to ENC; neither is
                // checked further here.
                mExternalCertContainernum = parameterbundle.getInt(key, 0);

                key = CertParamKey.EXTERNALCERTUSEABLE;
                mExternalCertUseable = parameterbundle.getString(key, CertExternalCertUsable.ENC);
            }
        }

        //动态令牌登录需要获取数据.
        if (mAuthType.equals(AuthenticateType.DYNAMICTOKEN)) {
            key = Key.DYNAMICTOKEN;
            mDynamicToken = parameterbundle.getString(key);
            if (mDynamicToken == null) {
                Log.e(TAG, "Have not set the Key.DYNAMICTOKEN, Please set the value!");
                return;
            }
        }

        //提交终端采集信息.
        if (mAuthType.equals(AuthenticateType.TERMINALCOLLECTINFO) || mAuthType.equals(AuthenticateType.LOGINALREADYTERMINALCOLLECTINFO)) {
            key = Key.TERMINALCOLLECTINFO;
            // Optional value with no check, so a null collection string is passed on to the
            // request.
            mTerminalCollectInfo = parameterbundle.getString(key, null);
        }

        //如果是短信验证码，需要获取数据.
        if (mAuthType.equals(AuthenticateType.SMS)) {
            key = Key.SMS;
            mSms = parameterbundle.getString(key);
            if (mSms == null) {
                Log.e(TAG, "Have not set the Key.SMS, Please set the value!");
                return;
            }
        }

        //修改密码
        if (mAuthType.equals(AuthenticateType.FIRSTLOGINPWDCHANGE)
                || mAuthType.equals(AuthenticateType.PWDCHANGE)) {
            // Both password change types require the old and the new password.
            key = Key.OLDPASSWORD;
            mOldPassword = parameterbundle.getString(key);
            if (mOldPassword == null) {
                Log.e(TAG, "Have not set the Key.OLDPASSWORD, Please set the value!");
                return;
            }

            key = Key.NEWPASSWORD;
            mNewPassword = parameterbundle.getString(key);
            if (mNewPassword == null) {
                Log.e(TAG, "Have not set the Key.NEWPASSWORD, Please set the value!");
                return;
            }
        }

        //修改sso
        if (mAuthType.equals(AuthenticateType.MODIFYSSO)) {
            key = Key.SSOMAPID;
            mSSOMapid = parameterbundle.getString(key);
            if (mSSOMapid == null) {
                Log.e(TAG, "Have not set the Key.SSOMAPID, Please set the value!");
                return;
            }

            key = Key.SSOUSERNAME;
            mSSOUsername = parameterbundle.getString(key);
            if (mSSOUsername == null) {
                Log.e(TAG, "Have not set the Key.SSOUSERNAME, Please set the value!");
                return;
            }

            key = Key.SSOPASSWORD;
            mSSOPassword = parameterbundle.getString(key);
            if (mSSOPassword == null) {
                Log.e(TAG, "Have not set the Key.SSOPASSWORD, Please set the value!");
                return;
            }
        }

        //删除sso
        if (mAuthType.equals(AuthenticateType.DELETESSO)) {
            key = Key.SSOMAPID;
            mSSOMapid = parameterbundle.getString(key);
            if (mSSOMapid == null) {
                Log.e(TAG, "Have not set the Key.SSOMAPID, Please set the value!");
                return;
            }
        }
        // Reached only when every field the type requires was present.
        authDispatcher(mAuthType);
    }

    /**
     * 查询当前接入模式下是否有可访问的资源.
     *
     * @return 有资源地址返回为true，没有资源地址返回为false.
     */
    public boolean isHaveAccessResource() {
        // MODENC checks the NC tunnels and MODECS checks the TCP resources. MODEALL and
        // MODEREMOTEAPP both fall through to the remote resource list, so in MODEALL this method
        // does not count NC or CS resources.
        if (mAccessMode.equals(AccessMode.MODENC)) {
            return VpnProfile.getVpnProfile().getNcTunnelInfos().size() > 0;
        } else if (mAccessMode.equals(AccessMode.MODECS)) {
            return VpnProfile.getVpnProfile().getTcpResourceInfos().size() > 0;
        } else {
            return VpnProfile.getVpnProfile().getRemoteResourceInfos().size() > 0;
        }
    }

    /**
     * 查询配置是否有NC通道资源接口.
     *
     * @return 有NC资源地址返回为true，没有资源地址返回为false.
     */
    public boolean isHaveAccessNCResource() {
        return VpnProfile.getVpnProfile().getNcTunnelInfos().size() > 0;
    }

    /**
     * 查询配置是否有CS资源接口.
     *
     * @return 有CS资源地址返回为true，没有资源地址返回为false.
     */
    public boolean isHaveAccessCsResource() {
        return VpnProfile.getVpnProfile().getTcpResourceInfos().size() > 0;
    }

    /**
     * 查询SDK配置中是否使用国密证书.
     * 1. 使用（国密）双证书，证书是：签名证书+加密证书.
     * 2. 使用（非国密）单证书，证书是：P12证书.
     *
     * @return 使用是true，不使用是false.
     */
    public boolean isUseGuomiStanard() {
        return mUseGuoMiStanard;
    }

    /**
     * 网络切换时是否自动重连NC通道，默认值是true.
     *
     */
    public boolean isNetworkChangedAutoConnectNc() {
        return mNetworkChangedAutoConnectNc;
    }

    /**
     * 取龙脉蓝牙设备标识.
     *
     * @return 龙脉蓝牙设备标识.
     */
    public String getLongmaiDevice() {
        return mLongmaiDevice;
    }

    /**
     * 取访问模式，或者理解为接入模式.
     *
     * @return mAccessMode的实际类型.
     */
    public String getAccessMode() {
        return mAccessMode;
    }

    /**
     * 获取语言类型.
     *
     * @return 1:中文，2：英文.
     */
    public int getLanguageType() {
        // Maps the stored string to 2 for English and to 1 for anything else, including unknown
        // strings.
        return mLanguageType.equals(LanguageType.ENGLISH) ? 2 : 1;
    }

    /**
     * 取网关地址.
     *
     * @return ip或是域名字符串，网关地址.
     */
    public String getGateway() {
        return mGateway;
    }

    /**
     * 取网关端口.
     *
     * @return 端口号.
     */
    public int getPort() {
        return mPort;
    }

    /**
     * 取SDK日志文件路径.
     *
     * @return 本地路径地址.
     */
    public String getSdkLogPath() {
        return mSdklogPath;
    }

    /**
     * 判断是否使用Notification状态栏，默认是false.
     *
     * @return 使用是true，否则是false.
     */
    public boolean isUseNotificate() {
        return useNotificate;
    }

    /**
     * 设置是否使用Notification状态栏.
     *
     * @param use 需要使用设为true.
     */
    public void setUseNotificate(boolean use) {
        useNotificate = use;
    }

    /**
     * 查询APP的VpnService是否具有VpnService System Permission.
     *
     * @param context Context Context.
     * @return Vpn System没有权限返回true，有权限返回false.
     */
    public boolean isVpnSystemPermissionRevoked(final Context context) {
        // VpnService.prepare returns null once the user has granted VPN consent to this app, and
        // otherwise returns an Intent that asks for it, so true means consent still has to be
        // requested.
        Intent vpnPreparedIntent = VpnService.prepare(context);
        return vpnPreparedIntent != null;
    }

    /**
     * 获取当前NC隧道的虚拟IPv4地址.
     *
     * @return 虚拟IPv4地址.
     */
    public String getVirtualIp() {
        return VpnProfile.getVpnProfile().getVip();
    }

    /**
     * 获取当前NC隧道的虚拟IPv6地址.
     *
     * @return 虚拟IPv6地址.
     */
    public String getVirtualIpV6() {
        return VpnProfile.getVpnProfile().getVipv6();
    }

    /**
     * 重置TUN设备.
     */
    public void resetTunDevice() {
        CharonVpnService.resetTunDevice();
    }

    /**
     * 获取NC隧道流量.
     *
     * @param innum  输入包数.
     * @param inlen  输入长度.
     * @param outnum 输出包数.
     * @param outlen 输出长度.
     */
    public void getVirtualFlow(final int[] innum, final int[] inlen, final int[] outnum, final int[] outlen) {
        // The four arrays are out-parameters passed straight to CharonVpnService; this method
        // itself returns nothing.
        CharonVpnService.getVirtualFlow(innum, inlen, outnum, outlen);
    }

    /**
     * 设置外置key类型.
     *
     * @param type Key的类型.
     */
    public void setExternalKeyType(final int type) {
        // Stores the code and pushes it to AuthService. getKeyCertState and startNCTunnel later
        // read the stored value.
        mExternalKeyType = type;
        AuthService.setVenderDeviceType(type);
    }

    /**
     * 查询外置key是否存在.
     *
     * @param context 参数.
     * @param devicetype 参数.
     * @return 返回值.
     */
    public int KeyServiceIsExternalkeyExisted(final Context context, final int devicetype) {
        // Each KeyService wrapper identifies the caller by its package name and returns
        // KeyService's result code unchanged.
        return KeyService.getInstance().isExternalkeyExisted(context.getPackageName(), devicetype);
    }

    /**
     * 校验外置key的PIN.
     *
     * @param context 参数.
     * @param pin 参数.
     * @param devicetype 参数.
     * @return 返回值.
     */
    public int KeyServiceVerifyPin(final Context context, final String pin, final int devicetype) {
        return KeyService.getInstance().verifyPin(context.getPackageName(), pin, devicetype);
    }

    /**
     * 缓存外置key中的证书.
     *
     * @param context 参数.
     * @param rsacertPath 参数.
     * @param sm2certPath 参数.
     * @param devicetype 参数.
     * @return 返回值.
     */
    public int KeyServiceCacheCerts(final Context context, final String rsacertPath,
                                    final String sm2certPath, final int devicetype) {
        return KeyService.getInstance().cacheCerts(context.getPackageName(), rsacertPath, sm2certPath, devicetype);
    }

    /**
     * 获取设定的认证状态notificate id.
     *
     * @return mAuthNotificateID
     */
    public int getAuthNotificateID() {
        return mAuthNotificateID;
    }

    /**
     * 获取设定的notificate icon.
     *
     * @return mNotificateIcon
     */
    public int getNotificateIcon() {
        return mNotificateIcon;
    }

    /**
     * 获取NC Activity名称.
     *
     * @return mNCActivityName
     */
    public String getNCActivityName() {
        return mNCActivityName;
    }

    private String mNCActivityName;
    /**
     * 获取NC会话名称.
     */
    public String getNCSessionName() {
        return mNCSessionName;
    }

    /**
     *
     * @return NC Notificate 开关
     */
    public boolean getNCUseNotificate() {
        return mNCUseNotificate;
    }

    /**
     * 获取设定的NC notificate id.
     *
     * @return mNCNotificateID
     */

    public int getNCNotificateID() {
        return mNCNotificateID;
    }

    /**
     * 设置龙脉蓝牙设备标识.
     *
     * @param name 设备标识.
     */
    public void setLongmaiDevice(final String name) {
        mLongmaiDevice = name;
    }

    /**
     * 重置是否使用国密证书标志位.
     *
     * @param useguomistanard 参数.
     */
    public void setUseGuoMiStanard(final boolean useguomistanard) {
        mUseGuoMiStanard = useguomistanard;
    }

    /**
     * 设置网络切换时是否自动重连NC通道.
     *
     * @param networkchangedautoconnectnc 是否允许自动重连.
     */
    public void setNetworkChangedAutoConnectNc(final boolean networkchangedautoconnectnc) {
        mNetworkChangedAutoConnectNc = networkchangedautoconnectnc;
    }

    /**
     * 取windows 透明悬浮窗标识，默认false.
     *
     * @return windows 透明悬浮窗标识.
     */
    public boolean isUseWindowsFloat() {
        return useWindowsFloat;
    }

    /**
     * 取windows 透明悬浮窗UI资源文件索引.
     *
     * @return windows 透明悬浮窗UI资源文件索引.
     */
    public int getWindowsFloatLayout() {
        return windowsFloatLayout;
    }

    /**
     * 取windows 透明悬浮窗显示Toast的控件ID.
     *
     * @return 控件ID.
     */
    public int getWindowsFloatLayoutShowToastId() {
        return windowsFloatLayoutShowToastID;
    }

    /**
     * 設置windows 透明悬浮窗标识.
     *
     * @param use 参数.
     */
    public void setUseWindowsFloat(boolean use) {
        useWindowsFloat = use;
    }

    /**
     * 設置windows 透明悬浮窗UI索引.
     *
     * @param layout 参数.
     */

    public void setWindowsFloatLayout(int layout) {
        windowsFloatLayout = layout;
    }

    /**
     * 設置windows 透明悬浮窗显示Toast的控件ID.
     *
     * @param layout 参数.
     */

    public void setWindowsFloatLayoutShowToastId(int layout) {
        windowsFloatLayoutShowToastID = layout;
    }

    /**
     * 签名证书检查.
     *
     * @param context APP Context.
     */
    public boolean signcertCheck(final Context context) {
        return AuthService.signcertCheck(context);
    }

    /**
     * 取Key的证书类型和容器号.
     *
     */
    public void KeyServiceGetCertType(final Context context, final int exkeytype,
                                      final int[] certtype, final int[] containernum) {
        // certtype and containernum are out-parameters passed through to KeyService.getCertType.
        // Unlike getKeyCertState, this call runs on the caller's thread and takes the key type as
        // an argument.
        KeyService.getInstance().getCertType(context.getPackageName(), exkeytype,
                certtype, containernum);
    }

    /**
     * 注册Key证书状态监听器.
     *
     * @param l 监听器.
     */
    public void registerKeyCertStateListener(final KeyCertStateListener l) {
        // Only one listener is held, so a new registration replaces the previous one.
        certStateListener = l;
    }

    /**
     * 注销Key证书状态监听器.
     */

    public void unregisterKeyCertStateListener() {
        certStateListener = null;
    }

    /**
     * 异步获取Key证书状态，结果通过注册的监听器回调.
     *
     */
    public void getKeyCertState(final Context context, final int[] containernum) {
        // Get the shared external files dirs using a standard public API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.getExternalFilesDirs(null);
        }
        // A new one-element array for each call carries the type code from the background step to
        // onPostExecute.
        final int[] certtype = new int[1];
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs off the main thread and uses mExternalKeyType as it is when the task runs.
                // containernum is the caller's own array, so the caller can read the container
                // number as well.
                KeyService.getInstance().getCertType(context.getPackageName(), mExternalKeyType,
                        certtype, containernum);
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // onPostExecute runs on the main thread and checks the listener there, so removing
                // the listener before the lookup ends drops the result.
                if (certStateListener == null) {
                    return;
                }
                // Codes 0 through 6 map in order to the seven KeyCertType values; for example, 4
                // gives KEYCERTTYPE_SM2_SIGN_ENC. Any other code, such as -1, triggers no
                // callback.
                if (certtype[0] == 0) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_KEYNOTEXIST, containernum[0]);
                } else if (certtype[0] == 1) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_CERTNOTEXIST, containernum[0]);
                } else if (certtype[0] == 2) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_SIGN, containernum[0]);
                } else if (certtype[0] == 3) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_ENC, containernum[0]);
                } else if (certtype[0] == 4) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_SM2_SIGN_ENC, containernum[0]);
                } else if (certtype[0] == 5) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_RSA_SIGN, containernum[0]);
                } else if (certtype[0] == 6) {
                    certStateListener.keyCertState(KeyCertType.KEYCERTTYPE_RSA_ENC, containernum[0]);
                }
            }
        }.execute();
    }

    /**
     * 标记SDK是被APP调用.
     */
    public void setUsedByAPP() {
        // One-way switch: it sets the flag to true and passes 1 to AuthService.
        mUsedByAPP = true;
        AuthService.setUseSdkByApp(mUsedByAPP ? 1 : 0);
    }

    /**
     * With a null action the session ends locally and at the gateway at once. With an action,
     * other apps that declare AuthService and have a matching signature are asked in turn whether
     * they are authenticated. If one is, only the local tunnel or proxy is stopped and no gateway
     * logout is sent; if none is, the full logout runs.
     */
    public void logout(final Context servicecontext, final String intentaction) { //Call by User.
        if (servicecontext == null) {
            Log.e(TAG, "logout failed! The parameter context is null! Please Check!");
            return;
        }
        // Stored before either branch, because logout(boolean) and the probing connection both use
        // this context.
        sLogoutServiceContext = servicecontext;
        if (intentaction == null) {
            Log.i(TAG, "The parameter action is null: will  clear memory and logout!");
            logout(true);
        } else {
            sAuthServiceIntentAction = intentaction;
            // Cleared so that packages found by an earlier logout are not probed again.
            sAppPkgNamesForLogout.clear();
            String myPackageName = servicecontext.getPackageName();
            PackageManager pm = servicecontext.getPackageManager();
            List<PackageInfo> pgkinfos = pm.getInstalledPackages(PackageManager.GET_SERVICES); //获取各应用在manifest中声明的服务.
            Iterator<PackageInfo> itPgkinfo = pgkinfos.iterator();
            PackageInfo pkginf;
            while (itPgkinfo.hasNext()) {
                pkginf = itPgkinfo.next();
                // Packages that declare no services have a null services array and are skipped.
                if (pkginf != null && pkginf.services != null) {
                    ServiceInfo[] servicesInf = pkginf.services;
                    for (ServiceInfo serviceInf : servicesInf) {
                        if (serviceInf == null) {
                            continue;
                        }
                        if (serviceInf.name.equals(AUTHSERVICE_CLASSNAME)) { //找到声明了AuthService的应用.
                            String serviceRunningPackageName = serviceInf.packageName;
                            Log.e(TAG, "my pkg name:" + myPackageName + "  running pkg name:" + serviceRunningPackageName);
                            if (!serviceRunningPackageName.equals(myPackageName) //跳过本应用自身.
                                    && pm.checkSignatures(myPackageName, serviceRunningPackageName)
                                    == PackageManager.SIGNATURE_MATCH) { //仅接受与本应用签名一致的应用.
                                sAppPkgNamesForLogout.add(serviceRunningPackageName);
                            }
                            // Stops scanning this package after its AuthService entry whether or
                            // not it was accepted, so each package is added at most once.
                            break;
                        }
                    }
                }
            }

            // Built after the list and context are set, because the constructor captures
            // sLogoutServiceContext and a reference to the list.
            sLogoutConn = new GetSharedAuthInfoConnection(true);
            sAppIndexForLogout = 0;
            // true means no bind succeeded, which includes an empty list, so the full logout runs
            // here. false means a bind is pending and onServiceConnected finishes the work.
            boolean checkAll = checkServiceLoop(true, sAppPkgNamesForLogout, sLogoutConn);
            if (checkAll) {
                logout(true);
            }
        }
    }

    private void logout(boolean needLogout) {
        // MODENC stops only the tunnel. MODEALL destroys the CS proxy and stops the tunnel. MODECS
        // and MODEREMOTEAPP destroy only the proxy.
        if (mAccessMode.equals(AccessMode.MODENC)) {
            //关闭NC隧道.
            CharonVpnService.stop(sLogoutServiceContext, null);
        } else if (mAccessMode.equals(AccessMode.MODEALL)) {
            //关闭CS代理和NC隧道.
            AuthService.destoryCsProxy();
            CharonVpnService.stop(sLogoutServiceContext, null);
        } else {
            //关闭CS代理.
            AuthService.destoryCsProxy();
        }

        // Only a full logout notifies the gateway and marks the user offline. The offline state
        // uses the context saved by authStart, not the logout context.
        if (needLogout) {
            //向网关注销并将用户状态置为离线.
            LogoutParam mLogoutParam = new LogoutParam();
            AuthService.startAuth(sLogoutServiceContext, mLogoutParam);

            AuthStateManager.getStateManager().setUserState(AuthStateManager.UserState.OFF_LINE, mContext, false);
        }
    }

    /**
     * 共享登录：查找其他已认证的应用，并复用其认证信息.
     *
     * @param servicecontext  APP Context.
     * @param intentaction 绑定其他应用AuthService所用的Intent Action.
     */
    public void sharedLogin(final Context servicecontext, final String intentaction) { //Call by User.
        // Either null argument ends the call without changing any state and without reporting a
        // failed shared login.
        if (servicecontext == null) {
            Log.e(TAG, "vsgCheckService failed! The parameter context is null! Please Check!");
            return;
        }

        if (intentaction == null) {
            Log.e(TAG, "vsgCheckService  parameter  action is null!");
            return;
        }

        // Context and action are stored before the scan, because checkServiceLoop and the
        // connection read them from these fields.
        sStartServiceContext = servicecontext;
        sAuthServiceIntentAction = intentaction;
        sAppPkgNamesForLogin.clear();
        String myPackageName = servicecontext.getPackageName();
        PackageManager pm = servicecontext.getPackageManager();
        List<PackageInfo> pgkinfos = pm.getInstalledPackages(PackageManager.GET_SERVICES); //获取各应用在manifest中声明的服务.
        Iterator<PackageInfo> itPgkinfo = pgkinfos.iterator();
        PackageInfo pkginf;
        while (itPgkinfo.hasNext()) {
            pkginf = itPgkinfo.next();
            if (pkginf != null && pkginf.services != null) {
                ServiceInfo[] servicesInf = pkginf.services;
                for (ServiceInfo serviceInf : servicesInf) {
                    if (serviceInf == null) {
                        continue;
                    }
                    if (serviceInf.name.equals(AUTHSERVICE_CLASSNAME)) { //找到声明了AuthService的应用.
                        String serviceRunningPackageName = serviceInf.packageName;
                        Log.e(TAG, "my pkg name:" + myPackageName + "  running pkg name:" + serviceRunningPackageName);
                        if (!serviceRunningPackageName.equals(myPackageName) //跳过本应用自身.
                                && pm.checkSignatures(myPackageName, serviceRunningPackageName)
                                == PackageManager.SIGNATURE_MATCH) { //仅接受与本应用签名一致的应用.
                            sAppPkgNamesForLogin.add(serviceRunningPackageName);
                        }
                        break;
                    }
                }
            }
        }
        // The index is reset and the connection built only after the list is rebuilt, because the
        // connection keeps a reference to sAppPkgNamesForLogin.
        sAppIndexForLogin = 0;
        sLoginConn = new GetSharedAuthInfoConnection(false);
        // Returns true when no other app could be bound, so the failure state is set at once;
        // otherwise the outcome is decided in onServiceConnected.
        boolean checkAll = checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn);
        if (checkAll) {
            AuthStateManager.getStateManager().setAuthState(AuthStateManager.AuthState.SHARED_LOGIN_FAILED);
        }
    }

    /**
     * One connection object is reused for every package in its list. After a negative answer it
     * unbinds itself and checkServiceLoop binds it to the next package, while the outer index
     * marks the current package.
     */
    private class GetSharedAuthInfoConnection implements ServiceConnection {
        private Context mServiceContext;
        private IAuthInfo mAuthInfoService;
        private boolean mIsLogout;
        private ArrayList<String> mPkgNames;

        /**
         * Copies the context and list for its direction at construction, so sharedLogin and logout
         * must set those fields first.
         */
        public GetSharedAuthInfoConnection(boolean isLogout) {
            mIsLogout = isLogout;
            if (isLogout) {
                mServiceContext = sLogoutServiceContext;
                mPkgNames = sAppPkgNamesForLogout;
            } else {
                mServiceContext = sStartServiceContext;
                mPkgNames = sAppPkgNamesForLogin;
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            Log.i(TAG, "GetSharedAuthInfoConnection, onServiceConnected!");
            // A null binder yields a null interface, which counts as not authenticated, and so
            // does a RemoteException from the query.
            mAuthInfoService = IAuthInfo.Stub.asInterface(iservice);
            boolean authed = false;

            if (mAuthInfoService == null) {
                Log.e(TAG, "System error: The remote service is null");
            } else {
                try {
                    authed = mAuthInfoService.isAppAuthSucceed();
                } catch (RemoteException e) {
                    Log.e(TAG, "Catch the RemoteException:" + mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin));
                    authed = false;
                }
            }

            // For logout, any authenticated app ends the search with local teardown only. For
            // login, when an authenticated app's details cannot be read,
            // startAuthServiceForSharedLogin returns false and the code falls through to try the
            // next package.
            if (authed) {
                Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " has authed!");
                if (mIsLogout) {
                    mServiceContext.unbindService(this);
                    Log.i(TAG, "have a app authed:will  clear memory but do not logout!");
                    logout(false);
                    return;
                } else if (startAuthServiceForSharedLogin(mAuthInfoService)) {
                    mServiceContext.unbindService(this);
                    return;
                }
            }

            Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " doesn't have authed!");
            // Unbinding before advancing lets the same connection be bound again to the next
            // package.
            mServiceContext.unbindService(this);
            if (mIsLogout) {
                ++sAppIndexForLogout;
            } else {
                ++sAppIndexForLogin;
            }

            // Resumes from the advanced index. For example, with packages A and B, a negative
            // answer from B moves the index to 2; the loop then runs no iterations and returns
            // true.
            boolean checkAll = checkServiceLoop(mIsLogout, mPkgNames, this);
            if (checkAll) {
                if (mIsLogout) {
                    Log.i(TAG, "will  clear memory and logout!");
                    logout(true);
                } else {
                    AuthStateManager.getStateManager().setAuthState(AuthStateManager.AuthState.SHARED_LOGIN_FAILED);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only drops the interface reference. The search index does not move and no further
            // bind is attempted from here.
            Log.i(TAG, "GetSharedAuthInfoConnection,onServiceDisconnected!");
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            mAuthInfoService = null;
        }
    }

    /**
     * Binds conn to each package from the stored index onward and stops at the first bind that
     * succeeds. It saves that index and returns false, leaving the answer to onServiceConnected.
     * It returns true when the list is exhausted, which includes an empty list or a start index
     * past the end.
     */
    private boolean checkServiceLoop(Boolean isLogout, ArrayList<String> mPkgNames, GetSharedAuthInfoConnection conn) {
        Context ccontext;
        int mAppIndex;
        if (isLogout) {
            ccontext = sLogoutServiceContext;
            mAppIndex = sAppIndexForLogout;
        } else {
            ccontext = sStartServiceContext;
            mAppIndex = sAppIndexForLogin;
        }
        for (; mAppIndex < mPkgNames.size(); ++mAppIndex) {
            Intent currentAppServiceIntent = new Intent();
            // Setting both the action and the package makes the target explicit, because
            // bindService does not accept implicit service intents.
            currentAppServiceIntent.setAction(sAuthServiceIntentAction);
            currentAppServiceIntent.setPackage(mPkgNames.get(mAppIndex));
            try {
                // BIND_AUTO_CREATE starts the other app's service if it is not running, so an app
                // whose service is stopped can still be asked.
                if (ccontext.bindService(currentAppServiceIntent, conn, Context.BIND_AUTO_CREATE)) {
                    Log.i(TAG, "Bind success:" + mPkgNames.get(mAppIndex));
                    if (isLogout) {
                        sAppIndexForLogout = mAppIndex;
                    } else {
                        sAppIndexForLogin = mAppIndex;
                    }
                    return false;
                }
                // A failed bind is released and the next package is tried; a SecurityException is
                // logged and that package is skipped in the same way.
                ccontext.unbindService(conn);
                Log.i(TAG, "Bind failed:" + mPkgNames.get(mAppIndex));
            } catch (SecurityException e) {
                Log.e(TAG, "Have no permission to bind the service:" + mPkgNames.get(mAppIndex));
            }
        }

        Log.i(TAG, "Have no apps authed!");
        return true;
    }

    /**
     * Returns true when the shared login is accepted. It returns false when the interface is null
     * or any read throws, which makes the caller move on to the next app.
     */
    private boolean startAuthServiceForSharedLogin(IAuthInfo mAuthInfoService) {
        //从已认证应用的服务中读取认证信息.
        if (mAuthInfoService != null) {
            String gateway;
            int port;
            String cookies;
            String sessionname;
            String accessmode;
            // All five values are read before any state changes, so a RemoteException partway
            // through leaves this SDK's gateway, mode and session untouched.
            try {
                gateway = mAuthInfoService.getAppGateway();
                port = mAuthInfoService.getAppPort();
                cookies = mAuthInfoService.getAppCookie();
                sessionname = mAuthInfoService.getAppSessionIDName();
                accessmode = mAuthInfoService.getAppAuthMode();
            } catch (RemoteException e) {
                Log.i(TAG, "Catch the RemoteException:");
                e.printStackTrace();
                return false;
            }

            // Success is reported before the mode check, so it is also set when the other app uses
            // NC.
            AuthStateManager.getStateManager().setAuthState(AuthStateManager.AuthState.SHARED_LOGIN_SUCCESS);

            // For an app in MODENC nothing is copied and no request is sent. For any other mode
            // the gateway, port and session cookie are adopted, the access mode becomes MODECS,
            // and the integration XML is requested with the sharedLogin context.
            if (accessmode.equals(AccessMode.MODENC)) {
                return true;
            } else {
                AuthService.setGatewayInfo(gateway, port);
                mAccessMode = AccessMode.MODECS;
                AuthService.setSessionIdInfo(sessionname, cookies);
                AuthService.startAuth(sStartServiceContext, new GetIntergrationXmlParam());
            }
        } else {
            Log.e(TAG, "Cann't get the bind service!");
            return false;
        }
        return true;
    }

    /**
     * 取网关下发的集成信息xml字符串.
     *
     * @return xml的字符串.
     */
    public String getSessionInfo() {
        // Returns the integration XML held by VpnProfile.
        return VpnProfile.getVpnProfile().getIntergrationXml();
    }

    /**
     * 查询SDK版本的接口函数.
     *
     * @return SDK版本字符串.
     */
    public String getVersion() {
        return sSDKVersion;
    }

    /**
     * 查询用户的登录状态.
     *
     * @return 用户在线返回true，离线返回false.
     */
    public boolean isUserOnLine() {
        // Online only when AuthStateManager reports ON_LINE; any other state counts as offline.
        return AuthStateManager.getStateManager().getUserState().equals(AuthStateManager.UserState.ON_LINE);
    }

    /**
     * 设置NC隧道限定应用的类型.
     *
     * @param tunnellimitedapptype 参数.
     */
    public void setNcTunnelLimitedAppType(final int tunnellimitedapptype) {
        mNcTunnelLimitedAppType = tunnellimitedapptype;
    }

    /**
     * 获取参数.
     *
     * @return mNcTunnelLimitedAppType
     */
    public int getNcTunnelLimitedAppType() {
        return mNcTunnelLimitedAppType;
    }

    /**
     * 与setNcTunnelLimitedAppType搭配使用.
     *
     * @param ncTunnelLimitedappList NC隧道限定的应用列表.
     */

    public void setNcTunnelLimitedAppList(final SortedSet<String> ncTunnelLimitedappList) {
        mNcTunnelLimitedAppList = ncTunnelLimitedappList;
    }

    /**
     * 获取NC隧道限定的应用列表.
     *
     * @return mNcTunnelLimitedAppList.
     */
    public SortedSet<String> getNcTunnelLimitedAppList() {
        return mNcTunnelLimitedAppList;
    }

    /**
     * 获取终端注册信息.
     *
     * @return registerinfos list information.
     */
    public ArrayList<TerminalRegisterInfo> getTerminalRegisterInfos() {
        return VpnProfile.getVpnProfile().getTerminalRegisterInfos();
    }

    /**
     * 获取三未信安Key中第一张国密证书的主题.
     * 缓存证书失败时subjectlen[0]置为0.
     */
    public void sansecGetFirstGuomiCertSubject(Context context, byte[] certsubject, int[] subjectlen) {

        // Get the shared external files dirs using a standard public API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.getExternalFilesDirs(null);
        }

        // Temporary file in the app's internal files directory. It receives the cached certificate
        // and is removed after the subject is read.
        String certPath = context.getFilesDir() + File.separator + "guomicert";
        int ret = KeyService.getInstance().sansecCacheGuomiCert(context.getPackageName(), certPath);
        // A non-zero KeyService code means caching failed: subjectlen[0] is set to 0, certsubject
        // is not touched here, and no file removal is attempted.
        if (ret != 0) {
            subjectlen[0] = 0;
            return;
        }
        // The path is passed to AuthService as bytes in the platform default charset; certsubject
        // and subjectlen are the caller's buffers, passed through.
        AuthService.certGetSubject(certPath.getBytes(), certsubject, subjectlen);
        File f = new File(certPath);
        // Deleted once the subject has been read, so no cached copy is left behind.
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * 启动NC隧道.
     *
     * @param context    context
     * @param tunnelname 隧道Name.
     */
    public void startNCTunnel(final Context context, String tunnelname) {
        // Pushes the current key type into VpnProfile before starting, so the tunnel start sees
        // the latest value set by init, authStart or setExternalKeyType.
        VpnProfile.getVpnProfile().setExternalKeyType(mExternalKeyType);
        CharonVpnService.start(context, tunnelname);
    }

    /**
     * 关闭NC隧道.
     *
     * @param context       APP Context.
     * @param tunnelname tunnelname 隧道Name.
     */
    public void stopNCTunnel(final Context context, String tunnelname) {
        CharonVpnService.stop(context, tunnelname);
    }

    /**
     * 启动本地CS代理.
     */
    public void startCsResource() {
        // The remote-app flag is true only in MODEREMOTEAPP, and the proxy is built from the
        // current VpnProfile.
        AuthService.initializeCsProxy(VpnProfile.getVpnProfile(),
                mAccessMode.equals(AccessMode.MODEREMOTEAPP));
    }

    /**
     * 查询证书是否可解密.
     *
     * @return 参数.
     */
    public boolean isCertDecryptEnable(String path) {
        return AuthService.isCertDecryptEnable(path);
    }

    /**
     * Bundle key names for the NC notification settings.
     */
    public interface NCParamKey {
        String NOTIFICATEICON = "ncparamkey_notificateicon";
        String NOTIFICATEID = "ncparamkey_notificateid";
    }

    /**
     * Keys for the certificate part of the authStart Bundle; which keys are required depends on
     * the storage type and on mUseGuoMiStanard.
     */
    public interface CertParamKey {
        String CERTSTORAGETYPE = "certparamkey_certstoragetype";
        String EXTERNALCERTCONTAINERNUM = "certparamkey_externalcertcontainernum";
        String EXTERNALCERTPIN = "certparamkey_externalcertpin";
        String EXTERNALCERTUSEABLE = "certparamkey_externalcertuseable";
        String LOCALCERTENCCERT = "certparamkey_localcertenccert";
        String LOCALCERTENCCERTENCRYPTED = "certparamkey_localcertenccertencrypted";
        String LOCALCERTENCCERTPASSWORD = "certparamkey_localcertenccertpassword";
        String LOCALCERTP12CERT = "certparamkey_localcertp12cert";
        String LOCALCERTP12ENCRYPTED = "certparamkey_localcertp12encrypted";
        String LOCALCERTP12PASSWORD = "certparamkey_localcert12certpassword";
        String LOCALCERTSIGNCERT = "certparamkey_localcertsigncert";
        String LOCALCERTSIGNCERTENCRYPTED = "certparamkey_localcertsigncertencrypted";
        String LOCALCERTSIGNCERTPASSWORD = "certparamkey_localcertsigncertpassword";
    }

    /**
     * Only ENC is compared in this class, so SIGN, like any other string, counts as not ENC.
     */
    public interface CertExternalCertUsable {
        String ENC = "certexternalcertusable_enc";
        String SIGN = "certexternalcertusable_sign";
    }

    /**
     * Only LOCAL is compared, so EXTERNAL and any other string select the external key path.
     */
    public interface CertStorageType {
        String EXTERNAL = "certstoragetype_external";
        String LOCAL = "certstoragetype_local";
    }

    /**
     * Values for Key.AUTHTYPE, matched with equals in authStart and authDispatcher. A string not
     * listed here is stored but sends no request.
     */
    public interface AuthenticateType {
        String ANONYMITY = "authenticatetype_anonymity";
        String CERTIFICATE = "authenticatetype_certificate";
        String CHECKNETWORKCONNECTIVITY = "authenticatetype_checknetworkconnectivity";
        String DELETESSO = "authenticatetype_deletesso";
        String DYNAMICTOKEN = "authenticatetype_dynamictoken";
        String FIRSTLOGINPWDCHANGE = "authenticatetype_firstloginpwdchange";
        String GETDATEGMT = "authenticatetype_getdategmt";
        String GETUPDATEAPK = "authenticatetype_getupdateapk";
        String GETUPDATEVERSIONXML = "authenticatetype_getupdateversionxml";
        String LOGINALREADYTERMINALCOLLECTINFO = "authenticatetype_loginalreadyterminalcollectinfo";
        String MODIFYSSO = "authenticatetype_modifysso";
        String PWDCHANGE = "authenticatetype_pwdchange";
        String SENDSMS = "authenticatetype_sendsms";
        String SMS = "authenticatetype_sms";
        String TERMINAL = "authenticatetype_terminal";
        String TERMINALCOLLECTINFO = "authenticatetype_terminalcollectinfo";
        String TERMINALGETREGISTERINFO = "authenticatetype_getregisterinfo";
        String USERLOGOUT = "authenticatetype_userlogout";
        String USERNAMEPASSWORD = "authenticatetype_usernamepassword";
        String USERNAMEPASSWORDCHALLENGE = "authenticatetype_usernamepasswordchallenge";
        String USERNAMEPASSWORDVERIFYCODE = "authenticatetype_usernamepasswordverifycode";
        String VERIFYCODEGETIMAGE = "authenticatetype_verifycodegetimage";
        String VERIFYCODEGETSTATUS = "authenticatetype_verifycodegetstatus";
        String VERIFYCODEVERIFY = "authenticatetype_verifycodeverify";
    }

    /**
     * Only ENGLISH is compared, so CHINESE and unknown strings behave the same.
     */
    public interface LanguageType {
        String CHINESE = "languagetype_chinese";
        String ENGLISH = "languagetype_english";
    }

    /**
     * commonParamInit accepts exactly these four values and ignores any other string.
     */
    public interface AccessMode {
        String MODEALL = "accessmode_modeall";
        String MODECS = "accessmode_modecs";
        String MODENC = "accessmode_modenc";
        String MODEREMOTEAPP = "accessmode_moderemoteapp";
    }

    /**
     * Mapped to numeric codes in commonParamInit and authStart. The two strings use different
     * prefixes, so callers should pass the constants rather than build the text themselves.
     */
    public interface ExternalKeyType {
        String LONGMAIBLT = "externalkey_longmaiblt";
        String SANSECTF = "externalkeytype_sansectf";
    }

    /**
     * Only TRUE is compared; FALSE and any other string mean false.
     */
    public interface BooleanType {
        String FALSE = "booleantype_false";
        String TRUE = "booleantype_true";
    }

    /**
     * Bundle keys read by commonParamInit and authStart.
     */
    public interface Key {
        String ACCESSMODE = "key_accessmode";
        String AUTHTYPE = "key_authtype";
        String DYNAMICTOKEN = "key_dynamictoken";
        String EXTERNALKEYTYPE = "key_externalkeytype";
        String GATEWAY = "key_gateway";
        String ISFRISTLOGINAUTH = "key_isfristloginauth";
        String LANGUAGETYPE = "key_languagetype";
        String LONGMAIBLTDEVICE = "key_longmaibltdevice";
        String NETWORKCHANGEDAUTOCONNECTNC = "key_networkchangedautoconnectnc";
        String NEWPASSWORD = "key_newpassword";
        String OLDPASSWORD = "key_oldpassword";
        String PASSWORD = "key_password";
        String PASSWORDCHALLENGE = "key_passwordchallenge";
        String PORT = "key_port";
        String SDKLOGPATH = "key_sdklogpath";
        String SMS = "key_sms";
        String SSOMAPID = "key_ssomapid";
        String SSOPASSWORD = "key_ssopassword";
        String SSOUSERNAME = "key_ssousername";
        String TERMINALCOLLECTINFO = "key_terminalcollectinfo";
        String USEGUOMISTANDARD = "key_useguomistandard";
        String USERNAME = "key_username";
        String VERIFYCODE = "key_verifycode";
    }

}
