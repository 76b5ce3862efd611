/*
 * Challenge step of username-password login: starts at BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH
 * and sends the challenge code as its only param.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class UsernamePasswordChallengeAuthParam extends VsgParam {
	public UsernamePasswordChallengeAuthParam(String challengeCode) {
		setBeginState(AuthState.BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_PWD_CHALLENGE);
		setParams(new Object[] { challengeCode });
	}
}
