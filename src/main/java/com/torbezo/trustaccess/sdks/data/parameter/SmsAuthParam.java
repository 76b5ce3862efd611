/*
 * SMS code login request: starts at BEGIN_TO_SMS_AUTH and passes the received code as its only
 * param.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class SmsAuthParam extends VsgParam {
	public SmsAuthParam(String code) {
		setBeginState(AuthState.BEGIN_TO_SMS_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_SMC);
		setParams(new Object[] { code });
	}

}
