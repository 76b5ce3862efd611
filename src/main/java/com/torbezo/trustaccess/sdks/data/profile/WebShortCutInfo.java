/*
 * Mutable name and path pair whose setters store the values unchanged; this class does no decoding
 * itself. printWebShortCutInfo writes both values to the debug log, printing null for any that are
 * unset.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

/**
 * One shortcut of a web resource: its name and path, decoded from the gateway's Base64.
 */
public class WebShortCutInfo {
    private String mName;
    private String mPath;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void printWebShortCutInfo() {
        LogManager.writeDebugLog("--------->  shortcut name:" + mName + "  path:" + mPath);
    }
}
