/*
 * Checks that the PEM, DER certificate and SEED CBC codecs round-trip valid input and refuse
 * broken input with the expected RSKSWException codes. assertErrorCode passes only when the call
 * throws RSKSWException carrying the given errorCode; a call that returns hits fail, and its
 * AssertionError propagates.
 */
package com.dalleria.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import org.junit.Test;

/** The DER / PEM / SEED codecs that the certificate store and the relay rest on: round trip and refusals. */
public class KSCodecTest {
    private interface Call {
        void run() throws Exception;
    }

    private static void assertErrorCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + code);
        } catch (RSKSWException e) {
            assertEquals(code, e.errorCode);
        }
    }

    @Test
    public void pemRoundTripsAndRefusesBrokenInput() throws Exception {
        // A DER SEQUENCE of content length 3 holding the INTEGER 5.
        byte[] der = {0x30, 0x03, 0x02, 0x01, 0x05};
        assertArrayEquals(der, RSKSWUtils.decode(RSKSWUtils.encode(der, RSKSWUtils.RSKSW_ENCODING_PEMCERT),
                RSKSWUtils.RSKSW_ENCODING_PEMCERT));

        // Base64 with no BEGIN/END armor lines is refused.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_INPUT, () -> KSPem.decode("MAMCAQU="));
        // '@' is no Base64 character.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_INPUT, () -> KSPem.decode("-----BEGIN C-----\n@@@\n-----END C-----\n"));
        // Armor with an empty body is refused.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_INPUT, () -> KSPem.decode("-----BEGIN C-----\n-----END C-----\n"));
        // Encoding selector 9 is refused with code -8907.
        assertErrorCode(-8907, () -> RSKSWUtils.encode(der, 9));
    }

    @Test
    public void derCertificateAndSeedRefuseBrokenInput() throws Exception {
        // Well-formed DER that is no certificate gives a decode error, and empty input gives
        // invalid input.
        assertErrorCode(RSKSWException.RSKSW_ERR_X509_DECODE_ERROR, () -> new KSX509(new byte[] {0x30, 0x03, 0x02, 0x01, 0x05}));
        assertErrorCode(RSKSWException.RSKSW_ERR_X509_INVALID_INPUT, () -> new KSX509(new byte[0]));
        // len is the content length taken from the length byte.
        assertEquals(3, KSDer.dSEQUENCE(new byte[] {0x30, 0x03, 0x02, 0x01, 0x05}, 0).len);
        try {
            // Tag 0x31 is a SET.
            KSDer.dSEQUENCE(new byte[] {0x31, 0x00}, 0);
            fail("a SET is no SEQUENCE");
        } catch (RSKSWException expected) {
        }

        byte[] key = new byte[16];
        // 32 bytes are two 16-byte SEED blocks.
        byte[] block = new KSSeed().CBCEncrypt(new byte[32], key, key);
        assertArrayEquals(new byte[32], new KSSeed().CBCDecrypt(block, key, key));
        // 15 bytes are no whole block, and no padding is added.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_INPUT, () -> new KSSeed().CBCEncrypt(new byte[15], key, key));
    }
}
