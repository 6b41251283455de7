/*
 * Holds one set of static key state (account id, key version, session key, cached key and a ready
 * flag) that every instance shares, and builds all its crypto on it. importKey unwraps an incoming
 * key with an IV taken from KeyGenerator output and records the account through setSession. It
 * then splits that key in two: one half goes through KeyStoreHandler into cachedKey, and the other
 * becomes sessionKey. signRequest packs a SHA-256 digest and sessionKey into a
 * public-key-encrypted blob, and updateToken writes cachedKey to TokenStore, but only once
 * setInitialized(true) has been called after the import. decryptBytes and decryptString load the
 * stored key for the current account and splice it with incoming data into the arguments for
 * AesCipher.decrypt.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.Context;

import com.priretec.fido.uaf.auth.crypto.SignatureVerifier;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.KeyGenerator;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Manages the OnePass authentication keys and the stored tokens.
 */
public class AuthKeyManager {

    private static final String LOG_TAG = "OPAuthKeyManager";
    private static final String KEY_ALIAS = "onepassalias";
    /**
     * Keys and IVs are handled in halves of KEY_SIZE / 2 = 8 bytes throughout the class.
     */
    public static final int KEY_SIZE = 16;
    /**
     * Length of a SHA-256 digest; unwrapPayload reads exactly this many bytes before the length
     * byte.
     */
    public static final int HASH_SIZE = 32;
    /**
     * Besides being the initial key version, this value of 1 is used as the width of the single
     * length byte in signRequest and unwrapPayload.
     */
    public static final int STATE_FLAG = 1;
    public static final int MODE_FLAG = 2;
    /**
     * Static, so it is shared by every instance; it is set by deriveSessionKey or combineKeyHalves
     * and read by signRequest.
     */
    private static byte[] sessionKey = null;
    /**
     * The KeyStoreHandler-encrypted key half that updateToken persists; it stays null until
     * unwrapCachedKey succeeds.
     */
    private static byte[] cachedKey = null;
    private static String accountId = null;
    private static int keyVersion = STATE_FLAG;
    /**
     * Only setInitialized can make this true in the code shown; unwrapCachedKey and updateToken
     * set it back to false.
     */
    private static boolean initialized = false;
    public static String CHARSET_NAME = "UTF-8";
    private Context context;
    public static final byte[] EMPTY_BYTES = new byte[]{};

    /**
     * The context is kept so each call can build a fresh KeyStoreHandler or TokenStore.
     */
    public AuthKeyManager(Context context) {
        this.context = context;
    }

    public static String getAccountId() {
        return accountId;
    }

    /**
     * Must be called with true after importKey and before updateToken, because importKey always
     * leaves the flag false.
     */
    public static void setInitialized(boolean initialized) {
        AuthKeyManager.initialized = initialized;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    /**
     * Static, so it changes the account and version seen by every instance, including the account
     * used by unwrapPayload and the decrypt methods.
     */
    public static void setSession(String accountId, int keyVersion) {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + accountId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + keyVersion);

        AuthKeyManager.accountId = accountId;
        AuthKeyManager.keyVersion = keyVersion;

        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
    }

    /**
     * Unwraps wrappedKey and derives both key halves from it. Error codes: 6095 if IV generation
     * throws, 6051 if unwrapping yields null, 6053 if the cached half cannot be stored, 6054 if
     * the session key cannot be derived.
     */
    public void importKey(String accountId, byte[] wrappedKey) throws OPException {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + accountId);
        byte[] ivBytes = null;
        try {
            // The IV is the first KEY_SIZE characters of a generated string, taken as UTF-8 bytes;
            // substring throws, and the call fails with 6095, if that string is shorter than 16
            // characters.
            ivBytes = new KeyGenerator().generate().substring(0, KEY_SIZE).getBytes(CHARSET_NAME);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            throw new OPException(e.getMessage(), 6095);
        }
        if (ivBytes == null) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw new OPException(MetadataTOCJwt.decodeString(""), 6052);
        }

        byte[] clearKey = new AesCipher().unwrapKey(wrappedKey, ivBytes);
        if (clearKey == null) {
            OnePassLogger.e(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
            throw new OPException(SignatureVerifier.decodeString(""), 6051);
        }

        // The account is recorded with key version 0 before either key half exists, so a later
        // failure still leaves this account id in place.
        setSession(accountId, 0);

        // The cached half is built first, and deriveSessionKey runs only if it succeeded. Both
        // calls receive clearKey as recvHalfKey and the IV as challenge.
        if (!unwrapCachedKey(null, clearKey, ivBytes)) {

            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw new OPException(MetadataTOCJwt.decodeString(""), 6053);
        } else {

            if (!deriveSessionKey(null, clearKey, ivBytes)) {
                OnePassLogger.e(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
                throw new OPException(SignatureVerifier.decodeString(""), 6054);
            }
        }
    }

    /**
     * Returns challenge followed by recvHalfKey; for example, challenge {1,2} and recvHalfKey {3}
     * give {1,2,3}. The key argument is not read.
     */
    public byte[] concatBytes(RSAPublicKey rsaPublicKey, byte[] recvHalfKey, byte[] challenge) {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        byte[] concatHalfKey = new byte[recvHalfKey.length + challenge.length];

        Arrays.fill(concatHalfKey, (byte) 0);

        System.arraycopy(challenge, 0, concatHalfKey, 0, challenge.length);
        System.arraycopy(recvHalfKey, 0, concatHalfKey, challenge.length, recvHalfKey.length);
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return concatHalfKey;
    }

    /**
     * Builds the 16-byte sessionKey from the first 8 bytes of the IV followed by the first 8 bytes
     * of the unwrapped key. Both arrays must hold at least 8 bytes; shorter non-empty ones make
     * arraycopy throw rather than return false.
     */
    private boolean deriveSessionKey(RSAPublicKey rsaPublicKey, byte[] recvHalfKey, byte[] challenge) throws OPException {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));

        if (recvHalfKey == null || recvHalfKey.length <= 0) {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }

        if (challenge == null || challenge.length <= 0) {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }


        byte[] firstIvKey = new byte[KEY_SIZE / 2];
        System.arraycopy(challenge, 0, firstIvKey, 0, KEY_SIZE / 2);

        byte[] lastIvKey = new byte[KEY_SIZE / 2];
        System.arraycopy(recvHalfKey, 0, lastIvKey, 0, KEY_SIZE / 2);


        sessionKey = null;
        // concatBytes puts its third argument first, so the IV half leads: IV[0..8) || key[0..8).
        sessionKey = concatBytes(null, lastIvKey, firstIvKey);

        if (sessionKey != null) {
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return true;

        } else {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }

    }

    /**
     * Stores the second halves: IV bytes 8 to 16 followed by key bytes from 8 to the end,
     * encrypted by KeyStoreHandler into cachedKey. The IV needs at least 16 bytes and the key at
     * least 8.
     */
    private boolean unwrapCachedKey(RSAPublicKey rsaPublicKey, byte[] recvHalfKey, byte[] challenge) throws OPException {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        if (recvHalfKey == null || recvHalfKey.length <= 0) {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }

        if (challenge == null || challenge.length <= 0) {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }

        byte[] halfKey = new byte[KEY_SIZE / 2];
        System.arraycopy(challenge, KEY_SIZE / 2, halfKey, 0, KEY_SIZE / 2);

        // For a 32-byte unwrapped key this holds 24 bytes, so the encrypted plaintext is 8 + 24 =
        // 32 bytes.
        byte[] encKey = new byte[recvHalfKey.length - KEY_SIZE / 2];
        System.arraycopy(recvHalfKey, KEY_SIZE / 2, encKey, 0, encKey.length);

        byte[] concatKey = concatBytes(null, encKey, halfKey);
        KeyStoreHandler keyHandler = new KeyStoreHandler(this.context);
        // The flag drops before the old array is handed to RaonUtil.initByteArray, so updateToken
        // rejects the state until setInitialized(true) is called again.
        initialized = false;
        RaonUtil.initByteArray(cachedKey);

        cachedKey = keyHandler.encrypt(concatKey);
        if (cachedKey == null) {
            OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return false;
        }
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return true;

    }


    /**
     * Digests the encoded public key, the message and the nonce, appends sessionKey, and encrypts
     * the result with KeyStoreHandler.encryptWithPublicKey using keyHash. sessionKey must already
     * be set by importKey or combineKeyHalves. Any exception in the block makes the method return
     * null instead of throwing.
     */
    public String signRequest(byte[] keyHash, String message, String nonce) {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + message);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + nonce);
        byte[] concat = null;
        try {
            PublicKey publicKey = new KeyStoreHandler(context).getPublicKey2();
            if (publicKey == null) {
                OnePassLogger.w(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
                OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
                return null;
            }

            byte[] pubKey = publicKey.getEncoded();
            // Only the public key is Base64URL-encoded before hashing, while the nonce is
            // Base64URL-decoded, so the hashed input is encoded key || UTF-8 message || raw nonce
            // bytes.
            pubKey = Base64URLHelper.encodeToBytes(pubKey);

            byte[] append = message.getBytes("UTF-8");

            byte[] b64Nonce = Base64URLHelper.decode(nonce);
            OnePassLogger.printHex(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""), publicKey.getEncoded());
            OnePassLogger.printHex(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""), append);
            OnePassLogger.printHex(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""), b64Nonce);
            int concatLen = pubKey.length + append.length + b64Nonce.length;
            concat = new byte[concatLen];
            System.arraycopy(pubKey, 0, concat, 0, pubKey.length);
            System.arraycopy(append, 0, concat, pubKey.length, append.length);
            System.arraycopy(b64Nonce, 0, concat, pubKey.length + append.length, b64Nonce.length);

            OnePassLogger.printHex(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""), concat);
            // concat now holds the 32-byte digest, which fills the first HASH_SIZE bytes of
            // result.
            concat = RaonUtil.SHA256(concat);

            // hash || session key length || session key
            byte[] result = new byte[concat.length + STATE_FLAG + sessionKey.length];
            System.arraycopy(concat, 0, result, 0, concat.length);
            // Example: a 16-byte session key gives a 32 + 1 + 16 = 49-byte result with 16 stored
            // at offset 32. This is the layout unwrapPayload parses; lengths above 127 read back
            // as negative there.
            result[concat.length] = (byte) sessionKey.length;
            System.arraycopy(sessionKey, 0, result, concat.length + 1, sessionKey.length);

            concat = KeyStoreHandler.encryptWithPublicKey(keyHash, result);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            return null;
        }

        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return Base64URLHelper.encodeToString(concat);
    }


    /**
     * Replaces the entry for this domain with one whose key field is the literal string "null",
     * not a Java null. No key state is read or changed.
     */
    public void storeToken(String domain, String deviceId, String subDeviceId, String appId, String issuer) {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + domain);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + deviceId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + subDeviceId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + appId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + issuer);

        TokenStore store = new TokenStore(this.context);
        // Deleting first leaves at most one entry per domain after the save.
        store.delete(domain);
        store.save(domain, "null", deviceId, subDeviceId, appId, issuer);

        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));

    }

    /**
     * Persists cachedKey for the domain and then consumes it. Fails with 6056 if no key was cached
     * and with 6055 if setInitialized(true) has not been called since the last import or update.
     */
    public void updateToken(String domain, String deviceId, String subDeviceId, String appId, String issuer) throws OPException {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + domain);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + deviceId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + subDeviceId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + appId);
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + issuer);
        // An empty key is reported before the flag is checked. After a successful update the array
        // is still non-empty, so a repeat call fails at the flag check with 6055.
        if (cachedKey == null || cachedKey.length <= 0) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + issuer);
            throw new OPException(MetadataTOCJwt.decodeString(""), 6056);
        } else if (!initialized) {
            OnePassLogger.e(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString("") + issuer);
            throw new OPException(SignatureVerifier.decodeString(""), 6055);
        }

        TokenStore store = new TokenStore(this.context);
        store.delete(domain);
        // The key is stored as Base64URL text; decryptBytes and decryptString decode it with
        // Base64URLHelper.decode.
        String encCachedKey = Base64URLHelper.encodeToString(cachedKey);
        store.save(domain, encCachedKey, deviceId, subDeviceId, appId, issuer);
        // Clearing the flag and handing the array to RaonUtil.initByteArray makes each cached key
        // good for one update.
        initialized = false;
        RaonUtil.initByteArray(cachedKey);
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
    }

    /**
     * Removes one domain's token, or every token when domain equals the string
     * MetadataTOCJwt.decodeString returns here. The initialized flag is left unchanged.
     */
    public void deleteToken(String domain) {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + domain);

        TokenStore store = new TokenStore(this.context);
        if (MetadataTOCJwt.decodeString("").equals(domain)) {
            store.deleteAll();
        } else {
            store.delete(domain);
        }
        RaonUtil.initByteArray(cachedKey);
        OnePassLogger.d(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
    }

    /**
     * Decrypts encData with KeyStoreHandler and checks that it has the signRequest layout: a
     * SHA-256 digest, one length byte, then the payload. The digest must match the current account
     * id plus the nonce; the payload is returned as Base64URL text.
     */
    public String unwrapPayload(byte[] encData, String nonce) throws OPException {
        OnePassLogger.d(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
        OnePassLogger.i(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString("") + nonce);
        String retStr = null;
        try {
            byte[] decKey = new KeyStoreHandler(this.context).decrypt(encData);

            String accId = getAccountId();
            // A null account id is concatenated as the text "null", so the digest is still
            // computed and then fails to match.
            byte[] acc = (accId + nonce).getBytes("UTF-8");

            byte[] acc_hash = RaonUtil.SHA256(acc);
            byte[] enc_acc_hash = new byte[HASH_SIZE];
            System.arraycopy(decKey, 0x00, enc_acc_hash, 0x00, HASH_SIZE);

            OnePassLogger.printHex(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""), acc_hash);
            OnePassLogger.printHex(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""), enc_acc_hash);
            // A mismatch throws 6040, which the first catch rethrows unchanged instead of
            // converting it to 6039.
            if (!Arrays.equals(enc_acc_hash, acc_hash)) {
                OnePassLogger.i(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
                OnePassLogger.d(LOG_TAG, SignatureVerifier.decodeString(""), MetadataTOCJwt.decodeString(""));
                throw new OPException(SignatureVerifier.decodeString(""), 6040);
            }
            // The byte is signed, so a stored length from 128 to 255 becomes negative. The array
            // allocation then throws, and the call fails with 6039, as it also does when fewer
            // bytes follow the length byte than it states.
            int dataLength = decKey[HASH_SIZE];
            byte[] payLoadData = new byte[dataLength];
            System.arraycopy(decKey, HASH_SIZE + STATE_FLAG, payLoadData, 0, dataLength);

            retStr = Base64URLHelper.encodeToString(payLoadData);
            OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + dataLength);
        } catch (OPException e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw new OPException(e.getMessage(), 6039);
        }
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return retStr;
    }

    /**
     * Uses the key stored for the current account id. The IV is encData[0..8) || storedKey[0..8),
     * and the first AesCipher argument is encData[8..] || storedKey[8..]. Example: 24 bytes of
     * data and a 32-byte stored key give 16 + 24 = 40 bytes.
     */
    public byte[] decryptBytes(String encData) throws OPException {
        TokenStore store = new TokenStore(this.context);
        String account_Id = getAccountId();
        byte[] retByte = null;
        // The load runs outside the try, so an exception from TokenStore reaches the caller
        // unwrapped.
        String b64DecKey = store.load(account_Id);
        try {
            KeyStoreHandler keyHandler = new KeyStoreHandler(this.context);
            byte[] clearKey = keyHandler.decrypt(Base64URLHelper.decode(b64DecKey));

            byte[] encDatat = Base64URLHelper.decode(encData);
            byte[] iv = new byte[KEY_SIZE];
            // Both decoded arrays must hold at least 8 bytes, or arraycopy throws and the call
            // fails with 6044.
            byte[] aesKey = new byte[encDatat.length + clearKey.length - KEY_SIZE];
            System.arraycopy(encDatat, 0, iv, 0, KEY_SIZE / 2);
            System.arraycopy(clearKey, 0, iv, KEY_SIZE / 2, KEY_SIZE / 2);
            System.arraycopy(encDatat, KEY_SIZE / 2, aesKey, 0, encDatat.length - KEY_SIZE / 2);
            System.arraycopy(clearKey, KEY_SIZE / 2, aesKey, encDatat.length - KEY_SIZE / 2, clearKey.length - KEY_SIZE / 2);
            retByte = new AesCipher().decrypt(aesKey, iv);
        } catch (OPException e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw new OPException(e.getMessage(), 6044);
        }
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return retByte;
    }

    /**
     * Works like decryptBytes but splits from the ends: the IV is the last 8 bytes of the data
     * followed by the last 8 bytes of the stored key. The first argument is everything else from
     * each, data first.
     */
    public String decryptString(String encData) throws OPException {
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        OnePassLogger.i(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + encData);
        TokenStore store = new TokenStore(this.context);
        String plainStr = null;
        String account_Id = getAccountId();
        String b64DecKey = store.load(account_Id);

        try {
            KeyStoreHandler keyHandler = new KeyStoreHandler(this.context);
            byte[] clearKey = keyHandler.decrypt(Base64URLHelper.decode(b64DecKey));

            byte[] encDatat = Base64URLHelper.decode(encData);
            byte[] iv = new byte[KEY_SIZE];
            byte[] aesKey = new byte[encDatat.length + clearKey.length - KEY_SIZE];
            System.arraycopy(encDatat, (encDatat.length - KEY_SIZE / 2), iv, 0, KEY_SIZE / 2);
            System.arraycopy(clearKey, (clearKey.length - KEY_SIZE / 2), iv, KEY_SIZE / 2, KEY_SIZE / 2);
            System.arraycopy(encDatat, 0, aesKey, 0, encDatat.length - KEY_SIZE / 2);
            // For a 24-byte input and a 32-byte stored key, the 40-byte argument is data[0..16) ||
            // key[0..24).
            System.arraycopy(clearKey, 0, aesKey, encDatat.length - KEY_SIZE / 2, clearKey.length - KEY_SIZE / 2);

            byte[] plainByte = new AesCipher().decrypt(aesKey, iv);
            // Decodes with the platform default charset, not CHARSET_NAME.
            plainStr = new String(plainByte);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
            throw new OPException(e.getMessage(), 6044);
        }
        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return plainStr;
    }

    // For Create AES Session Key.
    public boolean combineKeyHalves(RSAPublicKey rsaPublicKey, byte[] recvHalfKey, byte[] challenge) {

        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));

        boolean result = false;

        byte[] concatHalfKey;
        try {

            // Keeps the first floor(n/2) bytes of recvHalfKey, one byte fewer when its length is
            // odd, followed by half of challenge measured the same way. The combined bytes replace
            // sessionKey and are not stored anywhere else.
            concatHalfKey = new byte[recvHalfKey.length + challenge.length];
            Arrays.fill(concatHalfKey, (byte) 0);
            // Example: 16-byte inputs give 8 + 8 bytes, recv[0..8) || challenge[0..8).
            int recvHalfKeyLength = (recvHalfKey.length / 2);

            if (recvHalfKey.length % 2 != 0) {
                recvHalfKeyLength = recvHalfKeyLength - 1;
            }
            // This copies more bytes than are kept, but the challenge copy starts at
            // recvHalfKeyLength and overwrites the extra ones.
            System.arraycopy(recvHalfKey, 0, concatHalfKey, 0, recvHalfKey.length - recvHalfKeyLength);
            int challengeLength = (challenge.length / 2);

            if (challenge.length % 2 != 0) {
                challengeLength = challengeLength - 1;
            }
            // Odd trace: recvHalfKey of 5 and challenge of 4 give lengths 1 and 2, so
            // concatHalfKey becomes r0,c0,c1,r3 and only r0,c0,c1 are kept.
            System.arraycopy(challenge, 0, concatHalfKey, recvHalfKeyLength, challenge.length - challengeLength);

            int concatLength = recvHalfKeyLength + challengeLength;
            byte[] concat = new byte[concatLength];
            System.arraycopy(concatHalfKey, 0, concat, 0, concat.length);
            // sessionKey is replaced before the KeyStoreHandler is built, so a failure there
            // returns false with the new key already in place.
            sessionKey = concat;

            KeyStoreHandler keyHandler = new KeyStoreHandler(this.context);

            result = true;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, MetadataTOCJwt.decodeString(""), SignatureVerifier.decodeString(""));
        return result;
    }
}
