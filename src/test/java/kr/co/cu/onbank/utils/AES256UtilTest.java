package kr.co.cu.onbank.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** encAES256 / getDecodeAES256 rest on AES256Util: what it encodes decodes back. */
public class AES256UtilTest {
    @Test
    public void encodeThenDecodeGivesTheText() throws Exception {
        String plain = "온뱅크 session 1234";
        String enc = AES256Util.AES_Encode(plain);
        assertNotEquals(plain, enc);
        assertEquals(plain, AES256Util.AES_Decode(enc));
    }
}
