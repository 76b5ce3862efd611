/*
 * VPN version request that marks itself base-auth, starts at CONNECTING_SEVER, and carries no
 * positional params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class GetVpnVersionParam extends VsgParam {
	private final String TAG = GetVpnVersionParam.class.getSimpleName();

	public GetVpnVersionParam() {
		setbaseAuth(true);
		setBeginState(AuthState.CONNECTING_SEVER);
		setAuthtype(AUTH_TYPE.AUTHTYPE_GETVPNVERSION);
	}
}
