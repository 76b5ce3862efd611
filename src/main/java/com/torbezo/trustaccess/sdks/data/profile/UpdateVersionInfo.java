/*
 * Plain holder of four strings for an offered update: version code, version name, package name and
 * file name. Setters store and getters return each value unchanged, with no parsing or checks, so
 * the version code stays a string and any field is null until set.
 */
package com.torbezo.trustaccess.sdks.data.profile;

/**
 * The client update that the gateway offers, from its update version XML.
 */
public class UpdateVersionInfo {
    private String mVersionCode;
    private String mVersionName;
    private String mPackageName;
    private String mFileName;

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
}
