package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import java.io.Serializable;

/*
 * Distinguished Encoding Rules  
 *     The subset of BER.  Only 
 *     (i) simplest form of length octets is used 
 *     (ii) constructed encoding is never used for strings. 
 *
 *     - Sequence : Constructed 
 *     - OID      : Primitive
 *     - Date     : Primitive  (UTC Time, Generalized Time)
 *     - Set      : Constructed 
 *     - Octet String : Primitive 
 *     - Unicode  : primitive 
 *     - bit string : primitive
 * X.690 스펙에서는 생성되는 타입에 따라 Primitive Encoding 와 constructed encoding이 구분된다
 * 스펙에 Primitive String으로 지정되어 있는 타입에 대하여 전송 가능한 문자열 형식으로 인코딩하기
 * 위하여 변경되어 사용된다
 */
public final class KSDer implements Serializable{
  	private static final long serialVersionUID = 2108561220259057874L;
	public final static byte  DERTYPE_BOOLEAN = 0x01;
    public final static byte  DERTYPE_INTEGER = 0x02;
    public final static byte  DERTYPE_BITSTRING = 0x03;
    public final static byte  DERTYPE_OCTETSTRING = 0x04;
    public final static byte  DERTYPE_NULL = 0x05;
    public final static byte  DERTYPE_OBJECTIDENTIFIER = 0x06;
    public final static byte  DERTYPE_UTF8STRING = 0x0c;
    public final static byte  DERTYPE_PRINTABLESTRING = 0x13;
    public final static byte  DERTYPE_T61STRING = 0x14;
    public final static byte  DERTYPE_IA5STRING = 0x16;
    public final static byte  DERTYPE_UTCTIME = 0x17;
    public final static byte  DERTYPE_GENERALIZEDTIME = 0x18;
    public final static byte  DERTYPE_SEQUENCE = 0x30;
    public final static byte  DERTYPE_SET = 0x31;
    public final static byte  DERTYPE_CONTEXTSPECIFIC = (byte)0xa0;

    //byte를 부호 없는 정수로 변환하는 함수    
    public static int cint (byte b) {
        return (b & 0xff);
    }
    /*
     * 길이를 DER length 형식의 byte[]로 만드는 메소드<br>
     * @param len		object의 길이<br>
     * @return
     */
    public static KSDerType setLen (int len) {
    	KSDerType der = new KSDerType();
    	if (len < 128) {
    		der.len = 1;
    		der.dest = new byte[der.len];
    		der.dest[0] = (byte)(len % 256);
    	}
    	else if (len >= 128 && len < 256) {
    		der.len = 2;
    		der.dest = new byte[der.len];
    		der.dest[0] = (byte)0x81;
    		der.dest[1] = (byte)(len % 256);
    	}
    	else if (len >= 256 && len < 65536) {
    		der.len = 3;
    		der.dest = new byte[der.len];
    		der.dest[0] = (byte)0x82;
    		der.dest[1] = (byte)(len / 256);
    		der.dest[2] = (byte)(len % 256);
    	}
    	else if (len >= 65536 && len < 16777216) {
    		der.len = 4;
    		der.dest = new byte[der.len];
    		der.dest[0] = (byte)0x83;
    		der.dest[1] = (byte)((len >>> 16) & 255);
    		der.dest[2] = (byte)((len >>> 8) & 255);
    		der.dest[3] = (byte)((len) & 255);
    	}
    	else{
    		der.len = 5;
    		der.dest = new byte[der.len];
    		der.dest[0] = (byte)0x84;
    		der.dest[1] = (byte)((len >>> 24) & 255);
    		der.dest[2] = (byte)((len >>> 16) & 255);
    		der.dest[3] = (byte)((len >>> 8) & 255);
    		der.dest[4] = (byte)((len) & 255);
    	}
    	return der;   	
    }
	/**
	 * 타입을 설정하고 Length 를 계산하여 Type과 Length를 합친 object를 만드는 메소드<br>
	 * @param type		DERTYPE변수를 이용하여 타입을 세팅
	 * @param obj		데이터
	 * @param len		데이터의 길이
	 * @return
	 */
	public static byte[] setTypeLen(byte type, byte[] obj, int len){
		byte[] dest;
		int pos = 0;
		// less than 128
		if (len < 128) {
			dest = new byte[2 + len];
			dest[0] = type;
			dest[1] = (byte)(len % 256);
			pos = 2;
		}
		else if (len >= 128 && len < 256) {
			dest = new byte[3 + len];
			dest[0] = type;
			dest[1] = (byte)0x81;
			dest[2] = (byte)(len % 256);
			pos = 3;
		}
		else if (len >= 256 && len < 65536) {
			dest = new byte[4 + len];
			dest[0] = type;
			dest[1] = (byte)0x82;
			dest[2] = (byte)(len / 256);
			dest[3] = (byte)(len % 256);
			pos = 4;
		}
		else if (len >= 65536 && len < 16777216) {
			dest = new byte[5 + len];
			dest[0] = type;
			dest[1] = (byte)0x83;
			dest[2] = (byte)((len >>> 16) & 255);
			dest[3] = (byte)((len >>> 8) & 255);
			dest[4] = (byte)((len) & 255);
			pos = 5;
		}
		else{
			dest = new byte[6 + len];
			dest[0] = type;
			dest[1] = (byte)0x84;
			dest[2] = (byte)((len >>> 24) & 255);
			dest[3] = (byte)((len >>> 16) & 255);
			dest[4] = (byte)((len >>> 8) & 255);
			dest[5] = (byte)((len) & 255);
			pos = 6;
		}
		System.arraycopy(obj, 0, dest, pos, len);
		return dest;
	}
	/*
	 * Length를 구하는 메소드<br>
	 * @param obj		길이를 계산할 object
	 * @param offset	object의 시작 위치
	 * @return	length값을 가진 dertype 클래스
	 */
	public static KSDerType getLen (byte[] obj, int offset) {
		KSDerType der = new KSDerType();
		int pos = offset;
		if (cint(obj[pos]) < 128) {
			der.len = cint(obj[pos]);
			pos++;
		}
		else {
			int num = cint(obj[pos]);
			pos++;
			if (num == 0x81) {
				der.len = cint(obj[pos]);
				pos++;
			}
			else if (num == 0x82) {
				der.len = cint(obj[pos]) * 256;
				pos++;
				der.len += cint(obj[pos]);
				pos++;
			}
			else if (num == 0x83) {
				der.len = cint(obj[pos]) * 256 * 256;
				pos++;		
				der.len += cint(obj[pos]) * 256;
				pos++;
				der.len += cint(obj[pos]);
				pos++;
			}
			else{
				der.len = cint(obj[pos]) * 256 * 256 * 256;
				pos++;		
				der.len += cint(obj[pos]) * 256 * 256;
				pos++;
				der.len += cint(obj[pos]) * 256;
				pos++;
				der.len += cint(obj[pos]);
				pos++;
			}
		}			
		der.ret = pos - offset;		
		return der;
	}
	
	public static byte[] setTypeLen(byte type, byte[] obj){
		return setTypeLen(type, obj, obj.length);
	}
	/**
	 * 두 Object를 비교하는 메소드<br>
	 * @param lobj		좌변 데이터
	 * @param robj		우변 데이터
	 * @return
	 */
	public static int byteCompare(byte[] lobj, byte[] robj){
		if (lobj.length != robj.length) {
			return lobj.length - robj.length;
		}
		else {
			for (int i = 0; i < lobj.length; i++) {
				if (lobj[i] != robj[i]) {
					return i + 1;
				}
			}
			return 0;
		}
	}
	/**
	 * 두 object를 비교하는 메소드<br>
	 * @param lobj	좌변 데이터
	 * @param lPos	좌변 데이터의 시작 위치
	 * @param rObj	우변 데이터
	 * @param rPos	우변 데이터의 시작 위치
	 * @param len	비교할 데이터 길이
	 * @return	동일하면 0 다르면 다른 위치 인덱스
	 */
	public static int byteCompare(byte[] lobj, int lPos, byte[] rObj, int rPos, int len) {
		for (int i = 0; i < len; i++) {
			if (lobj[lPos + i] != rObj[rPos + i]) {
				return i + 1;
			}
		}
		return 0;			
	}
	/**
	 * 정수를 Der형식으로 인코딩하는 메소드<br>
	 * @param i	
	 * @return
	 */
	public static byte[] INTEGER(int i) {
		int cnt = 0;
		byte[] byteInt = RSKSWUtils.intToByte(i);			
		if(i == 0)return(new byte[]{DERTYPE_INTEGER, 1, 0});  // zero is one content byte

		// get real integer size
		for (cnt = 0; cnt < 4; cnt++) {//big endian
			if(byteInt[cnt] != 0x00)
				break;
		}
		if(cnt > 0 && byteInt[cnt] < 0) cnt--; // 최상위 비트가 1이면 0x00을 남겨 양수로 둔다
		byte[] valInt = new byte[2 + 4 - cnt];
		valInt[0] = DERTYPE_INTEGER;//0x02
		valInt[1] = (byte)(4 - cnt);
		System.arraycopy(byteInt, cnt, valInt, 2, 4 - cnt);
		return(valInt);
	}

	public static byte[] OCTETSTRING (byte[] text) {
		return setTypeLen(DERTYPE_OCTETSTRING, text); 
	}
	
	public static byte[] CONTEXTSPECIFIC0(byte[] obj, byte num) {
		return setTypeLen((byte)(num + 0x80), obj);
	}
	
	public static byte[] SEQUENCE(byte[] obj) {
		return setTypeLen(DERTYPE_SEQUENCE, obj);
	}
 
	public static byte[] SET(byte[] obj) {
		return setTypeLen(DERTYPE_SET, obj);
	}
	
	/**
	 * DER 인코딩된 데이터중 Context-Specific 부분을 Decoding하는 메소드<br>
	 * @param obj		Decoding할 object
	 * @param offset	object의 시작 위치
	 * @return
	 * @throws RSKSWException 
	 */
	public static KSDerType dCONTEXTSPECIFIC(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		int code = cint(obj[pos]);
		pos++;
		if ((code >>> 6) != 2) {
			throw new RSKSWException(KSString.decodeString(""));
		}
		else if ((code >>> 5) == 4) {
			code -= 0x80;
		}
		else {
			code -= 0xa0;
		}
		KSDerType der = getLen (obj, pos);
		der.ret++;
		der.spec = code;
		return der;
	}
	
	/**
	 * DER 인코딩된 데이터중 Context-Specific 부분을 Encoding하는 메소드<br>
	 * @param obj
	 * @param num
	 * @return
	 */	
	public static byte[] CONTEXTSPECIFIC(byte[] obj, byte num) {
		return setTypeLen((byte)(DERTYPE_CONTEXTSPECIFIC + num), obj);
	}
	
	/**
	 * DER 인코딩된 데이터중 INTEGER 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */	
	public static KSDerType dINTEGER(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_INTEGER) {
			throw new RSKSWException(KSString.decodeString(""));
		}
		pos++;
		
		KSDerType der = getLen (obj, pos);
		pos += der.ret;
		
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		
		for (int i = 1; i <= der.len; i++) {
			der.num += cint(obj[pos]) << (der.len-i)*8;
			pos++;
		}
		der.ret = pos - offset;
		return der; 	
	}
	
	/**
	 * DER 인코딩된 데이터중 OCTETSTRING 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */	
	public static KSDerType dOCTETSTRING(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_OCTETSTRING) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		pos++;
		
		KSDerType der = getLen(obj, pos);
		pos += der.ret;
		
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		pos += der.len;		
		der.ret = pos - offset;
		return der; 	
	}
	
	/**
	 * DER 인코딩된 데이터중 SEQUENCE 부분을 Decoding하는 메소드<br>
	 * obj의 값은 스펙에 맞게 수정되어 있어야 한다.<br>
	 * 에러가 발생했을때는 스펙에 맞게 수정되어 넘어온 값이 아님을 의미한다.
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */
	public static KSDerType dSEQUENCE(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_SEQUENCE) {
			throw new RSKSWException(KSString.decodeString("") + obj[pos + 1] +
					KSPkcs1.decodeString("") + (pos + 1) + KSString.decodeString(""));
		}
		pos++;	
		KSDerType der = getLen (obj, pos);
		der.ret++;
		return der;
	}
	
	/**
	 * DER 인코딩된 데이터중 SET 부분을 Decoding하는 메소드<br>
	 * obj의 값은 스펙에 맞게 수정되어 있어야 한다.<br>
	 * 에러가 발생했을때는 스펙에 맞게 수정되어 넘어온 값이 아님을 의미한다.
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */
	public static KSDerType dSET(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_SET) {
			throw new RSKSWException(KSString.decodeString(""));
		}
		pos++;	
		KSDerType der = getLen (obj, pos);
		der.ret++;
		return der;
	}

	/**
	 * DER 인코딩된 데이터중 IA5 String 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */	
	public static KSDerType dIA5STRING(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_IA5STRING) {
			throw new RSKSWException(KSString.decodeString(""));
		}
		pos++;
		KSDerType der = getLen (obj, pos);		
		pos += der.ret;
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		pos += der.len;
		der.ret = pos - offset;
		return der; 	
	}
	
	/**
	 * DER 인코딩된 데이터중 OBJECT IDENTIFIER 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */	
	public static KSDerType dOBJECTIDENTIFIER(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_OBJECTIDENTIFIER) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		pos++;
		KSDerType der = getLen (obj, pos);
		pos += der.ret;
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		pos += der.len;
		der.ret = pos - offset;
		return der; 	
	}
	
	/**
	 * DER 인코딩된 데이터중 BOOLEAN 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */	
	public static KSDerType dBOOLEAN(byte[] obj, int offset) throws RSKSWException {
		KSDerType der = new KSDerType();
		int pos = offset;
		if (obj[pos] != DERTYPE_BOOLEAN) {
			throw new RSKSWException(KSString.decodeString(""));
		}
		pos++;
		if (obj[pos] != 1) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		pos++;
		if (obj[pos] == 0) {
			der.bool = false;
		}
		else{
			der.bool = true;
		}
		pos++;
		der.ret = pos - offset;
		return der;
	}
	
	/**
	 * DER 인코딩된 데이터중 BITSTRING 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException 
	 */
	public static KSDerType dBITSTRING(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_BITSTRING) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		pos++;
		KSDerType der = getLen (obj, pos);
		pos += der.ret;
		der.unusedBit = obj[pos];
		pos++;
		der.len--;
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		pos += der.len;
		der.ret = pos - offset;
		return der; 	
	}
	
	/**
	 * DER 인코딩된 데이터중 UTF8String 부분을 Decoding하는 메소드<br>
	 * @param obj
	 * @param offset
	 * @return
	 * @throws RSKSWException
	 */
	public static KSDerType dUTF8STRING(byte[] obj, int offset) throws RSKSWException {
		int pos = offset;
		if (obj[pos] != DERTYPE_UTF8STRING) {
			throw new RSKSWException(KSPkcs1.decodeString(""));
		}
		pos++;
		KSDerType der = getLen (obj, pos);
		pos += der.ret;
		der.dest = new byte[der.len];
		System.arraycopy(obj, pos, der.dest, 0, der.len);
		pos += der.len;
		der.ret = pos - offset;
		return der; 	
	}
	
}
