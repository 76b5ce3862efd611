/*
 * Verification code check request: starts at BEGIN_TO_VERIFICATION_CODE_AUTH and sends the entered
 * code as its only positional param.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class VerificationCodeAuthParam extends VsgParam {

	public VerificationCodeAuthParam(String code) {
		setBeginState(AuthState.BEGIN_TO_VERIFICATION_CODE_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_VERIFYCODEVERIFY);
		setParams(new Object[] { code });
	}

}
