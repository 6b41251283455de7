/*
 * Wraps an ID and a random value for a certificate holder. The ID and random value are packed into
 * a small DER sequence, padded, and CBC-encrypted by KSSeed under a fresh 16-byte key. That key is
 * encrypted with the certificate's public key, and the two ciphertexts are concatenated. cmsEnv
 * instead passes data to a native routine that writes into the shared static buffer; both it and
 * setBufSize synchronize on the class.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSEnv{
	static byte[] buffer = new byte[100000];

	public byte[] encodeHashContent(byte[] specVer, byte[] hashedSpki) {
		byte[] encodedPki = new byte[ 2+2+specVer.length+3+hashedSpki.length];
		int pos = 0;
		encodedPki[pos++] = 0x30;		//sequence
		// Short-form lengths only, so content must stay under 128 bytes; e.g. a 5-byte specVer and
		// 20-byte hash give 32 total and length byte 30.
		encodedPki[pos++] = (byte)(encodedPki.length - 2);
		
		encodedPki[pos++] = (byte)0x13;	//Printable string
		encodedPki[pos++] = (byte)specVer.length;
		System.arraycopy(specVer, 0, encodedPki, pos, specVer.length);		
		pos += specVer.length;

		encodedPki[pos++] = (byte)0x3;	//Bitstring
		encodedPki[pos++] = (byte)(hashedSpki.length+1);
		// First bit-string content byte is the unused-bit count, hence the +1 in the length above.
		encodedPki[pos++] = (byte)0x00;
		System.arraycopy(hashedSpki, 0, encodedPki, pos, hashedSpki.length);		
		pos += hashedSpki.length;
		
		return encodedPki; 
	}
	
	public byte[] envlopeIdAndRandom(String id, byte[] random, byte[] cert) 
			throws RSKSWException{
		
		//parameter null check
		if (id == null) {
			throw new RSKSWException(KSSha1.decodeString(""));
		}
		if (random == null) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		if (cert == null) {
			throw new RSKSWException(KSSha1.decodeString(""));
		}
		
		//ID & Random값 DER Encoding
		byte[] envData = encodeHashContent(id.getBytes(), random);
		
		//Random 16byte 생성
		byte[] rSeed = new KSRand().getRand(16);
		
		//2차 Envelop ID Encrypt
		byte[] iv = new byte[16];
		byte[] rEnc = encodeEncryptedContent(envData, iv, rSeed);
		
		//임시키 Encrypt
		byte[] key = new KSX509Util(cert).getPublickeyDer();
		byte[] encSeed = KSCrypto.encode(rSeed, key, 1);
		
		//1, 2차 Envelop 병합
		byte[] envelopedRandom = new byte[encSeed.length + rEnc.length];
		System.arraycopy(encSeed, 0, envelopedRandom, 0, encSeed.length);
		System.arraycopy(rEnc, 0, envelopedRandom, encSeed.length, rEnc.length);
			
		return envelopedRandom;
	}

	public byte[] encodeEncryptedContent(byte[] in, byte[] iv, byte[] key)
			throws RSKSWException {
		// Pad is 1 to 16, so input already a multiple of 16 gains a full block; e.g. 30 bytes gets
		// pad 2, making 32.
		int pad = 16 - (in.length % 16);
		byte[] newIn = new byte[in.length + pad];
		System.arraycopy(in, 0, newIn, 0, in.length);
		for (int i = in.length; i < newIn.length; i++) {
			newIn[i] = (byte)pad;
		}
		byte[] out = new KSSeed().CBCEncrypt(newIn, key, iv);
		
		return out;
	}
	
	public static int getBufSize() {
		return buffer.length;
	}
	
	public static synchronized void setBufSize(int size) {
		buffer = new byte[size];
	}

	public byte[] envlopeIdAndRandom(String id, byte[] cert, 
			byte[] pubKey, String pass) 
			throws RSKSWException {
		KSPkcs8Util p8a = new KSPkcs8Util();
		byte[] random = p8a.getRandom(pubKey, pass.getBytes());
		return envlopeIdAndRandom(id, random, cert);
	}
	
	public static synchronized byte[] cmsEnv(byte[] data, byte[] recipient) 
			throws RSKSWException {
		// A negative rc is an error code; otherwise it is the byte count written into buffer,
		// copied out below.
		int rc = KSNative.getInstance().cmsEnv(buffer, data, data.length, recipient, recipient.length);
		if (rc < 0) {
			throw new RSKSWException(rc);
		}				
							
		byte[] envData = new byte[rc];
		System.arraycopy(buffer, 0, envData, 0, envData.length);
		return envData;
	}
}
