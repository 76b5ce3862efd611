/*
 * Builds a request that submits device info gathered by HardwareInfoCollector, optionally followed
 * by terminal info supplied by the caller.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import android.content.Context;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.logic.HardwareInfoCollector;

public class CommitTerminalInfoParam extends VsgParam {
	public CommitTerminalInfoParam(Context context,
			String userColletedTerminalInfo, boolean hasLoggedin) {
		setAuthtype(AUTH_TYPE.AUTHTYPE_COMMIT_TERMINALINFO);
		// A logged-in caller starts at the collect-info state; otherwise the request begins at
		// BEGIN_TO_AUTH.
		if (hasLoggedin) {
			setBeginState(AuthState.BEGIN_TO_LOGGINALREADY_TERMINAL_COLLECTINFO);
		} else {
			setBeginState(AuthState.BEGIN_TO_AUTH);
		}
		HardwareInfoCollector collector = new HardwareInfoCollector(context);
		collector.collectHardwarInfo();
		// With no caller info, params are {device name, assistant info}; otherwise it is appended
		// after a semicolon, so "a" and "b" give "a;b".
		if (userColletedTerminalInfo == null) {
			setParams(new Object[] { collector.getDeviceName(),
					collector.getAssitantInfo() });
		} else {
			setParams(new Object[] {
					collector.getDeviceName(),
					collector.getAssitantInfo() + ";"
							+ userColletedTerminalInfo });
		}

	}
}
