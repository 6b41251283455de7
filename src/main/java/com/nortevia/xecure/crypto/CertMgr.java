/*
 * Imports a certificate and private key from file paths into the device store and reports the
 * outcome as 0 or -1.
 */
package com.nortevia.xecure.crypto;

import com.dalleria.ksw.RSKSWCertManager;
import com.nortevia.xecure.XApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import kr.co.cu.commonmodule.utils.LogUtil;

/**
 * 인증서 가져오기: 파일로 받은 인증서와 개인키를 단말 저장소(RSKSWCertManager)에 넣는다.
 */
public class CertMgr {

    private static final String TAG = CertMgr.class.getSimpleName();
    /**
     * Created eagerly with the class; it holds no state, so the shared instance needs no setup.
     */
    private static final CertMgr mInstance = new CertMgr();

    public static CertMgr getInstance() {
        return mInstance;
    }

    /**
     * @return 0 저장됨, -1 실패. 매체 외의 앞 세 인자(PIN, 토큰 정보)는 단말 저장소에서 쓰지 않는다.
     */
    public int importCert(int mediaID, String pin, String tokenInfo, String password,
                          String certPath, String keyPath, String kmCertPath, String kmKeyPath) {
        try {
            // A missing or unreadable file is logged and gives -1; the password argument is not
            // read.
            byte[] cert = Files.readAllBytes(new File(certPath).toPath());
            byte[] key = Files.readAllBytes(new File(keyPath).toPath());
            RSKSWCertManager manager = RSKSWCertManager.getInstance(XApplication.getContext());
            // The key-management pair is stored only when both of its paths are given; if either
            // is null, only the signing pair is saved.
            boolean saved = (kmCertPath == null || kmKeyPath == null)
                    ? manager.saveCert(cert, key)
                    : manager.saveCert(cert, key, Files.readAllBytes(new File(kmCertPath).toPath()),
                            Files.readAllBytes(new File(kmKeyPath).toPath()));
            return saved ? 0 : -1;
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return -1;
        }
    }
}
