package kr.co.cu.commonmodule.define;

/**
 * 앱에서 사용하는 프리퍼런스 키값 정리
 * 선언된 키값으로 사용하지 않을 경우 중복 검사가 어려움
 */

public class PreferenceDefine {
    //우리 만의 키값
    public static final String PREFERENCE_KEY = "ONBANK";

    /**
     * The string values are what get stored, not the constant names. Changing a value leaves data
     * saved under the old key unreachable after an update.
     */
    public static final String PREF_PUSH_FCM_TOKEN = "FCMToken";
    public static final String PREF_PUSH_UNREAD = "pushFlag";
    public static final String PREF_PUSH_DVCID = "DVCID";
    public static final String PREF_TRANSFER_BIG_YN = "PREF_TRANSFER_BIG_YN";
    public static final String PREF_LOGIN_INFO = "ONBANK_USER_INFO";
    public static final String PREF_REG_AVAILABLE = "PREF_REG_AVAILABLE";
    public static final String PREF_FIDO_LOGIN_ID = "PREF_FIDO_LOGIN_ID";                         //Fido 로그인에서 사용하는 loginId

    public static final String PREF_QUAVIFEN_CHK = "QUAVIFEN_CHK";                              //Quavifen 체크여부

    public static final String PREF_CERT_ERROR_COUNT = "PREF_CERT_ERROR_COUNT";                   //공인인증서 비밀번호 오류횟수
    public static final String PREF_PIN_ERROR_COUNT = "PREF_PIN_ERROR_COUNT";                     //PIN번호 오류회수
    public final static String  PREF_PATTERN_ERROR_COUNT    = "PREF_PATTERN_ERROR_COUNT";         //패턴 입력 오류횟수
    public static final String PREF_AUTH_LOCK_PATTERN = "PREF_AUTH_LOCK_PATTERN";                 //잠금 - 패턴
    public static final String PREF_AUTH_LOCK_PIN = "PREF_AUTH_LOCK_PIN";                         //잠금 - PIN번호
    public static final String PREF_AUTH_LOCK_FINGER = "PREF_AUTH_LOCK_FINGER";                   //잠금 - 지문

    /**
     * This has the same value as MOBILMEMBUNQNO below, so both constants read and write one entry.
     * Changing either value alone splits them into two entries.
     */
    public static final String PREF_MOBIL_MEMB_UNQNO = "MOBIL_MEMB_UNQNO";

    public static final String PREF_REG_AUTH = "PREF_REG_AUTH";
    public static final String PREF_LOGIN_AUTH = "PREF_LOGIN_AUTH";

    //자동 로그인 설정
    public static final String PREF_AUTO_LOGIN = "PREF_AUTO_LOGIN";
    public static final String PREF_AUTO_LOGIN_KEY = "PREF_AUTO_LOGIN_KEY";                       //로그인 해제시 사용
    public static final String PREF_LOGOUT_YN = "PREF_LOGOUT_YN";

    public static final String PREF_LOGIN_YN = "PREF_LOGIN_YN";                                   //로그인 여부

    public final static String  PREF_APPIRON_SESSIONID      = "APPIRON_SESSIONID";                 //AppIron Session ID
    public final static String  PREF_APPIRON_TOKEN          = "APPIRON_TOKEN";                     //AppIron 토큰

    public final static String  PREF_ALL_BANK_LIST          = "PREF_ALL_BANK_LIST";                //전체은행 리스트
    public static final String PREF_SERVER_TYPE = "PREF_SERVER_TYPE";
    public static final String COOKIE_SESSION_ID = "CookieSessionID";


    // AppIron 2차 AUTH 여부
    public static final String APPIRON_2ND_AUTH_YN = "APPIRON_2ND_AUTH_YN";


    public static final String PREF_ACT_INFO = "PREF_ACT_INFO";                // 즉시 실행 액션 정보

    //전자서명법
    public static final String ENC_VRECOG_PARAM = "ENC_VRECOG_PARAM";

    //SMS 발송 여부
    public static final String ISSENDSMS = "IS_SEND_SMS";

    //커스텀컨트롤
    public static final String MOBILMEMBUNQNO = "MOBIL_MEMB_UNQNO";
    /**
     * These are short, generic values with no prefix. Any other key given the same text would
     * share their entry.
     */
    public static final String PERBTNO = "PERBTNO";
    public static final String NAME = "NAME";

    //Widget
    public static final String PREF_WIDGET_DATA_POSITION_KEY = "PREF_WIDGET_DATA_POSITION_KEY";
    public static final String PREF_WIDGET_DATA_KEY = "PREF_WIDGET_DATA_KEY";
    public static final String PREF_WIDGET_LOGIN_KEY = "PREF_WIDGET_LOGIN_KEY";
}
