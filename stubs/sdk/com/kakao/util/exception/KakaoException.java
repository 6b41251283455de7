// Stand-in for the Kakao SDK's (v1) unchecked exception.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
