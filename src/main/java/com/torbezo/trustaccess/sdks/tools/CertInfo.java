/*
 * Mutable holder for one certificate's file name, subject, type and password. The constructor sets
 * all four fields, and each one can then be read or replaced on its own. CertType separates local
 * RSA and SM2 certificates from external ones, and external SM2 certificates are split into
 * encryption and signing kinds.
 */
package com.torbezo.trustaccess.sdks.tools;

public class CertInfo {

    public enum CertType {LOCAL_RSA, LOCAL_SM2, EXTERNAL_RSA, EXTERNAL_SM2_ENC, EXTERNAL_SM2_SIGN}

    private String mFileName;
    private String mSubjcet;
    private CertType mCertType;
    private String mPassword;

    public CertInfo(String fileName, String subjcet, CertType certType, String password) {
        mFileName = fileName;
        mSubjcet = subjcet;
        mCertType = certType;
        mPassword = password;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getSubjcet() {
        return mSubjcet;
    }

    public void setSubjcet(String subjcet) {
        mSubjcet = subjcet;
    }

    public CertType getCertType() {
        return mCertType;
    }

    public void setCertType(CertType certType) {
        mCertType = certType;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }
}
