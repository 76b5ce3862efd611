/*
 * Request starting at GET_DATE_GMT with auth type GETDATEGMT and no positional params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetDateGmtParam extends VsgParam {
	public GetDateGmtParam() {
		setBeginState(AuthState.GET_DATE_GMT);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETDATEGMT);
	}
}
