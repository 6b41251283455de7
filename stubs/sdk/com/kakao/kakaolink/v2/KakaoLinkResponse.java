// Stand-in for the Kakao SDK's (v1) link response: the arguments the message was sent with.
package com.kakao.kakaolink.v2;

import java.util.Map;

public class KakaoLinkResponse {
    private final Map<String, String> argumentMsg;

    public KakaoLinkResponse(Map<String, String> argumentMsg) {
        this.argumentMsg = argumentMsg;
    }

    public Map<String, String> getArgumentMsg() {
        return argumentMsg;
    }
}
