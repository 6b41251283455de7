package com.nortevia.xecure;

/**
 * 인증서 저장매체. 이 앱의 매체는 단말 저장소 하나(com.dalleria.ksw RSKSWCertManager 의 저장소)이다.
 */
public class XecureSmart {

    /** 단말 저장소 */
    public static final int mDefaultMediaID = 1;
}
