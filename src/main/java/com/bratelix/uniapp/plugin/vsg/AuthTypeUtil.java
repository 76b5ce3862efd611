/*
 * Builds one Bundle per SDK request from the static Config values and hands it to the shared
 * VSGService. Only checkNetworkConnectivity calls commonParamInit with the gateway, port and
 * access mode; the other methods send just their auth type, first-login flag and any credentials.
 * Every request ends in the private start method, which adds the same two keys to the bundle.
 */
package com.bratelix.uniapp.plugin.vsg;

import android.content.Context;
import android.os.Bundle;

import com.torbezo.trustaccess.sdks.VSGService;

/**
 * Starts each SDK request of the login from the values in Config.
 */
public final class AuthTypeUtil {

    /**
     * Hands the gateway and access mode that login stored to the SDK, then checks the gateway.
     */
    public static void checkNetworkConnectivity(Context context) {
        Bundle params = new Bundle();
        params.putString(VSGService.Key.GATEWAY, Config.VSG_SERVER_IP);
        params.putString(VSGService.Key.PORT, Config.VSG_SERVER_PORT);
        // NC_FLAG true selects MODENC and false selects MODECS.
        params.putString(VSGService.Key.ACCESSMODE, Config.NC_FLAG ? VSGService.AccessMode.MODENC : VSGService.AccessMode.MODECS);
        VSGServiceInstance.getVSGService().commonParamInit(context, params);
        // The connectivity check is never sent as a first-login request.
        authStart(context, VSGService.AuthenticateType.CHECKNETWORKCONNECTIVITY, false);
    }

    public static void userPasswordAuth(Context context, boolean isFirstLogin) {
        Bundle params = new Bundle();
        // Account and password are passed exactly as they are stored in Config.
        params.putString(VSGService.Key.USERNAME, Config.VSG_ACCOUNT);
        params.putString(VSGService.Key.PASSWORD, Config.VSG_PASSWD);
        start(context, VSGService.AuthenticateType.USERNAMEPASSWORD, isFirstLogin, params);
    }

    /**
     * Certificate login with the external key; the password is the key's PIN.
     */
    public static void certificateAuth(Context context, boolean isFirstLogin) {
        Bundle params = new Bundle();
        params.putString(VSGService.CertParamKey.CERTSTORAGETYPE, VSGService.CertStorageType.EXTERNAL);
        params.putString(VSGService.CertParamKey.EXTERNALCERTPIN, Config.VSG_PASSWD);
        start(context, VSGService.AuthenticateType.CERTIFICATE, isFirstLogin, params);
    }

    /**
     * Commits the terminal info, as part of the login or, once logged in, on its own.
     */
    public static void commitTerminalInfoAuth(Context context, boolean isLoggedIn) {
        // isLoggedIn true selects LOGINALREADYTERMINALCOLLECTINFO and false selects
        // TERMINALCOLLECTINFO. The first-login flag is always false for this request.
        authStart(context, isLoggedIn ? VSGService.AuthenticateType.LOGINALREADYTERMINALCOLLECTINFO
                : VSGService.AuthenticateType.TERMINALCOLLECTINFO, false);
    }

    public static void terminalAuth(Context context, boolean isFirstLogin) {
        authStart(context, VSGService.AuthenticateType.TERMINAL, isFirstLogin);
    }

    /**
     * Auth types with no parameters of their own start from an empty bundle.
     */
    private static void authStart(Context context, String authType, boolean isFirstLogin) {
        start(context, authType, isFirstLogin, new Bundle());
    }

    /**
     * Writes the auth type and first-login flag into the caller's bundle, replacing any values
     * already under those keys, and then passes the bundle to the SDK.
     */
    private static void start(Context context, String authType, boolean isFirstLogin, Bundle params) {
        params.putString(VSGService.Key.AUTHTYPE, authType);
        params.putBoolean(VSGService.Key.ISFRISTLOGINAUTH, isFirstLogin);
        VSGServiceInstance.getVSGService().authStart(context, params);
    }
}
