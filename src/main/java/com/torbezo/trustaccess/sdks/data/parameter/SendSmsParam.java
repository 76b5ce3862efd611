/*
 * SMS send request: starts at BEGIN_TO_SEND_SMS_REQUEST with auth type SENDSMC and no params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class SendSmsParam extends VsgParam {
	public SendSmsParam() {
		setBeginState(AuthState.BEGIN_TO_SEND_SMS_REQUEST);
		setAuthtype(AUTH_TYPE.AUTHTYPE_SENDSMC);
	}
}
