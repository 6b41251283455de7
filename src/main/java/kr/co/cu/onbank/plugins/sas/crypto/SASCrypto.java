/*
 * Encrypts and decrypts byte arrays with SEED in CBC mode under a 32-byte key drawn at random for
 * each instance, so only the same SASCrypto object can decrypt what it encrypted. innerEncrypt
 * puts a fresh random 16-byte IV in front of the ciphertext, and innerDecrypt reads it back from
 * the front.
 */
package kr.co.cu.onbank.plugins.sas.crypto;

import java.security.SecureRandom;

import kr.co.solledor.sasapi.crypt.AbstractCrypto;
import kr.co.solledor.sasapi.crypt.KISA_SEED_CBC;

public class SASCrypto extends AbstractCrypto {

	private static final String TAG = SASCrypto.class.getSimpleName();

	private static final int IV_LENGTH = 16;

	private final SecureRandom _random = new SecureRandom();

	private byte[] _key = null;

	public SASCrypto() {

		_key = new byte[32];
		new SecureRandom().nextBytes(_key);

		// Encrypt/Decrypt 구분자 설정
		setPrefix("|Encrypt|");
	}

	@Override
	protected byte[] innerDecrypt(byte[] encData) throws Exception {

		if (encData == null || encData.length < IV_LENGTH) {
			throw new IllegalArgumentException("invalid encrypted data");
		}

		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(encData, 0, iv, 0, IV_LENGTH);

		// The IV occupies bytes 0 to 15 and the rest is ciphertext; for 48 input bytes, decryption
		// starts at offset 16 with length 32.
		byte[] outData = KISA_SEED_CBC.SEED_CBC_Decrypt(_key, iv, encData, IV_LENGTH, encData.length - IV_LENGTH);

		return outData;
	}

	@Override
	protected byte[] innerEncrypt(byte[] plain) throws Exception {

		byte[] iv = new byte[IV_LENGTH];
		_random.nextBytes(iv);

		byte[] encData = KISA_SEED_CBC.SEED_CBC_Encrypt(_key, iv, plain, 0, plain.length);

		byte[] outData = new byte[IV_LENGTH + encData.length];
		System.arraycopy(iv, 0, outData, 0, IV_LENGTH);
		System.arraycopy(encData, 0, outData, IV_LENGTH, encData.length);

		return outData;
	}

}
