package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

/**
 * Deletes the SSO entry of a resource's map id, which is the only param.
 */
public class DeleteSSOParam extends VsgParam {
	public DeleteSSOParam(String mapid) {
		setBeginState(AuthState.DELETE_SSO);
		setAuthtype(AUTH_TYPE.AUTHTYPE_DELSSO);
		setParams(new Object[] { mapid });
	}
}
