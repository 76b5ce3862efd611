/*
 * Request starting at GET_INTERGRATION_XML with auth type GETINTERGRATION; it has no positional
 * params and keeps base-auth false.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetIntergrationXmlParam extends VsgParam {
	public GetIntergrationXmlParam() {
		setBeginState(AuthState.GET_INTERGRATION_XML);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETINTERGRATION);
	}
}
