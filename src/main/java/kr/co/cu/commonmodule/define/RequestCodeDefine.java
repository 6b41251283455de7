package kr.co.cu.commonmodule.define;

/**
 * startActivityForResult 호출시 requestResult를 구분하기 위한 값들을 정의해 놓은 것
 * 서명 요청, 사진 선택 등을 구분하기 위한 값들을 미리 정의해 놓은 것으로 구분 없이 추가하면 문제 발생 가능이 있음
 *
 * 각각의 requestCode는 setPermission시 등록되어 있는 값으로 구분함
 * 즉 권한 요청을 했다면 회수를 늘리지 말고 해당 값을 변경 해야하고 권한 요청이 아니라면 그 범위가 넘어가지 않게 관리를 해야 함
 * 다만 SIGN값과 Dialog는 권한과 무관한 요청 값이므로 임의로 설정 및 해당 번호부터는 권한 requestCode로 사용하면 안됨
 */

public class RequestCodeDefine {
    //Request Scheme Type
    public static final String REQUEST_SCHEME_WIDGET_TRANSFER = "REQUEST_SCHEME_WIDGET_TRANSFER";
    public static final String REQUEST_SCHEME_WIDGET_LAUNCH = "REQUEST_SCHEME_WIDGET_LAUNCH";
    public static final String REQUEST_SCHEME_WIDGET_ZEROPAY = "REQUEST_SCHEME_WIDGET_ZEROPAY";
    public static final String REQUEST_SCHEME_WIDGET_CHECK_BALANCE = "REQUEST_SCHEME_WIDGET_CHECK_BALANCE";
    public static final String REQUEST_SCHEME_PUSH = "REQUEST_SCHEME_PUSH";
    public static final String REQUEST_SCHEME_WEB = "web";

    //서방에서 사용하는 requestCode - 자바소스 or 메서드가 아닌 단어(이름)으로 시작
    public static final String REQUEST_NOT_REGISTRY = "REQUEST_NOT_REGISTRY";
    /**
     * SIGN sits just below the permission block that starts at 1001. Counting up from SIGN
     * therefore hits REQUEST_PERMISSION_ESSENTIAL at the first step.
     */
    public static final int SIGN = 1000;                                                         //서명 요청시(범위 : 1000~)

    //메인 동작
    public static final int CUSTOM_DIALOG_BASIC = 1901;
    /**
     * Dialog codes sit apart at 1901 to 1903, away from every other block.
     */
    public static final int CUSTOM_DIALOG_ANIMATION = 1902;
    public static final int CUSTOM_DIALOG_FULL = 1903;

    //인증서
    public static final int REQUEST_CERT_GETPEM = 1201;                         //공인인증서(PEM 파일 요청)
    /**
     * Certificate, activity, ID card and profile codes together fill 1201 to 1223 with no gap.
     * They are declared out of order, so the next free value is 1224, not one more than the last
     * line.
     */
    public static final int REQUEST_CERT_AUTH = 1203;                         //공인인증서(인증)
    public static final int REQUEST_CERT_SCRAPPING = 1204;                         //공인인증서(스크래핑)
    public static final int REQUEST_IPP_IMAGE = 1202;                         //IPP 이미지
    public static final int REQUEST_CERT_QR = 1207;                         //공인인증서(QR 스캔)
    public static final int REQUEST_CERT_EXPORT = 1206;                         //공인인증서(복사하기)
    public static final int REQUEST_QR_SCANNER = 1205;                         //QR 스캔


    //액티비티
    public static final int REQUEST_VIEW_VIDEOCALL = 1208;                         //화상상담(허용 포함)
    public static final int REQUEST_VIEW_OZVIEWER = 1209;                         //OZ 뷰어
    public static final int REQUEST_VIEW_PDFVIEWER = 1210;                         //PDF리더 액티비티
    public static final int REQUEST_VIEW_LOGIN = 1211;                         //로그인 액티비티
    public static final int REQUEST_VIEW_ZEROPAY = 1217;                       //제로페이
    public static final int REQUEST_VIEW_ZEROPAY_REFUND = 1218;                //제로페이 환불
    public static final int REQUEST_VIEW_ACT_DTL = 1219;                                //계좌 상세 페이지
    public static final int REQUEST_VIEW_HANA_EXCHANGE  = 1220;                         //하나은행 연계
    public static final int REQUEST_VIEW_SEND_SMS       = 1221;                         //하나은행 특금법 화면
    public static final int REQUEST_VIEW_HANA_EXC_TRAN  = 1222;                         //하나은행 특금법 이체 화면
    public static final int REQUEST_VIEW_KEYPAD         = 1223;                         //키패드 입력 화면

    //신분증 인증
    public static final int REQUEST_INTERFACE_IDCARD = 1214;                         //신분증 인증
    public static final int REQUEST_INTERFACE_IDCARD_RESULT = 1216;                         //신분증 결과값 보내주기
    public static final int REQUEST_INTERFACE_IDCARD_RECOGNIZE = 1215;                         //신분증 비대면 레퍼런스 미리 커넥션

    //피도
    public static final int REQUEST_FIDO_REGIST = 1101;                         //FIDO 등록
    /**
     * FIDO uses 1101 to 1106, and every value in that range is taken.
     */
    public static final int REQUEST_FIDO_RELEASE = 1104;                         //FIDO 해제
    public static final int REQUEST_FIDO_AUTH = 1102;                         //FIDO 인증(출금 or 이체)
    public static final int REQUEST_FIDO_AUTH2 = 1103;                         //FIDO 인증2
    public static final int REQUEST_FIDO_STATUS = 1106;                         //FIDO 상태값 확인
    public static final int REQUEST_FIDO_RESULT = 1105;                         //FIDO 결과값 변환


    //프로필 이미지
    public static final int REQUEST_PROFILE_CAMERA = 1212;                     //프로필 이미지-카메라
    public static final int REQUEST_PROFILE_GALLERY = 1213;                     //프로필 이미지-갤러리

    //권한 처리 - 해당 번호부터 사용 하면 안됨
    public static final int REQUEST_PERMISSION_ESSENTIAL = 1001;
    /**
     * The permission block runs from 1001 to 1011. 1009 and 1010 fall inside it even though they
     * are not permissions, and 1011 is declared before 1008. The next free number is 1012.
     */
    public static final int REQUEST_PERMISSION_SELECT = 1002;
    public static final int REQUEST_PERMISSION_IDCARD = 1003;
    public static final int REQUEST_PERMISSION_LOCATION = 1004;
    public static final int REQUEST_PERMISSION_IPP = 1005;
    public static final int REQUEST_PERMISSION_VIDEOCALL = 1006;
    public static final int REQUEST_PERMISSION_ZEROPAY = 1007;
    public static final int REQUEST_PERMISSION_JOINSELECT = 1011;
    public static final int REQUEST_PERMISSION_PROFILE_CAMERA = 1008;
    public static final int REQUEST_WEBVIEW_FILE_SELECTED = 1009;                     //WebView 안에서 파일 선택시
    public static final int REQUEST_RECORD_AUDIO = 1010;                     //오디오 녹음
    /**
     * This is the highest code here. Request codes used from a FragmentActivity must fit in 16
     * bits (at most 65535), and every value in this class does.
     */
    public static final int REQUEST_EXT_VIEW = 9999;                     //확장 뷰

    //Widget
    public static final int REQUEST_WIDGET_JOB_SERVICE = 1302;
    /**
     * Widget codes take 1301 and 1302, declared in reverse order.
     */
    public static final int REQUEST_WIDGET_ALARM_RECEIVER = 1301;
}
