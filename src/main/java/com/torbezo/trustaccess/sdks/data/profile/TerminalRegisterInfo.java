/*
 * Holds five values fixed at construction: name, type, input count, value and a required marker
 * kept as a string. They are exposed through getters only and logged on one line by printInfo.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

public class TerminalRegisterInfo {
    private String mName;
    private String mType;
    private String mRequired;
    private int mInputCount;
    private String mValue;

    /**
     * Argument order differs from field order: the input count comes third and the required marker
     * last.
     */
    public TerminalRegisterInfo(String name, String type, int inputcount, String value, String required) {
        this.mName = name;
        this.mType = type;
        this.mInputCount = inputcount;
        this.mValue = value;
        this.mRequired = required;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public int getInputCount() {
        return mInputCount;
    }

    public String getValue() {
        return mValue;
    }

    public String getRequired() {
        return mRequired;
    }

    public void printInfo() {
        LogManager.writeDebugLog("name=" + mName + "  type=" + mType + " inputcount=" + mInputCount + " value=" + mValue + " required=" + mRequired);
    }
}
