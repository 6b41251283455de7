// Stand-in for the KFTC smart-card SDK's state (the app card and the KFTC server's record of it),
// kept in memory: registration, the PIN digest, its failure count, the issued tokens and auth
// numbers. Shared by SSCKftcServerManager and SSCCardManager.
package kr.or.kftc.ssc.manager;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import kr.or.kftc.ssc.SSCException;

final class SSCCard {
    static final int ERR_KEY = 1001, ERR_SESSION = 1002, ERR_REG_CODE = 2001, ERR_NOT_REGISTERED = 2002,
            ERR_PARAM = 2003, ERR_NO_PIN = 3001, ERR_PIN = 3002, ERR_PIN_LOCKED = 3003, ERR_NO_CARD = 4001,
            ERR_DEVICE = 4002;
    static final int MAX_FAIL = 5;

    static final SSCCard INSTANCE = new SSCCard();
    static final SecureRandom RANDOM = new SecureRandom();

    byte[] keypadCipherKey;
    boolean registered;
    String pinDigest;
    int failCount;
    String cardToken;
    String serialNo;
    final Map<String, String> authNums = new HashMap<>();

    synchronized void reset() {
        registered = false;
        pinDigest = null;
        failCount = 0;
        cardToken = null;
        serialNo = null;
        authNums.clear();
    }

    void checkSession() throws SSCException {
        if (keypadCipherKey == null) throw new SSCException(ERR_SESSION, "KFTC server not connected");
    }

    /** The PIN arrives as the keypad's cipher text; only its digest is kept. */
    synchronized void verifyPin(String encPwd) throws SSCException {
        checkSession();
        if (pinDigest == null) throw new SSCException(ERR_NO_PIN, "PIN not registered");
        if (failCount >= MAX_FAIL) throw new SSCException(ERR_PIN_LOCKED, "PIN locked", failCount);
        if (!pinDigest.equals(digest(encPwd))) {
            failCount++;
            throw new SSCException(failCount >= MAX_FAIL ? ERR_PIN_LOCKED : ERR_PIN, "PIN mismatch", failCount);
        }
        failCount = 0;
    }

    synchronized String newCardToken() {
        cardToken = hex(random(16));
        return cardToken;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String digest(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }
}
