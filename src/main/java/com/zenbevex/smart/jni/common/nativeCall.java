/*
 * JNI bindings whose native library is loaded in the static initializer. init returns a long
 * handle that every other native method takes as its first argument, and finish also takes it. The
 * rc and errMsg fields start at 0 and the empty string, and no Java code in this class assigns
 * them.
 */
package com.zenbevex.smart.jni.common;

import bankpay.StringDecoder;

public class nativeCall
{
	static {
	    // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
	    System.loadLibrary( StringDecoder.decode("") );
	}
	
	private int  rc = 0;
	private String errMsg = "";

	public int getErrCode() { return this.rc ; }
	public String getErrMsg() { return this.errMsg ; }

	/**
	 * Returns the handle passed to the other native methods.
	 */
	public native long init();
	
	public native void finish(long lculConfig);	
	
	public native byte[][] decodeRSAPublicKeyPem( long lculConfig, String strCrtPw );

	public native byte[] getSessionKey( long lculConfig );
	
	public native void putRecipientPem( long lculConfig, byte[] PwPEM );

	public native void putRecipientCert( long lculConfig, byte[] DERcrt );
	
	public native void putSessionKey( long lculConfig, byte[] encode_newSK );
	
	public native void setConfigInfo( long lculConfig, String strCrtPw );
	
	public native byte[] encryptMac( long lculConfig, byte[] orgData );
	
	public native byte[] decryptMac( long lculConfig, byte[] encryptedData );
	
	public native byte[] encrypt(long lculConfig, byte[] orgData );
	
	public native byte[] decrypt(long lculConfig, byte[] encryptedData );
	
	public native byte[] envelop( long lculConfig, byte[] c_nonce );

}
