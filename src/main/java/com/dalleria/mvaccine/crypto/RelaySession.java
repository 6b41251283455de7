package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

public class RelaySession {
    private static final int HASH_LENGTH = 20;
    private static final String EMPTY = "";
    private static final int KEY_LENGTH = 32;
    protected int count;
    protected byte[][] records;
    protected byte type;
    protected byte signMode;
    protected byte statusCode;
    protected byte[] token;
    byte[] certificate;
    private byte[] payload;
    private byte[] sessionKey;
    private int sessionKeyLength;
    protected int entryCount;
    protected byte[][] keyList;
    protected byte[][] longKeys;
    protected byte[][] shortKeys;
    private byte[] aesKey;
    private byte[] aesIv;
    private byte[] macKey;
    byte[] seed;
    private String deviceId;
    protected byte[] trailer;
    private CryptoSession codec;
    protected int lastError = 0;

    protected int parseResponse(byte[] response) throws IOException, CryptoException, Exception {
        byte[] data = this.codec.decode(response);
        checkBounds(data, 0, 1);
        LogUtil.logBytes(BerCodec.decodeString(EMPTY), data);
        LogUtil.log(BerCodec.decodeString(EMPTY) + (data.length - 1));
        LogUtil.log(BerCodec.decodeString(EMPTY) + data.length);
        this.statusCode = data[data.length - 1];
        LogUtil.log(BerCodec.decodeString(EMPTY) + this.statusCode);
        switch (this.statusCode) {
            case (3): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -502;
            }
            case (4): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -504;
            }
            case (7): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -507;
            }
            case (5): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -505;
            }
            case (6): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -506;
            }
            case (2): {
                LogUtil.log(BerCodec.decodeString(EMPTY));
                return -501;
            }
        }
        checkBounds(data, 0, 3);
        this.signMode = data[0];
        LogUtil.log(BerCodec.decodeString(EMPTY) + this.signMode);
        this.sessionKeyLength = data[1] & 255;
        this.sessionKeyLength <<= 8;
        this.sessionKeyLength += data[2] & 255;
        LogUtil.log(BerCodec.decodeString(EMPTY) + this.sessionKeyLength);
        checkBounds(data, 3, this.sessionKeyLength + 2);
        this.sessionKey = new byte[this.sessionKeyLength];
        System.arraycopy(data, 3, this.sessionKey, 0, this.sessionKeyLength);
        int length1 = data[3 + this.sessionKeyLength] & 255;
        int length2 = data[4 + this.sessionKeyLength] & 255;
        int length3 = (length1 << 8) + length2;
        LogUtil.log(BerCodec.decodeString(EMPTY) + length3);
        if (length3 != 0) {
            checkBounds(data, 5 + this.sessionKeyLength, length3);
            this.payload = new byte[length3];
            System.arraycopy(data, 5 + this.sessionKeyLength, this.payload, 0, length3);
        } else {
            LogUtil.log(BerCodec.decodeString(EMPTY));
        }
        if (length3 != 0) {
            checkBounds(this.payload, 0, 3);
            this.entryCount = this.payload[0] & 255;
            this.entryCount <<= 8;
            this.entryCount += this.payload[1] & 255;
            this.records = new byte[this.entryCount][];
            byte[] temp = new byte[length3 - 3];
            System.arraycopy(this.payload, 3, temp, 0, length3 - 3);
            int start = 0;
            // each record ends at its second ';' separator
            for (int i = 0; i < this.entryCount; i++) {
                int end;
                int j = 0;
                for (end = start; j < 2; end++) {
                    checkBounds(temp, end, 1);
                    if (temp[end] == 59) {
                        j++;
                    }
                }
                this.records[i] = new byte[end - start - 1];
                System.arraycopy(temp, start, this.records[i], 0, end - start - 1);
                start = end;
            }
        } else {
            this.entryCount = 0;
        }
        return 0;
    }

    public RelaySession(Context args) {
        this.codec = new CryptoSession();
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
        DeviceInfo.loadDeviceInfo(args);
    }

    protected void parseSessionData(byte[] response) throws IOException, CryptoException, Exception {
        byte[] data = this.codec.decode(response);
        LogUtil.logBytes(BerCodec.decodeString(EMPTY), data);
        checkBounds(data, 0, 3);
        this.signMode = data[0];
        LogUtil.log(BerCodec.decodeString(EMPTY) + data);
        LogUtil.log(BerCodec.decodeString(EMPTY) + this.signMode);
        this.sessionKeyLength = data[1] & 255;
        this.sessionKeyLength <<= 8;
        this.sessionKeyLength += data[2] & 255;
        LogUtil.log(BerCodec.decodeString(EMPTY) + this.sessionKeyLength);
        checkBounds(data, 3, this.sessionKeyLength + 2);
        this.sessionKey = new byte[this.sessionKeyLength];
        System.arraycopy(data, 3, this.sessionKey, 0, this.sessionKeyLength);
        int length1 = data[3 + this.sessionKeyLength] & 255;
        int length2 = data[4 + this.sessionKeyLength] & 255;
        int length3 = (length1 << 8) + length2;
        LogUtil.log(BerCodec.decodeString(EMPTY) + length3);
        if (length3 != 0) {
            checkBounds(data, 5 + this.sessionKeyLength, length3);
            this.payload = new byte[length3];
            System.arraycopy(data, 5 + this.sessionKeyLength, this.payload, 0, length3);
        } else {
            LogUtil.log(BerCodec.decodeString(EMPTY));
        }
        if (length3 != 0) {
            checkBounds(this.payload, 0, 3);
            this.entryCount = this.payload[0] & 255;
            this.entryCount <<= 8;
            this.entryCount += this.payload[1] & 255;
            this.records = new byte[this.entryCount][];
            byte[] temp = new byte[length3 - 3];
            System.arraycopy(this.payload, 3, temp, 0, length3 - 3);
            int start = 0;
            for (int i = 0; i < this.entryCount; i++) {
                int end = start;
                int j = 0;
                while (j < 2) {
                    checkBounds(temp, end, 1);
                    if (temp[end] == 59) {
                        j++;
                    }
                    end++;
                }
                this.records[i] = new byte[end - start - 1];
                System.arraycopy(temp, start, this.records[i], 0, end - start - 1);
                start = end;
            }
        } else {
            this.entryCount = 0;
        }
    }

    protected byte[] buildSecureMessage(String appPackage, byte[] keyStorePath) throws IOException, CryptoException, Exception {
        byte[] header = buildHeader();
        byte[] fileBytes = ByteUtil.readFile(appPackage + BerCodec.decodeString(EMPTY));
        LogUtil.logBytes(BerCodec.decodeString(EMPTY), fileBytes);
        byte[] keyFileData = ByteUtil.readFile(appPackage + BerCodec.decodeString(EMPTY));
        int keyBits = (new ConfigFile(keyFileData).getPublicKeyParser().modulusLength <= 33) ? 128 : 256;
        byte[] signature = null;
        try {
            LogUtil.log(BerCodec.decodeString(EMPTY), BerCodec.decodeString(EMPTY) + this.type);
            LogUtil.log(BerCodec.decodeString(EMPTY), BerCodec.decodeString(EMPTY) + this.signMode);
            switch (this.type) {
                case (1):
                case (2):
                case (3): {
                    if (this.signMode == 1) {
                        signature = NativeSigner.signRaw(this.keyList[0], appPackage, keyStorePath, keyBits, false);
                        break;
                    } else {
                        signature = NativeSigner.signOtherRaw(this.keyList[0], appPackage, keyStorePath, keyBits, false);
                        break;
                    }
                }
                case (-1): {
                    signature = new byte[fileBytes.length];
                    System.arraycopy(fileBytes, 0, signature, 0, fileBytes.length);
                    break;
                }
                case (4): {
                    if (this.signMode == 1) {
                        signature = NativeSigner.signRaw((keyBits == 128) ? this.shortKeys[0] : this.longKeys[0], appPackage, keyStorePath, keyBits, true);
                        break;
                    } else {
                        signature = NativeSigner.signOtherRaw((keyBits == 128) ? this.shortKeys[0] : this.longKeys[0], appPackage, keyStorePath, keyBits, true);
                        break;
                    }
                }
                case (17):
                case (18):
                case (19): {
                    byte[][] sigParts = new byte[this.count][];
                    int combined = 0;
                    for (int k = 0; k < this.count; ++k) {
                        sigParts[k] = (this.signMode == 1) ? NativeSigner.signRaw(this.keyList[k], appPackage, keyStorePath, keyBits, false) : NativeSigner.signOtherRaw(this.keyList[k], appPackage, keyStorePath, keyBits, false);
                        combined += sigParts[k].length + 2;
                    }
                    signature = new byte[combined + 1];
                    signature[0] = (byte)this.count;
                    int pos = 1;
                    for (int l = 0; l < this.count; ++l) {
                        signature[pos++] = (byte)(sigParts[l].length >>> 8 & 255);
                        signature[pos++] = (byte)(sigParts[l].length & 255);
                        System.arraycopy(sigParts[l], 0, signature, pos, sigParts[l].length);
                        pos += sigParts[l].length;
                    }
                    break;
                }
                case (20): {
                    byte[][] sigParts = new byte[this.count][];
                    int combined = 0;
                    for (int k = 0; k < this.count; ++k) {
                        sigParts[k] = (this.signMode == 1) ? NativeSigner.signRaw((keyBits == 128) ? this.shortKeys[k] : this.longKeys[k], appPackage, keyStorePath, keyBits, true) : NativeSigner.signOtherRaw((keyBits == 128) ? this.shortKeys[k] : this.longKeys[k], appPackage, keyStorePath, keyBits, true);
                        combined += sigParts[k].length + 2;
                    }
                    signature = new byte[combined + 1];
                    signature[0] = (byte)this.count;
                    int pos = 1;
                    for (int l = 0; l < this.count; ++l) {
                        signature[pos++] = (byte)(sigParts[l].length >>> 8 & 255);
                        signature[pos++] = (byte)(sigParts[l].length & 255);
                        System.arraycopy(sigParts[l], 0, signature, pos, sigParts[l].length);
                        pos += sigParts[l].length;
                    }
                }
            }
        }
        catch (Exception e) {
            LogUtil.log(BerCodec.decodeString(EMPTY), BerCodec.decodeString(EMPTY));
            this.lastError = -102;
            return null;
        }
        final PasswordKeyStore pwdStore = new PasswordKeyStore();
        try {
            pwdStore.decryptAndStore(fileBytes, keyStorePath);
            if (keyStorePath != null && keyStorePath.length > 0) {
                for (int i = 0; i < keyStorePath.length; ++i) {
                    keyStorePath[i] = 0;
                }
            }
        }
        catch (Exception e2) {
            LogUtil.log(BerCodec.decodeString(EMPTY), BerCodec.decodeString(EMPTY));
            this.lastError = -102;
            return null;
        }
        byte[] pwdData = pwdStore.requireSignature().getHash();
        if (signature == null) {
            return null;
        }
        byte[] payload = new byte[2 + signature.length + 2 + keyFileData.length + 1 + pwdData.length];
        payload[0] = (byte)(signature.length >>> 8 & 255);
        payload[1] = (byte)(signature.length & 255);
        System.arraycopy(signature, 0, payload, 2, signature.length);
        int idx = 2 + signature.length;
        payload[idx++] = (byte)(keyFileData.length >>> 8 & 255);
        payload[idx++] = (byte)(keyFileData.length & 255);
        System.arraycopy(keyFileData, 0, payload, idx, keyFileData.length);
        idx += keyFileData.length;
        payload[idx++] = (byte)(pwdData.length & 255);
        System.arraycopy(pwdData, 0, payload, idx, pwdData.length);
        final byte[] encrypted = this.encryptAes(payload);
        byte[] msg = new byte[21 + 2 + encrypted.length];
        int pos2 = 0;
        System.arraycopy(header, 0, msg, pos2, header.length);
        pos2 += header.length;
        msg[pos2++] = (byte)(encrypted.length >>> 8 & 255);
        msg[pos2++] = (byte)(encrypted.length & 255);
        System.arraycopy(encrypted, 0, msg, pos2, encrypted.length);
        return this.codec.encode(msg);
    }

    protected void parseKeyBlock(byte[] response) throws IOException, CryptoException {
        byte[] data = this.codec.decode(response);
        checkBounds(data, 0, 3);
        byte[] keyData = new byte[data.length - 3];
        LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + data);
        System.arraycopy(data, 3, keyData, 0, data.length - 3);
        final byte[] decrypted = this.decryptAes(keyData);
        checkBounds(decrypted, 0, 0);
        this.type = (byte)(data[0] & 255);
        LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.type);
        this.loadKeyData(decrypted);
        LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + decrypted);
    }

    protected byte[] buildRequestN() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final SequenceBlockGenerator generator = new SequenceBlockGenerator();
        final byte[] landlen = generator.generate(48);
        this.deriveKeys(landlen);
        final RsaPublicKeyParser parser = new RsaPublicKeyParser(this.sessionKey);
        final int n = landlen.length;
        final byte[] encrypted = new byte[(parser.modulusLength <= 33) ? 128 : 256];
        if (KSNative.nativeEmeEncrypt(encrypted, this.sessionKey, this.sessionKey.length, landlen, n) != 0) {
            LogUtil.logError(BerCodec.decodeString(EMPTY));
        }
        final byte[] body = this.padDeviceId();
        final byte[] encryptedBody = this.encryptAes(body);
        // header (21) + message type (1) + key length (2) + encrypted key
        final int n2 = encrypted.length + 24;
        final byte[] msg = new byte[n2 + 1 + encryptedBody.length];
        System.arraycopy(header, 0, msg, 0, header.length);
        int n3 = 0 + header.length;
        msg[n3++] = 78;
        msg[n3++] = (byte)(encrypted.length >> 8 & 255);
        msg[n3++] = (byte)(encrypted.length & 255);
        System.arraycopy(encrypted, 0, msg, n3, encrypted.length);
        n3 += encrypted.length;
        msg[n3++] = (byte)encryptedBody.length;
        System.arraycopy(encryptedBody, 0, msg, n3, encryptedBody.length);
        return this.codec.encode(msg);
    }

    protected byte[] buildRequestY() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final SequenceBlockGenerator generator = new SequenceBlockGenerator();
        final byte[] landlen = generator.generate(48);
        this.deriveKeys(landlen);
        final RsaPublicKeyParser parser = new RsaPublicKeyParser(this.sessionKey);
        final int n = landlen.length;
        final byte[] encrypted = new byte[(parser.modulusLength <= 33) ? 128 : 256];
        if (KSNative.nativeEmeEncrypt(encrypted, this.sessionKey, this.sessionKey.length, landlen, n) != 0) {
            LogUtil.logError(BerCodec.decodeString(EMPTY));
        }
        final byte[] body = this.padDeviceId();
        final byte[] encryptedBody = this.encryptAes(body);
        // header (21) + message type (1) + key length (2) + encrypted key
        final int n2 = encrypted.length + 24;
        final byte[] msg = new byte[n2 + 1 + encryptedBody.length];
        System.arraycopy(header, 0, msg, 0, header.length);
        int n3 = 0 + header.length;
        msg[n3++] = 89;
        msg[n3++] = (byte)(encrypted.length >> 8 & 255);
        msg[n3++] = (byte)(encrypted.length & 255);
        System.arraycopy(encrypted, 0, msg, n3, encrypted.length);
        n3 += encrypted.length;
        msg[n3++] = (byte)encryptedBody.length;
        System.arraycopy(encryptedBody, 0, msg, n3, encryptedBody.length);
        return this.codec.encode(msg);
    }

    protected int verifyMac(byte[] response) throws IOException, CryptoException, Exception {
        final byte[] data = this.codec.decode(response);
        checkBounds(data, 0, 2);
        final byte[] encBody = new byte[data.length - 2];
        System.arraycopy(data, 2, encBody, 0, data.length - 2);
        final byte[] decrypted = this.decryptAes(encBody);
        checkBounds(decrypted, 0, 2);
        final int seedLen = ((decrypted[0] & 255) << 8) + (decrypted[1] & 255);
        checkBounds(decrypted, 2, seedLen + 2);
        this.seed = new byte[seedLen];
        System.arraycopy(decrypted, 2, this.seed, 0, seedLen);
        int offset = 2 + seedLen;
        final int certHigh = decrypted[offset] & 255;
        offset++;
        final int certLen = (certHigh << 8) + (decrypted[offset] & 255);
        offset++;
        checkBounds(decrypted, offset, certLen + 1);
        this.certificate = new byte[certLen];
        System.arraycopy(decrypted, offset, this.certificate, 0, certLen);
        offset += certLen;
        final int sigLen = decrypted[offset] & 255;
        offset++;
        checkBounds(decrypted, offset, sigLen);
        final byte[] signature = new byte[sigLen];
        System.arraycopy(decrypted, offset, signature, 0, sigLen);
        final int macInputLen = 2 + seedLen + 2 + certLen;
        final byte[] macInput = new byte[macInputLen];
        System.arraycopy(decrypted, 0, macInput, 0, macInputLen);
        final byte[] computed = this.codec.mac(this.macKey, macInput);
        if (!this.bytesEqual(signature, computed)) {
            return -105;
        }
        return 0;
    }

    protected byte[] buildNameMessage(String deviceId) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        if (deviceId != null) {
            final byte[] nameBytes = deviceId.getBytes();
            LogUtil.log(BerCodec.decodeString(EMPTY) + deviceId);
            LogUtil.log(BerCodec.decodeString(EMPTY) + header.length);
            final byte[] msg = new byte[header.length + 2 + nameBytes.length];
            int pos = 0;
            System.arraycopy(header, 0, msg, pos, header.length);
            pos += header.length;
            msg[pos++] = (byte)(nameBytes.length >> 8 & 255);
            msg[pos++] = (byte)(nameBytes.length & 255);
            System.arraycopy(nameBytes, 0, msg, pos, nameBytes.length);
            LogUtil.log(BerCodec.decodeString(EMPTY) + nameBytes.length);
            LogUtil.log(BerCodec.decodeString(EMPTY) + msg.length);
            return this.codec.encode(msg);
        }
        LogUtil.log(BerCodec.decodeString(EMPTY) + deviceId);
        LogUtil.log(BerCodec.decodeString(EMPTY) + header.length);
        final byte[] msg2 = new byte[header.length + 2];
        int pos2 = 0;
        System.arraycopy(header, 0, msg2, pos2, header.length);
        pos2 += header.length;
        msg2[pos2++] = 0;
        msg2[pos2++] = 0;
        return this.codec.encode(msg2);
    }

    public int checkEmpty(byte[] response) throws IOException, CryptoException {
        if (response.length == 0) {
            return 0;
        }
        return -1;
    }

    protected byte[] buildEmptyRequest() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] return_bytes = new byte[header.length + 5];
        System.arraycopy(header, 0, return_bytes, 0, header.length);
        return return_bytes;
    }

    protected byte[] buildInitMessage() throws IOException, CryptoException {
        return this.codec.encodeEmpty();
    }

    public RelaySession() {
        this.codec = new CryptoSession();
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
    }

    public RelaySession(String serviceUrl, Context args) {
        this.codec = new CryptoSession();
        this.aesKey = new byte[16];
        this.aesIv = new byte[16];
        this.macKey = new byte[HASH_LENGTH];
        DeviceInfo.initWithPhoneNumber(serviceUrl, args);
    }

    protected byte[] buildMessage() throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        return this.codec.encode(header);
    }

    protected byte[] wrapMessage(byte[] data) throws IOException, CryptoException {
        return this.codec.encode(data);
    }

    protected byte[] buildKeepAlive() throws IOException, CryptoException {
        final byte[] data = this.buildHeader();
        return this.codec.encode(data);
    }

    protected int parseLength(byte[] response) throws IOException, CryptoException {
        return this.codec.lengthOf(response);
    }

    protected byte[] decodeMessage(byte[] data) throws IOException, CryptoException {
        return this.codec.decode(data);
    }

    private void loadKeyData(byte[] data) {
        LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + data);
        int pos = 0;
        switch (this.type) {
            case (3): {
                int length1 = 0;
                if (!inRange(data, pos, 2)) {
                    return;
                }
                this.keyList = new byte[1][];
                int length2 = data[pos++] & 255;
                length1 = length2 << 8;
                length1 += data[pos++] & 255;
                if (!inRange(data, pos, length1 + 2)) {
                    return;
                }
                this.keyList[0] = new byte[length1];
                System.arraycopy(data, pos, this.keyList[0], 0, length1);
                pos += length1;
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.keyList);
                int length3 = data[pos++] & 255;
                length3 <<= 8;
                length3 += data[pos++] & 255;
                if (!inRange(data, pos, length3)) {
                    return;
                }
                this.trailer = new byte[length3];
                System.arraycopy(data, pos, this.trailer, 0, length3);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.trailer);
                return;
            }
            case (4): {
                if (!inRange(data, pos, 2 + HASH_LENGTH + KEY_LENGTH + 2)) {
                    return;
                }
                this.shortKeys = new byte[1][];
                this.longKeys = new byte[1][];
                this.shortKeys[0] = new byte[HASH_LENGTH];
                this.longKeys[0] = new byte[KEY_LENGTH];
                pos += 2;
                System.arraycopy(data, pos, this.shortKeys[0], 0, HASH_LENGTH);
                pos += HASH_LENGTH;
                System.arraycopy(data, pos, this.longKeys[0], 0, KEY_LENGTH);
                pos += KEY_LENGTH;
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.shortKeys);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.longKeys);
                int length1 = data[pos++] & 255;
                length1 <<= 8;
                length1 += data[pos++] & 255;
                if (!inRange(data, pos, length1)) {
                    return;
                }
                this.trailer = new byte[length1];
                System.arraycopy(data, pos, this.trailer, 0, length1);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.trailer);
                return;
            }
            case (17):
            case (18): {
                int length1 = 0;
                pos = 2;
                if (!inRange(data, pos, 1)) {
                    return;
                }
                this.count = (data[pos++] & 255);
                this.keyList = new byte[this.count][];
                for (int i = 0; i < this.count; ++i) {
                    if (!inRange(data, pos, 2)) {
                        return;
                    }
                    length1 = (data[pos++] & 255);
                    length1 <<= 8;
                    length1 += (data[pos++] & 255);
                    if (!inRange(data, pos, length1)) {
                        return;
                    }
                    this.keyList[i] = new byte[length1];
                    System.arraycopy(data, pos, this.keyList[i], 0, length1);
                    pos += length1;
                }
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.keyList);
                return;
            }
            case (-1):
            case (1):
            case (2): {
                int length1 = 0;
                if (!inRange(data, pos, 2)) {
                    return;
                }
                this.keyList = new byte[1][];
                int length2 = data[pos++] & 255;
                length1 = length2 << 8;
                length1 += (data[pos++] & 255);
                if (!inRange(data, pos, length1)) {
                    return;
                }
                this.keyList[0] = new byte[length1];
                System.arraycopy(data, pos, this.keyList[0], 0, length1);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.keyList);
                return;
            }
            case (19): {
                int length1 = 0;
                pos = 2;
                if (!inRange(data, pos, 1)) {
                    return;
                }
                this.count = (data[pos++] & 255);
                this.keyList = new byte[this.count][];
                for (int i = 0; i < this.count; ++i) {
                    if (!inRange(data, pos, 2)) {
                        return;
                    }
                    length1 = (data[pos++] & 255);
                    length1 <<= 8;
                    length1 += (data[pos++] & 255);
                    if (!inRange(data, pos, length1)) {
                        return;
                    }
                    this.keyList[i] = new byte[length1];
                    System.arraycopy(data, pos, this.keyList[i], 0, length1);
                    pos += length1;
                }
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.keyList);
                if (!inRange(data, pos, 2)) {
                    return;
                }
                int length2 = data[pos++] & 255;
                length2 <<= 8;
                length2 += (data[pos++] & 255);
                if (!inRange(data, pos, length2)) {
                    return;
                }
                this.trailer = new byte[length2];
                System.arraycopy(data, pos, this.trailer, 0, length2);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.trailer);
                return;
            }
            case (20): {
                int length1 = 0;
                pos = 2;
                if (!inRange(data, pos, 1)) {
                    return;
                }
                this.count = (data[pos++] & 255);
                this.shortKeys = new byte[this.count][];
                this.longKeys = new byte[this.count][];
                for (int i = 0; i < this.count; ++i) {
                    if (!inRange(data, pos, 2 + HASH_LENGTH + KEY_LENGTH)) {
                        return;
                    }
                    // skip the two-byte entry length
                    ++pos;
                    ++pos;
                    this.shortKeys[i] = new byte[HASH_LENGTH];
                    this.longKeys[i] = new byte[KEY_LENGTH];
                    System.arraycopy(data, pos, this.shortKeys[i], 0, HASH_LENGTH);
                    pos += HASH_LENGTH;
                    System.arraycopy(data, pos, this.longKeys[i], 0, KEY_LENGTH);
                    pos += KEY_LENGTH;
                }
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.shortKeys);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.longKeys);
                if (!inRange(data, pos, 2)) {
                    return;
                }
                length1 = (data[pos++] & 255);
                length1 <<= 8;
                length1 += (data[pos++] & 255);
                if (!inRange(data, pos, length1)) {
                    return;
                }
                this.trailer = new byte[length1];
                System.arraycopy(data, pos, this.trailer, 0, length1);
                LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + this.trailer);
                return;
            }
        }
    }

    private byte[] padDeviceId() {
        final int maxLen = 20;
        deviceId = DeviceInfo.getPhoneNumber();
        final byte[] idBytes = deviceId.getBytes();
        final byte[] padded = new byte[maxLen];
        for (int i = padded.length - 1; i >= 0; --i) {
            padded[i] = 32;
        }
        if (idBytes.length == 10) {
            final byte[] paddedId = padded;
            System.arraycopy(idBytes, 0, paddedId, 0, 10);
        }
        else if (idBytes.length == 11) {
            final byte[] paddedId2 = padded;
            System.arraycopy(idBytes, 0, paddedId2, 0, 11);
        }
        else if (idBytes.length == 12) {
            final byte[] paddedId3 = padded;
            System.arraycopy(idBytes, 0, paddedId3, 0, 12);
        }
        return padded;
    }

    protected byte[] buildStringMessage(final String filePath) throws IOException, CryptoException {
        final byte[] header = this.buildHeader();
        final byte[] fileData = ByteUtil.readFile(filePath + BerCodec.decodeString(EMPTY));
        final byte[] encrypted = this.encryptAes(fileData);
        int len = header.length;
        byte[] payload = new byte[len + encrypted.length + 2];
        int pos = 0;
        System.arraycopy(header, 0, payload, pos, header.length);
        pos += header.length;
        payload[pos++] = (byte)(encrypted.length >> 8 & 255);
        payload[pos++] = (byte)(encrypted.length & 255);
        System.arraycopy(encrypted, 0, payload, pos, encrypted.length);
        payload = this.codec.encode(payload);
        return payload;
    }

    private byte[] decryptAes(byte[] data) {
        byte[] decrypted = null;
        try {
            final AesCipher aes = new AesCipher();
            decrypted = aes.decrypt(data, this.aesIv, this.aesKey);
            if (decrypted == null) {
                return null;
            }
        }
        catch (Exception e) {
            e.toString();
        }
        if (decrypted == null || decrypted.length == 0) {
            return decrypted;
        }
        final int padValue = decrypted[decrypted.length - 1];
        if (padValue > 16) {
            LogUtil.log(BerCodec.decodeString(EMPTY));
        }
        return decrypted;
    }

    protected void parseKeyBlockSilent(byte[] response) throws IOException, CryptoException {
        final byte[] serialized = this.codec.decode(response);
        checkBounds(serialized, 0, 3);
        final byte[] keyData = new byte[serialized.length - 3];
        System.arraycopy(serialized, 3, keyData, 0, serialized.length - 3);
        final byte[] decrypted = this.decryptAes(keyData);
        checkBounds(decrypted, 0, 0);
        this.type = (byte)(serialized[0] & 255);
        this.loadKeyData(decrypted);
        LogUtil.log(EMPTY, BerCodec.decodeString(EMPTY) + decrypted);
    }

    private static boolean inRange(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    private static void checkBounds(byte[] data, int offset, int length) throws IOException {
        if (!inRange(data, offset, length)) {
            throw new IOException("Malformed message");
        }
    }

    private boolean bytesEqual(byte[] left, byte[] right) {
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; ++i) {
            if (left[i] != right[i]) {
                return false;
            }
        }
        return true;
    }

    private byte[] encryptAes(byte[] data) {
        byte[] encrypted = null;
        // PKCS#7-style padding to the 16-byte block size
        final int padding = 16 - data.length % 16;
        final byte[] padded = new byte[data.length + padding];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = 0; i < padding; ++i) {
            padded[data.length + i] = (byte)padding;
        }
        try {
            final AesCipher aes = new AesCipher();
            encrypted = aes.encrypt(padded, this.aesIv, this.aesKey);
        }
        catch (Exception e) {
            e.toString();
        }
        return encrypted;
    }

    protected int parseToken(final byte[] response) throws IOException, CryptoException, Exception {
        final byte[] serialized = this.codec.decode(response);
        checkBounds(serialized, 0, 2);
        final int tokenLength = ((serialized[0] & 255) << 8) + (serialized[1] & 255);
        checkBounds(serialized, 2, tokenLength);
        this.token = new byte[tokenLength];
        System.arraycopy(serialized, 2, this.token, 0, tokenLength);
        return 0;
    }

    private byte[] buildHeader() {
        final byte[] id = this.padDeviceId();
        final byte[] header = new byte[21];
        int pos = 0;
        header[pos++] = DeviceInfo.getCarrierCode();
        System.arraycopy(id, 0, header, pos, HASH_LENGTH);
        return header;
    }

    // hashes the input three times in a chain; the 60 bytes give AES key, IV and MAC key
    private int deriveKeys(final byte[] input) {
        final Digest digest = new Digest();
        final byte[] h1 = digest.hash(input);
        final byte[] h2 = digest.hash(h1);
        final byte[] h3 = digest.hash(h2);
        final byte[] buffer = new byte[60];
        int pos = 0;
        System.arraycopy(h1, 0, buffer, pos, HASH_LENGTH);
        pos += HASH_LENGTH;
        System.arraycopy(h2, 0, buffer, pos, HASH_LENGTH);
        pos += HASH_LENGTH;
        System.arraycopy(h3, 0, buffer, pos, HASH_LENGTH);
        pos = 0;
        System.arraycopy(buffer, pos, this.aesKey, 0, 16);
        pos += 16;
        System.arraycopy(buffer, pos, this.aesIv, 0, 16);
        pos += 16;
        System.arraycopy(buffer, pos, this.macKey, 0, HASH_LENGTH);
        return 1;
    }

    protected int checkStatus(byte[] response) throws IOException, CryptoException {
        byte[] data = this.codec.decode(response);
        checkBounds(data, 0, 1);
        if (data[0] != 1) {
            return 0;
        }
        return -101;
    }

    protected byte[] buildHeaderMessage() throws IOException, CryptoException, Exception {
        final byte[] serialized = this.buildHeader();
        return this.codec.encode(serialized);
    }

    protected int getLastError() {
        return this.lastError;
    }
}
