package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWUtils;

/**
 * <strong>Hex 인코딩 디코딩</strong><br>
 */
public final class KSHex{
	/**
	 * Hex Encoding
	 * @param bval
	 * @param upperLower	1(Upper) / 0(Lower)
	 * @param clusters
	 * @return String
	 * 
	 */
	public static String encode(byte[] bval, int upperLower, int clusters) {
		if (bval == null || bval.length <= 0) {
			return null;
		}
		int group = 16;
		int size = bval.length;
		int cnt = size / group;
		StringBuffer sb = new StringBuffer(256);
		for (int s = 0; s <= cnt; s++) {
			StringBuffer tmpStr = new StringBuffer((int)1.5*group);
			int startPos = s * group;
			int len = Math.min(group, size - startPos);
			for (int i = 0; i < len; i ++) {
				char c = RSKSWUtils.forDigit((bval[startPos+i] >> 4) & 0x0F, 16);
				char c2 = RSKSWUtils.forDigit(bval[startPos+i] & 0x0F, 16);
				if (upperLower == 0) {
					tmpStr.append(Character.toLowerCase(c));
					tmpStr.append(Character.toLowerCase(c2));
				}
				else {
					tmpStr.append(Character.toUpperCase(c));
					tmpStr.append(Character.toUpperCase(c2));
				}
			}
			sb.append(tmpStr.toString());
		}

		return sb.toString();
	}

	/**
	 * Hex Decoding
	 * @param bval
	 * @return bval
	 * 
	 */
	public static byte[] decode(byte[] bval) {
		if (bval == null || bval.length <= 0) {
			return null;
		}
		int size = bval.length;

		if (size % 2 == 1) {
			return null;
		}
		int dest_size = size / 2;
		int c = 0;
		int c2 = 0;

		byte[] d = new byte[dest_size];
		for (int i = 0; i < size; i++) {
			if (bval[i] >= 'a') {
				c = bval[i] - 'a' + 10;
			}
			else if (bval[i] >= 'A') {
				c = bval[i] - 'A' + 10;
			}
			else {
				c = bval[i] - '0';
			}
			c = c << 4;
			if (bval[i+1] >= 'a') {
				c2 = bval[i+1] - 'a' + 10;
			}
			else if (bval[i+1] >= 'A') {
				c2 = bval[i+1] - 'A' + 10;
			}
			else {
				c2 = bval[i+1] - '0';
			}
			c += c2;
			d[i/2] = (byte)c;
			i += 1;
		}

		return d;
	}

	/**
	 * Hex Encoding
	 * @param bval	변환할 데이터
	 * @return String
	 * 
	 */
	public static String encodeLower(byte[] bval) {
		return KSHex.encode(bval, 0, 0);
	}

	/**
	 * Hex Decoding
	 * @param bval	변환할 데이터
	 * @return byte[]
	 * 
	 */
	public static byte[] decode(String bval) {
		if (bval != null) {
			return KSHex.decode(bval.getBytes());
		}
		return null;
	}
	
	/**
	 * Hex Encoding
	 * @param bval	변환할 데이터
	 * @return String
	 * 
	 */
	public static String encodeUpper(byte[] bval) {
			return KSHex.encode(bval, 1, 0);
	}

}
