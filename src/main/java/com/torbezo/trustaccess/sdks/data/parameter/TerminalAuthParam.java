/*
 * Terminal login request that starts at BEGIN_TO_AUTH, gathers hardware info from the Android
 * context when built, and sends only the device name as its param.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import android.content.Context;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.logic.HardwareInfoCollector;

public class TerminalAuthParam extends VsgParam {
    public TerminalAuthParam(Context context) {
        setBeginState(AuthState.BEGIN_TO_AUTH);
        HardwareInfoCollector collector = new HardwareInfoCollector(context);
        collector.collectHardwarInfo();
        setParams(new Object[] { collector.getDeviceName() });
        setAuthtype(AUTH_TYPE.AUTHTYPE_TERMINAL);
    }
}
