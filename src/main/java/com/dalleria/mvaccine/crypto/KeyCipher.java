/*
 * Performs RSA-style operations on byte arrays. A block is padded, packed into a little-endian int
 * word array, put through modular exponentiation with the key held by an RsaPublicKeyParser or
 * RsaKeyParser, and unpacked back into big-endian bytes. publicEncrypt pairs with decrypt through
 * the random padding of padRandom and unpad, and privateEncrypt pairs with verify through the
 * digest block of oaepEncode. The private side runs through crtModPow, where ErrorMessages
 * instances created per call carry intermediate results between calls in their sumBuf and
 * differenceBuf.
 */
package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

public final class KeyCipher {
	
	public static final int DEFAULT_LENGTH = 64;
	
	public byte[] publicEncrypt(RsaPublicKeyParser param, byte[] data)
			throws CryptoException {

		// The value named bits is used as a byte count: it sizes the ciphertext, and the padded
		// block is one byte shorter, which is why decrypt reads back bits - 1 bytes.
		int bits = ErrorMessages.bitLength(param.modulus, param.modulusLength);

		int[] orig = toWords(padRandom(data, bits - 1));
		int[] result = modPowPublic(param, orig);

		byte[] output = toBytes(result, bits);
		return output;
	}

	public byte[] privateEncrypt(RsaKeyParser param, byte[] data)
			throws CryptoException {

		int bits = ErrorMessages.bitLength(param.modulus, param.modulusLength);

		// Builds the digest block and applies the private key, which produces the value that
		// verify later checks with the public key.
		int[] orig = toWords(oaepEncode(data, bits - 1));
		int[] result = privateModPow(param, orig);

		byte[] output = toBytes(result, bits);
		return output;
	}

	public byte[] decrypt(RsaKeyParser param, byte[] data)
			throws CryptoException {

		int bits = ErrorMessages.bitLength(param.modulus, param.modulusLength);

		// The ciphertext must be exactly the key's byte length, which is the size publicEncrypt
		// produces.
		if (bits != data.length)
			throw new CryptoException(SealedText.decodeObject(""));
		int[] orig = toWords(data);
		int[] result = crtModPow(param, orig);

		byte[] output = toBytes(result, bits - 1);

		return unpad(output);
	}

	public int verify(RsaPublicKeyParser param, byte[] data, byte[] signature)
			throws CryptoException {

		int bits = ErrorMessages.bitLength(param.modulus, param.modulusLength);

		if (signature.length != bits)
			throw new CryptoException(CryptoException.decodeString(""));

		int[] orig = toWords(signature);
		int[] result = publicModPow(param, orig);
		byte[] output = toBytes(result, bits - 1);

		// The expected block is rebuilt from data in the same way privateEncrypt builds it and is
		// compared with the recovered block. The comparison result is returned unchanged.
		byte[] compHash = oaepEncode(data, bits - 1);

		int flag = new BerCodec().compareArrays(output, compHash);
		return flag;
	}

	public int[] modPowPublic(RsaPublicKeyParser param, int[] base)
			throws CryptoException {

		ErrorMessages math = new ErrorMessages();
		// A base with more words than the modulus is rejected. Each array is then passed along
		// with its word count.
		if (base.length > param.modulusLength)
			throw new CryptoException(CryptoException
					.decodeString("") + base.length + 
					SealedText.decodeObject("") + 
					param.modulusLength);

		return math.modPowBinary(base, base.length, param.exponent,
		                param.exponent.length, param.modulus, param.modulus.length);
	}

	public int[] publicModPow(RsaPublicKeyParser param, int[] base)
			throws CryptoException {

		if (base.length > param.modulusLength)
			throw new CryptoException(CryptoException
					.decodeString(""));

		// The same length check is made again inside modPowPublic.
		return modPowPublic(param, base);
	}

	// Uses the CRT parameters when all of them are present, the plain private exponent otherwise
	public  int[] crtModPow(RsaKeyParser param, int[] base)
	        			throws CryptoException {

		ErrorMessages math = new ErrorMessages();

		if (base.length > param.modulusLength) {
			throw new CryptoException(CryptoException.decodeString("") +
					base.length);
		}

		if (param.exponent1Length ==0 || param.exponent2Length ==0 || param.coefficientLength ==0)
		{
			return math.modPow(base,
							param.privateExponent, param.modulus);
		}

		// tmp is refilled from base before the second reduction, so each mod call starts from the
		// original value no matter what the first call did with the array.
		int[] tmp = new int[base.length];
		System.arraycopy(base, 0, tmp, 0, base.length);

		int[] encp = math.mod(tmp, tmp.length, param.prime1, param.prime1Length);
		int[] init = math.modPowBinary(encp, encp.length, param.exponent1, param.exponent1Length, param.prime1, param.prime1Length);

		System.arraycopy(base, 0, tmp, 0, base.length);
		int[] encq = math.mod(tmp, tmp.length, param.prime2, param.prime2Length);
		int[] initq = math.modPowBinary(encq, encq.length, param.exponent2, param.exponent2Length, param.prime2, param.prime2Length);

		// Garner recombination. prime1 is added before initq is subtracted so the difference stays
		// non-negative when init is smaller, and one conditional subtraction brings it back under
		// prime1. Results are read from math.sumBuf and math.differenceBuf, so no other call on
		// math may come between a call and the read of its buffer.
		int initLen = math.addMagnitudes(init, init.length, param.prime1, param.prime1Length);
		int M2Len = math.subtractWithLength(math.sumBuf, initLen, initq, initq.length);

		if (math.compareMagnitudes(math.differenceBuf, M2Len, param.prime1, param.prime1Length) > 0) {
			M2Len = math.subtractWithLength(math.differenceBuf,M2Len,param.prime1, param.prime1Length);
		}

		// With init 2, initq 1, prime1 5, prime2 3 and coefficient 2 (the inverse of 3 modulo 5):
		// 2 + 5 - 1 = 6, which is above 5 and becomes 1; 1 * 2 mod 5 = 2; and 1 + 2 * 3 = 7, which
		// leaves 2 modulo 5 and 1 modulo 3.
		int[] hbuf = math.multiply(math.differenceBuf, M2Len, param.coefficient, param.coefficientLength);
		int[] hmod = math.mod(hbuf, hbuf.length, param.prime1, param.prime1Length);

		int[] Mbuf = math.multiply(hmod, hmod.length, param.prime2, param.prime2Length);
		// oMag is sized by the length that addMagnitudes returns and is filled from sumBuf, which
		// then holds initq + h * prime2.
		int[] oMag = new int[math.addMagnitudes(initq, initq.length, Mbuf, Mbuf.length)];
		System.arraycopy(math.sumBuf, 0, oMag, 0, oMag.length);

		return oMag;
	}

	public 	int[] privateModPow(RsaKeyParser param, int[] base)
			throws CryptoException {

		if (base.length > param.modulusLength)
			throw new CryptoException(
					SealedText.decodeObject("") + base.length);

		return crtModPow(param, base);
	}
	
	// Builds a type 1 block: 0x01, 0xFF padding, 0x00, then the 20-byte digest of the data
	public byte[] oaepEncode(byte[] data, int blockLength)
			throws CryptoException {
		byte[] prefix = new byte[0];

		Digest miscMd5 = new Digest();
		byte[] digest = new byte[20];

		miscMd5.update(data, 0, data.length);

		miscMd5.doFinal(digest, 0);

		byte[] content = new byte[prefix.length + 20];
		System.arraycopy(prefix, 0, content, 0,
				prefix.length);
		System.arraycopy(digest, 0, content, prefix.length, 20);

		// At least ten bytes beyond the 20-byte digest are required. The 0xFF run is blockLength -
		// 22 bytes long, so for blockLength 127 it is 105 bytes and 1 + 105 + 1 + 20 = 127.
		if (blockLength < content.length + 10)
			throw new CryptoException(
					SealedText.decodeObject("")
							+ blockLength);

		byte[] buffer = new byte[blockLength - content.length - 10 + 8];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = -1;
		}

		byte[] output = new byte[blockLength];
		output[0] = 1;

		System.arraycopy(buffer, 0, output, 1, buffer.length);
		output[buffer.length + 1] = 0;
		System.arraycopy(content, 0, output, 2 + buffer.length,
				content.length);

		return output;
	}
	
	// Builds a type 2 block: 0x02, nonzero random padding, 0x00, then the data
	public byte[] padRandom(byte[] data, int blockSize) throws CryptoException {

		int length = data.length;

		// The data may take at most blockSize - 10 bytes, which leaves at least 8 padding bytes.
		// With blockSize 127 and 100 data bytes the padding is 25 bytes, and 1 + 25 + 1 + 100 =
		// 127.
		if (length > blockSize - 10) {
			throw new CryptoException(
					SealedText.decodeObject("")
							+ length + CryptoException.decodeString("") + blockSize);
		}

		int paddingSize = blockSize - length - 2;

		SecureRandom generator = new SecureRandom();
		byte[] randomPad = new byte[paddingSize];
		generator.nextBytes(randomPad);

		byte[] single = new byte[1];
		// Each zero byte is redrawn until it is nonzero, so the only zero after the marker is the
		// separator that unpad searches for.
		for (int i = 0; i < paddingSize; i++) {
			if (randomPad[i] != 0)
				continue;

			do {
				generator.nextBytes(single);
				randomPad[i] = single[0]; } while (randomPad[i] == 0);
		}

		byte[] output = new byte[blockSize];
		output[0] = 2;
		System.arraycopy(randomPad, 0, output, 1, paddingSize);
		output[(1 + paddingSize)] = 0;
		System.arraycopy(data, 0, output, 2 + paddingSize, length);
		return output;
	}

	public byte[] unpad( byte[] data ) throws CryptoException {

		int start = 0;

		if ( data.length < 10 ) throw new CryptoException( SealedText.decodeObject("") );

		// A leading 2 starts the scan at index 1, and otherwise a zero at index 1 starts it at
		// index 2. Any other block is rejected, with its first byte added to the message.
		if ( data[0] == 2 )
			start = 1;
		else if ( data[1] == 0 )
			start = 2;
		else 
			throw new CryptoException( CryptoException.decodeString("") + data[0] );

		// start moves past every byte read, the zero included, so after a match it points at the
		// first data byte; for example, a separator at index 9 gives start 10.
		for ( int i = 0; i < ( data.length - 2 ) ; i++ ) {

			if ( data[ start++ ] == 0 )
				break;
		}

		if ( start == data.length - 2 ) throw new CryptoException( SealedText.decodeObject("") );

		// A start below 8, meaning a separator within the first seven bytes, is also rejected.
		if ( start < 8 ) throw new CryptoException( CryptoException.decodeString("") );

		byte[] output = new byte[ data.length - start ];

		System.arraycopy( data, start, output, 0, data.length - start );

		return output;
	}
	
	/**
	 * Writes the low oLen bytes of the little-endian word array in big-endian order, so
	 * {0x01020304} with oLen 3 gives {0x02, 0x03, 0x04}. Words beyond those needed are ignored,
	 * and too few words throw ArrayIndexOutOfBoundsException.
	 */
	public static byte[] toBytes(int[] buf, int oLen) {

		byte[] output = new byte[oLen];

		for (int i = 0; i < oLen; i++) {

			int idx = oLen - i - 1;
			int wIdx = i >>> 2;
			int bIdx = (i & 0x3) << 3;

			output[idx] = (byte) ((buf[wIdx] >>> bIdx) & 0xFF);
		}

		return output;
	}

	/**
	 * Works like toWords but skips the first offset bytes of arr, which are its most significant
	 * ones, so {0xAA, 0x01, 0x02} with offset 1 gives {0x0102}.
	 */
	public static int[] toWordsOffset(byte[] arr, int offset) {

		int[] buf = new int[(arr.length - offset + 3) / 4];

		for (int i = 0; i < arr.length - offset; i++) {

			int j = i >>> 2;
			int k = (i & 0x3) << 3;

			buf[j] ^= (int) (arr[arr.length - i - 1] & 0xFF) << k;
		}
		return buf;
	}

	/**
	 * Packs bytes from the end, four per word, with word 0 the least significant, so {0x01, 0x02,
	 * 0x03, 0x04, 0x05} gives {0x02030405, 0x01}. XOR into a zeroed array acts as OR here, because
	 * each bit is set only once.
	 */
	public static int[] toWords(byte[] arr) {

		int[] buf = new int[(arr.length + 3) >>> 2];

		for (int i = 0; i < arr.length; i++) {

			int j = i >>> 2;
			int k = (i & 0x3) << 3;

			buf[j] ^= (int) (arr[arr.length - i - 1] & 0xFF) << k;
		}
		return buf;
	}
	
	public static int verifySignature(byte[] publicKey, byte[] data, byte[] secureRecord) throws Exception {
				
		// The record is parsed into a ConfigFile, whose own public key and hash selection are
		// passed to the native check along with the caller's publicKey and the data.
		ConfigFile secrecd = new ConfigFile(secureRecord);
		byte[] pubkey = secrecd.getPublicKey();
		
		int md = 0;
		
		if ( secrecd.m_strHashAlgorithm.equals("") )
			md = 2;
		else if ( secrecd.m_strHashAlgorithm.equals("") )
			md = 20;
			
		// A negative native result is turned into an exception, and any other value is returned
		// unchanged.
		int result = KSNative.nativePkcs1Verify( publicKey, publicKey.length, 
												pubkey, pubkey.length, 
												data, data.length, md);
		if ( result < 0 )  throw new Exception(SealedText.decodeObject("")+result);

		return result;
	}
}
