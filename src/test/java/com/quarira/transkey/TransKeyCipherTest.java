/*
 * Tests TransKeyCipher and the crypto helpers under it without Android. Number-key blocks
 * encrypted by one instance decrypt to ASCII digits in another that shares the key, both with and
 * without an HMAC prefix. Malformed, altered or wrong-key input is refused. SEED-CBC, PBKDF2 and
 * HMAC-SHA1 are checked against fixed expected outputs, and hex and toHex convert between hex text
 * and bytes throughout.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * What the keypad hands back decrypts to what was typed (TransKeyCipher, the caller's side),
 * and the crypto rules that rest under it: SEED-CBC with the zero IV, PBKDF2, the HMAC.
 */
public class TransKeyCipherTest {
    /**
     * One 16-byte key is shared by the encrypting and decrypting instances and also keys the HMAC.
     */
    private static final byte[] KEY = hex("00112233445566778899aabbccddeeff");

    /** The blocks TransKeyCtrl.appendKey makes for keys of the number keypad (type 4), as hex. */
    private static String typed(TransKeyCipher cipher, int... keyIndexes) {
        StringBuilder out = new StringBuilder();
        for (int keyIndex : keyIndexes) {
            // Each key press is its own 16-byte block: byte 0 holds the keypad type plus one, byte
            // 1 the key index plus one, and the rest stay zero.
            byte[] block = new byte[16];
            block[0] = (byte) (4 + 1);
            block[1] = (byte) (keyIndex + 1);
            // Each encrypted block is 32 hex characters, so n keys give 32n characters.
            out.append(toHex(cipher.encryptData(block, 16)));
        }
        return out.toString();
    }

    @Test
    public void typedNumberKeysDecryptToTheDigits() {
        TransKeyCipher keypad = new TransKeyCipher("SEED");
        keypad.setSecureKey(KEY);
        // keys 1, 3, 5, 0 (index 9), then an end block as the padding of fillIntentData
        String cipherData = typed(keypad, 0, 2, 4, 9) + toHex(keypad.encryptData(new byte[16], 16));

        TransKeyCipher caller = new TransKeyCipher("SEED");
        caller.setSecureKey(KEY);
        // The buffer is larger than the four digits, so the byte after the last digit can be
        // checked to be 0.
        byte[] plain = new byte[8];
        assertTrue(caller.getDecryptCipherData(cipherData, plain));
        // The decrypted keys come out as ASCII digits in the order they were typed.
        assertEquals("1350", new String(plain, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(0, plain[4]);

        // with the HMAC in front (mTK_cipherDataEx)
        String mac = TransKeyCipher.asHexString(HashUtil.hmac(cipherData, KEY, 16));
        // A 20-byte HMAC-SHA1 is 40 hex characters only when every byte is written with two
        // digits, which this assertion pins for this key and data.
        assertEquals("this key's HMAC has no byte below 0x10 (see README: hidden hex pad)", 40, mac.length());
        plain = new byte[8];
        // The Ex form takes the hex MAC followed by the cipher data and refuses it when the MAC
        // does not match.
        assertTrue(caller.getDecryptCipherDataEx(mac + cipherData, plain));
        assertEquals("1350", new String(plain, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void badCipherDataIsRefused() {
        TransKeyCipher caller = new TransKeyCipher("SEED");
        caller.setSecureKey(KEY);
        String cipherData = typed(caller, 0, 1);
        String mac = TransKeyCipher.asHexString(HashUtil.hmac(cipherData, KEY, 16));
        byte[] plain = new byte[4];

        // Dropping two hex characters leaves 62, one byte short of a whole number of 16-byte
        // blocks.
        assertFalse("not whole blocks", caller.getDecryptCipherData(cipherData.substring(2), plain));
        // The MAC alone leaves no cipher data after it.
        assertFalse("too short", caller.getDecryptCipherDataEx(mac, plain));
        // Flips the last hex digit of the first block between 0 and 1, keeping the length and the
        // original MAC.
        String forged = mac + cipherData.substring(0, 31) + (cipherData.charAt(31) == '0' ? '1' : '0') + cipherData.substring(32);
        assertFalse("altered data fails the HMAC", caller.getDecryptCipherDataEx(forged, plain));

        TransKeyCipher otherKey = new TransKeyCipher("SEED");
        otherKey.setSecureKey(hex("ffeeddccbbaa99887766554433221100"));
        assertFalse("wrong key fails the HMAC", otherKey.getDecryptCipherDataEx(mac + cipherData, plain));
        // decryptSecureData returns an empty string for this short input instead of throwing.
        assertEquals("", TransKeyCipher.decryptSecureData("short"));
    }

    @Test
    public void seedCbcMatchesTheStandardAndRoundTrips() {
        // RFC 4269 test vector; the keypad's empty IV is the zero IV, so one CBC block is the plain block cipher
        SSCrypto_SeedCBC seed = new SSCrypto_SeedCBC();
        seed.SeedContext_SetKey(new byte[16]);
        byte[] out = new byte[16];
        seed.SeedContext_EncryptCbc(new byte[0], hex("000102030405060708090a0b0c0d0e0f"), 16, out);
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb", toHex(out));

        byte[] two = hex("000102030405060708090a0b0c0d0e0f000102030405060708090a0b0c0d0e0f");
        byte[] enc = new byte[32];
        seed.SeedContext_EncryptCbc(new byte[0], two, 32, enc);
        // Both plaintext halves are equal, so equal ciphertext halves would mean the blocks were
        // not chained.
        assertFalse("CBC chains the blocks", toHex(enc).substring(0, 32).equals(toHex(enc).substring(32)));
        byte[] dec = new byte[32];
        seed.SeedContext_DecryptCbc(new byte[0], enc, 32, dec);
        assertArrayEquals(two, dec);
        try {
            // 20 is not a multiple of 16, and with no padding the call throws
            // IllegalArgumentException.
            seed.SeedContext_EncryptCbc(new byte[0], two, 20, new byte[32]);
            fail("no padding: only whole blocks");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pbkdf2AndHmacFollowTheirStandards() throws Exception {
        // RFC 6070 (PBKDF2-HMAC-SHA1), first 16 bytes, as TransKeyCtrl.generateKey derives a secure key
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0", toHex(PBKDF.pbkdf2(HashUtil.getPrf(),
                "password".getBytes(), "salt".getBytes(), 2, 16)));
        // RFC 2202 HMAC-SHA1 test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                toHex(HashUtil.hmac("what do ya want for nothing?", "Jefe".getBytes(), 4)));
        try {
            // An unknown PRF name surfaces as NoSuchAlgorithmException.
            PBKDF.pbkdf2("HmacMD0", "p".getBytes(), "s".getBytes(), 1, 16);
            fail("unknown PRF");
        } catch (NoSuchAlgorithmException expected) {
        }
        try {
            // Zero iterations is refused with a GeneralSecurityException.
            PBKDF.pbkdf2(HashUtil.getPrf(), "p".getBytes(), "s".getBytes(), 0, 16);
            fail("no iterations");
        } catch (GeneralSecurityException expected) {
        }
    }

    private static byte[] hex(String s) {
        // Hex is read through TransKeyCipher.toByteArray, so the tests parse hex the same way as
        // the code under test.
        return TransKeyCipher.toByteArray(s);
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02x keeps the leading zero and writes a negative byte as unsigned, so -1 becomes
            // ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
