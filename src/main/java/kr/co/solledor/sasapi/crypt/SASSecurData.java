/*
 * Stores short values as a marker string followed by the hex of SEED-CBC ciphertext, and reads
 * them back. setSecureKey derives one static key and IV shared by every instance; until it runs,
 * encrypting returns null and decrypting yields no data. Bytes are XORed with a fixed 16-byte mask
 * before encryption, so decryptData returns masked bytes and each reader XORs them again to get
 * plain bytes. Text without the marker is treated as plain. Text before the marker is kept as a
 * plain head joined in front of the decrypted tail.
 */
package kr.co.solledor.sasapi.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.solledor.sasapi.common.Logger;
import kr.co.solledor.sasapi.crypt.customcipher.SASAlgorithm;
import kr.co.solledor.sasapi.util.Base64;
import kr.co.solledor.sasapi.util.Bytes;
import kr.co.solledor.sasapi.util.StringUtil;

public class SASSecurData {
	/**
	 * Static, so a single setSecureKey call sets the key and IV for all instances.
	 */
	private static byte seedKey[], seedIv[];
	private String prefix = "|SASSecurData|";

	/**
	 * Returns bytes still masked with xorMask from index 0, or null when the key is unset or
	 * nothing follows the marker. For example, "AB" + prefix + hex gives a plain head "AB" and
	 * decrypts only the hex part.
	 */
	private byte[] decryptData(String securData, int prefixIndex) throws Exception{
		if (StringUtil.isNull(seedKey)) return null;
		if (StringUtil.isNull(seedIv)) return null;

        byte[] plainByte = null;
        byte[] joinedByte = null;
        byte securByte[] = null;
        byte byteTemp[] = null;
		try {
			if (prefixIndex != 0) {
	           plainByte = securData.substring(0, prefixIndex).getBytes();
	           securData = securData.substring(prefixIndex);
           }

	       /** prefix 제거 */
           securData = securData.substring(prefix.length());
           // A marker with no hex after it yields null.
           if (securData.length() == 0) return null;

           securByte = Bytes.hexStringToBytes(securData);
           byteTemp = KISA_SEED_CBC.SEED_CBC_Decrypt(seedKey, seedIv, securByte, 0, securByte.length);

           if (byteTemp == null) return null;
           if (byteTemp.length == 0) return null;
           // A plain head needs re-aligning: the tail is unmasked, the head is joined in front,
           // and the whole array is masked again from index 0, so callers that unmask from index 0
           // recover head plus tail.
           if (plainByte != null && plainByte.length > 0) {
              byteTemp = xorBytes(byteTemp, xorMask);
              joinedByte = new byte[plainByte.length+byteTemp.length];
              System.arraycopy(   plainByte, 0,
                                         joinedByte, 0,
                                         plainByte.length);
              System.arraycopy(   byteTemp, 0,
                                         joinedByte, plainByte.length,
                                         byteTemp.length);

              byteTemp = new byte[joinedByte.length];
              System.arraycopy(   joinedByte , 0,
                                              byteTemp ,    0,
                                         joinedByte.length);
              byteTemp = xorBytes(byteTemp, xorMask);
           }

           return byteTemp;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
            // byteTemp is the return value, so only the working arrays go to clearByte.
            StringUtil.clearByte(plainByte);
            StringUtil.clearByte(joinedByte);
		}

	}

	/**
	 * Fixed mask applied before encryption and undone after decryption; changing it would make
	 * already stored data unreadable.
	 */
	private static final byte xorMask[] = {
        (byte)0x50, (byte)0x4c, (byte)0x41, (byte)0x43,
        (byte)0x45, (byte)0x48, (byte)0x4f, (byte)0x4c,
        (byte)0x44, (byte)0x45, (byte)0x52, (byte)0x4d,
        (byte)0x41, (byte)0x53, (byte)0x4b, (byte)0x21,
	};

	private static byte[] xorBytes(byte plainByte[], byte xorByte[]) {
		int iPlainLen = plainByte.length, iMaskLen = xorByte.length;

		byte result[] = new byte[iPlainLen];

		// j is reset inside the body and then incremented, so after the first 16 bytes the cycle
		// uses mask positions 1 to 15. Byte 16 uses xorByte[1], byte 30 uses xorByte[15], and byte
		// 31 uses xorByte[1] again. Encryption and reading use the same pattern, so the XOR still
		// reverses.
		for(int i=0, j=0;i<iPlainLen;i++, j++) {
			result[i] = (byte)(plainByte[i] ^ xorByte[j]);
			if (j >= iMaskLen-1) j=0;
		}

		return result;
	}

	/****************************************************************************************************
	*
	* 설     명 : 입력 문자열을 세 번 해시하여 SEED 키와 IV를 생성한다.
	*
	***************************************************************************************************/
    public static void setSecureKey(String strR1R2) {
    	// Each digest() call resets the MessageDigest, so the second and third rounds hash only
    	// the previous digest.
    	try {
			seedKey = new byte[16];
			seedIv = new byte[16];

			/** 공통 기본키 생성 */
			byte[] baPW = strR1R2.getBytes();

			MessageDigest mds = MessageDigest.getInstance(SASAlgorithm.getName("SAS_AL_005"));
			mds.update(baPW, 0, baPW.length);
			byte[] bdigest = mds.digest();

			/** 기본키 2차 생성에 사용될 값 */
			mds.update(bdigest, 0, bdigest.length);
			bdigest = mds.digest();

			/** 2차 기본키 결과 */
			mds.update(bdigest, 0, bdigest.length);
			bdigest = mds.digest();

			/** 공통기본키 초기화 */
			System.arraycopy(bdigest, 0, seedKey, 0, 16);
			// Key and IV are the first and second 16 bytes of the third digest, so the chosen
			// algorithm must produce at least 32 bytes.
			System.arraycopy(bdigest, 16, seedIv, 0, 16);

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns a one-character string, or "0" when the index is out of range, the input is empty or
	 * decryption fails. Each decrypted byte maps to one char through &0xff.
	 */
	public String charAt(String securData, int index) {

		if (StringUtil.isNull(securData)) return "0";

		String rtn = "0";
		byte[] plainByte = null;
		try {
			int iPrefixIndex = securData.indexOf(prefix);
			if (iPrefixIndex < 0) {
				if ( index < securData.length() )
					rtn = String.valueOf(securData.charAt(index));
			} else {

				if (StringUtil.isNull(securData)) return rtn;
				/** 복호화 */
				plainByte = decryptData(securData, iPrefixIndex);

				/** XOR 연산 */
				plainByte = xorBytes(plainByte, xorMask);

				if (plainByte.length == 0) return rtn;

				if (index < plainByte.length && index >= 0) rtn = String.valueOf((char)(plainByte[index]&0xff));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);

		}
		return rtn;
	}

	/**
	 * Plain input is measured in chars, but marked input is measured in decrypted bytes.
	 */
	public int getLength(String securData) {

		if (StringUtil.isNull(securData)) return 0;

		int rtn = 0;
		byte[] plainByte = null;
		try {
			int iPrefixIndex = securData.indexOf(prefix);
			if (iPrefixIndex < 0) {
				rtn = securData.length();
			} else {
				plainByte = decryptData(securData, iPrefixIndex);
				plainByte = xorBytes(plainByte, xorMask);
				rtn = plainByte.length;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);
		}
		return rtn;
	}

	public String getPlainText(String securData) {
		if (StringUtil.isNull(securData)) return null;

		String rtn = null;
		byte[] plainByte = null;
		try {
			int iIdx = securData.indexOf(prefix);
			if (iIdx < 0) {
				// Unmarked input passes through unchanged.
				rtn = securData;
			} else {
				plainByte = decryptData(securData, iIdx);

				plainByte = xorBytes(plainByte, xorMask);

				if (plainByte.length == 0) return rtn;
				// Uses the platform default charset, unlike charAt, which maps each byte to one
				// char.
				rtn = new String(plainByte, 0, plainByte.length);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally  {
			StringUtil.clearByte(plainByte);
		}
		return rtn;
	}

	public String getPlainTextToBase64(String securData) {
		if (StringUtil.isNull(securData)) return null;

		String rtn = null;
		byte[] plainByte = null;
		try {
			int iIdx = securData.indexOf(prefix);
			if (iIdx < 0) {
				rtn = securData;
			} else {
				plainByte = decryptData(securData, iIdx);

				plainByte = xorBytes(plainByte, xorMask);

				if (plainByte.length == 0) return rtn;
				// Returns the same bytes as getPlainText, encoded as Base64 text instead of
				// decoded as characters.
				rtn = new String(Base64.encode(plainByte));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);
		}
		return rtn;
	}

	/**
	 * Offsets are byte offsets, and a length reaching past the end is cut. For example, 10 bytes
	 * with start 7 and length 5 give length 3. A start equal to the byte count gives an empty
	 * string.
	 */
	public String getPlainTextWithRange(String securData, int start, int length) {

		if (StringUtil.isNull(securData)) return null;

		String rtn = null;
		byte[] plainByte = null;
		try {
			int iIdx = securData.indexOf(prefix);
			if (iIdx < 0) {
				plainByte = securData.getBytes();
			} else {
				/** Decrypt */
				plainByte = decryptData(securData, iIdx);
				/** XOR */
				plainByte = xorBytes(plainByte, xorMask);
			}

			if (plainByte == null || plainByte.length == 0) return null;

			if (start > plainByte.length || start < 0) return null;

			if (start+length > plainByte.length) length = plainByte.length-start;

			rtn = new String(plainByte, start, length);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);

		}
		return rtn;
	}

    /**
     * Decrypts, cuts the byte range and encrypts it again, so marked input gives marked output.
     * Unmarked input returns the plain range without encryption.
     */
    public String getSecurDataWithRange(String securData, int start, int length) {

		byte[] plainByte = null;
		byte[] subByte = null;

		try {
			if (StringUtil.isNull(securData)) return null;
			int iIdx = securData.indexOf(prefix);
			if (iIdx >= 0) {
				/** 복호화 */
				plainByte = decryptData(securData, iIdx);
				/** XOR */
				plainByte = xorBytes(plainByte, xorMask);

			} else {
				plainByte = securData.getBytes();
				if (plainByte != null && plainByte.length > 0)
				return new String(plainByte, start, Math.min(length, plainByte.length - start));
			}
			if (plainByte == null || plainByte.length == 0) return null;

			if (start > plainByte.length || start < 0) return null;

			if (start+length > plainByte.length) length = plainByte.length-start;

			/** 쉬프트 */
			subByte = new byte[length];
	 		System.arraycopy(plainByte, start, subByte, 0, length);

	 		/** 암호화 */
			securData = sasEncSecureData(subByte);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			StringUtil.clearByte(plainByte);
			StringUtil.clearByte(subByte);
		}
		return securData;
	}

	public boolean isSecurData(String securData) {
		if (StringUtil.isNull(securData)) return false;
		// Finds the marker anywhere in the text, matching decryptData, which accepts a plain head
		// before it.
		int iIdx = securData.indexOf(prefix);
		return (iIdx != -1);
	}

    /** decrypt securData */
	public char[] sasDecSecureData(String securData) {

		byte[] plainByte = null;

		try {
			int iPrefixIndex = securData.indexOf(prefix);
			// Unmarked text returns its chars. A null securData throws, and the catch turns that
			// into null.
			if (iPrefixIndex == -1) return securData.toCharArray();

			/** 복호화 */
			plainByte = decryptData(securData, iPrefixIndex);

			/** XOR 연산 */
			plainByte = xorBytes(plainByte, xorMask);

			if (plainByte.length == 0) return null;

			/** byte array to char array */
			char[] cTarget = new char[plainByte.length];
			for (int i = 0; i < plainByte.length; i++) {
				// Bytes above 0x7F become chars 128 to 255, with no charset decoding.
				cTarget[i] = (char)(plainByte[i]&0xff);
			}

			return cTarget;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);
		}
		return null;
	}

    /** encrypt securData */
	public String sasEncSecureData(byte[] plainByte) {
		if (StringUtil.isNull(seedKey)) return null;
		if (StringUtil.isNull(seedIv)) return null;
		if (plainByte == null || plainByte.length == 0) return null;

		String rtn = "";
		try {
			byte[] byteTemp;

			/** XOR 연산 */
			byteTemp = xorBytes(plainByte, xorMask);

			Logger.log("initial [****]");

			/** 암호화 */
			byteTemp = KISA_SEED_CBC.SEED_CBC_Encrypt(seedKey, seedIv, byteTemp, 0, plainByte.length);

			// The hex after the marker is the form decryptData parses with hexStringToBytes.
			rtn = prefix + Bytes.bytesToHexString(byteTemp);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The caller's own array goes to clearByte here, as cPlain does in the char version.
			StringUtil.clearByte(plainByte);
		}
		return rtn;
	}

	/** encrypt securData */
	public String sasEncSecureData(char[] cPlain) {
		if (StringUtil.isNull(seedKey)) return null;
		if (StringUtil.isNull(seedIv)) return null;
		if (cPlain == null || cPlain.length == 0) return null;

		byte[] plainByte = null;
		byte[] byteTemp = null;

		try {
			Logger.log("initial [****]");

			// The converted byte length drives both the XOR and the encryption length.
			plainByte = StringUtil.charToByte(cPlain);

			/** XOR 연산 */
			plainByte = xorBytes(plainByte, xorMask);

			/** 암호화 */
			byteTemp = KISA_SEED_CBC.SEED_CBC_Encrypt(seedKey, seedIv, plainByte, 0, plainByte.length);

			return prefix + Bytes.bytesToHexString(byteTemp);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(plainByte);
			StringUtil.clearChar(cPlain);
		}
		// A failure returns "", while an unset key or empty input returns null.
		return "";
	}
}
