/*
 * Runs as an Android service that drives a native authentication engine and turns its callbacks
 * into state changes on the shared AuthStateManager. Callers queue a request with startAuth, which
 * puts a VsgParam into an intent. onStartCommand hands it to one worker thread, and that thread
 * calls the native commonAuth or userLogout outside the lock. The native side reports back through
 * authResponseParse, localStateCodeParse and dnsInfoResponseParse. Those callbacks advance the
 * state, cache verification-code and session data in static fields, and can chain further requests
 * such as fetching the integration XML or the periodic session check.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torbezo.trustaccess.sdks.IAuthInfo;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.parameter.CheckSessionParam;
import com.torbezo.trustaccess.sdks.data.parameter.GetIntergrationXmlParam;
import com.torbezo.trustaccess.sdks.data.parameter.VsgParam;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.tools.LogManager;
import com.torbezo.trustaccess.sdks.tools.VsgXmlParser;

import java.util.HashMap;

/**
 * Runnable is the single auth worker started in onCreate, and the UserStateListener hook refreshes
 * the foreground notification whenever the user goes on or off line.
 */
public class AuthService extends Service implements Runnable,AuthStateManager.UserStateListener {

    /**
     * Intent-extra key shared by startAuth, which writes the serialized VsgParam, and
     * onStartCommand, which reads it back.
     */
    public static final String KEY_VSG_PARARM = "AuthService_key_vsgparam";

    private final static String TAG = AuthService.class.getSimpleName();

    static {
        // The native libraries are loaded once when the class is first loaded, so every native
        // method below is bound before any instance or static call can reach it.
        System.loadLibrary("SWSD_AND");
        System.loadLibrary("trust_crypto");
        System.loadLibrary("trust_ssl");
        System.loadLibrary("trust_bridge");
        System.loadLibrary("trust_ipsec");
        System.loadLibrary("trust_charon");
        System.loadLibrary("trust_tunnelbase");
        System.loadLibrary("trust_auth");
    }

    /**
     * Static slot holding the latest queued request; setNextVsgParam writes it and run reads it,
     * both under the service monitor, and a request not yet taken is overwritten by a newer one.
     */
    private static VsgParam mVsgParam;
    private Thread mAuthThread = null;
    /**
     * Guard for the wait loop in run: set true by setNextVsgParam and cleared by the worker once
     * it takes the request, so a spurious wake-up does not run a request twice.
     */
    private boolean mDataUpdated = false;
    /**
     * Set under the monitor in onDestroy; the worker checks it at the top of each loop and
     * returns, which ends the thread.
     */
    private boolean mExitAuthThread = false;

    private AuthStateManager mStateManager = AuthStateManager.getStateManager();

    /**
     * Verification-code requirements taken from the "len" and "url" fields of the reply when the
     * gateway says a code is needed.
     */
    public static class VerificationCodeStatus {
        public int len;
        public String url;

        public VerificationCodeStatus(int len, String url) {
            this.len = len;
            this.url = url;
        }
    }

    /**
     * Static so UI code can read it through the static getter without a service reference; it is
     * set to null whenever no verification code is needed.
     */
    private static VerificationCodeStatus mVerificationCodeStatus;
    /**
     * Raw image/gif body received for BEGIN_GET_VERIFICATION_CODE_IMAGE, exposed through
     * getVerificationCodeImage.
     */
    private static byte[] mVerificationCodeImage;
    /**
     * Host id taken from the last XML reply that carried a code; a CHECK_SESSION success compares
     * it with the stored one to detect a host change.
     */
    private String mHostid;
    /**
     * Parsed from the "dateGmt" field of a coded XML reply and reset to 0 when the field is
     * absent, so a stale value never survives a later reply.
     */
    private static long mDateGmt;
    /**
     * Parsed from the "smc_timeout" field in the same way, with 0 when the field is missing.
     */
    private static long mSmsTimeout;

    private AuthInfoBinder mAuthInfoBinder;

    /**
     * Reference to the running session checker; the thread nulls it itself when it exits, and a
     * new one is created after each successful integration-XML fetch.
     */
    private CheckSessionThread mCheckSessionThread;
    /**
     * Exit flag for the checker; it is set true while holding the thread's own monitor, so the
     * notify that follows wakes a thread that will then see it.
     */
    private boolean mExitCheckSessionThread = false;
    /**
     * Polls the gateway for session validity at the user profile's detect interval until told to
     * exit.
     */
    class CheckSessionThread extends Thread {

        @Override
        public void run() {
            // The loop ends only through the exit flag; an InterruptedException is printed and the
            // loop simply waits again.
            while (true) {
                synchronized (Thread.currentThread()) {
                    try {
                        // Waits on this thread's own monitor so exitcheckSessionThread can cut the
                        // wait short with notify; an interval of 30 gives 30 * 1000 = 30000 ms,
                        // and an interval of 0 becomes wait(0), which blocks until notified.
                        Thread.currentThread().wait(UserProfile.getUserProfile().getDetectInterval()*1000);
                        // The flag is checked after every wake-up, including a timeout, so an exit
                        // request made while a check is queued still stops the next round.
                        if (mExitCheckSessionThread) {
                            mCheckSessionThread = null;
                            break;
                        }
                        // Goes through the normal intent path rather than calling native code
                        // directly, so the check is serialized with every other request on the
                        // auth worker.
                        startAuth(AuthService.this.getApplicationContext(), new CheckSessionParam());

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * Callers reset mExitCheckSessionThread to false before this; otherwise the new thread would
     * leave after its first wait.
     */
    private void checkSessionThread() {
        mCheckSessionThread = new CheckSessionThread();
        mCheckSessionThread.start();
    }

    /**
     * Copies the field first because the thread sets mCheckSessionThread to null as it exits,
     * which could otherwise race with the null check and the synchronized block.
     */
    private void exitcheckSessionThread(){
        CheckSessionThread checkSessionThread = mCheckSessionThread;
        if (checkSessionThread != null) {
            // Locking the thread object is required for notify and matches the monitor the thread
            // waits on in run.
            synchronized (checkSessionThread) {
                mExitCheckSessionThread = true;
                checkSessionThread.notify();
            }
        }
    }

    /**
     * 本地状态码解析
     *
     * @param othersState 状态码
     */
    public void localStateCodeParse(int othersState) {
        // Maps local status codes from the native layer: proxy start and cancel become auth
        // states, and everything else is recorded as an auth error under the same code.
        switch (othersState) {
            case AuthStateManager.LocalStateCode.STARTPROXY_SUCCESS:
                mStateManager.setAuthState(AuthStateManager.AuthState.START_CSPROXY_SUCCESS);
                break;
            case AuthStateManager.LocalStateCode.CANCEL_SUCCESS:
                //未启动客户端隧道
                mStateManager.setAuthState(AuthStateManager.AuthState.NO_START);
                mStateManager.clearAuthError();
                break;
            case AuthStateManager.LocalStateCode.GATEWAY_INACCESSIBLE:
                if ((AuthStateManager.getStateManager().getAuthState() != AuthStateManager.AuthState.BEGIN_TO_LOGOUT)
                        && (AuthStateManager.getStateManager().getAuthState() != AuthStateManager.AuthState.NEED_SWITCH_SERVER)
                        && (AuthStateManager.getStateManager().getAuthState() != AuthStateManager.AuthState.NEED_LOGIN_AGAIN)) {
                    mStateManager.setAuthError(othersState,null);
                } else
                    mStateManager.setAuthError(othersState,null);
                break;
            default:
                mStateManager.setAuthError(othersState,null);
                break;
        }
    }


    /**
     * 认证返回数据解析
     *
     * @param authtype   当前认证状态
     * @param bResponse  返回的数据
     * @param strRspType 数据类型，如 text/xml、image/gif
     * @param length     响应码
     */
    public void authResponseParse(Object authtype, byte[] bResponse, byte[] strRspType, int length) {
        // The native side passes the state as an Object; it is the AuthState that was current when
        // the request was made, not the one current now.
        AuthStateManager.AuthState authState = (AuthStateManager.AuthState) authtype;

        // Replies that arrive after a cancel, or when nothing was started, are dropped so they
        // cannot override the idle state.
        if (authState == AuthStateManager.AuthState.BEGIN_TO_CANCEL
                || authState == AuthStateManager.AuthState.NO_START) {
            return;
        }
        // A logout reply needs no parsing: any answer returns the state to NO_START and clears the
        // last error.
        if (authState == AuthStateManager.AuthState.BEGIN_TO_LOGOUT) {
            mStateManager.setAuthState(AuthStateManager.AuthState.NO_START);
            mStateManager.clearAuthError();
            return;
        }
        LogManager.writeDebugLog("response code is:" + length);
        //连接服务器
        if (authState == AuthStateManager.AuthState.CONNECTING_SEVER) {
            // Every reply to the initial connect records the gateway actually in use in the VPN
            // profile before the version is handled.
            VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());

            // A 302 to the connect request is treated as a gateway that does not publish version
            // data: the major version becomes -1 and the password auth and change types default to
            // 1, in both the profile and the native layer.
            if (length == 302) {
                UserProfile.getUserProfile().setVersionMajor(-1);
                UserProfile.getUserProfile().setVersionMinor(-1);
                UserProfile.getUserProfile().setSupportPwdAuthType(1);
                UserProfile.getUserProfile().setSupportPwdChangeType(1);
                this.setVersionMajor(-1);
                this.setPwdChangeType(1);
                this.setUserAuthType(1);
            } else {
                // Any other status code means the body holds the version XML, which the parser
                // applies to the profiles.
                VsgXmlParser.parseVpnVersion(new String(bResponse));
            }
            mStateManager.setAuthState(AuthStateManager.AuthState.CONNECTING_SERVER_SUCCESS);
            return;
        }


        //获取终端注册码
        if (authState == AuthStateManager.AuthState.BEGIN_TO_GET_REGISTERINFO_AUTH && (length == 302)) {
            // A 302 here is treated as success with no registration data, so old registration info
            // is cleared and the flow moves on.
            VpnProfile.getVpnProfile().clearTerminalRegisterInfo();
            mStateManager.setAuthState(AuthStateManager.AuthState.GET_REGISTERINFO_AUTH_SUCCESS);
            return;
        }
        //是否需要获取验证码
        if (authState == AuthStateManager.AuthState.GET_VERIFICATION_CODE_STATE && (length == 302)) {
            // A 302 to the verification-code query means no code is required, so the cached code
            // status is dropped to null.
            VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
            mStateManager.setAuthState(AuthStateManager.AuthState.DONT_NEED_VERIFICATION_CODE);
            setVerificationCodeStatus(null);
            return;
        }


        // Every later branch needs a body; an empty one is only logged and leaves the state
        // unchanged, so the caller sees no transition.
        if (bResponse.length == 0) {
            LogManager.writeDebugLog("response's length is 0!");
            return;
        }
        // The content type decides the parsing path; an exact, case-sensitive match is required,
        // so a value such as "text/xml; charset=utf-8" falls through to UNKNOWN_RESPONSE.
        String type = new String(strRspType);
        LogManager.writeDebugLog("response type is " + type);
        // An image is accepted only when one was requested; otherwise the reply is reported as
        // UNKNOWN_RESPONSE.
        if (0 == type.compareTo("image/gif")) {
            if (AuthStateManager.AuthState.BEGIN_GET_VERIFICATION_CODE_IMAGE == authState) {
                setVerificationCodeImage(bResponse);
                mStateManager.setAuthState(AuthStateManager.AuthState.GET_VERIFICATION_CODE_IMAGE_SUCCESS);
            } else {
                mStateManager.setAuthErrorCode(AuthStateManager.LocalStateCode.UNKNOWN_RESPONSE);
            }
            return;
        }
        // A binary body is kept only for an APK download request; for other states it falls
        // through to the text/xml check and ends as UNKNOWN_RESPONSE.
        if (0 == type.compareTo("application/octet-stream")
                && AuthStateManager.AuthState.BEGIN_TO_UPDATE_GETAPK == authState) {
            VpnProfile.getVpnProfile().setUpdateApkStream(bResponse);
            mStateManager.setAuthState(AuthStateManager.AuthState.UPDATE_GETAPK_SUCCESS);
            return;
        }

        // XML replies are either stored raw, parsed by a dedicated parser for registration or
        // update info, or reduced to a key/value map for the generic code handling below.
        if (0 == type.compareTo("text/xml")) {
            // The integration and update-version XML is stored raw in the profile; every other XML
            // body is only written to the debug log.
            if (AuthStateManager.AuthState.GET_INTERGRATION_XML == authState || AuthStateManager.AuthState.BEGIN_TO_UPDATE_GETVERSIONXML == authState) {
                VpnProfile.getVpnProfile().setIntergrationXml(new String(bResponse));
            } else {
                LogManager.writeDebugLog(new String(bResponse));
            }

            // Registration info is cleared before parsing so fields missing from the new reply do
            // not keep old values.
            if (AuthStateManager.AuthState.BEGIN_TO_GET_REGISTERINFO_AUTH == authState) {
                VpnProfile.getVpnProfile().clearTerminalRegisterInfo();
                VsgXmlParser.parseRegisterInfo(new String(bResponse));
                mStateManager.setAuthState(AuthStateManager.AuthState.GET_REGISTERINFO_AUTH_SUCCESS);
                return;
            }
            if (AuthStateManager.AuthState.BEGIN_TO_UPDATE_GETVERSIONXML == authState) {
                VsgXmlParser.parseUpdateVersionInfo(new String(bResponse));
                mStateManager.setAuthState(AuthStateManager.AuthState.UPDATE_GETVERSIONXML_SUCCESS);
                return;
            }

            // A null map means the body could not be parsed as the expected XML.
            HashMap<String, String> map = VsgXmlParser.parseVsgXml(bResponse);
            if (map == null) {
                mStateManager.setAuthErrorCode(AuthStateManager.LocalStateCode.UNKNOWN_RESPONSE);
                return;
            }
            // A "code" field marks a status reply; without it the map is read as a data reply
            // whose meaning depends on the current state.
            final String code = map.get("code");
            if (code != null) {
                //截取的字符串不包含"0x"
                String hex = code.substring(2);
                // The two-character prefix is removed and the rest read as hex; parsing to long
                // and narrowing to int lets a full 32-bit value through, so "0x1F" gives 31 and
                // "0xFFFFFFFF" gives -1.
                int responseCode = (int) Long.parseLong(hex, 16);
                String msg = map.get("msg");

                // Any coded reply to the verification-code query is read as "no code needed",
                // whatever the code is.
                if (AuthStateManager.AuthState.GET_VERIFICATION_CODE_STATE == authState) {
                    VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
                    mStateManager.setAuthState(AuthStateManager.AuthState.DONT_NEED_VERIFICATION_CODE);
                    setVerificationCodeStatus(null);
                    return;
                }

                // These fields are refreshed on every coded reply so the getters always reflect
                // the latest gateway answer.
                final String dateGmtStr = map.get("dateGmt");
                if (null != dateGmtStr) {
                    mDateGmt = Long.parseLong(dateGmtStr);
                } else {
                    mDateGmt = 0;
                }
                final String smscode_timeout = map.get("smc_timeout");
                if (null != smscode_timeout) {
                    mSmsTimeout = Long.parseLong(smscode_timeout);
                } else {
                    mSmsTimeout = 0;
                }
                // Stored before analyzeAuthStateCode runs, because its CHECK_SESSION branch reads
                // this value.
                mHostid = map.get("hostid");

                // Further handling is driven by the numeric code, so the state change for a coded
                // reply happens there.
                analyzeAuthStateCode(authState, responseCode, msg);

            } else {
                // Data replies are valid only for the verification-code query and the
                // integration-XML fetch; any other state gets UNKNOWN_RESPONSE.
                switch (authState) {
                    case GET_VERIFICATION_CODE_STATE: {
                        VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
                        final String status = map.get("status");
                        if (null == status) {
                            mStateManager.setAuthErrorCode(AuthStateManager.LocalStateCode.UNKNOWN_RESPONSE);
                            return;
                        }
                        // A status of 0 means no code is needed; any other value requires the
                        // "len" field to be present and numeric for the VerificationCodeStatus
                        // below.
                        int iStatus = Integer.parseInt(status);
                        if (iStatus == 0) {
                            mStateManager.setAuthState(AuthStateManager.AuthState.DONT_NEED_VERIFICATION_CODE);
                            setVerificationCodeStatus(null);
                        } else {
                            mStateManager.setAuthState(AuthStateManager.AuthState.NEED_VERIFICATION_CODE);

                            // The required code length and the image URL are kept for the UI to
                            // build the code request.
                            VerificationCodeStatus verificationCodeStatus = new VerificationCodeStatus(Integer.parseInt(map.get("len")),
                                    map.get("url"));
                            setVerificationCodeStatus(verificationCodeStatus);
                        }
                        break;
                    }
                    case GET_INTERGRATION_XML: {//获取配置成功
                        VpnProfile.getVpnProfile().printVpnProfile();
                        mStateManager.setUserState(AuthStateManager.UserState.ON_LINE, this, false);
                        // Fetching the integration XML completes login: the user is marked on line
                        // and the tunnel info flag is set before the success state is published.
                        VpnProfile.getVpnProfile().setNcTunnelInfoIsIncluded();
                        mStateManager.setAuthState(AuthStateManager.AuthState.GET_INTERGRATION_XML_SUCCESS);
                        // Only the tunnel modes MODENC and MODEALL need session polling, so only
                        // they start the checker.
                        if (VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODENC) || VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODEALL)) {
                            // Reset first so a checker started after an earlier logout does not
                            // exit right away.
                            mExitCheckSessionThread = false;
                            checkSessionThread();
                        }
                    }
                    break;
                    default: {
                        mStateManager.setAuthErrorCode(AuthStateManager.LocalStateCode.UNKNOWN_RESPONSE);
                        break;
                    }
                }
            }
        } else {
            mStateManager.setAuthErrorCode(AuthStateManager.LocalStateCode.UNKNOWN_RESPONSE);
            return;
        }
    }

    /**
     * 解析认证状态码
     *
     * @param authState    认证标识
     * @param responseCode 返回码
     * @param msg          返回消息体
     */

    public void analyzeAuthStateCode(AuthStateManager.AuthState authState, int responseCode, String msg) {
        // Splits the gateway code into the success case, where the meaning depends on the request
        // that was sent, and codes that ask for a further auth step or report an error.
        switch (responseCode) {
            case AuthStateManager.AuthStateCode.SUCCESS:
                // For a success code the original request decides the next state; states not
                // listed here, such as the integration-XML fetch, change nothing.
                switch (authState) {
                    case BEGIN_TO_AUTH:
                    case BEGIN_TO_PASSWORD_AUTH:
                    case BEGIN_TO_CERT_AUTH:
                    case BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH:
                    case BEGIN_TO_DYNAMICTOKEN_AUTH:
                    case BEGIN_TO_SMS_AUTH:
                    case BEGIN_TO_FIRSTLOGIN_MODIFYPASSWD:
                        //将登录时间记录
                        UserProfile.getUserProfile().setLoginTime(System.currentTimeMillis());
                        // Old VPN data is cleared before the new configuration is fetched, so
                        // nothing from a previous login leaks into this one.
                        VpnProfile.getVpnProfile().clearData();

                        mStateManager.setAuthState(AuthStateManager.AuthState.AUTH_SUCCESS);
                        // Login success chains straight into the integration-XML request; its
                        // reply later marks the user on line and may start session checks.
                        startAuth(this, new GetIntergrationXmlParam());
                        break;
                    case BEGIN_TO_VERIFICATION_CODE_AUTH:
                        mStateManager.setAuthState(AuthStateManager.AuthState.VERIFICATION_CODE_AUTH_SUCCESS);
                        break;
                    case GET_DATE_GMT:
                        mStateManager.setAuthState(AuthStateManager.AuthState.GET_DATE_GMT_SUCCESS);
                        break;
                    case BEGIN_TO_SEND_SMS_REQUEST:
                        mStateManager.setAuthState(AuthStateManager.AuthState.BEGIN_TO_SMS_COUNT_DOWN);
                        break;
                    case MODIFY_PASSWD:
                        mStateManager.setAuthState(AuthStateManager.AuthState.MODIFY_PASSWD_SUCCESS);
                        break;
                    case DELETE_SSO:
                        mStateManager.setAuthState(AuthStateManager.AuthState.DELETE_SSO_SUCCESS);
                        break;
                    case MODIFY_SSO:
                        mStateManager.setAuthState(AuthStateManager.AuthState.MODIFY_SSO_SUCCESS);
                        break;
                    case CHECK_SESSION:
                        // The first check only records the host id because the old value is null;
                        // a later check that returns a different id restarts the VPN service so
                        // the tunnel follows the new host.
                        String oldHostId = UserProfile.getUserProfile().getHostId();
                        UserProfile.getUserProfile().setHostId(mHostid);
                        if (oldHostId != null && !oldHostId.equals(mHostid)) {
                            CharonVpnService.stop(getApplicationContext(), null);
                            CharonVpnService.start(getApplicationContext(), null);
                        }
                        break;
                    case BEGIN_TO_LOGGINALREADY_TERMINAL_COLLECTINFO:
                        mStateManager.setAuthState(AuthStateManager.AuthState.LOGGINALREADY_TERMINAL_COLLECTINFO_SUCCESS);
                        break;
                    default:
                        break;
                }

                break;
            case AuthStateManager.AuthStateCode.NEED_PASSWORD_AUTH:
                //需要密码认证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_PASSWORD_AUTH);
                break;
            case AuthStateManager.AuthStateCode.NEED_CERT_AUTH:
                //需要证书认证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_CERT_AUTH);
                break;
            case AuthStateManager.AuthStateCode.NEED_HARDWARE_HASH_AUTH:
            case AuthStateManager.AuthStateCode.NEED_HOST_AUTH:
            case AuthStateManager.AuthStateCode.NEED_HARDWARE_AND_HOST_AUTH:
                //需要终端认证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_TERMINAL_AUTH);
                break;

            case AuthStateManager.AuthStateCode.NEED_SMS_AUTH:
                //需要短信认证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_SMS_AUTH);
                break;
            case AuthStateManager.AuthStateCode.NEED_DYNAMIC_TOKEN:
                //动态令牌认证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_DYNAMIC_TOKEN);
                break;
            case AuthStateManager.AuthStateCode.NEED_MODIFY_PASSWORD:
            case AuthStateManager.AuthStateCode.PASSWORD_EXPRIED_MODIFY_PASSWORD:
                //需要修改密码
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_MODIFY_PASSWORD);
                break;
            case AuthStateManager.AuthStateCode.HARDWARE_AUTH_NEED_COMMIT_INFO:
            case AuthStateManager.AuthStateCode.HOST_AUTH_NEED_COMMIT_INFO:
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_COMMIT_TERMINAL_INFO, msg);
                break;
            case AuthStateManager.AuthStateCode.FORCE_ATTACK_DYNAMIC_VCODE:
            case AuthStateManager.AuthStateCode.NEED_GET_VERIFYCODE_STATUS:
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_GET_VERIFICATION_CODE_STATE);
                break;
            case AuthStateManager.AuthStateCode.NEED_PASSWORD_CHALLENGE_AUTH:
                //需要用户名密码验证码验证
                mStateManager.setAuthState(AuthStateManager.AuthState.NEED_USERNAMEPASSWORD_CHALLENGE_AUTH);
                break;
            case AuthStateManager.AuthStateCode.USER_SESSION_NOT_FOUND:
                //下线，隧道模式下同时停止会话检测和隧道
                AuthStateManager.getStateManager().setUserState(AuthStateManager.UserState.OFF_LINE, this, true);
                // In tunnel modes, losing the session also stops polling and shuts down the VPN
                // service; other modes only change the user state.
                if (VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODENC) || VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODEALL)) {
                    exitcheckSessionThread();
                    CharonVpnService.stop(getApplicationContext(), null);
                }
                break;
            default:
                // Codes without a case are logged in hex and passed on with the gateway message as
                // an auth error.
                Log.e(TAG, "other state:" + Integer.toHexString(responseCode));
                mStateManager.setAuthError(responseCode,msg);
                break;
        }

    }

    /**
     * 解析DNS信息
     */
    public void dnsInfoResponseParse(byte[] bResponse, byte[] domain, int[] domainlen, byte[] whitelist, int[] listlen, byte[] ipv6WhiteList, int[] ipv6Len) {
        // An empty reply leaves the caller's length arrays untouched.
        if (bResponse.length == 0) {
            return;
        }
        String dnsinfo = new String(bResponse);

        LogManager.writeDebugLog(dnsinfo);
        dnsinfo = dnsinfo.replace(" ", "").replace(";", " ").replace("domain=", "").replace("ip=", "").replace("ipv6=", "");
        String[] tokens = dnsinfo.split(" ");

        // The reply is expected to carry at least the domain and the IPv4 list; each field is
        // copied into the caller's buffer, and its byte count goes into the one-element length
        // array.
        String strdomain = tokens[0];
        domainlen[0] = strdomain.getBytes().length;
        System.arraycopy(strdomain.getBytes(), 0, domain, 0, domainlen[0]);

        String strwhitelist = tokens[1];
        listlen[0] = strwhitelist.getBytes().length;
        System.arraycopy(strwhitelist.getBytes(), 0, whitelist, 0, listlen[0]);

        // The IPv6 list is optional; when it is absent, ipv6Len keeps whatever the caller put in
        // it.
        if (tokens.length > 2) {
            String strv6whitelist = tokens[2];
            ipv6Len[0] = strv6whitelist.getBytes().length;
            System.arraycopy(strv6whitelist.getBytes(), 0, ipv6WhiteList, 0, ipv6Len[0]);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for user-state changes so the notification text and timer follow login and
        // logout.
        AuthStateManager.getStateManager().registerUserStateListener(this);
        // A single worker thread runs every request in order; it sleeps in run until
        // setNextVsgParam hands it work.
        mAuthThread = new Thread(this);
        mAuthThread.start();

        mAuthInfoBinder = new AuthInfoBinder();

        // When notifications are enabled the service goes foreground at once, which matches the
        // startForegroundService call in startAuth.
        if (VSGService.getInstance().isUseNotificate()) {
            createNotificationChannel();
            startForeground(VSGService.getInstance().getAuthNotificateID(), buildNotification());
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
            // Minimum importance, no badge and hidden on the lock screen keep the persistent
            // service notification as quiet as the platform allows.
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL, "AuthService state",
                    NotificationManager.IMPORTANCE_MIN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static final String NOTIFICATION_CHANNEL =
            "com.torbezo.trustaccess.sdks.logic.AuthService.NOTIFICATION";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The intent is null when the system restarts a service without one; with START_NOT_STICKY
        // below that restart does not happen, but the checks also skip starts made without the
        // extra.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                VsgParam vsgParam = (VsgParam) bundle.getSerializable(KEY_VSG_PARARM);
                if (null != vsgParam) {
                    setNextVsgParam(vsgParam);
                }
            }
        }
        // A killed service is not recreated by the system; new work arrives only through another
        // startAuth.
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        // Each pass takes at most one request, so requests are run one after another and never
        // overlap in native code.
        do {
            VsgParam vsgParam;
            synchronized (this) {
                // Checked under the lock so it is seen after onDestroy sets it and interrupts the
                // wait.
                if (mExitAuthThread) {
                    return;
                }
                try {
                    // Loops on the flag, not a single wait, so spurious wake-ups and interrupts
                    // without new work go back to sleep.
                    while (!mDataUpdated) {
                        wait();
                    }

                    vsgParam = mVsgParam;
                    mDataUpdated = false;
                } catch (InterruptedException ex) {
                    LogManager.writeDebugLog(TAG + "  InterruptedException:" + ex);
                    // An interrupt from onDestroy lands here; continuing returns to the exit check
                    // at the top of the loop.
                    continue;
                }
            }
            // The request runs outside the lock, so a new start command is taken at once.
            if (vsgParam.getAuthState() == AuthStateManager.AuthState.BEGIN_TO_LOGOUT) {
                // Polling stops before logging out, so the checker does not queue a session check
                // after logout has begun.
                if (VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODENC) || VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODEALL)) {
                    if (mCheckSessionThread != null) {
                        exitcheckSessionThread();
                    }
                }

                userLogout(vsgParam.getAuthState());
            } else {
                // The auth type is passed to native code by ordinal, so the order of its enum
                // constants must stay in line with what the native side expects.
                commonAuth(vsgParam.getAuthState(), vsgParam.getAuthtype().ordinal(), vsgParam.isBaseAuth(), vsgParam.getParams());
            }
        } while (true);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance, made in onCreate, is returned to every client.
        return mAuthInfoBinder;
    }

    /**
     * Public entry point for every request: it updates the shared state right away, then delivers
     * the parameter to the running or newly created service through an intent.
     */
    public static void startAuth(Context context, VsgParam vsgParam) {
        // The previous error is cleared and the new state published before the service runs the
        // request, so observers never see an old error next to the new state.
        AuthStateManager.getStateManager().clearAuthError();
        AuthStateManager.getStateManager().setAuthState(vsgParam.getAuthState());
        Intent intent = new Intent(context, AuthService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_VSG_PARARM, vsgParam);
        intent.putExtras(bundle);
        // On Android O and later a foreground-enabled service must be started with
        // startForegroundService, and onCreate then calls startForeground.
        if (VSGService.getInstance().isUseNotificate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Producer side of the worker handoff; notifyAll wakes the thread waiting in run.
     */
    private void setNextVsgParam(VsgParam vsgParam) {
        synchronized (this) {
            mVsgParam = vsgParam;
            mDataUpdated = true;
            notifyAll();
        }
    }

    /**
     * Runs one auth step in native code; the results come back through authResponseParse,
     * localStateCodeParse or dnsInfoResponseParse rather than through the return value, which run
     * ignores.
     */
    private native boolean commonAuth(Object authState, int authtype, boolean isBaseInfoVaild, Object[] params);

    public native void getSessionIdName(byte[] sessionIdName, int[] length);

    public native void getSessionIdValue(byte[] sessionIdValue, int[] length);

    private native void userLogout(Object authState);


    private void setVerificationCodeStatus(VerificationCodeStatus verificationCodeStatus) {
        mVerificationCodeStatus = verificationCodeStatus;
    }

    /**
     * Returns null when the last verification-code query said no code was needed.
     */
    public static VerificationCodeStatus getVerificationCodeStatus() {
        return mVerificationCodeStatus;
    }

    /**
     * Holds 0 when the last coded reply carried no dateGmt field.
     */
    public static long getDateGmt() {
        return mDateGmt;


    }

    /**
     * Holds 0 when the last coded reply carried no smc_timeout field.
     */
    public static long getmSmsTimeout() {
        return mSmsTimeout;
    }


    private void setVerificationCodeImage(byte[] VerificationCodeImage) {
        mVerificationCodeImage = VerificationCodeImage;
    }

    /**
     * Returns the last image received; it is not cleared when a later request fails.
     */
    public static byte[] getVerificationCodeImage() {
        return mVerificationCodeImage;
    }

    public native static boolean signcertCheck(Context mcontext);

    public native static boolean isCertDecryptEnable(String signcertfile);

    static public native void setHardId(String hardid);

    static public native void setGatewayInfo(String gatewayhost, int gatewayport);

    static public native void setSessionIdInfo(String sessionIdName, String sessionIdValue);

    static public native void setVersionMajor(int versionMajor);

    static public native void setPwdChangeType(int pwdChangeType);

    static public native void setUserAuthType(int userAuthType);

    static public native void setUseGuomi(int useGuomi);

    static public native void setShowDebug(int showDebug);

    static public native void setVenderDeviceType(int venderDeviceType);

    static public native void setUseSdkByApp(int useSdkByApp);

    static public native void setLanguageType(int type);

    static public native void initializeCsProxy(Object configuration, boolean showlog);

    static public native void accessModeRemoteApp(int bOtherModule);

    static public native void setSdkLogPath(String sdkLogPath);

    static public native void setSdkInitLogPathAndPackageName(String dir, String packageName);

    static public native void certKeyToPkcs12(String Ukey, String strPwd, String strcertPath, String strKeyPath);

    static public native int certGetSubject(byte[] certdata, byte[] subjectData, int[] subjectLen);

    //AES-CBC加解密接口
    static public native boolean aesCbcEncry(byte[] key, int[] len, byte[] data, boolean bPrivateKeyEnc);

    /**
     * Wraps the native call, which writes into a 1024-byte buffer and reports the length used
     * through lenth[0], then copies out exactly that many bytes.
     */
    static public byte[] aesCbcEncry(byte[] signData, boolean isPinKey) {
        byte[] temp = new byte[1024];
        int[] lenth = new int[1];
        aesCbcEncry(temp, lenth, signData, isPinKey);
        // The output is sized from the length the native side reported, so the returned array has
        // no unused tail.
        byte[] cbcData = new byte[lenth[0]];
        System.arraycopy(temp, 0, cbcData, 0, lenth[0]);
        return cbcData;
    }

    static public native int pkcs12ParseByStream(byte[] pkcs12Stream, byte[] pwd, byte[] sincertdata, int[] sincertlen, int[] encryptcertlen, byte[] encryptcertdata);

    static public native int pkcs12ParseByPath(byte[] pkcs12File, byte[] pwd, byte[] sincertdata, int[] sincertlen, int[] encryptcertlen, byte[] encryptcertdata);

    static public native void destoryCsProxy();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no notification refresh arrives while the service is being torn
        // down.
        AuthStateManager.getStateManager().unregisterUserStateListener(this);
        exitcheckSessionThread();
        // The flag is set and the interrupt sent under the same lock the worker uses, so the
        // worker either sees the flag before it waits or is woken out of wait by the interrupt.
        synchronized (this) {
            mExitAuthThread = true;
            // An interrupt does not stop a request already inside native code; the worker exits
            // after that request returns and it reaches the flag check.
            mAuthThread.interrupt();
        }
        if (VSGService.getInstance().isUseNotificate()) {
            stopForeground(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                // The channel is removed with the service and made again by
                // createNotificationChannel on the next onCreate.
                notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL);
            }
        }
    }

    /**
     * Binder for other apps: it reports the gateway, port, session cookie and whether access is
     * currently up.
     */
    public class AuthInfoBinder extends IAuthInfo.Stub {
        @Override
        public String getAppGateway() throws RemoteException {
            return VSGService.getInstance().getGateway();
        }

        @Override
        public int getAppPort() throws RemoteException {
            return VSGService.getInstance().getPort();
        }

        @Override
        public String getAppCookie() throws RemoteException {
            // The native call fills a 1024-byte buffer and reports the length used; only that
            // prefix becomes the returned string.
            byte[] sessionIdBinValue = new byte[1024];
            int[] length = new int[1];
            getSessionIdValue(sessionIdBinValue, length);
            return new String(sessionIdBinValue, 0, length[0]);
        }

        @Override
        public String getAppSessionIDName() throws RemoteException {
            byte[] sessionIdBinName = new byte[1024];
            int[] length = new int[1];
            getSessionIdName(sessionIdBinName, length);
            return new String(sessionIdBinName, 0, length[0]);
        }

        @Override
        public String getAppAuthMode() throws RemoteException {
            return VSGService.getInstance().getAccessMode();
        }

        @Override
        public boolean isAppAuthSucceed() throws RemoteException {
            // Tunnel modes count as authenticated only while the tunnel is connected; other modes
            // rely on the user being on line.
            if (VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODENC) || VSGService.getInstance().getAccessMode().equals(VSGService.AccessMode.MODEALL)) {
                return TunnelStateManager.getStateManager().getTunnelState() == TunnelStateManager.TunnelState.CONNECTED;
            } else {
                return AuthStateManager.getStateManager().getUserState() == AuthStateManager.UserState.ON_LINE;
            }
        }
    }

    /**
     * Posting under the same notification id replaces the foreground notification, so its text and
     * timer follow the new user state.
     */
    @Override
    public void userStateChanged() {
        if (VSGService.getInstance().isUseNotificate()) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(VSGService.getInstance().getAuthNotificateID(), this.buildNotification());
        }
    }


    /**
     * Builds the foreground notification from the current user state, the language setting and the
     * user name, and is used both at startup and on each state change.
     */
    private Notification buildNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(VSGService.getInstance().getNotificateIcon())
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setAutoCancel(true);


        AuthStateManager.UserState userState = AuthStateManager.getStateManager().getUserState();
        int languageType = VSGService.getInstance().getLanguageType();
        String ipString = "";

        // The timer shows only while the user is on line, so the notification shows how long the
        // session has run.
        builder.setUsesChronometer(false);
        // Language type 2 selects English text; any other value uses the Chinese strings.
        if (languageType == 2) {

            if (userState == AuthStateManager.UserState.OFF_LINE) {
                ipString = "logout";
            } else {
                builder.setUsesChronometer(true);
                ipString = "login";
            }
        } else {
            if (userState == AuthStateManager.UserState.OFF_LINE) {
                ipString = "未登录";
            } else {
                builder.setUsesChronometer(true);
                ipString = "已登录";
            }
        }
        // The title is the profile's user name and the text shows the login state.
        builder.setContentTitle(UserProfile.getUserProfile().getUserName());
        builder.setContentText(ipString);
        return builder.build();
    }


}
