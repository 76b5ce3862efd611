/*
 * status stays 0 until it is set, because the constructor fills in only code.
 */
package com.bratelix.uniapp.plugin.vsg;

/**
 * Login result for JS: whether the login succeeded, and the module's vpn status.
 */
public class VSGCode {

    public boolean code;
    public int status;

    public VSGCode(boolean code) {
        this.code = code;
    }
}
