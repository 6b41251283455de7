/*
 * Signs data with a key loaded from a file under certDir. The caller's secret unpacks that file
 * through SealedDataCodec, a native PKCS#1 routine signs with the key, and the first
 * signatureLength bytes are returned. signOtherRaw differs only in key file and native functions,
 * and signEncoded Base64-encodes signRaw's output.
 */
package com.dalleria.mvaccine.crypto;

public final class NativeSigner {
	public static byte[] signRaw(byte[] data, String certDir, byte[] secret, int signatureLength, boolean withHash) throws Exception {
		byte[] key = ByteUtil.readFile(certDir + SealedText.decodeString((Object) ""));
		key = (new SealedDataCodec()).parseSignatureData(key, secret).getSignature();
		// The native routine writes into this fixed 512-byte buffer, so signatureLength above 512
		// makes the copy below throw.
		byte[] signature = new byte[512];
		int result;
		if (withHash) {
			result = KSNative.nativePkcs1SignWithHash(signature, data, data.length, key, key.length, signatureLength);	
		} else {
			result = KSNative.nativePkcs1Sign(signature, data, data.length, key, key.length, signatureLength); 
		}

		// A negative native return is an error code and goes into the exception message.
		if (result < 0) {
			throw new Exception(BerCodec.decodeString("") + result);
		} else {
			LogUtil.log(SealedText.decodeString((Object) ""));
			byte[] output = new byte[signatureLength];
			System.arraycopy(signature, 0, output, 0, signatureLength);
			return output;
		}
	}

	public static String signEncoded(byte[] data, String certDir, byte[] secret, int signatureLength, boolean withHash) throws Exception {
		byte[] encoded = signRaw(data, certDir, secret, signatureLength, withHash);
		encoded = Base64Codec.encode(encoded);
		return new String(encoded);
	}

	public static byte[] signOtherRaw(byte[] data, String certDir, byte[] secret, int signatureLength, boolean withHash) throws Exception {
		byte[] key = ByteUtil.readFile(certDir + BerCodec.decodeString(""));
		key = (new SealedDataCodec()).parseSignatureData(key, secret).getSignature();
		byte[] signature = new byte[512];
		int result;
		if (withHash) {
			result = KSNative.nativePkcs1SignOtherWithHash(signature, data, data.length, key, key.length, signatureLength);
		} else {
			result = KSNative.nativePkcs1SignOther(signature, data, data.length, key, key.length, signatureLength);
		}

		if (result < 0) {
			throw new Exception(
					SealedText.decodeString((Object) "") + result);
		} else {
			byte[] output = new byte[signatureLength];
			System.arraycopy(signature, 0, output, 0, signatureLength);
			return output;
		}
	}
}
