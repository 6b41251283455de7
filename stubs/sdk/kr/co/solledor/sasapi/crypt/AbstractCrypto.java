// Stand-in for the SAS scraping engine's pluggable cipher: a value is marked with the prefix and
// carries the subclass's cipher text in hex. The engine opens marked values with dec().
package kr.co.solledor.sasapi.crypt;

import java.nio.charset.StandardCharsets;

import kr.co.solledor.sasapi.util.Bytes;

public abstract class AbstractCrypto {
    private String prefix = "";

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /** Gives "" when the subclass fails. */
    public String enc(String plain) {
        try {
            return prefix + Bytes.bytesToHexString(innerEncrypt(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** A value without the prefix is plain text and comes back as it is. */
    public String dec(String value) throws Exception {
        if (value == null || prefix.isEmpty() || !value.startsWith(prefix)) return value;
        return new String(innerDecrypt(Bytes.hexStringToBytes(value.substring(prefix.length()))), StandardCharsets.UTF_8);
    }

    protected abstract byte[] innerEncrypt(byte[] plain) throws Exception;

    protected abstract byte[] innerDecrypt(byte[] encData) throws Exception;
}
