package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSRand;
import com.dalleria.crypto.KSW_EncDecCrypto;

import java.util.ArrayList;

/**
 * <p>RSKSWSidManager 클래스는 SID 를 관리하기 위한 클래스입니다.</p>
 */
public final class RSKSWSidManager {
    /** 아이디 값 */
    public static final int SID = 0;

    /** iv 값 */
    public static final int IV = 1;

    /** key 값 */
    public static final int KEY = 2;

    /** macKey 값 */
    public static final int MACKEY = 3;

    /** 더미 값 */
    public static final int DUMMY = 4;

    /** 자기 자신을 나타내는 인스턴스 객체 */
    private static RSKSWSidManager instance = null;

    /** 암호화 모듈인스턴스 */
    private KSW_EncDecCrypto crypto = null;

    /** 암호화된 정보 */
    private ArrayList<byte[]> encParams = null;

    /**
     * 저장된 암복호화 정보를 복호화하여 읽어옵니다.
     * SID 가 일치하지 않으면 null 을 반환합니다.
     *
     * @param sid - SID
     * @return - 암복호화 관련 정보들이 저장된 ArrayList
     */
    public ArrayList getEncParams(String sid) {
        ArrayList ret = new ArrayList();
        if (encParams != null && encParams.size() > 0) {
            for (int i = 0; i < encParams.size(); i++) {
                byte[] rawData = crypto.simpleDec((byte[]) encParams.get(i));
                if (i == SID) {
                    if (sid.compareToIgnoreCase(new String(rawData)) != 0) {
                        return null;
                    }
                }
                ret.add(rawData);
            }
        }
        return ret;
    }

    /**
     * 현재 SID USER ID 값을 삭제하고 초기화 합니다.
     *
     * @param username - 사용자 ID
     * @return - 삭제 여부에 대한 값
     */
    public boolean deleteSid(String username) {
        if (encParams == null || encParams.isEmpty()
                || (encParams.get(0) == null || ((byte[]) encParams.get(0)).length == 0)) {
            return true;
        }
        if (username.equalsIgnoreCase(new String(crypto.simpleDec((byte[]) encParams.get(0))))) {
            encParams.removeAll(encParams);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 암복호화 정보를 암호화하여 저장합니다.
     *
     * @param sid - SID 값
     * @param iv - 초기화 벡터
     * @param key - 대칭키
     * @param macKey - 해시 맥
     * @param dummy - 더미 값
     */
    public void setEncParams(String sid, byte[] iv, byte[] key, byte[] macKey, byte[] dummy) {
        if (encParams == null) {
            encParams = new ArrayList();
        } else {
            encParams.removeAll(encParams);
        }
        encParams.add(crypto.simpleEnc(sid.getBytes()));
        encParams.add(crypto.simpleEnc(iv));
        encParams.add(crypto.simpleEnc(key));
        encParams.add(crypto.simpleEnc(macKey));
        encParams.add(crypto.simpleEnc(dummy));
    }

    /**
     * RSKSWSidManager 객체를 생성하면서, 해당 객체를 반환합니다.
     *
     * @param ctx - 사용하고 있는 Activity 의 Context
     */
    public synchronized static RSKSWSidManager getInstance(Context ctx) {
        if (instance == null) {
            try {
                instance = new RSKSWSidManager(ctx);
            } catch (RSKSWException e) {
                instance = null;
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 암호화 모듈을 초기화하여 RSKSWSidManager 객체를 생성합니다.
     *
     * @param ctx - 사용하고 있는 Activity 의 Context
     * @throws RSKSWException - 예외 처리
     */
    private RSKSWSidManager(Context ctx) throws RSKSWException {
        crypto = new KSW_EncDecCrypto(ctx);
    }

    /**
     * SID 값을 생성합니다.
     *
     * @param userID - 사용되지 않는 값
     * @return sid - 생성된 id 값
     * @throws RSKSWException - 난수 생성 오류
     */
    public String generateSid(String userID) throws RSKSWException {
        return randomHex(10);
    }

    /**
     * 10 바이트 크기의 난수를 생성한후 대문자 Hex Encoding 된 String 값을 반환 합니다.
     *
     * @param size - 데이터의 크기 (사용되지 않으며 항상 10 바이트를 생성합니다)
     * @return - Hex Enc 된 String
     * @throws RSKSWException - 난수 생성 오류
     */
    private String randomHex(int size) throws RSKSWException {
        KSRand rand = new KSRand();
        byte[] randBytes = rand.getRand(10);
        return KSHex.encodeUpper(randBytes);
    }

    /**
     * 체인 인증서를 검증합니다.
     *
     * @param data - 체인 검증에 필요한 데이터 값
     * @param hash - 체인 검증 HASH 값
     * @return - 검증 결과 값
     */
    public static int verifyChainCert(byte[] data, byte[] hash) {
        return KSNative.getInstance().KSVerifyChain(data, (data.length), hash, (hash.length));
    }

    /**
     * 저장된 암복호화 정보를 삭제합니다.
     */
    public void reset() {
        if (encParams != null) {
            encParams.removeAll(encParams);
        }
    }

    /**
     * 끝에서부터 문자마다 '0' 과 'M' 을 번갈아 xor 한 문자열을 반환합니다.
     *
     * @param data - 변환할 문자열
     * @return - xor 된 문자열
     */
    public static String xorString(String data) {
        int len = data.length();
        char[] xor = new char[len];
        int i = len - 1;
        while (i >= 0) {
            xor[i] = ((char) (data.charAt(i) ^ '0'));
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            i = prev - 1;
            xor[prev] = ((char) (data.charAt(prev) ^ 'M'));
        }
        return new String(xor);
    }

    /* 문자열 디코더: 원문은 이 트리에 없으므로 받은 값을 그대로 돌려준다. */
    public static String decodeString(String s) {
        return s;
    }

    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
