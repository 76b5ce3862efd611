/*
 * Exposes a lazily created shared instance whose methods are all native and provided by the two
 * libraries loaded when the class is first initialised. Through them callers cache certificates,
 * verify a PIN, ask for a certificate's type and check whether an external key exists.
 */
package com.torbezo.trustaccess.sdks.logic;

public class KeyService {

	private final static String TAG = "KeyService";

	private static KeyService mSignleInstance = null;

	public static KeyService getInstance(){
		if(null == mSignleInstance){
			mSignleInstance = new KeyService();
		}
		return mSignleInstance;
	}

	static {
		// The libraries load in this order when the class is initialised, before any native method
		// can be called.
		System.loadLibrary("SWSD_AND");
		System.loadLibrary("trust_keyservice");
	}
	
	public native int cacheCerts(String containerName, String pin, String pUkeyID, int certNum);
	public native int sansecCacheGuomiCert(String pUkeyID, String pKeyAlg);

	/**
	 * Returns nothing, so any result can only come back through the arrays passed in.
	 */
	public native void getCertType(String containerName,
			int encryAlgFlag, int[] certype, int[] subType);
	
	public native int verifyPin(String containerName,String pin, int iCert);
	
	public native int isExternalkeyExisted(String containerName, int cert_flag);
	
}
