/*
 * Session check request: starts at CHECK_SESSION, sends no positional params, and leaves base-auth
 * at its default false.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class CheckSessionParam extends VsgParam {
	public CheckSessionParam() {
		setBeginState(AuthState.CHECK_SESSION);
		setAuthtype(AUTH_TYPE.AUTHTYPE_CHECKSESSION);
	}
}
