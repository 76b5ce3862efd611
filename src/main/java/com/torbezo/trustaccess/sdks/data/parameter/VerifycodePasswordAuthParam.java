/*
 * Password login with a verification code: shares the password begin state, forces base-auth
 * false, stores the name in UserProfile, and sends {name, password, code}.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class VerifycodePasswordAuthParam extends VsgParam {
	public VerifycodePasswordAuthParam(String name, String passwd,
			String verifycode) {
		setbaseAuth(false);
		setBeginState(AuthState.BEGIN_TO_PASSWORD_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_USERPWDVERIFYCODE);
		UserProfile.getUserProfile().setUserName(name);
		setParams(new Object[] { name, passwd, verifycode });
	}

}
