/*
 * Decrypts a text ciphertext using a 177-byte table held by each instance. NPSSetEncTable fills
 * the table from a serial string, or copyEncTable fills it from another array, and that must
 * happen before decryption. NPSBlockDecrypt then runs the ePageSAFER pre-decode step and
 * block-decrypts the result 16 bytes at a time with that table.
 */
package kr.co.solledor.sasapi.crypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kr.co.solledor.sasapi.cert.SASASN1SP;
import kr.co.solledor.sasapi.util.StringUtil;

public class SASEPageSafer {
	private byte encTable[] = new byte[177];

	public SASEPageSafer() { }

	public String NPSBlockDecrypt(String szCipher) {
		if(StringUtil.isNull(szCipher)) return "";

		byte cipher[] = null;

		String szMsg="";
		byte plain[] = null;
		byte btemp[] = null;
		ByteArrayOutputStream bos = null;

		try {
			cipher = szCipher.getBytes("UTF-8");

			ePageSAFER encoder = new ePageSAFER();

			// Output size is 3 bytes per 4 input bytes, rounded up. For example, 44 bytes give
			// 11*3 = 33, so the loop below handles two 16-byte blocks and the 33rd byte is not
			// block-decrypted.
			int dLen = (cipher.length+3)/4*3;
			plain = new byte[dLen+1];

			encoder.nps_priorDecrypt(cipher, plain);
			int i;
			btemp = new byte[16];
			byte btemp2[] = new byte[16];

			bos = new ByteArrayOutputStream();
			for(i=0;i<dLen/16;i++) {
				System.arraycopy(plain, i<<4, btemp2, 0, 16);
				encoder.nps_blockDecrypt(encTable, btemp2, btemp);
				bos.write(btemp);
			}
			// Decodes with the platform default charset. An exception before this line leaves
			// szMsg as "".
			szMsg = bos.toString();

		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StringUtil.clearByte(cipher);
			StringUtil.clearByte(plain);

			try{ SASASN1SP.streamClose(bos);
			}catch(Throwable thx){
				thx.printStackTrace();
			}
		}

		return szMsg;
	}

	public void NPSSetEncTable(String serial) {
		if (StringUtil.isNull(serial)) return;

		byte btSerialNo[] = null;
		try {
			btSerialNo = serial.getBytes("UTF-8");
			ePageSAFER encoder = new ePageSAFER();
			encoder.nps_generateNPSEncTable(btSerialNo, encTable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void copyEncTable(byte[] encTable) {
		if (encTable == null) return;
		// The source must hold at least 177 bytes.
		System.arraycopy(encTable, 0, this.encTable, 0, 177);
	}

	public byte[] getEncTable() {
		// Returns the live array, so writes by the caller change this instance's table.
		return encTable;
	}
}
