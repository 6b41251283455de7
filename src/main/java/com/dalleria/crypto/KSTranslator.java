/*
 * Turns error codes, date parts and policy OIDs into Korean or English text, chosen by the
 * constant.
 */
package com.dalleria.crypto;

/**
 * 오류 메시지, 날짜, 인증서 정책의 표시 언어
 */
public enum KSTranslator {
    KOREAN, ENGLISH;

    public String TranslateKSExceptionErrorMessage(int errorCode) {
        // Codes -8010 through -8013 share the license message and -8501 gets the password message;
        // every other code gets the generic text.
        if (errorCode <= -8010 && errorCode >= -8013) {
            return this == KOREAN ? "라이선스 확인 실패" : "License check failed";
        }
        if (errorCode == -8501) {
            return this == KOREAN ? "비밀번호가 올바르지 않습니다" : "Invalid password";
        }
        return this == KOREAN ? "인증서 모듈 오류" : "Certificate module error";
    }

    public String TranslateDate(int year, int month, int day, int hour, int min, int sec) {
        String format = this == KOREAN ? "%04d년 %02d월 %02d일 %02d:%02d:%02d" : "%04d-%02d-%02d %02d:%02d:%02d";
        // Locale.US keeps the digits ASCII. Fields are zero-padded, the year to four digits and
        // the rest to two.
        return String.format(java.util.Locale.US, format, year, month, day, hour, min, sec);
    }

    /** 정책 OID (내용 바이트) 를 점 표기로 돌려준다. 정책이 없으면 빈 문자열. */
    public String TranslatePolicy(byte[] policyOid) {
        if (policyOid == null) {
            return "";
        }
        // A null OID means no policy and yields an empty string; otherwise the content bytes go to
        // KSX509Util for dot notation.
        return new KSX509Util().getOID(policyOid);
    }
}
