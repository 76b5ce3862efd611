/*
 * Anonymous login request: starts at BEGIN_TO_AUTH, sends no positional params, and copies the
 * caller's base-auth flag.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class AnonymousAuthParam extends VsgParam {
	public AnonymousAuthParam(boolean isBaseAuth) {
		setBeginState(AuthState.BEGIN_TO_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_ANONYMOUS);
		setbaseAuth(isBaseAuth);
	}
}
