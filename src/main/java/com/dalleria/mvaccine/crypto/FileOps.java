/*
 * File helpers for the crypto code. deleteRecursive deletes a directory's direct entries and then
 * the directory itself, reporting failures as error codes. The other two methods create a new
 * PasswordKeyStore on each call and return its result.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.IOException;

public final class FileOps {
    /**
     * name must name an existing directory, since list() returns null otherwise, and must end with
     * a separator, because entry names are appended to it directly. Entries are not descended
     * into, so a non-empty subdirectory fails to delete and returns ERROR_CODE_NEG_300.
     */
    public static int deleteRecursive(String name) {
        File file = new File(name);
        String[] info = file.list();
        for (int i = 0; i < info.length; ++i) {
            File temp = new File(name + "" + info[i]);
            if (temp.delete()) continue;
            return ErrorCodes.ERROR_CODE_NEG_300;
        }
        if (file.delete()) {
            return 0;
        }
        return ErrorCodes.ERROR_CODE_NEG_301;
    }

    public static int decryptFileWithKeys(String fileName, byte[] encryptionKey, byte[] macKey) throws CryptoException, IOException {
        PasswordKeyStore fkp = new PasswordKeyStore();
        LogUtil.logBytes(CryptoException.decodeString(""), encryptionKey);
        LogUtil.logBytes(CryptoException.decodeString(""), macKey);
        // Returns whatever PasswordKeyStore.saveEncrypted reports for this file and these two
        // keys.
        return fkp.saveEncrypted(fileName, encryptionKey, macKey);
    }

    public static int decryptFile(String fileName, byte[] mac) throws CryptoException, IOException {
        PasswordKeyStore fkp = new PasswordKeyStore();
        return fkp.loadFromFile(fileName, mac);
    }
}
