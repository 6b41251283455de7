/*
 * Creates, stores and uses RSA key pairs in the Android Keystore so that byte arrays can be
 * encrypted and decrypted. Each instance is bound to one alias, chosen at construction. Both
 * constructors open the keystore and then call createKeyIfAbsent, so the alias normally holds an
 * encrypt/decrypt key pair before any other method runs. encrypt reads the public key from the
 * alias's stored certificate through getPublicKey2, and decrypt reads the private key through
 * getPrivateKey2, so a round trip needs instances with the same alias. createKeyPair makes a
 * separate signing key that needs user authentication, and two helpers work with caller-supplied
 * encoded keys instead of keystore entries.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.crypto.KSHex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHandler {
    private static final String logTag = "OPKeyStoreHandler";

    /**
     * Evaluated once when the class loads; API 23 is the first level with KeyGenParameterSpec, so
     * createKeyIfAbsent uses this flag to pick which spec builder it uses.
     */
    private static final boolean hasMarshmallowApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Provider name passed to both KeyStore.getInstance and KeyPairGenerator.getInstance; keys
     * generated through it are kept by the system keystore and are reached by alias rather than by
     * exporting key material.
     */
    private static final String keyStoreProvider = "AndroidKeyStore";
    private final String TOKEN_ALIAS = "onepassalias";
    private final String TOKEN_BIO_ALIAS = "onepassbioalias";
    /**
     * Every keystore operation except createKeyPair reads this alias, so it decides which key pair
     * an instance encrypts with, decrypts with and deletes; the one-argument constructor leaves it
     * at the default.
     */
    private String currentAlias = TOKEN_ALIAS;

    /**
     * Loaded by the constructors and used by createKeyIfAbsent and getPrivateKey2; createKeyPair
     * replaces it with a freshly loaded instance, while getPublicKey2 and deleteKey load their own
     * local keystore instead.
     */
    private KeyStore keyStore;
    /**
     * Only read on the pre-API-23 path, where KeyPairGeneratorSpec.Builder requires a Context.
     */
    private Context context;

    /**
     * Binds the instance to the default alias; the order is load the keystore, then ensure the key
     * exists.
     */
    @SuppressWarnings("unused")
    public KeyStoreHandler(Context ctx) {
        OnePassLogger.d(logTag, "OPKeyStoreHandler", DiscoveryData.b(""));
        context = ctx;

        try {
            // load(null) is required before containsAlias or getEntry; the Android Keystore takes
            // no stream or password. Each failure here is only logged, so construction continues
            // into createKeyIfAbsent, whose catch-all turns any resulting error into a false
            // return.
            keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);
        } catch (KeyStoreException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", DiscoveryData.b("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", DiscoveryData.b("") + e.getMessage());
        }

        // The boolean result is ignored, so a constructor finishes even when no key could be
        // created; later calls then fail with their own OPException codes.
        createKeyIfAbsent();
        OnePassLogger.d(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7(""));
    }

    // isBio selects the biometric key alias
    public KeyStoreHandler(Context ctx, boolean isBio) {
        OnePassLogger.d(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7(""));
        OnePassLogger.i(logTag, "OPKeyStoreHandler", DiscoveryData.b(""));
        context = ctx;

        // The alias must be chosen before createKeyIfAbsent runs, otherwise the key would be
        // created or checked under the wrong alias.
        if (isBio) {
            currentAlias = TOKEN_BIO_ALIAS;
        }else {
            currentAlias = TOKEN_ALIAS;
        }

        try {
            keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);
        } catch (KeyStoreException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", DiscoveryData.b("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(logTag, "OPKeyStoreHandler", DiscoveryData.b("") + e.getMessage());
        }


        createKeyIfAbsent();
        OnePassLogger.d(logTag, "OPKeyStoreHandler", AttestationCertificateChain.b_7(""));
    }

    /**
     * create token in AndroidKeyStore
     *
     * @return : if create success or already exist, return "true". if error, return "false"
     */
    public boolean createKeyIfAbsent() {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        try {
            OnePassLogger.i(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
            // Only the presence of the alias is checked, not the key type or its parameters. An
            // existing entry under this alias is therefore accepted as it is and never
            // regenerated.
            if (keyStore.containsAlias(currentAlias)) {
                OnePassLogger.i(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                return true;
            }
            // Create new key if needed
            else {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Sets a validity end 99 years from now. Only the pre-API-23 spec uses start and
                // end as certificate dates; the API 23+ builder leaves its certificate dates at
                // their defaults.
                end.add(Calendar.YEAR, 99);

                KeyPairGenerator generator = null;

                // On API 23+ the spec declares the key's allowed purposes, digests and encryption
                // padding. Those restrictions are enforced when the key is used, so the Cipher
                // transformations in encrypt and decrypt must fit them.
                if (hasMarshmallowApi) { // 마시멜로 이상 (api 23 이상)
                    OnePassLogger.i(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                    generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
                    // A 2048-bit modulus makes one RSA block 256 bytes. Because encrypt calls
                    // doFinal once, its input must fit in a single block after padding.
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(currentAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, DiscoveryData.b(""))
                            .setEncryptionPaddings(AttestationCertificateChain.b_7(""))
                            .setKeySize(2048)
                            .setCertificateSubject(new X500Principal(DiscoveryData.b("")))
                            .build();
                    generator.initialize(spec);
                } // 마시멜로 미만 (api 23 미만)
                else {
                    OnePassLogger.i(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
                    // The older spec has no purpose or padding settings. It instead needs the
                    // subject, serial number and validity dates of the self-signed certificate
                    // stored with the key.
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(currentAlias)
                            .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                            .setKeySize(2048)
                            .setSubject(new X500Principal(AttestationCertificateChain.b_7("")))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    // "RSA" is the same algorithm name as KeyProperties.KEY_ALGORITHM_RSA used on
                    // the other branch.
                    generator = KeyPairGenerator.getInstance("RSA", keyStoreProvider);
                    generator.initialize(spec);
                }
                // Generation also stores the pair under currentAlias. The returned KeyPair is
                // discarded because every later method reads the key back from the keystore by
                // alias.
                generator.generateKeyPair();
                OnePassLogger.i(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a null keystore field, is logged with its message and cause,
            // and execution falls through to the false return.
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getCause());
        }
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        return false;
    }

    //키 생성
    public KeyPair createKeyPair(byte[] keyNo) {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        try {
            // The signing key's alias is the string that KSHex.encodeLower builds from keyNo. It
            // is independent of currentAlias, so this key never collides with the encryption key
            // unless the strings match.
            String keyNoStr = KSHex.encodeLower(keyNo);
            // An existing entry with that alias is removed first, so each call replaces the
            // previous signing key for the same keyNo.
            if (keyStore.containsAlias(keyNoStr)) {
                keyStore.deleteEntry(keyNoStr);
            }

            // Reloads the keystore into the shared field, so later calls on this instance see a
            // freshly loaded keystore.
            keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);

            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStoreProvider);
            // The key may only sign, using SHA-256 with PKCS#1 padding, and has a 2048-bit modulus
            // with public exponent F4 (65537). setUserAuthenticationRequired(true) means the
            // private key works only after the user has authenticated.
            KeyGenParameterSpec.Builder keyGenParamsBuilder = new KeyGenParameterSpec.Builder(keyNoStr,
                    KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true) // 지문인식
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));

            // setInvalidatedByBiometricEnrollment exists from API 24. With true, enrolling a new
            // biometric permanently invalidates this key, and it must then be recreated through
            // this method.
            if (Build.VERSION.SDK_INT >= 24) {
                keyGenParamsBuilder.setInvalidatedByBiometricEnrollment(true);
            }

            generator.initialize(keyGenParamsBuilder.build());
            OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
            // The returned private key is a keystore handle, usable for signing but without
            // exportable key material.
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            // Algorithm, parameter, certificate and I/O failures escape as an unchecked
            // RuntimeException. Keystore and provider failures are only logged and end in the null
            // return below.
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
        }catch (NoSuchProviderException e) {
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
        }
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        return null;
    }

    /**
     * @return : return RSAPublicKey
     */
    public RSAPublicKey getPublicKey2() throws OPException {
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        RSAPublicKey publicKey;
        try {
            OnePassLogger.i(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            // A local keystore is loaded here rather than the shared field, so this lookup does
            // not depend on the field's state.
            KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);

            OnePassLogger.i(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + currentAlias);

            // With no protection parameter the entry is read directly. A missing alias gives a
            // null entry, and a non-private-key entry fails the cast. Both errors land in the
            // catch and become OPException code 6078.
            KeyStore.Entry entry = keyStore.getEntry(currentAlias, null);
            KeyStore.PrivateKeyEntry asn1ke = (KeyStore.PrivateKeyEntry) entry;
            // The public key is taken from the certificate stored with the entry, which is where
            // the keystore exposes the public half of a generated pair.
            publicKey = (RSAPublicKey) asn1ke.getCertificate().getPublicKey();
        } catch (Exception e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6078);
        }

        if (publicKey == null) {
            OnePassLogger.i(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        }
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        return publicKey;
    }

    /**
     * @return private key
     */
    public PrivateKey getPrivateKey2() throws OPException {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        PrivateKey priKey = null;
        try {
            // From API 28 getKey returns the private key handle directly. Earlier levels read the
            // whole entry and accept it only if it is a PrivateKeyEntry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                priKey = (PrivateKey) keyStore.getKey(currentAlias, null);
            } else {
                KeyStore.Entry keyStoreEntry = keyStore.getEntry(currentAlias, null);
                if (keyStoreEntry instanceof KeyStore.PrivateKeyEntry) {
                    // Get the Private Key
                    priKey = ((KeyStore.PrivateKeyEntry) keyStoreEntry).getPrivateKey();
                } else {
                    // A wrong entry type yields null instead of an exception. Only exceptions
                    // raised by the keystore become OPException code 6077.
                    OnePassLogger.w(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                    OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                    return null;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
            OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
            throw new OPException(e.getMessage(), 6077);
        }
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        return priKey;
    }

    /**
     * @return : success : "true"   fail : "false"
     */
    public boolean deleteKey() throws OPException {
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        KeyStore keyStore;
        try {
            // Loads its own keystore instance. A load failure is reported as code 6076, the same
            // code used for a failed delete.
            keyStore = KeyStore.getInstance(keyStoreProvider);
            keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6076);
        }

        if (null == keyStore) {
            OnePassLogger.w(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            return false;
        }
        try {
            // Delete this Key from the KeyStore
            keyStore.deleteEntry(currentAlias);
        } catch (KeyStoreException e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6076);
        }
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        return true;
    }

    /**
     * @param input : plain data need to be encrypted
     * @return : encrypted data
     */
    public byte[] encrypt(byte[] input) throws OPException {
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        byte[] encrypted;
        try {
            // The public key is fetched before the input is checked, so a missing key raises an
            // error even for empty input. Null or zero-length input then returns null rather than
            // an empty array.
            RSAPublicKey publicKey = getPublicKey2();

            if (null == input || input.length <= 0) {
                OnePassLogger.w(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
                OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
                return null;
            }

            // The transformation's padding must be one the key was generated to allow, and decrypt
            // must use a matching one for ciphertext to round-trip.
            Cipher inputCipher = Cipher.getInstance(AttestationCertificateChain.b_7(""));
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal encrypts one RSA block. Input longer than the block minus padding
            // overhead throws, and that error becomes code 6075.
            encrypted = inputCipher.doFinal(input);

        } catch (Exception e) {
            // This catch also catches the OPException from getPublicKey2 and rewraps it, so
            // callers see code 6075 instead of 6078 while keeping its message.
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getMessage());
            OnePassLogger.e(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7("") + e.getCause());
            OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
            throw new OPException(e.getMessage(), 6075);
        }
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        return encrypted;
    }

    /**
     * @param encrypted : encrypted data need to be decrypted
     * @return : decrypted data, plain data
     */
    public byte[] decrypt(byte[] encrypted) throws OPException {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        byte[] valueDecrypted;
        try {
            // The private key stays inside the keystore; the Cipher performs the RSA operation
            // through its handle.
            PrivateKey privateKey = getPrivateKey2();
            Cipher output = Cipher.getInstance(DiscoveryData.b(""));
            output.init(Cipher.DECRYPT_MODE, privateKey);
            valueDecrypted = output.doFinal(encrypted);
        } catch (OPException o) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + o.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + o.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw o;
        } catch (Exception e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6074);
        }
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        return valueDecrypted;
    }

    /**
     * Static and independent of any keystore: abyPublicKey must be a DER X.509
     * SubjectPublicKeyInfo encoding, as produced by PublicKey.getEncoded for RSA keys. Null or
     * empty input returns null before the key is parsed, so a malformed key goes unnoticed in that
     * case.
     */
    public static byte[] encryptWithPublicKey(byte[] abyPublicKey, byte[] input) throws OPException {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        byte[] encrypted;
        try {
            if (null == input || input.length <= 0) {
                OnePassLogger.w(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                return null;
            }

            Cipher inputCipher = Cipher.getInstance(DiscoveryData.b(""));

                // Parsing the key after creating the Cipher means an unknown transformation and a
                // bad key encoding both end in the same 6075 error.
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(abyPublicKey);
                PublicKey publicKey = keyFactory.generatePublic(keySpec);
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encrypted = inputCipher.doFinal(input);

        } catch (Exception e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6075);
        }
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        return encrypted;
    }

    /**
     * Uses no instance state. abyPrivateKey must be a DER PKCS#8 RSA private key, so it cannot be
     * a keystore-held key, whose material is not exportable. Failures use the same code, 6074, as
     * decrypt.
     */
    public byte[] decryptWithPrivateKey(byte[] abyPrivateKey, byte[] input) throws OPException {
        OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
        byte[] encrypted;
        try {
            if (null == input || input.length <= 0) {
                OnePassLogger.w(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                OnePassLogger.d(logTag, DiscoveryData.b(""), AttestationCertificateChain.b_7(""));
                return null;
            }

            Cipher inputCipher = Cipher.getInstance(DiscoveryData.b(""));

                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // private keys are encoded as PKCS#8
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(abyPrivateKey);
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

            inputCipher.init(Cipher.DECRYPT_MODE, privateKey);
            // As in decrypt, input must be exactly one RSA block for this key's modulus size, and
            // a padding mismatch throws during doFinal.
            encrypted = inputCipher.doFinal(input);

        } catch (Exception e) {
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getMessage());
            OnePassLogger.e(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b("") + e.getCause());
            OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
            throw new OPException(e.getMessage(), 6074);
        }
        OnePassLogger.d(logTag, AttestationCertificateChain.b_7(""), DiscoveryData.b(""));
        return encrypted;
    }
}
