/*
 * Splits one secret into two halves and later joins them again. saveKey encrypts the caller's
 * material with a newly generated 16-byte AES key. It keeps one half in memory (derivedKey: the
 * first 8 key bytes and the first 8 ciphertext bytes). The other half (the rest of the key and
 * ciphertext) goes into wrappedKey, encrypted by KeyStoreHandler. signRegistration returns the
 * memory half encrypted behind a SHA-256 hash, and updateRecord writes the wrapped half to the
 * OPBioSQLiteOpenHandler database under the current alias. getDecryptDerivedKey later takes the
 * returned half back from session data set by setSessionData and setChallenge, joins it with the
 * stored half and decrypts the original material.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.crypto.KSHex;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWUtils;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioSQLiteOpenHandler;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.KeyGenerator;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AesCipher;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.KeyStoreHandler;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class OPBioAuthKeyManager {

    /**
     * One shared instance per process, created lazily by getInstance and dropped by clearState or
     * Release.
     */
    private static OPBioAuthKeyManager instance;
    private static final String LOG_TAG = "OPBioAuthKeyManager";

    private Context context;
    /**
     * Encrypted blob set through setSessionData and read only by getDecryptDerivedKey, which hands
     * it to extractKS; it must be set before that call.
     */
    private byte[] sessionData;
    /**
     * Value that extractKS appends to the alias before hashing to check the decrypted session
     * data; set through setChallenge.
     */
    private String challenge;

    /**
     * Memory half of the split key, written by storeDerivedKey and read by signRegistration: the
     * first 8 bytes of the generated key followed by the first 8 bytes of the ciphertext, 16 bytes
     * in all.
     */
    private byte[] derivedKey = null;
    /**
     * Key-store-encrypted other half of the split key. It is written by storeWrappedKey, then
     * Base64URL encoded into the database and reset to null by updateRecord, so updateRecord must
     * run after saveKey.
     */
    private byte[] wrappedKey = null;
    /**
     * Alias used as the database key by updateRecord, getCertificateID, getPDID and
     * getDecryptDerivedKey, and hashed with the challenge in extractKS.
     */
    private String currentAlias = null;
    private String pendingAlias;

    /**
     * Number of generated-key characters kept by saveKey, and the length of the rebuilt AES key in
     * getDecryptDerivedKey.
     */
    public static final int KEY_LENGTH = 16;      // derived key
    /**
     * Length of the SHA-256 prefix that extractKS compares, and the offset of the length byte that
     * follows it.
     */
    public static final int HASH_LENGTH = 32;     // SHA-256 hash
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final String NULL_STRING = "null";

    private static final String BIO_KEY_ALIAS = "onepassaliasBio";
    /**
     * Caller material held between saveKey and decryptSecret, encrypted by KeyStoreHandler rather
     * than kept as plain bytes.
     */
    private byte[] encryptedSecret = null;
    /**
     * Certificate context logged by getCertificateID; it must be set through setCertInfo before
     * that call when logging is on.
     */
    private AdditionalCertInfoContext certInfo;

    public OPBioAuthKeyManager(Context context) {
        this.context = context;
    }

    /**
     * Wraps the application context, so the long-lived singleton does not keep a shorter-lived
     * context such as an activity alive. Later calls ignore their argument and return the existing
     * instance.
     */
    public static OPBioAuthKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioAuthKeyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the alias as it is, which may be null or empty; such a value is only logged as a
     * warning, not rejected.
     */
    public String getAlias(){
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
        if (currentAlias == null || currentAlias.isEmpty()) {
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
        }
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
        return currentAlias;
    }

    /**
     * Replaces the alias used by later database and hash operations. saveKey calls this itself.
     */
    public void setAlias(String userId){
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString("") + userId);
        currentAlias = userId;
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
    }

    /**
     * Encrypts the shared material with a generated 16-byte key, keeps the alias and the secret,
     * then builds the wrapped key and the derived key from the encrypted result.
     * @param aliasName
     * @param sharedNonceMaterial
     */
    public void saveKey(String aliasName, byte[] sharedNonceMaterial) throws OPException {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString("") + aliasName);

        byte[] derivedKey;
        try {
            KeyGenerator keyGen = new KeyGenerator();
            // Takes 16 characters of the generated string; the byte array is 16 bytes only when
            // those characters are single-byte in UTF-8. A generated string shorter than 16
            // characters makes substring throw, which becomes error 6095.
            derivedKey = keyGen.generateKey().substring(0, KEY_LENGTH).getBytes(CHARSET_UTF8);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString("") + e.getMessage());
            throw new OPException(e.getMessage(), 6095);
        }

        if (derivedKey == null) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
            throw new OPException(TrustedFacets.decodeString(""), 6052);
        }

        AesCipher aesCipher = new AesCipher();
        // The AES ciphertext of the caller material is what both halves are cut from; the
        // generated key is never stored whole.
        byte[] ukmn = aesCipher.encrypt(sharedNonceMaterial, derivedKey);

        if (ukmn == null) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString("") , TrustedFacets.decodeString(""));
            throw new OPException(DiscoveryData.decodeString(""), 6051);
        }

        // Alias and secret are updated before the halves are built, so a failure in either store
        // step leaves the new alias and secret in place while the key fields may be stale.
        setAlias(aliasName);
        // The plain material, not the ciphertext, is kept encrypted for a later decryptSecret.
        setEncryptedSecret(sharedNonceMaterial);

        // The wrapped half is built first; each store step reads bytes 0..8 or 8..16 of the same
        // generated key, so the key must be at least 16 bytes long.
        boolean successWrappedKey = storeWrappedKey(null, ukmn, derivedKey);
        if(!successWrappedKey){
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            throw new OPException(TrustedFacets.decodeString(""), 6053);
        }

        boolean successDrivedKey = storeDerivedKey(null, ukmn, derivedKey);
        if(!successDrivedKey){
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            throw new OPException(DiscoveryData.decodeString(""), 6054);
        }

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString("") , DiscoveryData.decodeString(""));
    }

    /**
     * Returns keymaterials followed by src; publicKey is not read. Example: keymaterials K1..K8
     * and src S1..S8 give K1..K8 S1..S8. A null array throws NullPointerException.
     */
    public byte[] concatBytes(RSAPublicKey publicKey, byte[] src, byte[] keymaterials){
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString("") , TrustedFacets.decodeString(""));
        byte[] data = new byte[src.length + keymaterials.length];
        Arrays.fill(data, (byte)0);
        System.arraycopy(keymaterials, 0, data, 0, keymaterials.length);
        System.arraycopy(src, 0, data, keymaterials.length, src.length);

        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString("") , TrustedFacets.decodeString(""));
        return data;
    }

    /**
     * Builds the derived key from the first 8 bytes of the message followed by
     * the first 8 bytes of the shared key material.
     * @param publicKey unused
     * @param sharedKeyMaterial encrypted material
     * @param message generated key
     * @return false if an input is empty
     */
    private boolean storeDerivedKey(RSAPublicKey publicKey, byte[] sharedKeyMaterial, byte[] message) {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        if (sharedKeyMaterial == null || sharedKeyMaterial.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        if (message == null || message.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        // Message bytes come first because concatBytes places its third argument ahead of its
        // second. Inputs shorter than 8 bytes pass the empty checks but make arraycopy throw, and
        // that exception is not caught here.
        byte[] kTmp = new byte[8];
        System.arraycopy(message, 0, kTmp, 0, 8);

        byte[] sDataTmp = new byte[8];
        System.arraycopy(sharedKeyMaterial, 0, sDataTmp, 0, 8);
        derivedKey = null;
        // Result is key[0..8) followed by ciphertext[0..8); getDecryptDerivedKey reads it back in
        // this same order from the returned session data.
        derivedKey = concatBytes(null, sDataTmp, kTmp);
        if (derivedKey == null) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        return true;
    }


    /**
     * Builds the wrapped key: bytes 8..15 of the message followed by the shared key material
     * from index 8, encrypted with the key store.
     * @param publicKey unused
     * @param sharedKeyMaterial encrypted material
     * @param message generated key
     * @return false if an input is empty or encryption gave nothing
     */
    private boolean storeWrappedKey(RSAPublicKey publicKey, byte[] sharedKeyMaterial, byte[] message) throws OPException {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        if (sharedKeyMaterial == null || sharedKeyMaterial.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        if (message == null || message.length <= 0) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        byte[] kTmp = new byte[8];
        // Needs a message of at least 16 bytes and shared material of at least 8 bytes; shorter
        // input throws from arraycopy or from the negative array size.
        System.arraycopy(message, 8, kTmp, 0, 8);

        byte[] sDataTmp = new byte[sharedKeyMaterial.length-8];
        System.arraycopy(sharedKeyMaterial, 8, sDataTmp, 0, sDataTmp.length);
        // Plaintext of the wrapped half is key[8..16) followed by ciphertext[8..end). With a
        // 32-byte ciphertext that is 8 + 24 = 32 bytes before key store encryption.
        byte[] merge = concatBytes(null, sDataTmp, kTmp);


        // The key store handler encrypts the half, so only ciphertext from it is kept in the field
        // and later in the database.
        KeyStoreHandler kh = new KeyStoreHandler(context, true);
        RaonUtil.initByteArray(wrappedKey);
        wrappedKey = kh.encrypt(merge);

        if(wrappedKey == null){
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return false;
        }
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        return true;
    }

    /**
     * Must follow saveKey: when derivedKey is still null, the length read throws, the exception is
     * caught, and null is returned. Any failure, including a missing key store public key, gives
     * null instead of an exception.
     */
    public String signRegistration(byte[] sdata_clientEncAuth, String flags, String finalChallenge) {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        byte[] encPrivateKey;
        try {
            KeyStoreHandler kh = new KeyStoreHandler(context, true);
            PublicKey tmp = kh.getPublicKey2();
            if (tmp == null) {
                OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
                OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
                return null;
            }
            // Hash input is the Base64URL text of the encoded public key, then the UTF-8 flags,
            // then the Base64URL-decoded final challenge, joined in that order with no separators.
            byte[] encModulus = Base64URLHelper.encodeToBytes(tmp.getEncoded());
            byte[] encFlags = flags.getBytes(CHARSET_UTF8);
            byte[] encFinalChallengeHash = Base64URLHelper.decode(finalChallenge);

            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), tmp.getEncoded());
            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), encFlags);
            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), encFinalChallengeHash);

            byte[] tc3_tc6 = new byte[encModulus.length + encFlags.length + encFinalChallengeHash.length];
            System.arraycopy(encModulus, 0, tc3_tc6, 0, encModulus.length);
            System.arraycopy(encFlags, 0, tc3_tc6, encModulus.length + 0, encFlags.length);
            System.arraycopy(encFinalChallengeHash, 0, tc3_tc6, encModulus.length + encFlags.length + 0, encFinalChallengeHash.length);
            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), tc3_tc6);

            // Hash 사이즈 32 byte
            byte[] tc3_tc6_hash = RaonUtil.SHA256(tc3_tc6);

            // hash, then one byte with the derived key length, then the derived key
            byte[] message = new byte[tc3_tc6_hash.length + 1 + derivedKey.length];
            System.arraycopy(tc3_tc6_hash, 0, message, 0, tc3_tc6_hash.length);
            message[tc3_tc6_hash.length + 0] = (byte) derivedKey.length;
            System.arraycopy(derivedKey, 0, message, tc3_tc6_hash.length + 1, derivedKey.length);

            // The message is encrypted through KeyStoreHandler.encryptWithPublicKey using
            // sdata_clientEncAuth; the result is returned Base64URL encoded.
            encPrivateKey = KeyStoreHandler.encryptWithPublicKey(sdata_clientEncAuth, message);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return null;
        }

        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        return Base64URLHelper.encodeToString(encPrivateKey);
    }

    /**
     * Replaces any row for userId with a fresh one. Seven columns hold the NULL_STRING text and
     * the rest take the current request, token, transaction id and device id. updateRecord later
     * fills the row for the current alias.
     */
    public void insertRecord(String userId) {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + userId);

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        sqliteHandler.delete(userId);
        sqliteHandler.insert(userId, NULL_STRING, NULL_STRING, NULL_STRING,
                NULL_STRING, NULL_STRING, NULL_STRING, NULL_STRING,
                OPDataManager.getAuthRequest(), OPDataManager.getUserToken(), OPDataManager.getTransactionId(), PhoneInfo.getDeviceId(context));

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    public void updateRecord(String authenticatorName, String authenticatorProtocolC, String certificateID, String auth_indexC) {

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + authenticatorName);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + authenticatorProtocolC);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + certificateID);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + auth_indexC);

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        // The row is chosen by currentAlias, not by a parameter, so the alias set during saveKey
        // must still match the row made by insertRecord. Once written, wrappedKey is nulled, so a
        // second call without a new saveKey encodes a null array.
        sqliteHandler.update(currentAlias, Base64URLHelper.encodeToString(wrappedKey), authenticatorName, authenticatorProtocolC, certificateID, auth_indexC);
        wrappedKey = null;

        // This refresh only logs stored certificates; it does nothing when logging is off and has
        // no effect on the update.
        refreshCertificates();

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    public void deleteRecord (String uid, String aaid) {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));

        OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + uid);
        OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + aaid);

        // A null or empty uid returns before the database is opened, so nothing is deleted and the
        // certificates are not logged.
        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return;
        }
        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        // A uid equal to the value from DiscoveryData.decodeString clears the whole table; any
        // other uid deletes only the rows matching both uid and aaid.
        if(DiscoveryData.decodeString("").equals(uid)){
            sqliteHandler.deleteAll();
        } else {
            sqliteHandler.delete(uid, aaid);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    public void deleteRecordByKeys (String uid, String authenticatorName, String codeType, String additional) {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + uid);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + authenticatorName);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + codeType);
        OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + additional);

        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return;
        }
        // Each of the three extra keys must be non-empty; one missing value aborts the call
        // without deleting anything.
        if (authenticatorName == null || authenticatorName.isEmpty() || codeType == null || codeType.isEmpty() || additional == null || additional.isEmpty()){
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return;
        }

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        // Here the match-all value comes from TrustedFacets.decodeString, unlike the other delete
        // methods, which use DiscoveryData.decodeString.
        if(TrustedFacets.decodeString("").equals(uid)){
            sqliteHandler.deleteAll();
        } else {
            sqliteHandler.delete(uid, authenticatorName, codeType, additional);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
    }

    /**
     * Same checks as the two-argument form, but a normal uid removes all of that user's rows
     * regardless of authenticator.
     */
    public void deleteRecord (String uid) {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));

        OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + uid);

        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            return;
        }

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        // The same match-all comparison as deleteRecord(uid, aaid) selects deleteAll over a
        // per-user delete.
        if(DiscoveryData.decodeString("").equals(uid)){
            sqliteHandler.deleteAll();
        } else {
            sqliteHandler.delete(uid);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    /**
     * Decrypts the session data, checks that its first 32 bytes are SHA-256 of alias + sData,
     * and returns the length-prefixed part that follows, Base64URL encoded.
     * @param toDecrypt encrypted session data
     * @param sData
     * @return encoded key part
     * @throws OPException
     */
    private String extractKS(byte[] toDecrypt, String sData) throws OPException {
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + sData);
        try {

            KeyStoreHandler kh = new KeyStoreHandler(context, true);
            byte[] encRaw = kh.decrypt(toDecrypt);

            // The hash is computed over the alias and sData joined as text, so a null alias
            // contributes the text "null" and the check fails unless the sender hashed that too.
            byte[] userHandle = RaonUtil.SHA256((getAlias() + sData).getBytes(CHARSET_UTF8));
            byte[] encUserHandle = new byte[HASH_LENGTH];
            System.arraycopy(encRaw, 0, encUserHandle, 0, HASH_LENGTH);


            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), userHandle);
            OnePassLogger.printHex(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""), encUserHandle);
            if (!Arrays.equals(encUserHandle, userHandle)) {
                OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
                OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
                throw new OPException(DiscoveryData.decodeString(""), 6040);
            }

            // The length byte is signed, so a value above 127 reads as negative; the array
            // allocation then throws, which ends as error 6039.
            byte[] encKS = new byte[encRaw[HASH_LENGTH]];
            System.arraycopy(encRaw, HASH_LENGTH + 1, encKS, 0, encKS.length);
            String info = Base64URLHelper.encodeToString(encKS);

            OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + encKS.length);
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return info;
        } catch (OPException e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            throw new OPException(e.getMessage(), 6039);
        }
    }

    /**
     * Rebuilds the key halves from the stored record and the session data and decrypts with them.
     * @return decrypted key
     * @throws OPException
     */
    public byte[] getDecryptDerivedKey() throws OPException {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        // A missing row yields null here; the isEmpty check below then throws
        // NullPointerException, which is reported as error 6044 rather than 6072.
        String encDerivedKey = sqliteHandler.select(getAlias());
        byte[] key;
        try {
            // Session data is checked before the stored row, so a hash mismatch (6040) is reported
            // even when the row is empty.
            String encInfo = extractKS(sessionData, challenge);
            KeyStoreHandler kh = new KeyStoreHandler(context, true);

            if (encDerivedKey.isEmpty()) {
                OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
                OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
                throw new OPException(TrustedFacets.decodeString(""), 6072);
            }

            byte[] encDerivedKeyKs = kh.decrypt(Base64URLHelper.decode(encDerivedKey));
            byte[] merge_encInfo = Base64URLHelper.decode(encInfo);
            byte[] info = new byte[KEY_LENGTH];
            // Example with a 32-byte ciphertext: the stored half decrypts to 32 bytes and the
            // returned half is 16, so this buffer is 32 + 16 - 16 = 32 bytes, the full ciphertext.
            byte[] iv = new byte[encDerivedKeyKs.length + merge_encInfo.length - KEY_LENGTH];

            // Key rebuild: returned[0..8) is key[0..8) and stored[0..8) is key[8..16), so together
            // they give the original 16-byte AES key.
            System.arraycopy(merge_encInfo, 0, info, 0, 8);
            System.arraycopy(encDerivedKeyKs, 0, info, 8, 8);
            // Ciphertext rebuild: returned[8..16) is ciphertext[0..8) and stored[8..end) is the
            // remainder of the ciphertext.
            System.arraycopy(merge_encInfo, 8, iv, 0, 8);
            System.arraycopy(encDerivedKeyKs, 8, iv, 8, encDerivedKeyKs.length-8);

            AesCipher aes = new AesCipher();
            // Decrypting the rebuilt ciphertext with the rebuilt key gives back the material first
            // passed to saveKey.
            key = aes.decrypt(iv, info);
        } catch (OPException e) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
            throw new OPException(e.getMessage(), 6044);
        }

        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        return key;
    }

    public void setSessionData(byte[] sessionData) {
        this.sessionData = sessionData;
    }
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }
    public void setCertInfo(AdditionalCertInfoContext certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * Returns the certificate stored for the current alias. Any exception is only logged, so the
     * result may be null; when decoding succeeds but logging fails, the decoded bytes are still
     * returned.
     */
    public byte[] getCertificateID(){
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        byte[] cert = null;
        try {
            refreshCertificates();
            String record = sqliteHandler.getCertficate(currentAlias);
            cert = Base64URLHelper.decode(record);
            if (OPLoggerManager.GetIsWritableLog()) {
                OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
                // Flag 2 is Android Base64.NO_WRAP. certInfo must have been set, or this throws
                // and is swallowed by the catch below.
                logCertificate(Base64.decode(certInfo.getCertificate(),2), context);
                OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
                logCertificate(cert, context);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
        return cert;
    }

    /**
     * Reads the value stored for the current alias and Base64URL-decodes it without a null or
     * error check, so exceptions reach the caller.
     */
    public byte[] getPDID(){
        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));

        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        String result = sqliteHandler.getEncPrivaekey(currentAlias);
        byte[] pdid = Base64URLHelper.decode(result);

        OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        return pdid;
    }

    /*
     * Keeps the secret in memory, encrypted with the key store handler. A null secret clears it.
     */
    public void setEncryptedSecret(byte[] secret) throws OPException {

        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
        if(secret == null) {
            encryptedSecret = null;
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return;
        }
        KeyStoreHandler kh = new KeyStoreHandler(context, true);
        encryptedSecret = kh.encrypt(secret);
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    /*
     * Decrypts the kept secret and clears it.
     */
    public byte[] decryptSecret() throws OPException {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        KeyStoreHandler kh = new KeyStoreHandler(context, true);
        byte[] secret = kh.decrypt(encryptedSecret);
        encryptedSecret = null;
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));

        return secret;
    }

    /**
     * Despite its name, it only parses and logs every stored certificate; nothing is changed. It
     * returns at once when logging is off, and decode or parse errors are only logged.
     */
    private void refreshCertificates() {
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
        if (OPLoggerManager.GetIsWritableLog() == false) {
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return;
        }
        OPBioSQLiteOpenHandler sqliteHandler = new OPBioSQLiteOpenHandler(context);
        String[] allCertInfo = sqliteHandler.getAllCertificateList();
        if (allCertInfo == null) {
            OnePassLogger.w(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            return;
        }
        try {
            OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + allCertInfo.length);
            for ( int i = 0; i < allCertInfo.length; i++ ) {
                if (allCertInfo[i] != null) {
                    logCertificate(Base64URLHelper.decode(allCertInfo[i]), context);
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
    }

    /**
     * Resets the alias, held secret and pending alias and drops the shared instance. derivedKey,
     * wrappedKey, sessionData and challenge keep their values on this object.
     */
    public void clearState() {
        currentAlias = null;
        encryptedSecret = null;
        instance = null;
        pendingAlias = null;
    }

    /**
     * After this, the next getInstance builds a new instance; holders of the old reference keep
     * using the old object.
     */
    public static void Release() {
        if(instance != null) {
            instance.clearState();
            instance = null;
        }
    }

    /**
     * Runs only when logging is enabled; it initialises the native library on each call, then logs
     * the certificate's hex and parsed fields. All exceptions are logged and swallowed.
     */
    public static void logCertificate(byte[] serverCert, Context mCallingContext) {
        try {
            if (OPLoggerManager.GetIsWritableLog() == false)
                return;

            RSKSWLibrary.initJniLib(mCallingContext.getApplicationContext());
            OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + KSHex.encodeUpper(serverCert));
            RSKSWCertificate certificate = new RSKSWCertificate(serverCert, null);
            OnePassLogger.i(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + certificate.getSubjectDn() + DiscoveryData.decodeString("") + certificate.getPolicy() + TrustedFacets.decodeString("") + certificate.getIssuerOrg() + DiscoveryData.decodeString("") + certificate.getNotAfterDate() + TrustedFacets.decodeString("") + certificate.getSerialNumber());
        } catch (RSKSWException e) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.errorCode);
            OnePassLogger.d(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, DiscoveryData.decodeString(""), TrustedFacets.decodeString("") + e.getMessage());
        }
    }

    /**
     * Returns null both for null input and when encoding throws, so callers cannot tell the two
     * cases apart.
     */
    public static String encodeCertificate(byte[] serverCert) {
        try {
            if(serverCert != null) {
                return RSKSWUtils.encode(serverCert,4);
            } else {
                OnePassLogger.i(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, TrustedFacets.decodeString(""), DiscoveryData.decodeString("") + e.getMessage());
        }
        return null;
    }
}
