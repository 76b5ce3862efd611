/*
 * Builds certificate login requests in three shapes, each starting at BEGIN_TO_CERT_AUTH with its
 * own auth type and positional string params.
 */
package com.torbezo.trustaccess.sdks.data.parameter;

import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;

public class CertAuthParam extends VsgParam {
    private final String TAG = CertAuthParam.class.getSimpleName();
    
    public CertAuthParam(String pin, int container, boolean isSing, boolean isBaseAuth) {
        setSameInfo(isBaseAuth);
        // Params are pin, the container as a decimal string, then "0" when isSing is true and "1"
        // otherwise, so container 2 with isSing true gives {pin, "2", "0"}.
        setParams(new Object[] { pin, Integer.toString(container), isSing ? "0" : "1" });
        setAuthtype(AUTH_TYPE.AUTHTYPE_EXTERNALCERT);
    }
    
    public CertAuthParam(String sigpath, String pin, boolean Asign, String encPath, String encPin,
            boolean Aenc, boolean isBaseAuth) {
        setSameInfo(isBaseAuth);
        // Six params: signing path, pin and flag, then encryption path, pin and flag, where true
        // maps to "1".
        setParams(new Object[] { sigpath, pin, Asign ? "1" : "0", encPath, encPin,
                Aenc ? "1" : "0" });
        setAuthtype(AUTH_TYPE.AUTHTYPE_LOCALSM2CERT);
    }
    
    public CertAuthParam(String path, String pin, boolean isEncrypted, boolean isBaseAuth) {
        setSameInfo(isBaseAuth);
        setParams(new Object[] { path, pin, isEncrypted ? "1" : "0" });
        setAuthtype(AUTH_TYPE.AUTHTYPE_LOCALRSACERT);
    }
    
    private void setSameInfo(boolean isBaseAuth) {
        setbaseAuth(isBaseAuth);
        setBeginState(AuthState.BEGIN_TO_CERT_AUTH);
    }
    
}
