/*
 * Logout request: starts at BEGIN_TO_LOGOUT with auth type LOGOUT and no positional params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class LogoutParam extends VsgParam {
	public LogoutParam() {
		setBeginState(AuthState.BEGIN_TO_LOGOUT);
		setAuthtype(AUTH_TYPE.AUTHTYPE_LOGOUT);
	}
}
