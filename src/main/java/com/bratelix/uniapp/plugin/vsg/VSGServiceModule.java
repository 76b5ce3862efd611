/*
 * Bridges a Weex page to the VSGService SDK so the page can log in to a VPN gateway, poll a status
 * number and log out. login merges the page's JSON into the static Config fields, then initVsgVpn
 * registers this module as a listener for auth state, for the key/cert check and, in NC mode, for
 * tunnel state before AuthTypeUtil continues the flow. SDK events arrive in authStateChanged,
 * tunnelTotalStateChanged and keyCertState. These send text through printMsg to the callback given
 * to print, and outcomes through sendLoginResponse to the login callback; both callbacks are kept
 * alive so they fire repeatedly. After resources download, NC mode asks Android for VPN consent
 * and starts the NC tunnel in onActivityResult, while the other mode starts CS resources directly.
 */
package com.bratelix.uniapp.plugin.vsg;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXJsonUtils;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.profile.NcTunnelInfo;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;
import com.torbezo.trustaccess.sdks.logic.TunnelStateManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VSGServiceModule extends WXSDKEngine.DestroyableModule implements AuthStateManager.AuthStateListener,
        TunnelStateManager.TunnelTotalStateListener, VSGService.KeyCertStateListener {

    /**
     * Application context captured by login and handed to AuthTypeUtil, VpnService.prepare and
     * startNCTunnel; destroy sets it back to null, and logout only unregisters listeners while it
     * is set, that is after a login has run on this module.
     */
    private Context mContext;

    /**
     * Set by print and read through the static instance by printMsg; while it is null, progress
     * messages go only to the log.
     */
    private JSCallback printCallback;
    /**
     * Set by each login call; sendLoginResponse invokes it with keep-alive, so a single login can
     * receive several responses, for example a failure from reportErrorState and a later success.
     */
    private JSCallback loginCallback;
    /**
     * Shared auth-state manager obtained in initVsgVpn; null before the first login and after
     * logout or destroy.
     */
    private AuthStateManager manager;
    /**
     * Value returned by status() and copied into every login response; it starts at 0 and is set
     * to 0 when initVsgVpn proceeds, 9 on server connection, 3 when the CS proxy starts, and 1 on
     * any reported error, on logout with an active CS proxy, and when the tunnel is disabled or
     * disconnecting.
     */
    private int vpnStatus;
    /**
     * Obtained and registered only when Config.NC_FLAG is true during initVsgVpn.
     */
    private TunnelStateManager mTunnelStateManager = null;
    /**
     * Request code shared by prepareVPNService and onActivityResult to recognise the VPN consent
     * result.
     */
    private final int PREPARE_VPN_SERVICE = 0;
    private String[] mReadPhoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Rebuilt on each permissionRequest call with the permissions not yet granted.
     */
    private List<String> mPermissionList = new ArrayList();
    /**
     * Holds the module that logged in last. The static sendLoginResponse and printMsg read
     * callbacks through it, so events reach that page's callbacks.
     */
    private static VSGServiceModule instance;

    /**
     * Removes only the auth listener; the manager reference and any tunnel listener stay until
     * logout or destroy.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    /**
     * Only non-empty username, password, gateWayIp and gateWayPort overwrite Config, so a later
     * call may omit them and reuse earlier values. accessMode is re-read every time: a missing
     * value selects CS mode, and "nc" or "NC" selects NC. If account or password is still empty
     * after merging, a failure response is sent at once and the SDK is not touched.
     */
    @JSMethod(uiThread = false)
    public void login(String message, JSCallback callback) {
        // Set before anything else so that the early failure response and all later SDK events
        // reach this page's callbacks.
        instance = this;
        loginCallback = callback;
        mContext = mWXSDKInstance.getContext().getApplicationContext();
        JSONObject jsonObject = JSONObject.parseObject(message);
        String username = jsonObject.getString("username");
        String password = jsonObject.getString("password");
        if (!TextUtils.isEmpty(username)) {
            Config.VSG_ACCOUNT = username;
        }
        if (!TextUtils.isEmpty(password)) {
            Config.VSG_PASSWD = password;
        }
        String gateWayIp = jsonObject.getString("gateWayIp");
        String gateWayPort = jsonObject.getString("gateWayPort");
        if (!TextUtils.isEmpty(gateWayIp)) {
            Config.VSG_SERVER_IP = gateWayIp;
        }
        if (!TextUtils.isEmpty(gateWayPort)) {
            Config.VSG_SERVER_PORT = gateWayPort;
        }
        String mode = jsonObject.getString("accessMode");
        // Comparing from the literal side makes a missing accessMode (null) give false rather than
        // throw.
        Config.NC_FLAG = "NC".equalsIgnoreCase(mode);
        Log.e(getClass().getSimpleName(), "VPN模式为----------" + ((Config.NC_FLAG) ? "MODENC" : "MODECS"));
        // Checks the merged Config values, so credentials stored by an earlier login still count
        // here.
        if (TextUtils.isEmpty(Config.VSG_ACCOUNT) || TextUtils.isEmpty(Config.VSG_PASSWD)) {
            sendLoginResponse(new VSGCode(false));
            return;
        }
        initVsgVpn();
        return;
    }

    /**
     * Returns to the page, synchronously, the last value the event handlers wrote to vpnStatus.
     */
    @JSMethod(uiThread = false)
    public int status() {
        Log.e(getClass().getSimpleName(), "===" + vpnStatus);
        return vpnStatus;
    }

    /**
     * The message itself is only logged; the callback is kept for later progress messages.
     */
    @JSMethod(uiThread = false)
    public void print(String message, JSCallback callback) {
        printCallback = callback;
        Log.e(getClass().getSimpleName(), message);
    }


    /**
     * The SDK logout runs only when a callback is passed and the auth state is
     * START_CSPROXY_SUCCESS, and only that branch sets vpnStatus to 1. Listeners are removed only
     * when login has stored a context, the tunnel listener only in NC mode. The callback then
     * receives true whether or not a session existed.
     */
    @JSMethod(uiThread = false)
    public void logout(JSCallback callback) {
        if (manager != null) {
            AuthStateManager.AuthState state = manager.getAuthState();
            if (callback != null && state == AuthStateManager.AuthState.START_CSPROXY_SUCCESS) {
                VSGService service = VSGServiceInstance.getVSGService();
                service.logout(mWXSDKInstance.getContext(), null);
                vpnStatus = 1;
            }
            if (mContext != null) {
                manager.unregisterListener(this);
                manager = null;
            }
            if (Config.NC_FLAG) {
                if (mTunnelStateManager != null && mContext != null) {
                    mTunnelStateManager.unregisterTotalStateListener(this);
                    mTunnelStateManager = null;
                }
            }
        }
        if (callback != null) {
            callback.invoke(true);
        }
    }

    /**
     * Listeners are registered before the key/cert query and before AuthTypeUtil starts the
     * network check, so the replies reach keyCertState and authStateChanged. Only NO_START or
     * START_CSPROXY_SUCCESS lets the flow go on; any other current state ends in a failure
     * response with the listeners still registered.
     */
    private void initVsgVpn() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        manager = AuthStateManager.getStateManager();
        manager.registerListener(this);
        VSGServiceInstance.getVSGService().registerKeyCertStateListener(this);
        // The answer arrives in keyCertState, registered on the line above.
        VSGServiceInstance.getVSGService().getKeyCertState(mContext, new int[1]);
        AuthStateManager.AuthState state = manager.getAuthState();
        if (Config.NC_FLAG) {
            mTunnelStateManager = TunnelStateManager.getStateManager();
            mTunnelStateManager.registerTotalStateListener(this);
        }
        if (state == AuthStateManager.AuthState.NO_START || state == AuthStateManager.AuthState.START_CSPROXY_SUCCESS) {
            vpnStatus = 0;
            // Further progress reaches authStateChanged through the listener registered above.
            AuthTypeUtil.checkNetworkConnectivity(mContext);
            return;
        }
        sendLoginResponse(new VSGCode(false));
    }

    /**
     * Works on the module stored by the last login: the current vpnStatus is copied into
     * res.status before the callback runs. A response therefore carries whatever status the latest
     * event set, e.g. 3 for the success sent at START_CSPROXY_SUCCESS.
     */
    public static void sendLoginResponse(VSGCode res) {
        res.status = instance.vpnStatus;
        JSCallback loginCallback = instance.loginCallback;
        if (loginCallback != null) {
            loginCallback.invokeAndKeepAlive(res);
        }
    }

    /**
     * Clears both callbacks, unregisters from both state managers and drops the context; if the
     * static instance still points at this module, later events reach no page callback.
     */
    @Override
    public void destroy() {
        loginCallback = null;
        printCallback = null;
        if (manager != null) {
            manager.unregisterListener(this);
            manager = null;
        }
        if (mTunnelStateManager != null) {
            mTunnelStateManager.unregisterTotalStateListener(this);
            mTunnelStateManager = null;
        }
        mContext = null;
    }

    /**
     * A nonzero error code is handled first and ends the method. States that break out of the
     * switch also print the current state name after their own message, e.g. NEED_PASSWORD_AUTH
     * gives its message followed by "NEED_PASSWORD_AUTH"; states that return print only their own
     * message.
     */
    @Override
    public void authStateChanged() {
        AuthStateManager.AuthState state = manager.getAuthState();
        int errorcode = manager.getAuthErrorCode();
        Log.e(getClass().getSimpleName(), "VPN状态为----------state:" + state + ",errorcode:" + Integer.toHexString(errorcode));
        if (reportErrorState(errorcode)) {
            return;
        }
        switch (state) {
            case NO_START: {
                break;
            }
            case CONNECTING_SEVER: {
                printMsg("正在连接服务器");
                break;
            }
            case CONNECTING_SERVER_SUCCESS: {
                // Status 9 marks the connected server; userPasswordAuth is called with true here,
                // unlike the false passed on NEED_PASSWORD_AUTH.
                vpnStatus = 9;
                AuthTypeUtil.userPasswordAuth(mContext, true);
                printMsg("连接服务器成功");
                return;
            }
            case NEED_PASSWORD_AUTH: {
                AuthTypeUtil.userPasswordAuth(mContext, false);
                printMsg("需要口令认证");
                break;
            }
            case NEED_CERT_AUTH: {
                printMsg("需要证书认证");
                AuthTypeUtil.certificateAuth(mContext, false);
                break;
            }
            case NEED_SMS_AUTH: {
                printMsg("需要短信认证");
                break;
            }
            case NEED_DYNAMIC_TOKEN: {
                printMsg("需要动态令牌认证");
                break;
            }
            case GET_REGISTERINFO_AUTH_SUCCESS: {
                printMsg("获取终端注册信息成功");
                return;
            }
            case NEED_COMMIT_TERMINAL_INFO: {
                printMsg("需要提交终端信息");
                AuthTypeUtil.commitTerminalInfoAuth(mContext, false);
                break;
            }
            case NEED_TERMINAL_AUTH: {
                printMsg("需要终端认证");
                // Checks READ_PHONE_STATE before terminal authentication begins.
                permissionRequest(mReadPhoneStatePermissions);
                AuthTypeUtil.terminalAuth(mContext, false);
                break;
            }
            case MODIFY_PASSWD_SUCCESS: {
                printMsg("修改密码成功");
                break;
            }
            case AUTH_SUCCESS: {
                printMsg("认证成功");
                return;
            }
            case NEED_MODIFY_PASSWORD: {
                printMsg("需要修改密码");
                return;
            }
            case GET_INTERGRATION_XML: {
                printMsg("正在获取资源");
                return;
            }
            // With resources, NC mode goes through VPN consent while CS mode starts its resources
            // right away; in both modes each NC tunnel entry is then sent to the page and marked
            // to start automatically.
            case GET_INTERGRATION_XML_SUCCESS: {
                //XML数据下载完成，更新可用Vpn的信息
                if (!VSGServiceInstance.getVSGService().isHaveAccessResource()) {
                    printMsg("没有可访问的资源");
                } else {
                    printMsg("获取资源成功");
                    if (Config.NC_FLAG) {//NC模式特殊处理
                        prepareVPNService();
                    } else {
                        VSGServiceInstance.getVSGService().startCsResource();
                    }
                    //NC方式自启动
                    VpnProfile profile = VpnProfile.getVpnProfile();
                    List<NcTunnelInfo> infos = profile.getNcTunnelInfos();
                    // getNcTunnelInfos can give null, and then nothing is printed or changed.
                    if (infos != null) {
                        for (NcTunnelInfo info : infos) {
                            JSONObject json = (JSONObject) JSONObject.toJSON(info);
                            json.remove("prekey"); // the pre-shared key stays out of the page and the log
                            printMsg(WXJsonUtils.fromObjectToJSONString(json));
                            // Set after the JSON was built, so the printed entry shows the
                            // auto-start value from before this call.
                            info.setAutoStart(true);
                        }
                    }
                }
                return;
            }
            case START_CSPROXY_SUCCESS: {
                printMsg("vpn 建立成功(CS 模式专用)");
                vpnStatus = 3;
                // This is the only success response in this module; the page sees status 3 on it.
                sendLoginResponse(new VSGCode(true));
                return;
            }
            case SHARED_LOGIN_FAILED: {
                printMsg("SHARED_LOGIN_FAILED");
                // Re-runs the network check after a shared login failure.
                AuthTypeUtil.checkNetworkConnectivity(mContext);
                break;
            }
        }
        // Reads the state again from the manager, so it can show a newer state than the one
        // switched on.
        printMsg(manager.getAuthState().name());
    }

    /**
     * When prepare gives no intent, the consent result is simulated directly, so both paths end in
     * onActivityResult, which starts the NC tunnel. An IllegalStateException or a missing consent
     * activity only prints a message, and no tunnel starts.
     */
    private void prepareVPNService() {
        Intent intent;
        try {
            //检测VPN设置是否正确，返回null表示正常，否则需要用户进行设置
            intent = VpnService.prepare(mContext);
        } catch (IllegalStateException e) {
            printMsg("不支持VpnService");
            return;
        }

        if (intent != null) {
            try {
                printMsg("VpnService" + "          " + "startActivityForResult");
                startActivityForResult(intent, PREPARE_VPN_SERVICE);
            } catch (ActivityNotFoundException e) {
                printMsg("不支持vpn");
            }
        } else {
            printMsg("VpnService" + "          " + "onActivityResult");
            // RESULT_OK is the value onActivityResult treats as approval.
            onActivityResult(PREPARE_VPN_SERVICE, Activity.RESULT_OK, null);
        }

    }

    /**
     * Shows the consent screen from the page's activity; its answer comes back to onActivityResult.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request only RESULT_OK starts the tunnel, and other results are ignored.
        // Other request codes go to the base module.
        if (requestCode == PREPARE_VPN_SERVICE) {
            if (resultCode == Activity.RESULT_OK) {
                VSGServiceInstance.getVSGService().startNCTunnel(mContext, null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Zero means no error, and the caller goes on to the state switch. Any other code is reported
     * as a failure: two known codes get a page message, and the rest are only logged in hex with
     * the SDK's message. Then status 1 is stored, a failure response is sent and the network check
     * runs again, and true tells the caller to stop.
     */
    private boolean reportErrorState(final int errorcode) {
        if (errorcode == 0) return false;

        String msg = manager.getAuthErrorMsg();
        switch (errorcode) {
            case AuthStateManager.AuthStateCode.USER_SESSION_NOT_FOUND: { // 用户会话超时，请重新登录
                printMsg("用户会话超时，请重新登录");
                break;
            }
            case AuthStateManager.LocalStateCode.GATEWAY_INACCESSIBLE: { // 网关不可达
                printMsg("网关不可达");
                break;
            }
            default: {
                // Unknown codes produce no page message, only the failure response below.
                Log.e(getClass().getSimpleName(), "VPN状态为----------errorcode:" + Integer.toHexString(errorcode) + ",errormsg:" + msg);
            }
        }
        // Set before sendLoginResponse, which copies it into the response.
        vpnStatus = 1;
        sendLoginResponse(new VSGCode(false));
        AuthTypeUtil.checkNetworkConnectivity(mContext);
        return true;
    }

    /**
     * Clears the list, then adds each permission that checkSelfPermission reports as not granted;
     * with READ_PHONE_STATE already granted, the list stays empty.
     */
    private void permissionRequest(String[] permissions) {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断权限是否已经打开
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//没有授权
                mPermissionList.add(permissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            String[] strings = mPermissionList.toArray(new String[mPermissionList.size()]);
        }
    }

    /**
     * Null or empty text becomes "" before logging and delivery; the callback comes from the
     * static instance rather than this object.
     */
    private void printMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        Log.e(getClass().getSimpleName(), msg);
        JSCallback printCallback = instance.printCallback;
        if (printCallback != null) {
            printCallback.invokeAndKeepAlive(msg);
        }
    }

    /**
     * Each listed type prints one message; the container number is added for the SM2 dual, RSA
     * sign and RSA encrypt types, and types not listed print nothing.
     */
    @Override
    public void keyCertState(VSGService.KeyCertType type, int keyContainer) {
        //通知后立刻主动注销，避免重复回调
        VSGService service = VSGServiceInstance.getVSGService();
        service.unregisterKeyCertStateListener();

        switch (type) {
            case KEYCERTTYPE_KEYNOTEXIST: {
                printMsg("KEY不存在！");
                break;
            }
            case KEYCERTTYPE_CERTNOTEXIST: {
                printMsg("证书不存在！");
                break;
            }
            case KEYCERTTYPE_SM2_SIGN: {
                printMsg("国密签名证书存在");
                break;
            }
            case KEYCERTTYPE_SM2_ENC: {
                printMsg("国密加密证书存在");
                break;
            }
            case KEYCERTTYPE_SM2_SIGN_ENC: {
                printMsg("国密双证书存在，容器号：" + keyContainer);
                break;
            }
            case KEYCERTTYPE_RSA_SIGN: {
                printMsg("国际签名证书存在，容器号：" + keyContainer);
                break;
            }
            case KEYCERTTYPE_RSA_ENC: {
                printMsg("国际加密证书存在，容器号：" + keyContainer);
                break;
            }
        }
    }

    /**
     * Registered only in NC mode. Tunnel errors are checked first and end the method. DISABLED and
     * DISCONNECTING set status 1, while CONNECTING and CONNECTED only print and leave the status
     * and the login callback untouched.
     */
    @Override
    public void tunnelTotalStateChanged() {
        TunnelStateManager.TunnelState tunnelState = mTunnelStateManager.getTunnelState();
        TunnelStateManager.TunnelErrorState tunnelErrorState = mTunnelStateManager.getTunnelErrorState();
        Log.e(getClass().getSimpleName(), "VPN状态为----------tunnelstate:" + tunnelState + ",error:" + tunnelErrorState);
        if (reportErrorTunnelState(tunnelErrorState)) {
            return;
        }
        switch (tunnelState) {
            case DISABLED: {
                printMsg("未连接");
                vpnStatus = 1;
                break;
            }
            case CONNECTING: {
                printMsg("连接中");
                break;
            }
            case CONNECTED: {
                printMsg("已连接");
                break;
            }
            case DISCONNECTING: {
                printMsg("断开连接中");
                vpnStatus = 1;
                break;
            }
        }
    }

    /**
     * NO_ERROR returns false, so the caller goes on. Any other value prints a message, and the
     * default message names the enum value. It then stores status 1, sends a failure response and
     * reruns the network check, as reportErrorState does, and returns true.
     */
    private boolean reportErrorTunnelState(TunnelStateManager.TunnelErrorState tunnelErrorState) {
        if (tunnelErrorState == TunnelStateManager.TunnelErrorState.NO_ERROR) {
            return false;
        }
        switch (tunnelErrorState) {
            case PEER_AUTH_FAILED: {
                printMsg("用户认证失败！");
                break;
            }
            case UNREACHABLE: {
                printMsg("网关不可达");
                break;
            }
            case LOOKUP_FAILED: {
                printMsg("lookup_failed");
                break;
            }
            default: {
                printMsg("其他错误：" + tunnelErrorState);
            }
        }
        vpnStatus = 1;
        sendLoginResponse(new VSGCode(false));
        AuthTypeUtil.checkNetworkConnectivity(mContext);
        return true;
    }

}
