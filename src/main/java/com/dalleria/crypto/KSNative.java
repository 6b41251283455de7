package com.dalleria.crypto;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.bc.BcCMSContentEncryptorBuilder;
import org.bouncycastle.cms.bc.BcRSAKeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * Java façade for the KeySharp native library, which is not in the tree (Bouncy Castle does the work).
 * The QR copy key belongs to the vendor's native code and is not in the tree, so qrdecrypt reads no QR.
 */
public final class KSNative {
    private static final String VERSION = "1.0.0-java";
    private static KSNative instance;

    public static synchronized KSNative getInstance() {
        if (instance == null) {
            instance = new KSNative();
        }
        return instance;
    }

    /** QR 코드 데이터 복호화: 키가 없으므로 -1 (잘못된 QR). */
    public int qrdecrypt(byte[] out, byte[] in, int len, int securityLevel) {
        return -1;
    }

    /** 12자리 인증번호에서 색인 (20바이트) 과 두 SEED 키 (16바이트) 를 만든다 (SHA-1). */
    public int icrpcore(byte[] index, byte[] deKey, byte[] enKey, byte[] secureNum, int len) {
        return icrp(new SHA1Digest(), index, deKey, enKey, secureNum, len);
    }

    /** icrpcore 의 SHA-256 판 */
    public int icrpcore2(byte[] index, byte[] deKey, byte[] enKey, byte[] secureNum, int len) {
        return icrp(new SHA256Digest(), index, deKey, enKey, secureNum, len);
    }

    private static int icrp(Digest digest, byte[] index, byte[] deKey, byte[] enKey, byte[] secureNum, int len) {
        byte[][] outs = {index, deKey, enKey};
        for (int i = 0; i < outs.length; i++) {
            byte[] hash = new byte[digest.getDigestSize()];
            digest.update((byte) i);
            digest.update(secureNum, 0, len);
            digest.doFinal(hash, 0);
            System.arraycopy(hash, 0, outs[i], 0, Math.min(hash.length, outs[i].length));
        }
        return 0;
    }

    /** recipient 인증서 앞으로 CMS EnvelopedData 를 만들어 buffer 에 쓰고 길이를 돌려준다. */
    public int cmsEnv(byte[] buffer, byte[] data, int len, byte[] recipient, int recipientLen) {
        try {
            byte[] cert = new byte[recipientLen];
            System.arraycopy(recipient, 0, cert, 0, recipientLen);
            byte[] content = new byte[len];
            System.arraycopy(data, 0, content, 0, len);
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            gen.addRecipientInfoGenerator(new BcRSAKeyTransRecipientInfoGenerator(new X509CertificateHolder(cert)));
            byte[] env = gen.generate(new CMSProcessableByteArray(content),
                    new BcCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
            if (env.length > buffer.length) {
                return com.dalleria.ksw.RSKSWException.RSKSW_ERR_BUFFER_OVERFLOW;
            }
            System.arraycopy(env, 0, buffer, 0, env.length);
            return env.length;
        } catch (Exception e) {
            return com.dalleria.ksw.RSKSWException.RSKSW_ERR_ENVELOPE_FAILED;
        }
    }

    /** data 의 해시 (hash 길이에 따라 SHA-1 또는 SHA-256) 가 hash 와 같으면 0. */
    public int KSVerifyChain(byte[] data, int len, byte[] hash, int hashLen) {
        Digest digest = hashLen == 20 ? new SHA1Digest() : new SHA256Digest();
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, len);
        digest.doFinal(out, 0);
        return hashLen == out.length && KSDer.byteCompare(out, 0, hash, 0, hashLen) == 0
                ? 0 : com.dalleria.ksw.RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED;
    }

    public int getVersion(byte[] buffer) {
        byte[] v = VERSION.getBytes();
        System.arraycopy(v, 0, buffer, 0, v.length);
        return v.length;
    }
}
