/*
 * Builds and parses length-prefixed byte messages for a certificate relay protocol, and wraps SEED
 * CBC encryption with a padding scheme. The packers write a 2-byte type, a 2-byte big-endian
 * length and then fields, each preceded by a 1- or 2-byte length; the readers walk the same
 * layouts by reading each length and skipping past it. Key material lives in a Hashtable filled by
 * buildKeyHashtable (from a given 12-character number) or createKeyTable (from 12 random digits)
 * through native icrpcore or icrpcore2 calls. packEncrypted and packFullMessage take a key and an
 * IV from that table before calling padAndEncrypt, and decryptAndUnpad reverses that padding.
 * Failures surface as RSKSWException carrying one of the code constants declared here.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertRelay;
import com.dalleria.ksw.RSKSWException;

import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Inherits securityLevel and the RSKSWConstCRSecLevel constants that createKeyTable compares to
 * choose between the two native key routines.
 */
public class KSICRProtocolTools extends RSKSWCertRelay {

    //-----------------------------------------------------------------------------
	// A1 (STEP 1)
	//-----------------------------------------------------------------------------
	//프로토콜 A1 수행 성공
	public static final String CODE_SUCCESS_A1 				 = "";

	//-----------------------------------------------------------------------------
	// A2 (STEP 2)
	//-----------------------------------------------------------------------------
	//프로토콜 A2 수행 성공
	public static final String CODE_SUCCESS_A2_SAVE_CERT 	 = "";

	//프로토콜 A2 수행 성공 - KMCert.der 처리되었음.
	public static final String CODE_SUCCESS_A2_SAVE_CERT_KMCERT 	 = "";

	//입력받은 비밀번호 횟수 초과
	public static final String CODE_ERR_CL_PASSWORD_ATTEMPT_COUNT_EXCEED = "";

	//-----------------------------------------------------------------------------
	// ME (MODULE ERROR CODE)
	//-----------------------------------------------------------------------------
	public static final String CODE_ERR_PT_LENGTH                         = "";
	public static final String CODE_ERR_PT_PICK_LENGTH                    = "";
	public static final String CODE_ERR_PT_PICK_CERTPLUSKEY               = "";
	public static final String CODE_ERR_PT_MAKE_INDEX                     = "";
	public static final String CODE_ERR_PT_ENCRYPTION                     = "";
	public static final String CODE_ERR_PT_DECRYPTION                     = "";
	public static final String CODE_ERR_PT_INVALID_TYPE                   = "";
	public static final String CODE_ERR_NULL_USERRANDOMINPUT              = "";
	public static final String CODE_ERR_NULL_RANDOMVALUE                  = "";

	public static final String CODE_ERR_NULL_CERT                         = "";
	public static final String CODE_ERR_NULL_KEY                          = "";
	public static final String CODE_ERR_NULL_DATA                         = "";
	public static final String CODE_ERR_NULL_IV                           = "";
	public static final String CODE_ERR_NULL_INDEX                        = "";
	public static final String CODE_ERR_NULL_CERTPLUSKEY                  = "";
	public static final String CODE_ERR_NULL_PRIKEY                       = "";
	public static final String CODE_ERR_INVALID_CERT                      = "";
	public static final String CODE_ERR_INVALID_KEY                       = "";
	public static final String CODE_ERR_INVALID_KMCERT                    = "";
	public static final String CODE_ERR_INVALID_KMKEY                     = "";

	//-----------------------------------------------------------------------------
	// NE (NETWORK ERROR CODE)
	//-----------------------------------------------------------------------------
	//네트워크 오류
	public static final String CODE_ERR_NET_CONNECTION_FAIL = "";
	public static final String CODE_ERR_NET_WRITE           = "";
	public static final String CODE_ERR_NET_READ            = "";

	//-----------------------------------------------------------------------------
	// CE (CLIENT ERROR CODE)
	//-----------------------------------------------------------------------------
	//클라이언트 오류
	public static final String CODE_ERR_CL_SAVE_CERT_AND_KEY_FAIL = "";

	//-----------------------------------------------------------------------------
	// PD (PROTOCOL DATA INVALID)
	//-----------------------------------------------------------------------------
	//프로토콜 데이터 오류
	public static final String CODE_ERR_PD_INVALID        = "";
	
	//-----------------------------------------------------------------------------
	// 기타 define 들.
	//-----------------------------------------------------------------------------
	//인증서관리 프로토콜 최대 데이터 사이즈
	public static final int MAX_PROTOCOL_DATA_LENGTH = 8192;

	// 필드가 4개인 메시지를 전송데이터로 패킹
	protected byte[] packFourFields(byte[] vData, byte[] nonceEncVal, byte[] nonceEnUserRnd, byte[] UserRnd) {
		// Each of the four fields is written as a 2-byte big-endian length followed by its bytes,
		// so the result is the sum of the field lengths plus 8; fields of 3, 5, 0 and 2 bytes give
		// 18 bytes. Lengths must fit in 16 bits, since only two bytes hold them.
		// readLeadingShortField and extractSecondShortField, extractThirdField and
		// extractFourthField read this layout back.
		int nPos = 0;
		byte[] sendArr = new byte[vData.length + 2
				+ nonceEncVal.length + 2
				+ nonceEnUserRnd.length + 2 + UserRnd.length + 2];

		// 필드 1
		sendArr[0] = (byte) ((vData.length >>> 8) & 0xff);
		sendArr[1] = (byte) (vData.length & 0xff);
		System.arraycopy(vData, 0, sendArr, 2, vData.length);
		// nPos now points at field 2's length prefix, just past field 1.
		nPos = 2 + vData.length;

		// 필드 2
		sendArr[nPos] = (byte) ((nonceEncVal.length >>> 8) & 0xff);
		nPos++;
		sendArr[nPos] = (byte) (nonceEncVal.length & 0xff);
		nPos++;
		System.arraycopy(nonceEncVal, 0, sendArr, nPos, nonceEncVal.length);
		nPos += nonceEncVal.length;

		// 필드 3
		sendArr[nPos] = (byte) ((nonceEnUserRnd.length >>> 8) & 0xff);
		nPos++;
		sendArr[nPos] = (byte) (nonceEnUserRnd.length & 0xff);
		nPos++;
		System.arraycopy(nonceEnUserRnd, 0, sendArr, nPos,
				nonceEnUserRnd.length);
		nPos += nonceEnUserRnd.length;

		// 필드 4 (UserRnd)
		sendArr[nPos] = (byte) ((UserRnd.length >>> 8) & 0xff);
		nPos++;
		sendArr[nPos] = (byte) (UserRnd.length & 0xff);
		nPos++;
		System.arraycopy(UserRnd, 0, sendArr, nPos, UserRnd.length);

		return sendArr;
	}

	protected byte[] packWithHeader(String sType, byte[] enCloseData, byte[] UserRnd) throws RSKSWException {
		// Layout is 2 type bytes, a 2-byte length, a fixed 40-byte slot for enCloseData at offset
		// 4, a 1-byte UserRnd length at 44 and UserRnd from 45, hence UserRnd.length + 45 bytes.
		// With 40-byte enCloseData and 8-byte UserRnd the length field is 40 + 1 + 8 = 49 and the
		// array is 53 bytes.
		int nPos = 0;
		if(enCloseData == null)
			throw new RSKSWException(CODE_ERR_PT_INVALID_TYPE);

		// HEADER = (2Byte)+(tran)+(sign | pin | cert)=4B+40B+byData
		// 헤더 생성
		byte[] sendData = new byte[UserRnd.length + 45];

		// PROTOCOL TYPE 설정
		byte[] types = sType.getBytes();
		// sType must encode to at least 2 bytes in the default charset; adding to a freshly zeroed
		// array is the same as assigning.
		for (int i = 0; i < 2; i++) {
			sendData[i] += types[i];
		}

		// DATA 길이 설정
		sendData[2] = (byte) (((enCloseData.length + 1 + UserRnd.length) >>> 8) & 0xff);
		sendData[3] = (byte) ((enCloseData.length + 1 + UserRnd.length) & 0xff);
		nPos = 4;
		System.arraycopy(enCloseData, 0, sendData, nPos, enCloseData.length);
		// Advances by the fixed 40 rather than enCloseData.length, so the UserRnd length byte
		// always lands at offset 44; shorter enCloseData leaves zero bytes in the slot.
		nPos += 40;

		// UserRnd 길이 설정
		sendData[nPos] = (byte) (UserRnd.length & 0xff);
		nPos++;
		System.arraycopy(UserRnd, 0, sendData, nPos, UserRnd.length);

		return (sendData);
	}

	// 데이터를 EnCloseDataV2 프로토콜 전송데이터로 패킹
	protected byte[] packEncrypted(String sType, String secureNum, byte[] data)
			throws RSKSWException, RSKSWException {
		Hashtable hashKey = new Hashtable();

		// Type 0 makes buildKeyHashtable use the icrpcore routine.
		hashKey = buildKeyHashtable(secureNum, 0);

		byte[] kcsHash = (byte[]) hashKey
				.get(KSCertificatePolicies.resolveString(""));
		byte[] kcsSalt = (byte[]) hashKey.get(KSSha1.resolveString(""));
		// The table entry is used as the SEED key and kcsSalt as the IV.
		byte[] encData = padAndEncrypt(data,
				(byte[]) hashKey.get(KSCertificatePolicies.resolveString("")),
				kcsSalt);

		// HEADER = (2Byte)+(tran)+(sign | pin | cert)=4B+40B+byData
		byte[] sendData = new byte[46 + encData.length];

		// PROTOCOL TYPE 설정
		byte[] types = sType.getBytes();
		// Same 2-byte type write as in packWithHeader.
		for (int i = 0; i < 2; i++) {
			sendData[i] += types[i];
		}

		// DATA 길이 설정
		sendData[2] = (byte) (((kcsHash.length + 2 + encData.length) >>> 8) & 0xff);
		// The length counts everything after the 4-byte header: kcsHash, its 2-byte data length
		// and the ciphertext, for example 40 + 2 + 32 = 74. The array size of 46 + encData.length
		// matches this only when kcsHash is 40 bytes.
		sendData[3] = (byte) ((kcsHash.length + 2 + encData.length) & 0xff);
		int nPos = 4;
		System.arraycopy(kcsHash, 0, sendData, nPos, kcsHash.length);
		nPos += kcsHash.length;

		// DATA 길이 설정
		sendData[nPos] = (byte) ((encData.length >>> 8) & 0xff);
		nPos++;
		sendData[nPos] = (byte) (encData.length & 0xff);
		nPos++;
		System.arraycopy(encData, 0, sendData, nPos, encData.length);

		return (sendData);
	}

    // 데이터를 EnCloseDataV2 프로토콜 전송데이터로 패킹 2개필드
    protected byte[] packTwoFields(byte[] vData, byte[] nonceEncVal) {
        // Two-field version of packFourFields: each field is a 2-byte big-endian length plus
        // bytes, for a total of the two lengths plus 4.
        int nPos = 0;
        byte[] sendArr = new byte[vData.length + 2 + nonceEncVal.length + 2];

        // 필드 1
        sendArr[0] = (byte) ((vData.length >>> 8) & 0xff);
        sendArr[1] = (byte) (vData.length & 0xff);
        System.arraycopy(vData, 0, sendArr, 2, vData.length);
        nPos = 2 + vData.length;

        // 필드 2
        sendArr[nPos] = (byte) ((nonceEncVal.length >>> 8) & 0xff);
        nPos++;
        sendArr[nPos] = (byte) (nonceEncVal.length & 0xff);
        nPos++;
        System.arraycopy(nonceEncVal, 0, sendArr, nPos, nonceEncVal.length);

        return sendArr;
    }

    // 1바이트 길이값을 갖고 있는 데이터 읽기
    protected byte[] readLengthPrefixedField(byte[] originData) {
        // The first byte is the field length; Java bytes are signed, so only 0 to 127 work as
        // lengths here.
        int nFieldBytes = 0;

        // Empty input yields null, which extractSecondField checks for.
        if (originData.length != 0) {
            nFieldBytes = originData[0];
        } else
            return null;

        byte[] field = new byte[nFieldBytes];
        // The input must hold at least 1 + length bytes, or arraycopy throws.
        System.arraycopy(originData, 1, field, 0, nFieldBytes);

        return field;
    }

    // 데이터에 대한 복호화 수행
    protected byte[] decryptAndUnpad(byte[] vEncVal, byte[] kcsHash, byte[] kcsSalt)
            throws Exception, RSKSWException {
        // Each missing input is reported with its own code before any decryption runs.
        if (vEncVal == null) {
            throw new RSKSWException(CODE_ERR_NULL_DATA);
        }

        if (kcsHash == null) {
            throw new RSKSWException(CODE_ERR_NULL_KEY);
        }
        if (kcsSalt == null) {
            throw new RSKSWException(CODE_ERR_NULL_IV);
        }

        // Decrypts with kcsHash as the key and kcsSalt as the IV, the same argument order
        // padAndEncrypt uses for CBCEncrypt.
        byte[] cbcPlain = new KSSeed().CBCDecrypt(vEncVal, kcsHash, kcsSalt);

        // The last plaintext byte is the pad count written by padAndEncrypt, which is always 1 to
        // 16; a 32-byte plaintext ending in 3 returns 29 bytes.
        int pad = cbcPlain[cbcPlain.length - 1];

        // Counts above one block are rejected as a decryption failure.
        if (pad > 16) {
            throw new RSKSWException(CODE_ERR_PT_DECRYPTION);
        }

        byte[] tmpData1 = new byte[cbcPlain.length - pad];
        System.arraycopy(cbcPlain, 0, tmpData1, 0, (cbcPlain.length - pad));

        return tmpData1;
    }

    // 엔벨로핑 메시지 파싱후 복호화 수행
    protected byte[] parseAndDecrypt(byte[] vEncVal, byte[] kcsHash,
            byte[] kcsSalt) throws Exception, RSKSWException {
        if (vEncVal == null) {
            throw new RSKSWException(CODE_ERR_NULL_DATA);
        }

        if (kcsHash == null) {
            throw new RSKSWException(CODE_ERR_NULL_KEY);
        }
        if (kcsSalt == null) {
            throw new RSKSWException(CODE_ERR_NULL_IV);
        }

        byte[] tmpData = null;
        byte[] tmpData2 = null;
        int offset = 0;
        int xlzcert = 0;

        // Expected layout is a field with a 1-byte length, a field with a 2-byte length, then the
        // ciphertext with a 2-byte length. With a 3-byte first field and a 10-byte second field,
        // offset becomes 1 + 3 + 2 + 10 = 16, the ciphertext length is read from bytes 16 and 17
        // and the ciphertext copied from 18.
        tmpData = readLengthPrefixedField(vEncVal);

        offset = 1 + tmpData.length;

        tmpData = extractSecondField(vEncVal);

        offset += 2;
        offset += tmpData.length;

        xlzcert = (((vEncVal[offset] & 0xff) << 8)
                + (vEncVal[offset + 1] & 0xff));

        tmpData = new byte[xlzcert];
        tmpData2 = new byte[xlzcert];

        System.arraycopy(vEncVal, offset + 2, tmpData, 0, xlzcert);

        return decryptAndUnpad(tmpData, kcsHash, kcsSalt);
    }

    // 6개 필드가 있는 메시지에 대해서 패킹하기
    protected byte[] packFullMessage(String sType, String secureNum,
            byte[] vEnvelope, int userRandomInputType, byte[] puserRandomInput,
            byte[] data) throws RSKSWException, RSKSWException {
        Hashtable hashKey = new Hashtable();

        // userRandomInputType selects the native routine: 0 or 1 for icrpcore, 2 or 3 for
        // icrpcore2.
        hashKey = buildKeyHashtable(secureNum, userRandomInputType);
        byte[] kcsHash = (byte[]) hashKey.get(KSSha1.resolveString(""));
        byte[] kcsSalt = (byte[]) hashKey
                .get(KSCertificatePolicies.resolveString(""));
        byte[] encData = padAndEncrypt(data,
                (byte[]) hashKey.get(KSSha1.resolveString("")),
                kcsSalt);

        // The 49 fixed bytes are 4 header bytes, 40 for kcsHash, one byte each for the envelope
        // length, level and random-input length, and 2 for the ciphertext length, so kcsHash must
        // be 40 bytes.
        byte[] sendData = new byte[45 + 1 + 1 + 2
                + puserRandomInput.length + vEnvelope.length + encData.length];
        int nPos = 0;

        // PROTOCOL TYPE 설정
        byte[] types = sType.getBytes();
        for (int i = 0; i < 2; i++) {
            sendData[i] += types[i];
        }
        nPos = 2;

        // DATA 길이 설정
        sendData[nPos] = (byte) (((kcsHash.length + 1 + puserRandomInput.length
                + 1 + 1 + vEnvelope.length + 2 + encData.length) >>> 8) & 0xff);
        // The length counts every byte after the header. With a 40-byte hash, 10-byte envelope,
        // 6-byte random input and 32-byte ciphertext it is 40 + 1 + 6 + 1 + 1 + 10 + 2 + 32 = 93,
        // and the array is 4 + 93 = 97.
        nPos++;
        sendData[nPos] = (byte) ((kcsHash.length + 1 + puserRandomInput.length
                + 1 + 1 + vEnvelope.length + 2 + encData.length) & 0xff);
        nPos++;
        System.arraycopy(kcsHash, 0, sendData, nPos, kcsHash.length);
        nPos += kcsHash.length;

        // The envelope length takes one byte, so envelopes must not exceed 255 bytes.
        sendData[nPos] = (byte) (vEnvelope.length & 0xff);
        nPos++;
        System.arraycopy(vEnvelope, 0, sendData, nPos, vEnvelope.length);
        nPos += vEnvelope.length;

        // level 설정
        sendData[nPos] = (byte) (userRandomInputType & 0xff);
        nPos++;

        // The level byte written just before holds the low 8 bits of userRandomInputType; the
        // random input also has a 1-byte length, limiting it to 255 bytes.
        sendData[nPos] = (byte) (puserRandomInput.length & 0xff);
        nPos++;
        System.arraycopy(puserRandomInput, 0, sendData, nPos,
                puserRandomInput.length);
        nPos += puserRandomInput.length;

        // 암호화된 데이터 설정
        sendData[nPos] = (byte) ((encData.length >>> 8) & 0xff);
        nPos++;
        sendData[nPos] = (byte) (encData.length & 0xff);
        nPos++;
        System.arraycopy(encData, 0, sendData, nPos, encData.length);

        return (sendData);
    }

    // 데이터를 SEED CBC 암호블록크기로 패딩후 암호화 수행
    protected byte[] padAndEncrypt(byte[] data, byte[] key, byte[] iv)
            throws RSKSWException, RSKSWException {
        if (data == null) {
            throw new RSKSWException(CODE_ERR_NULL_DATA);
        }

        if (key == null) {
            throw new RSKSWException(CODE_ERR_NULL_KEY);
        }
        if (iv == null) {
            throw new RSKSWException(CODE_ERR_NULL_IV);
        }

        int paddingLen = 0;

        // Always adds 1 to 16 bytes, each equal to the pad count, so decryptAndUnpad can strip
        // them. 20 bytes get 12 bytes of value 12, giving 32, while 32 bytes get a full block of
        // 16s, giving 48.
        paddingLen = 16 - data.length % 16;
        byte[] paddingTmp = new byte[data.length + paddingLen];

        System.arraycopy(data, 0, paddingTmp, 0, data.length);

        for (int i = 0; i < paddingLen; i++) {
            paddingTmp[data.length + i] = (byte) paddingLen;
        }

        return new KSSeed().CBCEncrypt(paddingTmp, key, iv);
    }

    protected String readLeadingString(byte[] originData) {
        // Decodes the 1-byte-length leading field with the platform default charset.
        byte[] field = readLengthPrefixedField(originData);
        String valArr = new String(field);

        return valArr;
    }

    protected String readLeadingTwoBytesString(byte[] originData) {
        // Reads the 2-byte protocol type the packers put at offsets 0 and 1; the input needs at
        // least 2 bytes.
        byte[] field = new byte[2];

        for (int i = 0; i < 2; i++) {
            field[i] = originData[i];
        }

        String firstvalue = new String(field);

        return firstvalue;

    }

    protected byte[] extractSecondField(byte[] originData) {

        byte[] field = null;
        byte[] tmpData = null;

        // The second field follows the first field's 1-byte length and bytes and has a 2-byte
        // length of its own.
        tmpData = readLengthPrefixedField(originData);
        if (tmpData == null) {
            return null;
        }
        int xlzcert = 0;

        xlzcert = tmpData.length;

        // Needs the length byte, the first field and the two bytes of the second length; a 5-byte
        // first field needs at least 8 bytes and reads the second length at offsets 6 and 7.
        if (originData.length == 0 || xlzcert + 3 > originData.length) {
            return null;
        }

        int offset = 0;

        offset += xlzcert + 1;

        xlzcert = (((originData[offset] & 0xff) << 8) + (originData[offset + 1] & 0xff));
        field = new byte[xlzcert];
        System.arraycopy(originData, offset + 2, field, 0, xlzcert);

        return field;
    }

    protected int getPayloadLength(byte[] originData) throws RSKSWException {
        int tryLength = 0;

        // Reads the 2-byte big-endian length at offsets 2 and 3, where the packers write it.
        tryLength = (((originData[2] & 0xff) << 8) + (originData[3] & 0xff));

        if (tryLength < 0 || tryLength > MAX_PROTOCOL_DATA_LENGTH) {
            throw new RSKSWException(CODE_ERR_PT_LENGTH);
        }

        // Lengths over MAX_PROTOCOL_DATA_LENGTH or under 40 fail; the result is the count beyond
        // the first 40 bytes, so a length of 74 returns 34.
        if (tryLength < 40) {
            throw new RSKSWException(CODE_ERR_PT_LENGTH);
        }

        return tryLength - 40;
    }

    protected String extractSecondFieldString(byte[] originData) {
        byte[] field;

        // Returns an empty string, not null, when the second field cannot be located.
        field = extractSecondField(originData);

        if (field == null) {
            return "";
        }

        String valArr = new String(field);
        return valArr;
    }

    protected byte[] getHashValue(Hashtable hash) {
        return (byte[]) hash.get(KSSha1.resolveString(""));
    }

    protected Hashtable buildKeyHashtable(String secureNum, int type)
            throws RSKSWException {
        // The number must be exactly 12 characters, or CODE_ERR_PT_MAKE_INDEX is thrown.
        if (secureNum.length() != 12) {
            throw new RSKSWException(CODE_ERR_PT_MAKE_INDEX);
        }

        byte[] indexVal = new byte[20];

        byte[] enCertPlusPriKey = new byte[16];
        byte[] deCertPlusPriKey = new byte[16];

        Hashtable newHash = new Hashtable();

        String sSecureNum;

        byte[] tmpSecureNum = null;
        tmpSecureNum = secureNum.getBytes();
        // Keeps the first 12 encoded bytes as a string; for single-byte characters this equals
        // secureNum.
        sSecureNum = new String(tmpSecureNum, 0, 12);

        // 0, 1 : icrpcore / 2, 3 : icrpcore2
        switch (type) {
        // Any type other than 0 to 3 calls neither routine, so the three output arrays keep their
        // initial contents.
        case 0:
        case 1:
            // The native routine gets the three output arrays plus the number bytes and their
            // length, and the arrays are read back afterwards as results.
            KSNative.getInstance().icrpcore(indexVal, deCertPlusPriKey,
                    enCertPlusPriKey, tmpSecureNum, tmpSecureNum.length);
            break;
        case 2:
        case 3:
            KSNative.getInstance().icrpcore2(indexVal, deCertPlusPriKey,
                    enCertPlusPriKey, tmpSecureNum, tmpSecureNum.length);
            break;
        }

        // indexVal is stored as lowercase hex text bytes produced by KSHex.encodeLower.
        String fIndexVal = KSHex.encodeLower(indexVal);
        String oIndexVal = new String(fIndexVal);

        // Entries are keyed by resolveString results, so readers such as getHashValue,
        // getStringValue and packEncrypted must resolve the same keys to find them.
        newHash.put(KSSha1.resolveString(""), oIndexVal.getBytes());
        newHash.put(KSCertificatePolicies.resolveString(""), sSecureNum);
        newHash.put(KSSha1.resolveString(""), deCertPlusPriKey);
        newHash.put(KSCertificatePolicies.resolveString(""), enCertPlusPriKey);

        return newHash;
    }

    protected String getStringValue(Hashtable hash) throws RSKSWException {
        // A missing table and a missing entry raise different codes; the entry must be a String or
        // the cast fails.
        if (hash == null) {
            throw new RSKSWException(CODE_ERR_NULL_IV);
        }

        String strVal = (String) hash
                .get(KSCertificatePolicies.resolveString(""));
        if (strVal == null) {
            throw new RSKSWException(CODE_ERR_NULL_KEY);
        }

        return strVal;
    }

    protected byte[] extractSecondShortField(byte[] resultData) {
        int offset = 0;
        byte[] tmpData = null;
        byte[] field = null;

        tmpData = readLeadingShortField(resultData);

        // Skips the first field's 2-byte length and bytes; with a 3-byte first field, the second
        // length is at offsets 5 and 6 and its data starts at 7.
        offset = 2 + tmpData.length;

        int tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));
        field = new byte[tmpInt];
        System.arraycopy(resultData, offset + 2, field, 0, tmpInt);

        return field;
    }

    protected byte[] extractFourthField(byte[] resultData) {
        int offset = 0;
        byte[] tmpData = null;
        byte[] field = null;

        tmpData = readLeadingShortField(resultData);

        int tmpInt;

        // Walks field by field: with fields of 3, 4 and 5 bytes the offset moves 5, 11, 18, so the
        // fourth length sits at 18 and 19 and its data starts at 20.
        offset = 2 + tmpData.length;

        tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));
        offset += 2 + tmpInt;

        tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));
        offset += 2 + tmpInt;

        tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));

        field = new byte[tmpInt];
        System.arraycopy(resultData, offset + 2, field, 0, tmpInt);

        return field;
    }

    protected Hashtable createKeyTable() {
        byte[] indexVal = new byte[20];
        byte[] enCertplusPriKey = new byte[16];
        byte[] deCertplusPriKey = new byte[16];

        Hashtable newHash = new Hashtable();

        byte[] secureNum;
        int i = 0;

        try {
            // If KSCrypto cannot produce the 12 random bytes, SecureRandom supplies them instead.
            secureNum = KSCrypto.generateRandom(12);
        } catch (RSKSWException e) {
            e.printStackTrace();
            secureNum = new byte[12];
            new SecureRandom().nextBytes(secureNum);
        }

        // 난수를 숫자 문자('0'~'9')로 변환
        for (i = 0; i < 12; i++) {
            // Maps each byte to an ASCII digit through its unsigned value mod 10 plus 48 ('0');
            // 200 becomes '0' and 47 becomes '7'. The resulting 12-digit string meets the length
            // rule buildKeyHashtable enforces.
            secureNum[i] = (byte) (((secureNum[i] & 0xff) % 10) + 48);
        }
        String sSecureNum = new String(secureNum, 0, 12);

        // The inherited security level picks icrpcore for SHA1 and icrpcore2 for SHA256; any other
        // level calls neither.
        if (securityLevel == RSKSWConstCRSecLevel_SHA1) {
            KSNative.getInstance().icrpcore(indexVal, deCertplusPriKey,
                    enCertplusPriKey, secureNum, secureNum.length);
        } else if (securityLevel == RSKSWConstCRSecLevel_SHA256) {
            KSNative.getInstance().icrpcore2(indexVal, deCertplusPriKey,
                    enCertplusPriKey, secureNum, secureNum.length);
        }
        String fIndexVal = KSHex.encodeLower(indexVal);
        String oIndexVal = new String(fIndexVal);
        // Stores the same four results as buildKeyHashtable, under keys resolved the same way.
        newHash.put(KSCertificatePolicies.resolveString(""), oIndexVal.getBytes());
        newHash.put(KSSha1.resolveString(""), sSecureNum);
        newHash.put(KSCertificatePolicies.resolveString(""), deCertplusPriKey);
        newHash.put(KSSha1.resolveString(""), enCertplusPriKey);

        return newHash;
    }

    //-----------------------------------------------------------------------------
    // common
    //-----------------------------------------------------------------------------

    protected byte[] readLeadingShortField(byte[] resultData) {
        byte[] field = null;
        int xlzcert;
        int offset = 0;

        // Reads a 2-byte big-endian length at offsets 0 and 1 and copies that many bytes from
        // offset 2; bytes 0x01 0x02 mean 258.
        xlzcert = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));
        field = new byte[xlzcert];
        System.arraycopy(resultData, 2, field, 0, xlzcert);

        return field;
    }

    protected byte[] extractThirdField(byte[] resultData) {
        int offset = 0;
        byte[] tmpData = null;
        byte[] field = null;

        tmpData = readLeadingShortField(resultData);

        int tmpInt;

        // Skips field 1 (2 + its length), then field 2, and reads field 3 there; with 3- and
        // 4-byte fields the third length is at offsets 11 and 12 and its data starts at 13.
        offset = 2 + tmpData.length;

        tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));
        offset += 2 + tmpInt;

        tmpInt = (((resultData[offset] & 0xff) << 8) + (resultData[offset + 1] & 0xff));

        field = new byte[tmpInt];
        System.arraycopy(resultData, offset + 2, field, 0, tmpInt);

        return field;
    }
}
