// Stand-in for the KFTC SSC SDK's server session: the key the secure keypad encrypts PINs with.
package kr.or.kftc.ssc.vo;

public class SSCKftcServerSession {
    private final byte[] keypadCipherKey;

    public SSCKftcServerSession(byte[] keypadCipherKey) {
        this.keypadCipherKey = keypadCipherKey;
    }

    public byte[] getKeypadCipherKey() {
        return keypadCipherKey;
    }
}
