/*
 * Serializable base for the request parameter classes: each subclass constructor sets the begin
 * AuthState, the AUTH_TYPE and a positional Object[] of params, and the getters expose them to
 * whatever runs the request. Base-auth, pin, extra type and extra params, and the session-id
 * override start at defaults in the constructor. Gateway and port are static, so every instance
 * shares them, and no setter for them appears here.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

import java.io.Serializable;

public class VsgParam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static fields are not serialized with an instance and are shared by every param object.
	 */
	private static String mGateway;
	private static int mPort;

	private AuthState mBeginState;
	private String mPin;
	/**
	 * Positional arguments whose order and meaning depend on the auth type; null when a subclass
	 * sets none.
	 */
	private Object[] mParams;

	public boolean isBaseAuth() {
		return baseAuth;
	}

	public void setbaseAuth(boolean baseAuth) {
		this.baseAuth = baseAuth;
	}

	/**
	 * Declared after its accessors but initialised before the constructor body runs, and that body
	 * sets it false again.
	 */
	private boolean baseAuth = false;

	public enum AUTH_TYPE {

		AUTHTYPE_NONE, AUTHTYPE_ANONYMOUS, AUTHTYPE_GETVPNVERSION, AUTHTYPE_GETVERIFYSTATUS, AUTHTYPE_GETVERIFYIMAGE, AUTHTYPE_VERIFYCODEVERIFY, AUTHTYPE_USERPWD, AUTHTYPE_USERPWDVERIFYCODE, AUTHTYPE_PWD_CHALLENGE, AUTHTYPE_LOCALRSACERT, AUTHTYPE_LOCALSM2CERT, AUTHTYPE_EXTERNALCERT, AUTHTYPE_TOKEN, AUTHTYPE_SENDSMC, AUTHTYPE_SMC, AUTHTYPE_TERMINAL, AUTHTYPE_GET_REGISTERINFO, AUTHTYPE_COMMIT_TERMINALINFO, AUTHTYPE_FIRSTLOGINPWDCHANGE, AUTHTYPE_PWDCHANGE, AUTHTYPE_CHECK_CLIENT_RULE, AUTHTYPE_SUBMIT_CHECK_RULERESULT, AUTHTYPE_GETINTERGRATION, AUTHTYPE_LOGOUT, AUTHTYPE_CHECKSESSION, AUTHTYPE_SETSSO,

		AUTHTYPE_DELSSO, AUTHTYPE_DNSREQ, AUTHTYPE_GETDATEGMT, AUTHTYPE_GETUPDATEVERSIONXML, AUTHTYPE_GETUPDATEAPK

	}

	public enum EXTRA_TYPE {
		NULL_TYPE, CERT_TYPE
	};

	/**
	 * Stays NONE until a subclass constructor picks a type.
	 */
	private AUTH_TYPE authtype = AUTH_TYPE.AUTHTYPE_NONE;
	private EXTRA_TYPE mExtraType;
	private Object[] mExtraParams;
	private boolean mUseSessionIdValue;
	private String mSessionIdValue;

	public boolean useSessionIdValue() {
		return mUseSessionIdValue;
	}

	public void setUseSessionIdValue(boolean use) {
		mUseSessionIdValue = use;
	}

	public String getSessionIdValue() {
		return mSessionIdValue;
	}

	public void setSessionIdValue(String value) {
		mSessionIdValue = value;
	}

	/**
	 * Defaults: no extra params, empty pin, no session-id override, base-auth false; the begin
	 * state and params stay null.
	 */
	public VsgParam() {
		mExtraType = EXTRA_TYPE.NULL_TYPE;
		mExtraParams = null;
		setPin("");
		setUseSessionIdValue(false);
		baseAuth = false;
	}

	public static String getGateway() {
		return mGateway;
	}

	public static int getPort() {
		return mPort;
	}

	public AuthState getAuthState() {
		return mBeginState;
	}

	public void setBeginState(AuthState beginState) {
		this.mBeginState = beginState;
	}

	public AUTH_TYPE getAuthtype() {
		return authtype;
	}

	public void setAuthtype(AUTH_TYPE authtype) {
		this.authtype = authtype;
	}

	public String getPin() {
		return mPin;
	}

	public void setPin(String pin) {
		this.mPin = pin;
	}

	public EXTRA_TYPE getExtraType() {
		return mExtraType;
	}

	public void setExtraType(EXTRA_TYPE extraType) {
		this.mExtraType = extraType;
	}

	public Object[] getExtraParams() {
		return mExtraParams;
	}

	public void setExtraParams(Object[] extraParams) {
		this.mExtraParams = extraParams;
	}

	public Object[] getParams() {
		return mParams;
	}

	public void setParams(Object[] params) {
		this.mParams = params;
	}
}
