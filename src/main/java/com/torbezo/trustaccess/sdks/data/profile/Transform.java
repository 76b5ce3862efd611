/*
 * Holds the settings of one transform as plain strings: lifetime, enc, hash, dh, pfs and auth. The
 * accessors store and return values unchanged, with no parsing or checks. Callers can test the enc
 * value for SM1 or write all fields to the debug log.
 */
package com.torbezo.trustaccess.sdks.data.profile;

import com.torbezo.trustaccess.sdks.tools.LogManager;

public class Transform {
    private String mLifetime;
    private String mEnc;
    private String mHash;
    private String mDh;
    private String mPfs;

    private String mAuth;

    public String getLifetime() {
        return mLifetime;
    }

    public void setLifetime(String mLifeTime) {
        this.mLifetime = mLifeTime;
    }

    public String getEnc() {
        return mEnc;
    }

    public void setEnc(String mEnc) {
        this.mEnc = mEnc;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public String getDh() {
        return mDh;
    }

    public void setDh(String mDh) {
        this.mDh = mDh;
    }

    public String getPfs() {
        return mPfs;
    }

    public void setPfs(String mPfs) {
        this.mPfs = mPfs;
    }

    public String getAuth() {
        return mAuth;
    }

    public void setAuth(String mAuth) {
        this.mAuth = mAuth;
    }

    /**
     * True only when enc is exactly "SM1", case-sensitive; a null enc or "sm1" gives false.
     */
    public boolean isTransformUseSm1() {
        if (mEnc != null && mEnc.equals("SM1"))
            return true;
        return false;
    }

    /**
     * Writes all six fields on one debug line; string concatenation shows unset fields as "null".
     */
    public void printTransform() {
        LogManager.writeDebugLog("lifetime=" + this.mLifetime + "  " + "enc=" + this.mEnc + "  " + "hash=" + this.mHash
                + "  " + "dh=" + this.mDh + "  " + "pfs=" + this.mPfs + "  " + "auth=" + this.mAuth);
    }
}
