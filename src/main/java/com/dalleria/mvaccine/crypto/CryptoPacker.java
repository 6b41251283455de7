/*
 * Builds a length-prefixed byte buffer from the last 20 bytes of a certificate's public key, a
 * hash, and an optional string passed through xorBytes. Each of the three parts gets a one-byte
 * length prefix; a missing string leaves a single zero byte as its prefix.
 */
package com.dalleria.mvaccine.crypto;

public final class CryptoPacker
{
    public byte[] xorBytes(final byte[] array) {
        final byte[] values = {};
        final byte[] array2 = new byte[array.length];
        int n = 0;
        // Index n cycles through the key bytes, going back to 0 when it reaches the key length,
        // while n2 walks every input byte once.
        for (int n2 = 0; n2 < array.length; ++n2) {
            if (n >= values.length) {
                n = 0;
            }
            array2[n2] = (byte)(array[n2] ^ values[n]);
            ++n;
        }
        return array2;
    }
    
    public byte[] packSignature(final byte[] array, final SignatureData signatureData) throws CryptoException {
        return this.packSignature(array, signatureData, null);
    }
    
    /**
     * Parses the certificate bytes as a ConfigFile, so a parse failure surfaces as CryptoException
     * before any packing.
     */
    public byte[] packSignature(final byte[] array, final SignatureData signatureData, final String s) throws CryptoException {
        final ConfigFile cryptoSE = new ConfigFile(array);

        return this.packBuffer(cryptoSE.getKeyDigest(), signatureData.getHash(), s);
    }
    
    public byte[] packBuffer(final byte[] array, final byte[] array2, final String s) throws CryptoException {
        int n = 0;
        if (s == null) {
            // The 3 covers the three one-byte length prefixes. Example: a 20-byte digest, a
            // 32-byte hash and a null string give 20 + 3 + 32 = 55 bytes.
            n = array.length + 3 + array2.length;
        }
        else {
            n = array.length + 3 + array2.length + s.length();
        }
        final byte[] array3 = new byte[n];
        int n2 = 0;
        // Each length is stored in a single byte, so only its low eight bits are kept.
        array3[n2++] = (byte)(array.length & 0xFF);
        System.arraycopy(array, 0, array3, n2, array.length);
        n2 += array.length;
        array3[n2++] = (byte)array2.length;
        System.arraycopy(array2, 0, array3, n2, array2.length);
        n2 += array2.length;
        if (s != null) {
            final byte[] bytes = this.xorBytes(s.getBytes());
            array3[n2++] = (byte)(bytes.length & 0xFF);
            System.arraycopy(bytes, 0, array3, n2, bytes.length);
            n2 += bytes.length;
        }
        else {
            // A zero length byte marks that no string follows.
            array3[n2++] = 0;
        }
        return array3;
    }
    
    public byte[] packConfig(final ConfigFile cryptoSE, final byte[] array, final String s) throws CryptoException {
        return this.packBuffer(cryptoSE.getKeyDigest(), array, s);
    }
}
