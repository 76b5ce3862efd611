/*
 * Dynamic token login request: starts at BEGIN_TO_DYNAMICTOKEN_AUTH and passes the token as its
 * only positional param.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class DynamicTokenAuthParam extends VsgParam {

	public DynamicTokenAuthParam(String token) {
		setBeginState(AuthState.BEGIN_TO_DYNAMICTOKEN_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_TOKEN);
		setParams(new Object[] { token });
	}

}
