/*
 * Holds the four parts of a key handle record (key handle, public key, app id and signature) as
 * byte arrays and converts them to and from one encrypted blob. deserialize decrypts a blob with a
 * wrap key, walks the length-prefixed fields in order and fills a new instance through its
 * setters. encrypt writes the same layout from the current fields and encrypts it. Errors from the
 * crypto and short-reading helpers are logged and rethrown, while records that fail the length
 * checks give null, so callers of deserialize must handle both outcomes.
 */
package com.dalleria.oms.auth.utility;

import com.priretec.fido.core.crypto.CipherUtil;
import com.priretec.fido.core.exception.FidoException;
import com.priretec.fido.core.util.ByteArrayUtil;
import com.priretec.fido.core.util.ShortConverter;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.AsmStringTable;
import com.dalleria.oms.auth.utility.crypto.StringTableD;

import java.util.Arrays;

public class RawKeyHandle {
    private static final String TAG = "RawKeyHandle";
    /**
     * The fields are package-private; in this class deserialize sets them through the setters.
     * They stay null until set, and encrypt needs all four to be non-null.
     */
    byte[] keyHandle;
    byte[] publicKey;
    byte[] signature;
    byte[] appId;

    // Layout: 1-byte length + key handle, 2-byte length + public key, 1-byte length + app id, 1-byte length + signature.
    public static RawKeyHandle deserialize(byte[] wrappedData, byte[] wrapKey) throws FidoException {
        OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
        byte[] data;
        try {
            data = ASMUtility.decryptwithWrapKey(wrappedData, wrapKey);
        } catch (FidoException e) {
            OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
            OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
            throw e;
        }

        int length = data.length;
        // The first byte is a signed Java byte. A key handle length of zero, or one with the high
        // bit set (which reads as negative), ends parsing with null before anything else is read.
        int keyHandleLength = data[0];
        if (keyHandleLength <= 0) {
            return null;
        } else {
            byte[] keyHandle = ByteArrayUtil.subArray(data, 1, (byte)keyHandleLength);
            // Example: take a decrypted 12-byte array [2, k1, k2, h1, h2, p1, p2, p3, 1, a1, 1,
            // s1] where h1 h2 read as 3. The key handle is bytes 1..2 and offset becomes 3, then 5
            // after the short. The public key is bytes 5..7, and offset 8 passes the check. The
            // app id length at 8 gives byte 9, offset 10 passes, and the signature length at 10
            // gives byte 11.
            int offset = 1 + keyHandleLength;

            short publicKeyLength;
            try {
                // ShortConverter reads the two-byte public key length at offset. If it fails, the
                // error is logged and rethrown instead of being turned into null.
                publicKeyLength = ShortConverter.readShort(data, offset);
            } catch (FidoException e) {
                OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(e.getMessage()).toString());
                OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
                OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
                throw e;
            }

            offset += 2;
            byte[] publicKey = ByteArrayUtil.subArray(data, offset, publicKeyLength);
            offset += publicKeyLength;
            // At least one more byte must remain for the app id length. Without it the record
            // counts as truncated and null is returned, with the length and offset logged.
            if (offset >= length) {
                OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
                OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(length).toString());
                OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(offset).toString());
                return null;
            } else {
                // The offset moves past the app id length byte before that byte is read at offset
                // - 1.
                ++offset;
                int appIdLength = data[offset - 1];
                byte[] appId = ByteArrayUtil.subArray(data, offset, (byte)appIdLength);
                offset += appIdLength;
                // The same check guards the signature length byte. Any bytes after the signature
                // are ignored.
                if (offset >= length) {
                    OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
                    OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(length).toString());
                    OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(offset).toString());
                    return null;
                } else {
                    int signatureLength = data[offset];
                    byte[] signature = ByteArrayUtil.subArray(data, offset + 1, (byte)signatureLength);
                    RawKeyHandle handle = new RawKeyHandle();
                    handle.setKeyHandle(keyHandle);
                    handle.setPublicKey(publicKey);
                    handle.setAppId(appId);
                    handle.setSignature(signature);
                    OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
                    return handle;
                }
            }
        }
    }

    /**
     * Writes the four fields in the layout that deserialize walks and returns CipherUtil's
     * encryption of that plaintext under key. Each length is narrowed by a cast to its one- or
     * two-byte field, so each part must fit its field for the record to be read back correctly.
     */
    public byte[] encrypt(byte[] key) throws FidoException {
        OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
        byte keyHandleLength = (byte)this.keyHandle.length;
        short publicKeyLength = (short)this.publicKey.length;
        byte appIdLength = (byte)this.appId.length;
        byte signatureLength = (byte)this.signature.length;
        byte[] keyHandleLengthBytes = new byte[]{keyHandleLength};
        byte[] publicKeyLengthBytes = ShortConverter.toBytes(publicKeyLength);
        byte[] appIdLengthBytes = new byte[]{appIdLength};
        byte[] signatureLengthBytes = new byte[]{signatureLength};
        byte[] plain = ByteArrayUtil.concat(keyHandleLengthBytes, this.keyHandle, publicKeyLengthBytes, this.publicKey, appIdLengthBytes, this.appId, signatureLengthBytes, this.signature);

        try {
            // The key parameter is reused to hold the ciphertext that is returned; reassigning it
            // does not affect the caller's key array.
            key = CipherUtil.encrypt(key, plain);
        } catch (FidoException e) {
            OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), new StringBuilder().insert(0, StringTableD.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
            OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
            throw e;
        }

        OnePassLogger.d("RawKeyHandle", AsmStringTable.decode(""), StringTableD.decode(""));
        return key;
    }

    /**
     * The getters and setters hand out and store the array references themselves, so changing a
     * returned array changes this handle.
     */
    public byte[] getSignature() {
        return this.signature;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getAppId() {
        return this.appId;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    /**
     * Lists each array through Arrays.toString between labels from the string tables, in the order
     * key handle, public key, app id, signature.
     */
    @Override
    public String toString() {
        return (new StringBuilder()).insert(0, StringTableD.decode("")).append(Arrays.toString(this.keyHandle)).append(AsmStringTable.decode("")).append(Arrays.toString(this.publicKey)).append(StringTableD.decode("")).append(Arrays.toString(this.appId)).append(AsmStringTable.decode("")).append(Arrays.toString(this.signature)).append(StringTableD.decode("")).toString();
    }
}
