/*
 * Request starting at BEGIN_TO_GET_REGISTERINFO_AUTH with auth type GET_REGISTERINFO and no
 * positional params or base-auth flag.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetRegisterInfoXmlParam extends VsgParam {
	public GetRegisterInfoXmlParam() {
		setBeginState(AuthState.BEGIN_TO_GET_REGISTERINFO_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GET_REGISTERINFO);
	}
}
