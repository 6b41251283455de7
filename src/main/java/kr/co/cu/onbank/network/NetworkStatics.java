/*
 * Fixed error codes and Korean user messages for the network layer. NetworkRunnable stores index 0
 * of an entry as the request's error code and index 1 as its message. Callers and listeners can
 * therefore compare the code string, such as "N009" for a failed connection, without parsing the
 * message.
 */
package kr.co.cu.onbank.network;

/**
 * <PRE>
 * 1. About       : 통신 오류 코드와 메시지 ({코드, 메시지})
 * 2. ClassName   : NetworkStatics
 * </PRE>
 */
public class NetworkStatics {

    public static final String[] NETWORK_ERROR_NO_URL = {"N001", "요청 주소가 없습니다."};
    /**
     * NetworkRunnable uses only the code from this entry. It replaces the message with the HTTP
     * status, for example "HTTP URL CONNECTION RESPONSE CODE : 404".
     */
    public static final String[] NETWORK_ERROR_RESPONSE = {"N002", "서버 응답 오류입니다."};
    public static final String[] NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION = {"N003", "지원하지 않는 인코딩입니다."};
    public static final String[] NETWORK_ERROR_MALFORMED_URL_EXCEPTION = {"N004", "잘못된 주소입니다."};
    public static final String[] NETWORK_ERROR_PROTOCOL_EXCEPTION = {"N005", "통신 프로토콜 오류입니다."};
    public static final String[] NETWORK_ERROR_KEY_MANAGEMENT_EXCEPTION = {"N006", "보안 통신 키 오류입니다."};
    public static final String[] NETWORK_ERROR_NOSUCH_ALGORITHM_EXCEPTION = {"N007", "보안 통신 알고리즘 오류입니다."};
    public static final String[] NETWORK_ERROR_NO_REQEUST_FILE_PARAM_DATA = {"N008", "전송할 파일 정보가 없습니다."};
    public static final String[] NETWORK_IOEXCEPTION = {"N009", "네트워크 연결이 원활하지 않습니다."};
    public static final String[] NETWORK_JSON_EXCEPTION = {"N010", "응답 데이터 형식 오류입니다."};
    public static final String[] NETWORK_ETC_EXCEPTION = {"N011", "통신 중 오류가 발생하였습니다."};
    /**
     * The reply was not a non-empty JSON object (NetworkResponseCheck).
     */
    public static final String[] RESPONSE_CODE_ERROR = {"N012", "서버 응답 데이터가 없습니다."};
}
