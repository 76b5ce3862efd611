/*
 * Password change request carrying {old, new}; firstlogin selects the first-login begin state and
 * auth type in place of the ordinary modify-password pair.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class PwdChangeParam extends VsgParam {
	public PwdChangeParam(String oldPswd, String newPswd, boolean firstlogin) {
		if (firstlogin) {
			setBeginState(AuthState.BEGIN_TO_FIRSTLOGIN_MODIFYPASSWD);
			setAuthtype(AUTH_TYPE.AUTHTYPE_FIRSTLOGINPWDCHANGE);
		} else {
			setBeginState(AuthState.MODIFY_PASSWD);
			setAuthtype(AUTH_TYPE.AUTHTYPE_PWDCHANGE);
		}
		setParams(new Object[] { oldPswd, newPswd });
	}
}
