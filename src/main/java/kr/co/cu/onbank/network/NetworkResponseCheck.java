package kr.co.cu.onbank.network;

import org.json.JSONObject;

/**
 * <PRE>
 * 1. About       : 응답 데이터 체크
 * 2. ClassName   : NetworkResponseCheck
 * </PRE>
 */
public class NetworkResponseCheck {

    /**
     * Valid only when non-null with at least one key, so {} is rejected.
     */
    public static boolean isValid(JSONObject responseJSON) {
        return responseJSON != null && responseJSON.length() > 0;
    }

}
