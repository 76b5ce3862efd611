/*
 * Verification code image request whose single param is the url read from AuthService's
 * verification code status once, at construction, so later status changes don't reach it.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetVerificationCodeImageParam extends VsgParam {
	public GetVerificationCodeImageParam() {
		setBeginState(AuthState.BEGIN_GET_VERIFICATION_CODE_IMAGE);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETVERIFYIMAGE);
		setParams(new Object[] { AuthService.getVerificationCodeStatus().url });
	}
}
