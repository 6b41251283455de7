package com.dalleria.mvaccine.crypto;

/**
 * 인증서와 암호화된 개인키로 서명 데이터를 만든다.
 * 결과는 바이트, 소문자 hex 문자열({@link HexCodec#toLowerHex(byte[])}) 또는
 * {@link Base64Encoder} 로 인코딩한 문자열로 돌려준다.
 */
public final class CertSigner extends SecureEnvelope {
    /** 서명 인증서 파일 이름. */
    static final String signCertFileName = "signCert.der";
    /** 서명 개인키 파일 이름. */
    static final String signKeyFileName = "signPri.key";
    /** 디렉터리와 개인키 파일 이름 사이에 붙는 시스템 속성 값. */
    static final String propertyValue = System.getProperty(Strings.decode(""));
    /** 개인키 1회 로딩 래치. {@link #setPrivateKey(byte[])} 호출 후에만 true. */
    static boolean initialized = false;


    /**
     * 디렉터리 + 비밀번호 생성자. 디렉터리 안의 개인키 파일을 비밀번호로 복호해
     * 서명 키로 설정한다. 복호에 실패하면 {@link CryptoException}.
     * 이미 초기화됐으면 아무것도 하지 않는다.
     */
    public CertSigner(String path, String password) throws java.io.IOException, CryptoException {
        if (initialized) {
            return;
        }
        byte[] m = ByteUtil.readFile(path + propertyValue + signKeyFileName);
        PasswordKeyStore s = new PasswordKeyStore();
        byte[] keyBytes = s.decryptWithPassword(m, password);
        if (keyBytes == null) {
            throw new CryptoException(Strings.decode(""));
        }

        this.setPrivateKey(keyBytes);

        initialized = true;
    }


    /**
     * 개인키 파일 경로 + 비밀번호 생성자. 첫 번째 인자는 쓰지 않는다.
     * 이미 초기화됐으면 아무것도 하지 않는다.
     */
    public CertSigner(String path, String keyPath, String password) throws java.io.IOException, CryptoException {
        if (initialized) {
            return;
        }
        byte[] m = ByteUtil.readFile(keyPath);
        PasswordKeyStore s = new PasswordKeyStore();
        byte[] keyBytes = s.decryptWithPassword(m, password);
        if (keyBytes == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }

        this.setPrivateKey(keyBytes);

        initialized = true;
    }


    /** 인증서·개인키 바이트로 서명(바이너리 출력). */
    public byte[] signBytes(byte[] data, byte[] keyStore, byte[] hexIv, String alias) throws CryptoException {
        return seal(data, keyStore, hexIv, alias);
    }


    /** 소문자 hex 문자열 결과. */
    public String signToHex(byte[] data, byte[] keyStore, byte[] hexIv, String alias) throws CryptoException {
        return HexCodec.toLowerHex(signBytes(data, keyStore, hexIv, alias));
    }


    /**
     * 데이터와 서명 값을 [1][데이터 길이 2바이트][데이터][서명 길이 2바이트][서명] 형태로 묶는다.
     * 세 번째·네 번째 인자는 쓰지 않는다.
     */
    public byte[] signRaw(byte[] baseIn, byte[] keyStore, byte[] hexIv, String alias, String tag) throws java.io.IOException, CryptoException {
        BufferedEnvelope s = new BufferedEnvelope();
        byte[] packed = s.sign(keyStore, privateKey, tag);
        byte[] out = new byte[packed.length + baseIn.length + 5];
        out[0] = 1;
        out[1] = (byte) (baseIn.length >>> 8 & 0xFF);
        out[2] = (byte) (baseIn.length & 0xFF);
        System.arraycopy(baseIn, 0, out, 3, baseIn.length);
        int df = baseIn.length + 3;
        out[df++] = (byte) (packed.length >>> 8 & 0xFF);
        out[df++] = (byte) (packed.length & 0xFF);
        System.arraycopy(packed, 0, out, df, packed.length);
        df += packed.length;
        return out;
    }


    /**
     * 디렉터리(`signCert.der`, `signPri.key` 쌍) 기반으로 묶음 서명(바이너리 출력).
     */
    public byte[] signWithFiles(byte[] baseIn, String keyStore, String hexIv, String tag) throws java.io.IOException, CryptoException {
        return this.signRaw(baseIn, ByteUtil.readFile(keyStore + "/" + signCertFileName), ByteUtil.readFile(keyStore + "/" + signKeyFileName), hexIv, tag);
    }


    /** 명시적 경로 쌍 기반 서명(소문자 hex 문자열 결과). */
    public String signWithPathsToHex(byte[] baseIn, String keyStore, String hexIv, String tag) throws java.io.IOException, CryptoException {
        return HexCodec.toLowerHex(this.signWithPaths(baseIn, keyStore, hexIv, tag));
    }


    /** sign 디렉터리의 {@code signCert.der}와 {@code signPri.key} 쌍으로 서명. */
    public byte[] signInDirBytes(byte[] data, String signDir, String pw) throws java.io.IOException, CryptoException {
        return this.seal(data, ByteUtil.readFile(signDir + "/" + signCertFileName), ByteUtil.readFile(signDir + "/" + signKeyFileName), pw);
    }


    /** hex 바이트를 디코드해 서명한다. */
    public byte[] signHexBytes(byte[] hexData) throws CryptoException {
        return this.signChecked(HexCodec.decodeHex(hexData));
    }


    /** 데이터와 인증서 바이트로 서명. */
    public byte[] signData(byte[] data, byte[] cert) throws CryptoException {
        return this.signWithCertificate(data, cert);
    }


    /** hex 문자열을 디코드해 서명한다. */
    public byte[] signHexString(String hexData) throws CryptoException {
        return this.signChecked(HexCodec.decodeHex(hexData));
    }


    /** null 입력이면 {@link CryptoException}, 아니면 설정된 개인키로 서명한다. */
    public byte[] signChecked(byte[] data) throws CryptoException {
        if (data == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }
        return this.signMessage(data);
    }


    /** sign 디렉터리 쌍으로 서명(소문자 hex 문자열 결과). */
    public String signInDirToHex(byte[] data, String signDir, String pw) throws java.io.IOException, CryptoException {
        return HexCodec.toLowerHex(this.signInDirBytes(data, signDir, pw));
    }


    /** sign 디렉터리의 쌍으로, 태그 없이 묶음 서명한다. */
    public byte[] signInDir(byte[] baseIn, String keyStore, String hexIv) throws java.io.IOException, CryptoException {
        return this.signWithFiles(baseIn, keyStore, hexIv, null);
    }


    /** 명시적 경로 쌍 기반 서명(Base64 문자열 결과). */
    public String signWithPathsToBase64(byte[] baseIn, String certPath, String keyPath, String tag) throws java.io.IOException, CryptoException {
        return new String(Base64Codec.encode(CertSigner.this.signWithPaths(baseIn, certPath, keyPath, tag)));
    }


    /** sign 디렉터리 인증서 쌍으로 서명(Base64 문자열 결과). */
    public String signInDirToBase64(byte[] data, String signDir, String pw) throws java.io.IOException, CryptoException {
        return new String(Base64Codec.encode(this.signInDirBytes(data, signDir, pw)));
    }


    /** 인증서·개인키 바이트로 서명(Base64 문자열 결과). */
    public String signBytesToBase64(byte[] data, byte[] keyStore, byte[] hexIv, String alias) throws CryptoException {
        return new String(Base64Codec.encode(CertSigner.this.signBytes(data, keyStore, hexIv, alias)));
    }


    /** 명시적 경로 쌍 기반 서명(바이너리 출력). */
    public byte[] signWithPaths(byte[] baseIn, String certPath, String keyPath, String tag) throws java.io.IOException, CryptoException {
        return this.seal(baseIn, ByteUtil.readFile(certPath), ByteUtil.readFile(keyPath), tag);
    }


    /** 데이터와 인증서 바이트로 서명(Base64 문자열 결과). */
    public String signDataToBase64(byte[] data, byte[] cert) throws CryptoException {
        return new String(Base64Codec.encode(this.signWithCertificate(data, cert)));
    }


    /** 데이터와 인증서 바이트로 서명(소문자 hex 문자열 결과). */
    public String signDataToHex(byte[] data, byte[] cert) throws CryptoException {
        return HexCodec.toLowerHex(this.signWithCertificate(data, cert));
    }

    public CertSigner() { super(); }
}
