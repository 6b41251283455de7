/*
 * Reads and rewrites password-protected records kept in files, using the record parser it
 * inherits. Loading and checking parse a record with a password and report 0 on success or -102
 * when parsing returns null. decryptAndStore keeps the parsed SignatureData in lastSignature, and
 * requireSignature later returns it. saveEncrypted first runs the weak-password rules on its third
 * argument, then opens the existing file with its second argument, rebuilds the record so the
 * third argument becomes its password, and overwrites the file.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class PasswordKeyStore extends SealedDataCodec {
    static final String blankPrefix = "";
    static final String blankSuffix = "";
    static final String systemProperty = System.getProperty(CryptoException.decode(""));
    SignatureData pendingKeyInfo;
    SignatureData lastSignature = null;

    public int loadFromFile(String path, byte[] password)
            throws CryptoException, IOException {
        // The file read is always the given path plus a fixed suffix.
        String filePath = path + CryptoException.decode("");
        byte[] fileBytes = ByteUtil.readFile(filePath);

        // The parse result only decides the return code. An unrecognised algorithm identifier
        // throws CryptoException instead of yielding null.
        SignatureData idData = parseSignatureData(fileBytes, password);
        if (idData != null) {
            return 0;
        }
        return -102;
    }

    // Returns the negative code of the first weak-password rule that matches, or 1
    private int validateInput(byte[] password, int len) {
        // The rules run in a fixed order and the first one that fails decides the code: "aaaa"
        // gives -401, "1234" gives -402, "aabb" gives -403, "abcd" gives -404 and "a11112" gives
        // -405.
        if (checkAllSame(password, len) < 0) {
            return -401;
        }

        if (checkMonotonicSequence(password, len) < 0) {
            return -402;
        }

        if (checkPairedBytes(password, len) < 0) {
            return -403;
        }

        if (checkCharClasses(password, len) < 0) {
            return -404;
        }

        if (checkRepeatedDigits(password, len) < 0) {
            return -405;
        }

        return 1;
    }

    private int checkAllSame(byte[] data, int len) {
        // Needs at least one byte, because data[0] is read before the loop. A single byte counts
        // as all-same and gives -1.
        byte first = data[0];
        for (int i = 1; i < len; i++) {
            if (data[i] != first) {
                return 1;
            }
        }
        return -1;
    }

    private int checkDescendingSequence(byte[] data, int len) {
        for (int i = 1; i < len; i++) {
            // ASCII '0' followed by '9' is accepted as a wrap, so "21098" counts as descending and
            // returns -1.
            if (data[i] == 0x39 && data[i - 1] == 0x30) continue;
            if (data[i] != (data[i - 1] - 1)) {
                return 1;
            }
        }
        return -1;
    }

    private int checkAscendingSequence(byte[] data, int len) {
        for (int i = 1; i < len; i++) {
            // ASCII '9' followed by '0' is accepted as a wrap, so "78901" counts as ascending and
            // returns -1.
            if (data[i] == 0x30 && data[i - 1] == 0x39) continue;
            if (data[i] != (data[i - 1] + 1)) {
                return 1;
            }
        }
        return -1;
    }

    private int checkPairedBytes(byte[] data, int len) {
        // Odd lengths never match. Even lengths match only when bytes 0 and 1, 2 and 3, and so on
        // are equal, as in "aabbcc". "abab" does not match.
        if (len % 2 != 0) return 1;
        for (int i = 0; i < len; i += 2) {
            if (data[i] != data[i + 1]) return 1;
        }
        return -1;
    }

    private int checkCharClasses(byte[] data, int len) {
        int digits = countDigits(data, len);
        int upper = countUppercase(data, len);
        int lower = countLowercase(data, len);
        // With no ASCII digits this returns -1. With digits but no ASCII letters it returns -2.
        // validateInput treats both as -404.
        if (digits == 0) return -1;
        if (upper == 0 && lower == 0) return -2;
        return 1;
    }

    private int checkRepeatedDigits(byte[] data, int len) {
        LogUtil.log(ErrorMessages.decode("") + data.length + CryptoException.decode("") + len + ErrorMessages.decode(""));
        int repeatCount = 0;
        // Each adjacent equal pair of digits counts, so runs overlap: "111" counts 2 and passes,
        // while "1111" counts 3 and is rejected.
        for (int i = 0; i < len - 1; i++) {
            if (data[i] >= 0x30 && data[i] <= 0x39 && data[i + 1] >= 0x30 && data[i + 1] <= 0x39 && data[i] == data[i + 1]) {
                repeatCount++;
            }
        }
        if (repeatCount > 2) return -1;
        return 1;
    }


    private int countDigits(byte[] data, int len) {
        int count = 0;
        for (int i = 0; i < len; i++) {
            // Bytes 0x30 to 0x39 are the ASCII digits. The two counters below use the ASCII ranges
            // 'A' to 'Z' and 'a' to 'z'.
            if (data[i] >= 0x30 && data[i] <= 0x39) count++;
        }
        return count;
    }

    private int countUppercase(byte[] data, int len) {
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (data[i] >= 0x41 && data[i] <= 0x5A) count++;
        }
        return count;
    }

    private int countLowercase(byte[] data, int len) {
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (data[i] >= 0x61 && data[i] <= 0x7A) count++;
        }
        return count;
    }


    public SignatureData requireSignature()
            throws CryptoException {
        // lastSignature is set only by a successful decryptAndStore or decryptWithPassword.
        if (this.lastSignature == null) {
            throw new CryptoException(CryptoException.decode(""));
        }
        return this.lastSignature;
    }

    public byte[] decryptAndStore(byte[] data, byte[] password)
            throws CryptoException {
        SignatureData parsed = this.parseSignatureData(data, password);
        // On failure lastSignature keeps whatever an earlier call stored.
        if (parsed == null) {
            return null;
        }
        this.lastSignature = parsed;

        return parsed.getSignature();
    }

    public int saveEncrypted(String path, byte[] newPassword, byte[] keyBytes)
            throws CryptoException, IOException {
        // A weak key returns its negative rule code before the file is read, so the file stays
        // unchanged.
        int validation = this.validateInput(keyBytes, keyBytes.length);
        if (validation < 0) return validation;
        String filePath = path + ErrorMessages.decode("");
        byte[] fileBytes = ByteUtil.readFile(filePath);
        LogUtil.logBytes(CryptoException.decode(""), fileBytes);
        // If the record does not open with newPassword, encrypted is null and the file is not
        // written.
        byte[] encrypted = this.decryptWithKeys(fileBytes, newPassword, keyBytes);
        if (encrypted != null) {
            LogUtil.log(ErrorMessages.decode("") + filePath + CryptoException.decode(""));
            ByteUtil.writeFile(filePath, encrypted, false);
            return 0;
        }
        LogUtil.log(ErrorMessages.decode(""));
        return -102;
    }

    private byte[] decryptWithKeys(byte[] data, byte[] password, byte[] key)
            throws CryptoException, IOException {
        SignatureData parsed = this.parseSignatureData(data, password);
        if (parsed == null) return null;
        // The hash from the old record is carried over unchanged. Only the encryption is redone,
        // with key as the new password.
        return this.buildCipherMessage(parsed.getSignature(), key, parsed.getHash());
    }

    private int checkMonotonicSequence(byte[] data, int len) {
        // Ascending is tested first. Either direction gives -1.
        if (checkAscendingSequence(data, len) < 0) return -1;
        if (checkDescendingSequence(data, len) < 0) return -1;
        return 1;
    }

    private int checkCharsetOnly(byte[] data, int len) {
        int total = countDigits(data, len) + countUppercase(data, len) + countLowercase(data, len);
        // The total equals len only when every byte is an ASCII digit or letter.
        if (total != len) return -1;
        return 1;
    }

    public int checkPassword(byte[] data, String newPassword)
            throws CryptoException {

        // String.getBytes() uses the platform default charset, so non-ASCII passwords depend on
        // that setting.
        SignatureData result = this.parseSignatureData(data, newPassword.getBytes());
        if (result == null) {
            return -102;
        }
        return 0;
    }

    public byte[] decryptWithPassword(byte[] data, String passwordStr)
            throws CryptoException {
        // Same as decryptAndStore, so a successful call also updates lastSignature.
        return this.decryptAndStore(data, passwordStr.getBytes());
    }
}
