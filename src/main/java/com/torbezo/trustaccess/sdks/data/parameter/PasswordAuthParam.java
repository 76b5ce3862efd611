/*
 * Username-password login request that also stores the name in the shared UserProfile before
 * setting params {name, password}.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class PasswordAuthParam extends VsgParam {
	public PasswordAuthParam(String name, String passwd, boolean isbase) {
		setbaseAuth(isbase);
		setBeginState(AuthState.BEGIN_TO_PASSWORD_AUTH);
		setAuthtype(AUTH_TYPE.AUTHTYPE_USERPWD);
		UserProfile.getUserProfile().setUserName(name);// 设置用户名
		setParams(new Object[] { name, passwd });
	}
}
