package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class ModifySSOParam extends VsgParam {
	public ModifySSOParam(String mapid, String usrname, String password) {
		setBeginState(AuthState.MODIFY_SSO);
		setAuthtype(AUTH_TYPE.AUTHTYPE_SETSSO);
		// Positional params: the resource's map id, then user name, then password.
		setParams(new Object[] { mapid, usrname, password });
	}
}
