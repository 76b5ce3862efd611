/*
 * Update APK request: starts at BEGIN_TO_UPDATE_GETAPK with auth type GETUPDATEAPK and no
 * positional params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class UpdateGetApkParam extends VsgParam {
	public UpdateGetApkParam() {
		setBeginState(AuthState.BEGIN_TO_UPDATE_GETAPK);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETUPDATEAPK);
	}
}
