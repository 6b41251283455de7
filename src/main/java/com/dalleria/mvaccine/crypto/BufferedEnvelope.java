package com.dalleria.mvaccine.crypto;

// The signature value that CertSigner.signRaw packs: PKCS#1 (SHA-1) over the data, followed by the tag when there is one.
final class BufferedEnvelope {
    byte[] sign(byte[] data, byte[] privateKey, String tag) throws CryptoException {
        byte[] signed = data;
        if (tag != null) {
            byte[] tagBytes = tag.getBytes();
            signed = new byte[data.length + tagBytes.length];
            System.arraycopy(data, 0, signed, 0, data.length);
            System.arraycopy(tagBytes, 0, signed, data.length, tagBytes.length);
        }
        return new KeyCipher().privateEncrypt(new RsaKeyParser(privateKey), signed);
    }
}
