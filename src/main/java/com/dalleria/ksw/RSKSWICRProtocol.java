package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSCrypto;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSICRProtocolTools;
import com.dalleria.crypto.KSNative;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * 인증서 이동 프로토콜 (중계 서버 경유).
 * <ul>
 * <li>import1: 가져올 기기가 12자리 인증번호를 만들고 그 색인을 서버에 등록한다 (SC200).</li>
 * <li>export1 (S-1): 내보낼 기기가 같은 번호로 인증서와 개인키를 SEED 로 암호화해 그 색인 아래 올린다
 * (SC202, 등록된 색인이 없으면 PT117).</li>
 * <li>import2: 가져올 기기가 올라온 데이터를 받아 푼다 (SC201, 아직 없으면 PT115).</li>
 * </ul>
 * 요청: 형식 2바이트 + 길이 2바이트 + 색인 (40바이트 hex) + 필드. 응답: 형식 2바이트 + 길이 2바이트 +
 * 길이(2바이트) 붙은 필드들 (코드, 메시지, 데이터).
 * KSICRProtocolTools 의 키 테이블 (buildKeyHashtable, createKeyTable) 은 가려진 키 이름이 모두 같아
 * 값이 겹치므로 쓰지 않고, 색인과 키를 KSNative 에서 바로 받는다.
 */
public final class RSKSWICRProtocol extends KSICRProtocolTools {
    private static final int TIMEOUT = 30000;
    private static final String TYPE_IMPORT1 = "R1";
    private static final String TYPE_IMPORT2 = "R2";
    private static final String TYPE_EXPORT1 = "S1";

    private final String masterIp;
    private final int masterPort;

    private String secureNum;
    private byte[] index;
    private byte[] seedKey;
    private byte[] seedIv;

    private byte[] cert;
    private byte[] key;
    private byte[] kmCert;
    private byte[] kmKey;

    public RSKSWICRProtocol(Context ctx, String masterIp, int masterPort) throws RSKSWException {
        RSKSWLibrary.getInstance(ctx);
        if (masterIp == null || masterIp.length() == 0 || masterPort <= 0 || masterPort > 65535) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        this.masterIp = masterIp;
        this.masterPort = masterPort;
    }

    public static int getLibraryState(Context ctx) {
        RSKSWLibrary.getInstance(ctx);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.appContext);
    }

    /** 인증번호 발급 */
    public Hashtable<String, Object> import1() {
        try {
            byte[] num = KSCrypto.generateRandom(12);
            for (int i = 0; i < num.length; i++) {
                num[i] = (byte) (((num[i] & 0xff) % 10) + '0');
            }
            deriveKeys(new String(num, StandardCharsets.US_ASCII));
            return exchange(packWithHeader(TYPE_IMPORT1, index, new byte[0]));
        } catch (RSKSWException e) {
            return result(CODE_ERR_PT_MAKE_INDEX, e.getMessage());
        }
    }

    /** import1 이 만든 12자리 인증번호 */
    public String generatedNumber() {
        return secureNum;
    }

    /** 인증서 받기 */
    public Hashtable<String, Object> import2() {
        cert = key = kmCert = kmKey = null;
        if (index == null) {
            return result(CODE_ERR_NULL_INDEX, "import1 not done");
        }
        Hashtable<String, Object> ret;
        try {
            ret = exchange(packWithHeader(TYPE_IMPORT2, index, new byte[0]));
        } catch (RSKSWException e) {
            return result(CODE_ERR_PT_INVALID_TYPE, e.getMessage());
        }
        byte[] data = (byte[]) ret.remove("DATA");
        if (data != null) {
            try {
                byte[] plain = decryptAndUnpad(data, seedKey, seedIv);
                cert = readLeadingShortField(plain);
                key = extractSecondShortField(plain);
                if (plain.length > 4 + cert.length + key.length) {
                    kmCert = extractThirdField(plain);
                    kmKey = extractFourthField(plain);
                }
            } catch (Exception e) {
                return result(CODE_ERR_PT_DECRYPTION, String.valueOf(e.getMessage()));
            }
        }
        return ret;
    }

    /** 인증서 보내기 (S-1) */
    public Hashtable<String, Object> export1(byte[] cert, byte[] key, String authCode) {
        if (cert == null || key == null) {
            return result(CODE_ERR_NULL_CERTPLUSKEY, "no certificate");
        }
        try {
            if (authCode == null || authCode.length() != 12) {
                throw new RSKSWException(CODE_ERR_PT_MAKE_INDEX);
            }
            deriveKeys(authCode);
            byte[] enc = padAndEncrypt(packTwoFields(cert, key), seedKey, seedIv);
            byte[] frame = new byte[4 + index.length + 2 + enc.length];
            System.arraycopy(TYPE_EXPORT1.getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 2);
            putShort(frame, 2, index.length + 2 + enc.length);
            System.arraycopy(index, 0, frame, 4, index.length);
            putShort(frame, 4 + index.length, enc.length);
            System.arraycopy(enc, 0, frame, 6 + index.length, enc.length);
            return exchange(frame);
        } catch (RSKSWException e) {
            return result(CODE_ERR_PT_MAKE_INDEX, "인증번호 12자리가 필요합니다");
        }
    }

    public byte[] getCert() {
        return cert;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getKmCert() {
        return kmCert;
    }

    public byte[] getKmKey() {
        return kmKey;
    }

    private void deriveKeys(String number) {
        byte[] idx = new byte[20];
        seedIv = new byte[16];
        seedKey = new byte[16];
        byte[] num = number.getBytes(StandardCharsets.US_ASCII);
        if (securityLevel == RSKSWConstCRSecLevel_SHA256) {
            KSNative.getInstance().icrpcore2(idx, seedIv, seedKey, num, num.length);
        } else {
            KSNative.getInstance().icrpcore(idx, seedIv, seedKey, num, num.length);
        }
        index = KSHex.encodeLower(idx).getBytes(StandardCharsets.US_ASCII);
        secureNum = number;
    }

    /** 요청을 보내고 응답의 코드, 메시지 (그리고 데이터가 있으면 "DATA") 를 돌려준다. */
    private Hashtable<String, Object> exchange(byte[] frame) {
        if (frame.length - 4 > MAX_PROTOCOL_DATA_LENGTH) {
            return result(CODE_ERR_PT_LENGTH, "data too long");
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(masterIp, masterPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] body = new byte[((head[2] & 0xff) << 8) + (head[3] & 0xff)];
            in.readFully(body);
            byte[] code = readLeadingShortField(body);
            byte[] message = extractSecondShortField(body);
            Hashtable<String, Object> ret = result(new String(code, StandardCharsets.US_ASCII),
                    new String(message, StandardCharsets.UTF_8));
            if (body.length > 4 + code.length + message.length) {
                ret.put("DATA", extractThirdField(body));
            }
            return ret;
        } catch (IOException | RuntimeException e) {
            RSKSWLog.printStackTrace(e);
            return result(CODE_ERR_NET_CONNECTION_FAIL, e.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                RSKSWLog.printStackTrace(e);
            }
        }
    }

    private static void putShort(byte[] b, int pos, int v) {
        b[pos] = (byte) ((v >>> 8) & 0xff);
        b[pos + 1] = (byte) (v & 0xff);
    }

    private static Hashtable<String, Object> result(String code, String message) {
        Hashtable<String, Object> ret = new Hashtable<String, Object>();
        ret.put("CODE", code);
        ret.put("MESSAGE", message == null ? "" : message);
        return ret;
    }
}
