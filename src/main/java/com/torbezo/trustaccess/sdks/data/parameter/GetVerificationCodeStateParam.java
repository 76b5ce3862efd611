/*
 * Verification code status request: starts at GET_VERIFICATION_CODE_STATE, sends no positional
 * params, and always sets base-auth true.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetVerificationCodeStateParam extends VsgParam {
	public GetVerificationCodeStateParam() {
		setBeginState(AuthState.GET_VERIFICATION_CODE_STATE);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETVERIFYSTATUS);
		setbaseAuth(true);
	}
}
