/*
 * Exports a stored signing certificate or its private key from the device store. The match is the
 * first stored certificate whose subject DN equals the given one, ignoring case.
 */
package com.nortevia.xecure.core;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.utils.LogUtil;

/**
 * 인증서 내보내기: 단말 저장소(RSKSWCertManager)에서 주체 DN 이 같은 인증서의 DER 와 개인키를 꺼낸다.
 */
public class CoreWrapper {

    private static final String TAG = CoreWrapper.class.getSimpleName();

    /**
     * mediaID is not read; the device store is the only place searched.
     */
    public static byte[] getExportRawSignCert(int mediaID, String subjectDn) {
        RSKSWCertificate cert = find(subjectDn);
        return cert == null ? null : cert.getCertData();
    }

    public static byte[] getExportRawSignKey(int mediaID, String subjectDn) {
        RSKSWCertificate cert = find(subjectDn);
        return cert == null ? null : cert.getKeyData();
    }

    private static RSKSWCertificate find(String subjectDn) {
        try {
            // A store error is logged and treated as not found, so both exports return null.
            for (RSKSWCertificate cert : RSKSWCertManager.getInstance(XApplication.getContext()).getArrCert()) {
                // A null subjectDn argument never matches, since equalsIgnoreCase(null) is false.
                if (cert.getSubjectDn().equalsIgnoreCase(subjectDn)) {
                    return cert;
                }
            }
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
