/*
 * Holds the string keys, code values and fixed widths used to build and read request and response
 * maps, together with static builders that each return a HashMap<String, String> filled for one
 * server call. A builder stores its arguments under the constants declared here and adds fixed
 * defaults such as empty strings, zero-filled fields or a serialized empty JSON object. All but
 * one builder create a new map per call; getParamsApiFidoErrScriptResult writes into the map it is
 * given. The builders keep no state between calls, and the only shared state is a few non-final
 * public static fields that any class can reassign. Keys match by exact, case-sensitive text, so
 * constants with similar names but different values cannot stand in for one another.
 */
package kr.co.cu.commonmodule.define;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field and method is static, so callers use the class name directly and never need an
 * instance.
 */
public class ParamDefine {
    private static final String TAG = ParamDefine.class.getSimpleName();

    @SafeVarargs
    private static HashMap<String, String> getParams(HashMap<String, String>... args) {
        return args != null && args.length > 0 ? args[0] : (new HashMap<>());
    }

    //PGP
    public static Boolean isPgp = false;

    /**
     * Takes the value isPgp holds when the class is initialized, which is false as written. The
     * two are separate fields, so assigning isPgp later does not change RESULT_RENEW, and the
     * reverse is also true. Both are non-final boxed Booleans that any class can reassign, and if
     * either is set to null, using it in a condition throws NullPointerException on unboxing.
     */
    public static Boolean RESULT_RENEW = isPgp;

    /**
     * Non-final public static, so any class can reassign it and every later reader sees the new
     * value. Its initial value is identical to its own name.
     */
    public static String YH_UUID2 = "YH_UUID2";

    //Application ID
    public static final String APP_REG_CODE = "appRegCode";
    /**
     * getParamsApiFido stores APP_ID, DEVICE_ID and VERIFY_TYPE without checking for null, so a
     * null argument becomes a null value under the key rather than a missing key. getParamsApiTest
     * sets the same three keys.
     */
    public static final String APP_ID = "appId";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String GUIDE_TEXT = "guide_text";
    public static final String VERIFY_TYPE = "verifyType";

    //Keystore
    public static final String API_KEY = "API_KEY";
    public static final String RSC_ID = "RSC_ID";

    public static final String STORE_VERSION = "storeVersion";

    //Activity 상태 값
    public static final String IS_DESTROY = "isDestroy";
    public static final String IS_DISPLAY_LOCK = "isDisplayLock";

    //Basic
    public static final String TR_STATUS = "trStatus";
    public static final String TR_STATUS_MSG = "trStatusMsg";

    //DATA

    public static final String ACT_GRUP_CODE = "ACT_GRUP_CODE";
    public static final String ACT_DESC = "ACT_DESC";
    public static final String ACT_NIC = "ACT_NIC";
    /**
     * getParamsApiTrnGetTranRecvMan always sends this key as an empty string. Neither overload
     * takes a caller value for it.
     */
    public static final String ACT_PSWD = "ACT_PSWD";
    /**
     * The AMED_ keys are filled one-to-one by getParamsApiConfirmIDCardTruth. The plain
     * INHB_RGST_NO and DVG_NO keys and the OCR_, DEC_ and FRONT_ variants further down are
     * different strings, so a value stored under one is never found under another.
     */
    public static final String AMED_DVG_NO = "AMED_DVG_NO";
    public static final String AMED_DVG_NO_TYPE = "AMED_DVG_NO_TYPE";
    public static final String AMED_INHB_RGST_NO = "AMED_INHB_RGST_NO";
    public static final String AMED_INHB_RGST_NO_TYPE = "AMED_INHB_RGST_NO_TYPE";
    public static final String AMED_ISU_DT = "AMED_ISU_DT";
    public static final String AMED_RLNM = "AMED_RLNM";
    public static final String ATSHT_KEY = "ATSHT_KEY";
    public static final String BACK_AMED_INHB_RGST_NO = "BACK_AMED_INHB_RGST_NO";
    public static final String BANK_CODE = "BANK_CODE";
    public static final String BANK_NAME = "BANK_NAME";
    /**
     * Most builders put new JSONObject().toString() here, which is the two-character text {} for
     * an empty object. getParamsApiConfirmIDCardTruth and getParamsApiTrnExecTran instead store
     * the caller's string unchanged.
     */
    public static final String COMON_INPT_DATA = "COMON_INPT_DATA";
    public static final String COMON_NATIVE_DATA = "COMON_NATIVE_DATA";
    public static final String CONT_TY = "CONT_TY";
    public static final String CONT_VAL = "CONT_VAL";
    public static final String COUNT = "COUNT";
    /**
     * Set by both login builders and by the eight-argument getParamsApiTrnGetTranRecvMan. The
     * six-argument overload leaves this key out of the map entirely.
     */
    public static final String CRYP_DEVI_INFO = "CRYP_DEVI_INFO";
    public static final String CU_NAME = "CU_NAME";
    public static final String DVG_NO = "DVG_NO";
    /**
     * Differs from ENC_PW (value encPw) by one letter, and each is a separate entry in any map.
     * The same holds for OLD_ENC_PWD against OLD_PWD, whose value is the all-lower-case oldpwd.
     */
    public static final String ENC_PWD = "encPwd";
    public static final String BEFORE_ENC_PWD = "beforeEncPwd";
    public static final String OLD_ENC_PWD = "oldEncPwd";
    public static final String ENC_VRECOG_PARAM = "ENC_VRECOG_PARAM";
    public static final String ERR_CODE = "errCode";
    /**
     * ERR_MSG carries the camel-case errMsg, while TRANSFER_ERR_MSG further down carries the
     * upper-case ERR_MSG. Because lookups are case-sensitive, the two never address the same
     * entry.
     */
    public static final String ERR_MSG = "errMsg";
    public static final String FIDO_TYPE = "FIDO_TYPE";
    public static final String OPTION = "option";
    public static final String INHB_RGST_NO = "INHB_RGST_NO";
    public static final String INQ_BEGIN_DATE = "INQ_BEGIN_DATE";
    public static final String INQ_EOT_DATE = "INQ_EOT_DATE";
    public static final String INQ_TY = "INQ_TY";
    public static final String LAST_BAL_AMT = "LAST_BAL_AMT";
    public static final String LAST_ICHE_DATE = "LAST_ICHE_DATE";
    /**
     * getParamsApiInqComGetTotActList sends both LAST_KEY and NEXT_GBN as empty strings on every
     * call, since it has no parameters for them.
     */
    public static final String LAST_KEY = "LAST_KEY";
    public static final String LAST_TR_DD = "LAST_TR_DD";
    public static final String LNDP_TY = "LNDP_TY";
    /**
     * The login builders store latitude and longitude as the strings they receive, with no parsing
     * or range check. getParamsApiExportTTMAP uses the literal keys lat and lon instead of these
     * constants.
     */
    public static final String MOBIL_LATITUDE = "MOBIL_LATITUDE";
    public static final String MOBIL_LONGITUDE = "MOBIL_LONGITUDE";
    public static final String MOBIL_PLCE = "MOBIL_PLCE";
    public static final String MOBIL_VER = "MOBIL_VER";
    /**
     * Always put by the two login builders, even when the value is null. getParamsApiFido adds it
     * only for a non-null argument.
     */
    public static final String MOBIL_MEMB_UNQNO = "MOBIL_MEMB_UNQNO";
    public static final String NEXT_GBN = "NEXT_GBN";
    public static final String OAMT_ACTNO = "OAMT_ACTNO";
    /**
     * Distinct from OAMT_ACTNO on the line above. getParamsApiTrnGetFreqLatIActList and
     * getParamsApiTrnGetLatIActList send the account under this underscored key, while both
     * getParamsApiTrnGetTranRecvMan overloads, getParamsApiTrnGetCnvnTrnPosImmd,
     * getParamsApiTrnSendSMS and getParamsApiTrnGetLatITelList use OAMT_ACTNO.
     */
    public static final String OAMT_ACT_NO = "OAMT_ACT_NO";
    public static final String OCR_AMED_RETY_YN = "OCR_AMED_RETY_YN";
    public static final String ONBANK_USER_INFO = "ONBANK_USER_INFO";
    public static final String PAYM_SEQ = "PAYM_SEQ";
    public static final String RECV_ACTNO = "RECV_ACTNO";
    public static final String RECV_ACT_NAME = "RECV_ACT_NAME";
    public static final String REMK_CONT_TY = "REMK_CONT_TY";
    public static final String RESULT = "result";
    /**
     * Holds the same resultCode text as RESULT_CODE, so reading or writing through either constant
     * touches one map entry.
     */
    public static final String RESULTCODE = "resultCode";
    public static final String CODE = "CODE";
    public static final String CERT_SIGN = "CERT_SIGN";
    public static final String NOTC_FORM = "NOTC_FORM";
    public static final String IDECD_CODE = "IDECD_CODE";
    public static final String MESSAGE = "MESSAGE";
    /**
     * The same data text as MIP_DATA, MIP_INCLUDE_PROFILE and FINCERT_DATA. All four constants
     * address a single entry, so a put through one replaces a value written through another.
     */
    public static final String DATA = "data";

    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DATA = "resultData";
    public static final String RESULT_MSG = "resultMsg";
    public static final String SIGN = "sign";
    public static final String SIGNDATA = "signData";
    public static final String SIGNEDVALS = "signedVals";
    /**
     * Differs from SIGNDATA (signData) by two letters. Each is its own key, as is SIGNEDVALS.
     */
    public static final String SIGNED_DATA= "signedData";
    public static final String TRAN_TOT_AMT = "TRAN_TOT_AMT";
    /**
     * Optional in getParamsApiFido: it is added only for a non-null challenge, so leaving it out
     * produces a map with no such key rather than a null value.
     */
    public static final String SVC_TR_CHALLENGE = "svcTrChallenge";
    /**
     * The FIDO result builders below do not use this constant. They write the literal upper-case
     * TR_ID, a different key from this constant's value trId.
     */
    public static final String TR_ID = "trId";
    /**
     * TR_PLAIN, TR_SIGN and PBL_KEY are filled together by getParamsApiFidoRepudiation, one
     * argument each.
     */
    public static final String TR_PLAIN = "trPlain";
    public static final String TR_SIGN = "trSign";
    public static final String PBL_KEY = "pblKey";

    //FILE
    public static final String FILE_NAME = "fileName";
    /**
     * Singular form. PARAMS further down holds the plural params, which is a separate key.
     */
    public static final String PARAM = "param";
    public static final String SENDMONEY = "sendMoney";
    public static final String USER_INFO = "USER_INFO";
    public static final String TRANSFER_DATA = "TRANSFER_DATA";
    public static final String TRANSFER_SIMPLE_DATA = "TRANSFER_SIMPLE_DATA";        //간편송금 공지서비스 응답 데이터 저장 필드
    public static final String TRANSFER_LIST = "TRANSFER_LIST";
    public static final String TRANSFER_LAST_ROW_DELETE = "TRANSFER_LAST_ROW_DELETE";
    public static final String TRANSFER_TYPE = "TRANSFER_TYPE";

    //File Viewer
    public static final String FORM_TYPE = "formType";


    //I_ONE 메세지
    public static final String MIP_CI = "ci";
    public static final String MIP_CMD = "cmd";
    public static final String MIP_DATA = "data";
    public static final String MIP_DATA_TYPE = "data_type";
    public static final String MIP_HOST = "host";
    public static final String MIP_IMAGE = "image";
    /**
     * Carries the same data text as MIP_DATA and DATA, so a map can hold only one of the two
     * values at a time.
     */
    public static final String MIP_INCLUDE_PROFILE = "data";
    public static final String MIP_M200_MESSAGE = "m200Message";
    public static final String MIP_MODE = "mode";
    public static final String MIP_PROFILE = "profile";
    public static final String MIP_PROFILE_BASE64 = "profileBase64";
    public static final String MIP_SUCCESS = "success";
    public static final String MIP_SVC_CODE = "svcCode";
    public static final String MIP_TRX_CODE = "trxcode";
    /**
     * MIP_TYPE, TYPE and DTL_TYPE all hold type and address the same entry.
     */
    public static final String MIP_TYPE = "type";
    /**
     * Same text as VERSION further down, so both constants refer to one entry.
     */
    public static final String MIP_VERSION = "version";

    //업무 세부구분 코드
    public static final String TR_TY_ALL = "00";
    /**
     * TR_TY_ALL and TR_TY_SUSIN are two-digit strings. TR_TY_ALL's value 00 is shared with
     * INQ_TY_ALL and TAX_CODE, so an equals check against the wrong one of these still succeeds.
     */
    public static final String TR_TY_SUSIN = "01";

    public static final String TWO_CHANNEL_NOW = "0501"; //즉시만
    public static final String TWO_CHANNEL_MIX = "0502"; //즉시와 예약을 동시에
    public static final String TWO_CHANNEL_RESV = "0503"; //예약만
    public static final String TWO_CHANNEL_RESVS = "0504"; //예약(자동)
    public static final String TWO_CHANNEL_CNVN = "0506"; //채널이관일경우만

    /**
     * getParamsApiTpxLtxGetLtaxStndNotcDtl always sends 0 under this key.
     */
    public static final String NOTC_TY = "NOTC_TY";
    public static final String CNVN_TRAN_EXPED = "CNVN_TRAN_EXPED";
    public static final String CNVN_TRN_IMMD_YN = "CNVN_TRN_IMMD_YN";
    public static final String REC_TRN_CNVN = "REC_TRN_CNVN";
    public static final String CNVN_REG_URL = "CNVN_REG_URL";
    public static final String CNVN_REG_URL_VALID_DTIM = "CNVN_REG_URL_VALID_DTIM";
    public static final String IS_SAVE = "isSave";


    //메시지 송수신 사이 구분자
    public static final String SEND_CONT_TY = "sendContTy";
    public static final String SEND_TXT = "sendTxt";
    public static final String SEND_IMG_NO = "sendImgNo";
    public static final String SEND_IMG_URL = "sendImgUrl";
    public static final String SEND_TY = "sendTy"; //1 개인 2 단체

    public static final String KAKAO_LINK_URL = "KAKAO_LINK_URL";
    public static final String KAKAO_LINK_TYPE = "KAKAO_LINK_TYPE";
    public static final String KAKAO_LINK_DTIM = "KAKAO_LINK_DTIM";
    public static final String KAKAO_ADD_FRIEND_URL = "KAKAO_ADD_FRIEND_URL";
    public static final String KAKAO_CHAT_URL = "KAKAO_CHAT_URL";
    public static final String KAKAO_LINK_TYPE_TRN = "KAKAO_LINK_TYPE_TRN";
    public static final String KAKAO_LINK_TYPE_ONM = "KAKAO_LINK_TYPE_ONM";
    public static final String KAKAO_LINK_PARAM = "KAKAO_LINK_PARAM";

    public static final String VALUE = "value";
    public static final String VRTLACT_CNT = "VRTLACT_CNT";
    public static final String VRTLACT_YN = "VRTLACT_YN";

    //인증서 발급 - faceId 정보파일
    public static final String FACE_FILE = "FACE_FILE";

    //WEB View Type
    public static final String WEB = "web";
    public static final String CLIPBOARD = "clipboard";
    public static final String PIN_TOKEN = "pinToken";
    public static final String SIMPLE_AUTH = "1";

    //native bridge temp prameter
    public static final String SCRAP_DATA = "scrapData";
    public static final String CERT_DATA = "certData";
    //scrap command
    public static final String COMMAND = "command";

    public static final String BRIDGE_ACCOUNT_INFO = "accountInfo";

    //webview callback
    public static final String CALLBACK = "callback";


    //네이티브 페이지 구분지어 처리
    public static final String NATIVE_PAGE = "nativePage";
    /**
     * Plain string literals holding class-style names. The compiler does not link them to any
     * class, so renaming a class elsewhere leaves these values unchanged.
     */
    public static final String LOGIN = "LoginActivity";
    public static final String CERTAUTH = "CertAuthActivity";
    public static final String NATIVE_PAGE_FINCERT = "NATIVE_PAGE_FINCERT";
    public static final String NATIVE_PAGE_TRANSFER = "NATIVE_PAGE_TRANSFER";
    public static final String NATIVE_PAGE_SIMPLE_TRANSFER = "NATIVE_PAGE_SIMPLE_TRANSFER";
    public static final String NATIVE_PAGE_ZEROPAY = "NATIVE_PAGE_ZEROPAY";
    public static final String NATIVE_PAGE_IMMD_TRANSFER = "NATIVE_PAGE_IMMD_TRANSFER";
    public static final String NATIVE_PAGE_HANA_TRANSFER = "NATIVE_PAGE_HANA_TRANSFER";

    /**
     * Holds a bare scheme name with no :// suffix, unlike SCHEME_CA and SCHEME_FW below, so
     * building a full URI from it requires adding the separator.
     */
    public static final String SCHEME = "cuonbank";
    public static final String SCHEME_ACTION = "SCHEME_ACTION";
    public static final String SCHEME_PARAM = "SCHEME_PARAM";
    public static final String STR_ACTION = "verify";
    public static final String CNTN = "CNTN";
    public static final String CHL_TY = "EM";
    public static final String TYPE = "type";

    //SecuKeyPad 수정
    public static final int TRANSFER_L_PAD_LENGTH = 15;
    /**
     * A one-character String rather than a char. As a worked example, left-padding 5000 with it to
     * TRANSFER_L_PAD_LENGTH (15) gives 000000000005000. That is the same width as the zero-filled
     * amount defaults in getParamsApiTpxLtxGetLtaxStndNotcDtl.
     */
    public static final String TRANSFER_L_PAD_CHAR = "0";
    public static final int TRANSFER_NOW_L_PAD_LENGTH = 14;
    /**
     * Padding 500 to this width of 6 with TRANSFER_L_PAD_CHAR gives 000500. Padding to
     * TRANSFER_NOW_L_PAD_LENGTH (14) gives eleven zeros followed by 500.
     */
    public static final int TRANSFER_NOW_FEE_L_PAD_LENGTH = 6;
    public static final String KTX_TAX_CODE = "99";
    public static final String KTX_TAX_NAME = "국고금";
    /**
     * CTX_TAX_CODE shares the text 01 with TR_TY_SUSIN and STAT_TY_NORMAL. TAX_CODE shares 00 with
     * TR_TY_ALL and INQ_TY_ALL. Only the constant names tell these values apart.
     */
    public static final String CTX_TAX_CODE = "01";
    public static final String CTX_TAX_NAME = "지방세입";
    public static final String TAX_CODE = "00";
    public static final String TAX_NAME = "국세";
    public static final String TAX_PREFIX = "0126";

    public static final String SMALL_ACCT_ITEM = "SMALL_ACCT_ITEM";//접수번호
    public static final String STAT_TY  = "STAT_TY";
    public static final String USE_ORGN_GIRO_NO  = "USE_ORGN_GIRO_NO";
    public static final String GIRO_NO  = "GIRO_NO";
    public static final String TRAN_DATA  = "TRAN_DATA";
    /**
     * getParamsApiTrnGetAsgnActList sends this key as an empty string.
     */
    public static final String SEQ  = "SEQ";
    public static final String EXPAKAGENM = "exPakageNm";

    //통신망사업자의 Redirect URI Scheme 코드 (MobileID CA App은 영업용, MobileID Plus App은 공공용)
    public static final String MOBILEID_PACKAGE_NAME = "kr.go.mobileid";
    public static final String MOBILEIDFW_PACKAGE_NAME = "com.samsung.android.ssiframework";

    /**
     * nativeScheme
     * scheme://$${nativeAction}?{param}
     */
    public static final String SCHEME_CA = "mobileid://";
    public static final String SCHEME_FW = "mobileidfw://";
    public static final String APP_MARKET_MOBILEID = "https://play.google.com/store/apps/details?id=kr.go.mobileid";

    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String ACNT_AUTH_TOKEN = "acnt_auth_token";
    public static final String EP_ACNT_AUTH_TOKEN = "ep_acnt_auth_token";

    public static final String NOTIYN = "notiYn";
    public static final String NOTITITLE = "notiTitle";

    //실시간 현금 입금용 데이터
    public static final String REG_DATE = "REG_DATE";            //거래일자
    public static final String IP_ADDR = "IP_ADDR";                //IP ADDRESS
    public static final String DEPOR_NAME = "DEPOR_NAME";        //입금인명
    public static final String MUTUALBNK_NAME = "MUTUALBNK_NAME";//입금은행명
    public static final String MAC_ADDR = "MAC_ADDR";            //MAC ADDRESS
    public static final String TRAN_DATE = "TRAN_DATE";            //거래일자
    /**
     * The six-argument getParamsApiTrnGetTranRecvMan fixes this to N. The eight-argument overload
     * takes it from resvGbn.
     */
    public static final String RESV_GBN = "RESV_GBN";
    public static final String RECV_ACT_REMK = "RECV_ACT_REMK";


    /**
     * Sent empty by getParamsApiTrnGetAsgnActList. getParamsApiWidget and
     * getParamsApiTrnSetFreqActDel fill it from their argument.
     */
    public static final String PERNO = "PERNO";

    public static final String  DATA_TYPE = "byte";
    /**
     * DTL_SORT and the date and search keys below are lower camel case, unlike the upper-case
     * field names elsewhere, and must be written exactly as shown.
     */
    public static final String DTL_TYPE = "type";
    public static final String DTL_SORT = "sort";
    public static final String DTL_START_DATE  = "startDate";
    public static final String DTL_END_DATE  = "endDate";
    public static final String DTL_TERM_TITLE  = "termTitle";
    public static final String DTL_SEARCH_DATA = "searchData";
    public static final String DTL_SEARCH_TEXT = "searchText";
    public static final String  FILE = "FILE";
    public static final String FILE_REC = "FILE_REC";
    public static final String SAVE_TYPE = "saveType";
    public static final String  ACT_NAME ="ACT_NAME";
    /**
     * Filled from the caller by getParamsApiInqComGetActDtl, getParamsApiComGetExcpLnTrListInq and
     * setMemo, and sent as an empty string by getParamsApiTrnGetAsgnActList.
     */
    public static final String  ACTNO ="ACTNO";
    public static final String  ERR_YN ="ERR_YN";

    /**
     * Sent empty by getParamsApiTrnGetAsgnActList. getParamsApiTrnGetFreqRemkList and
     * getParamsApiTrnSetFreqActDel take it from their argument.
     */
    public static final String USE_MAN_ID ="USE_MAN_ID";

    //거래종류 체크
    public static final String HANA_COMON_DTL_CODE = "81";
    /**
     * Two-digit codes of the same kind as the one above. Since they are String objects, comparing
     * them needs equals rather than ==.
     */
    public static final String SH_COMON_DTL_CODE = "48";

    //최근 송금한 계좌 BOOK MARK
    public static final String BOOKMARK = "BOOKMARK";

    public static final String PDF_CONFIRM_DISABLE = "pdfConfirmDisable";
    public static final String MAX_COUNT = "max_count";
    public static final String MAX_WIDTH = "max_width";
    public static final String MAX_HEIGHT = "max_height";
    public static final String QUALITY = "quality";
    public static final String STEP_INDICATOR = "step_indicator";
    public static final String IS_MULTI_SELECT = "isMultiSelect";
    public static final String DATA_CNT = "DATA_CNT" ;
    public static final String SCREEN_ID = "screenId";
    public static final String SCREEN_NAME = "screenName";

    public static final String NAME = "NAME";
    public static final String MOBIL_NO = "MOBIL_NO";
    public static final String REMK = "REMK";
    public static final String STAT = "STAT";
    public static final String BUSI_TY = "BUSI_TY";
    public static final String ACO_YEAR = "ACO_YEAR";
    public static final String ACO_NM = "ACO_NM";
    public static final String VIOL_PLAC = "VIOL_PLAC";
    public static final String VIOL_DTIM = "VIOL_DTIM";
    public static final String TRAF_TAX = "TRAF_TAX";
    public static final String DF_TAX = "DF_TAX";
    public static final String VIOL_CAR_NO = "VIOL_CAR_NO";
    public static final String VIOL_CNTN = "VIOL_CNTN";
    public static final String MONER_NO = "MONER_NO";
    public static final String SUC_CNT = "SUC_CNT";
    public static final String FAIL_CNT = "FAIL_CNT";
    public static final String BAL = "BAL";


    //개인정보 필드명 추가 - 코드값 필드와 풀네임 필드 관련(현금입금계좌갯수, 대포통장 증권통장 등)
    public static final String SUM_ACT_CNT = "SUM_ACT_CNT";
    public static final String TOT_ACT_CNT = "TOT_ACT_CNT";
    /**
     * getParamsApiTrnGetFreqLatIActList sends this as ACT_GRUP_CODE. It is text, so its leading
     * zeros survive, whereas parsing it as a number would turn 001 into 1.
     */
    public static final String DEFAULT_ACT_GROUP_CODE = "001";
    public static final String ELEBK_ERR_CNT = "ELEBK_ERR_CNT";
    public static final String SCARD_ERR_CNT = "SCARD_ERR_CNT";
    public static final String CERT_STR_DT = "CERT_STR_DT";
    public static final String CERT_END_DT = "CERT_END_DT";
    public static final String CERT_MNG_NO = "CERT_MNG_NO";
    public static final String CERT_ISSUE_DT = "CERT_ISSUE_DT";
    public static final String EBNK_ACT_TY = "EBNK_ACT_TY";

    public static final String SECU_MEDU_TY = "SECU_MEDU_TY";
    public static final String PBOOK_BAL = "PBOOK_BAL";
    public static final String CUST_MNGNO = "CUST_MNGNO";
    public static final String AAID = "aaid";
    public static final String OTU_EOT_DATE = "OTU_EOT_DATE";
    public static final String OTU_EOT_TIME = "OTU_EOT_TIME";
    public static final String PRHS_ACTNO_YN = "PRHS_ACTNO_YN";

    //금융인증서 인증/서명용
    public static final String SHOW_LOADING = "showLoading";
    public static final String TRAN_CONT = "tranCont";
    public static final String TRAN_CODE = "tranCode";

    //금융인증서 인증결과
    public static final String FINCERT = "finCert";
    public static final String FINCERT_RESULT = "result";
    /**
     * The names cross over here: FINCERT_CODE holds errorCode and FINCERT_ERRCODE holds code.
     * These equal ERROR_CODE and ERROR_KIND_CODE, and FINCERT_ERRMESSAGE equals ERROR_MESSAGE, so
     * both groups read the same entries.
     */
    public static final String FINCERT_CODE = "errorCode";
    public static final String FINCERT_ERRCODE = "code";
    public static final String FINCERT_MESSAGE = "message";
    public static final String FINCERT_ERRMESSAGE = "errorMessage";
    public static final String FINCERT_DATA = "data";

    public static final String TAXI_LEVYR_ACTNO = "TAXI_LEVYR_ACTNO";

    //<!-- 면세담금용 계좌 -->
    public static final String BARCODE_NO = "barcode_no";//바코드
    public static final String QRCODE_NO = "qrcode_no";//QR
    public static final String PAYMENT_DATE = "payment_date";//납부기한

    public static final String CERT = "cert";
    public static final String SELECTED_CERT = "selectedCert";
    public static final String CERTSEQNUM = "certSeqNum";
    public static final String PHONE_NUM = "phoneNum";
    public static final String BEGIN_DATE = "BEGIN_DATE";

    /**
     * getParamsApiTrnSetTrnData fills this from its last parameter, ddTrAmt.
     */
    public static final String DD_TR_AMT = "DD_TR_AMT";//일회이체한도금액
    public static final String TR_DATE = "TR_DATE";
    public static final String TR_TIME = "TR_TIME";
    /**
     * Filled from the caller in getParamsApiInqComGetTotActList and
     * getParamsApiComGetExcpLnTrListInq, but fixed to 3 in getParamsApiTrnGetAsgnActList.
     */
    public static final String TR_TY = "TR_TY";
    public static final String NEW_ACTNO = "NEW_ACTNO";//변경후 계좌번호
    public static final String OLD_ACTNO = "OLD_ACTNO";//계좌번호
    public static final String OLD_PWD = "oldpwd";//기존비밀번호
    public static final String CRYP_DATA = "CRYP_DATA";

    public static final String FILLER = "FILLER";//예비1
    public static final String FILE_UPL_NO = "FILE_UPL_NO";//파일상호
    public static final String TEL_NO = "TEL_NO";//전화번호

    public static final String REFUND_NO = "refund_no";//환급 고지서번호
    public static final String INCM_DECL_NO = "INCM_DECL_NO";//납부자번호
    public static final String PRPT_FILD = "PRPT_FILD";//예비항목

    //인증서 서명 데이타 관련
    public static final String SERIAL = "SERIAL";
    /**
     * SERIAL, SSC_SERIAL_NO (serialNo) and SERIAL_NO further down are three distinct keys despite
     * their similar names.
     */
    public static final String SSC_SERIAL_NO = "serialNo";
    public static final String COMMON_AUTH = "commonAuth";
    public static final String PEM = "pem";
    public static final String COMON_AUTH_DATA = "COMON_AUTH_DATA";
    /**
     * Both frequent-account list builders fix this to 1 and expose no parameter to change it.
     */
    public static final String SORT_SEQ_CODE = "SORT_SEQ_CODE";

    public static final String DITM_CODE = "DITM_CODE";
    public static final String DITM_NM = "DITM_NM";

    //majorlines public field
    public static final String FEE_AMT = "FEE_AMT";
    public static final String IAMT_TR_AMT = "IAMT_TR_AMT";
    /**
     * getParamsApiTrnSetFreqAct sends the account under this key. The lookup builders use
     * OAMT_ACT_NO or OAMT_ACTNO instead.
     */
    public static final String IAMT_ACTNO = "IAMT_ACTNO";
    public static final String IAMT_ACT_NAME = "IAMT_ACT_NAME";
    public static final String IAMT_ACT_REMK = "IAMT_ACT_REMK";
    public static final String IAMT_BANK_CODE = "IAMT_BANK_CODE";
    public static final String IAMT_BANK_NM = "IAMT_BANK_NM";
    public static final String IAMT_ACT_ASGN_YN = "IAMT_ACT_ASGN_YN";
    public static final String TOT_TRN_AMT = "TOT_TRN_AMT";
    public static final String TOT_TRN_FEE = "TOT_TRN_FEE";
    public static final String MOIM_ID = "MOIM_ID";
    public static final String MOIM_MEMB_CNT = "MOIM_MEMB_CNT";
    /**
     * MOIM_NAME further down is spelled differently and is a separate key.
     */
    public static final String MOIM_NM = "MOIM_NM";
    public static final String MOIM_OWN_ID = "MOIM_OWN_ID";
    public static final String OAMT_ACT_REMK = "OAMT_ACT_REMK";
    public static final String OAMT_ACT_NAME = "OAMT_ACT_NAME";

    //이자소득 발신관련 필드
    public static final String PROT_INFO = "PROT_INFO";//보호정보
    public static final String HIGH_1_TIMS_AMT = "HIGH_1_TIMS_AMT";//1회최고액
    public static final String TRAN_REQ = "TRAN_REQ";//거래요청
    public static final String REQ_MAN_INFO = "REQ_MAN_INFO";//요청인정보

    //인증서 갱신 관련필드
    public static final String CERT_TYPE = "CERT_TYPE";//인증서 구분
    public static final String CERT_LOGIN = "certLogin";//로그인 페이지에서 인증서 갱신
    public static final String CERT_EXPORT = "certExport";//간펃비밀번호 찾기 WEBVIEW 에서 갱신
    public static final String CERT_PWD = "certPwd";    //갱신되는 인증서 비밀번호
    public static final String SMS_TEL_NO = "SMS_TEL_NO";
    public static final String COMON_DTL_CODE = "COMON_DTL_CODE";
    public static final String USE_PLAC = "USE_PLAC";
    public static final String CHL_TR_KIND_NM = "CHL_TR_KIND_NM";
    public static final String TR_KIND = "TR_KIND";
    public static final String TR_KIND_NM = "TR_KIND_NM";

    public static final String RECV_MAN_MOBIL_NO = "RECV_MAN_MOBIL_NO";
    public static final String RECV_MOBIL_NO = "RECV_MOBIL_NO";
    /**
     * RECV_MAN_NM and RECV_MAN_NAME are distinct keys, as are RECV_MAN_MOBIL_NO and RECV_MOBIL_NO.
     * getParamsApiTrnGetCnvnTrnPosImmd and getParamsApiTrnSetFreqTel both write RECV_MAN_NAME.
     */
    public static final String RECV_MAN_NM = "RECV_MAN_NM";
    public static final String RECV_MAN_NAME = "RECV_MAN_NAME";
    public static final String RECV_MAN_TEL_NO = "RECV_MAN_TEL_NO";
    /**
     * getParamsApiTrnSetTrnData and getParamsApiTrnExecTran both send REC_TRN_NOW, RESV, NTAX,
     * LTAX and KTAX. Only getParamsApiTrnSetTrnData also sends REC_TRN_CNVN.
     */
    public static final String REC_TRN_NOW = "REC_TRN_NOW";
    public static final String REC_TRN_NTAX = "REC_TRN_NTAX";
    public static final String REC_TRN_LTAX = "REC_TRN_LTAX";
    public static final String REC_TRN_KTAX = "REC_TRN_KTAX";
    public static final String REC_TRN_RESV = "REC_TRN_RESV";
    /**
     * Spelled TRN, whereas SMALL_TRAN_POSS_AMT further down is spelled TRAN.
     * getParamsApiTrnSetTrnData writes this TRN form.
     */
    public static final String SMALL_TRN_POSS_AMT = "SMALL_TRN_POSS_AMT";

    public static final String REC_ACT_LIST = "REC_ACT_LIST";
    public static final String REC_BANK_LIST = "REC_BANK_LIST";
    public static final String REC_RECNT_ACT = "REC_RECNT_ACT";

    public static final String REC_LAT_MOBIL = "REC_LAT_MOBIL";
    public static final String REC_FREQ_MOBIL = "REC_FREQ_MOBIL";
    /**
     * getParamsApiTrnGetFreqRemkList sends it as an empty string. PRPT_INFO, without the suffix,
     * is a separate key.
     */
    public static final String PRPT_INFO_1 = "PRPT_INFO_1";

    //표준금액 납부고지(pdf)
    public static final String NOTC_DATE = "NOTC_DATE";
    public static final String PAYM_IN_DLINE = "PAYM_IN_DLINE";
    /**
     * getParamsApiTpxLtxGetLtaxStndNotcDtl fills it with a seven-character string of zeros.
     */
    public static final String ACCPT_BANK_BR_CODE = "ACCPT_BANK_BR_CODE";
    /**
     * getParamsApiTpxLtxGetLtaxStndNotcDtl fills it, like TIMIM_AF_AMT, with fifteen zeros rather
     * than leaving it out.
     */
    public static final String PAYM_IN_AMT = "PAYM_IN_AMT";
    public static final String TIMIM_AF_DLINE = "TIMIM_AF_DLINE";
    public static final String TIMIM_AF_AMT = "TIMIM_AF_AMT";
    public static final String LEVYR_ACTNO = "LEVYR_ACTNO";
    /**
     * Filled by getParamsApiTrnSetFreqActDel from the caller. GRD01_CNT further down is a
     * different key.
     */
    public static final String GD01_CNT = "GD01_CNT";
    public static final String PAYM_AMT = "PAYM_AMT";

    //지로 조회 + common
    public static final String PERBTNO = "PERBTNO";
    public static final String GRIRO_USE_ORGN_NM = "GRIRO_USE_ORGN_NM";
    public static final String TIMIM_DATE = "TIMIM_DATE";
    /**
     * getParamsApiTrnGetFreqRemkList stores this from its first argument, unchecked.
     */
    public static final String ELT_FINC_UNQ_NO = "ELT_FINC_UNQ_NO";
    public static final String USE_ORGN_ISSUE_ORGN_CLAS_CODE = "USE_ORGN_ISSUE_ORGN_CLAS_CODE";

    // I_ONE ErrorCode & ErrorMessage
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_KIND_CODE = "code";
    public static final String ERROR_KIND = "kind";
    public static final String ERROR_MESSAGE = "errorMessage";

    //국세 납부고지서 관련 - pdf
    public static final String TIMIM_IN_AF_TY = "TIMIM_IN_AF_TY";
    /**
     * getParamsApiTpxNtxGetNtaxStndNotcDtl, getParamsApiTpxLtxGetLtaxStndNotcDtl and
     * getParamsApiTpxPgpGetPoliNotcDtl each pass the caller's eltPaymNo here next to an empty JSON
     * COMON_INPT_DATA.
     */
    public static final String ELT_PAYM_NO = "ELT_PAYM_NO";
    public static final String DLINE_PAYM_AMT = "DLINE_PAYM_AMT";
    public static final String REMN_PAYM_AMT  = "REMN_PAYM_AMT";
    public static final String TIMIM_DATE1 = "TIMIM_DATE1";
    /**
     * getParamsApiTpxLtxGetLtaxStndNotcDtl sets TIMIM_DATE1 and TIMIM_DATE2 to eight zeros each.
     */
    public static final String TIMIM_DATE2 = "TIMIM_DATE2";


    //지방세 납부고지서 관련 - pdf
    public static final String TIMIM_IN_AMT = "TIMIM_IN_AMT";
    public static final String  UN_APPR_OTCHK = "UN_APPR_OTCHK";
    public static final String  PATAT_PERS = "PATAT_PERS";
    public static final String  PBOOK_UNQ_NO = "PBOOK_UNQ_NO";
    public static final String  PBOOK_PSWD = "PBOOK_PSWD";
    public static final String  STOCK_NM = "STOCK_NM";
    public static final String  STOCK_CODE = "STOCK_CODE";
    /**
     * getParamsApiTpxPgpGetPoliNotcDtl always sends 0 under this key.
     */
    public static final String  LEVY_KIND = "LEVY_KIND";
    public static final String  COLL_ORGN_NM = "COLL_ORGN_NM";
    public static final String  COLL_ITEM_CODE = "COLL_ITEM_CODE";
    public static final String  COLL_ITEM_NM = "COLL_ITEM_NM";
    public static final String  COLL_DETE_ACO_YEAR = "COLL_DETE_ACO_YEAR";
    public static final String  HASH_VAL = "HASH_VAL";
    public static final String  VAT = "VAT";
    public static final String  FEE = "FEE";
    public static final String  STOCK_PBOOK = "STOCK_PBOOK";
    public static final String  EDTAX = "EDTAX";
    public static final String  RETURN_URL = "RETURN_URL";
    public static final String  ISCONT = "ISCONT";
    public static final String  MAIN_TAX = "MAIN_TAX";
    public static final String  EOT_DATE = "EOT_DATE";
    public static final String  PAYM_MAN_PERNO = "PAYM_MAN_PERNO";

    //모임지로 공통
    public static final String HASH_APP_UNIQ = "hashAppUniq";
    public static final String CHUGA_YN = "CHUGA_YN";

    public static final String  IMPO_YYMM = "IMPO_YYMM";
    public static final String  BASE_TAX = "BASE_TAX";
    public static final String  DEDU_SUM = "DEDU_SUM";
    public static final String  SPEL_SPND_TAX = "SPEL_SPND_TAX";
    public static final String  IVAMT_SUM = "IVAMT_SUM";
    public static final String  LN_SUM = "LN_SUM";
    public static final String  DPINS_SUM_AMT = "DPINS_SUM_AMT";
    public static final String  LTAX_IAMT_TY = "LTAX_IAMT_TY";


    //국세 납부 고지서 관련 - photo
    public static final String PAYM_DATE = "PAYM_DATE";
    public static final String INPAY_AMT  = "INPAY_AMT";
    public static final String OWN_YN = "OWN_YN";

    public static final String AAID_ALLOW_LIST = "aaidAllowList";
    public static final String ACCOUNT_AMT = "account_amt";
    public static final String ACCOUNT_INFO = "ACCOUNT_INFO";
    public static final String ACCOUNT_LIMIT_AMT = "account_limit_amt";
    public static final String ACCOUNT_NO = "account_no";
    public static final String ACCOUNT_PARAM = "ACCOUNT_PARAM";
    public static final String ACDT_CODE = "ACDT_CODE";
    public static final String ACT_ACDT_REG_CNT = "ACT_ACDT_REG_CNT";
    public static final String ACT_BAL = "ACT_BAL";
    public static final String ACT_ERR_CNT = "ACT_ERR_CNT";
    public static final String ACT_STAT = "ACT_STAT";
    public static final String ADD_AMT = "ADD_AMT";
    public static final String AMED_ENC_SEQ = "AMED_ENC_SEQ";
    public static final String AMOUNT = "amount";
    public static final String API_TOKEN = "api_token";
    public static final String AUTH_CODE = "authCode";
    public static final String AUTH_NUM = "authNum";
    public static final String AUTH_RESULT = "authResult";
    public static final String AUTO_TRAN_REG_YN = "AUTO_TRAN_REG_YN";
    public static final String BAL_SIGN = "BAL_SIGN";
    public static final String BANK_ACCOUNT_NUMBER = "BANK_ACCOUNT_NUMBER";
    public static final String BANK_NM = "BANK_NM";
    public static final String BIRTH_DAY = "birthDay";
    public static final String BUSI_KIND = "BUSI_KIND";
    public static final String CARD_FILE = "CARD_FILE";
    public static final String CARD_TOKEN = "cardToken";
    public static final String CERTIFICATE = "certificate";
    public static final String CERT_AUTH = "certAuth";
    public static final String CERT_DNNM = "CERT_DNNM";
    public static final String CERT_SELECT = "certSelect";
    public static final String CHAR_MSG = "CHAR_MSG";
    public static final String CLOS_DATE = "CLOS_DATE";
    public static final String CMSNO = "CMSNO";
    public static final String COMMON_HEAD = "COMMON_HEAD";
    public static final String COMON_DTL_CODE_NM = "COMON_DTL_CODE_NM";
    public static final String CONF_YN = "CONF_YN";
    public static final String CONT_KEY43 = "CONT_KEY43";
    public static final String CONT_SEQ = "CONT_SEQ";
    public static final String CREATE_STOCK_CODE = "1303";
    public static final String CUST_NO = "CUST_NO";
    public static final String CUST_UNQNO = "CUST_UNQNO";
    public static final String CU_INGNO = "CU_INGNO";
    public static final String CU_NM = "CU_NM";
    public static final String DEC_DATA = "decData";
    public static final String DEC_DVG_NO = "DEC_DVG_NO";
    public static final String DEC_INHB_RGST_NO = "DEC_INHB_RGST_NO";
    /**
     * getParamsApiTpxLtxGetLtaxStndNotcDtl sends all ten DETAILS_TXIT keys, from the unnumbered
     * pair through TXIT5, as fifteen-character zero strings.
     */
    public static final String DETAILS_TXIT2_ADD_AMT = "DETAILS_TXIT2_ADD_AMT";
    public static final String DETAILS_TXIT2_AMT = "DETAILS_TXIT2_AMT";
    public static final String DETAILS_TXIT3_ADD_AMT = "DETAILS_TXIT3_ADD_AMT";
    public static final String DETAILS_TXIT3_AMT = "DETAILS_TXIT3_AMT";
    public static final String DETAILS_TXIT4_ADD_AMT = "DETAILS_TXIT4_ADD_AMT";
    public static final String DETAILS_TXIT4_AMT = "DETAILS_TXIT4_AMT";
    public static final String DETAILS_TXIT5_ADD_AMT = "DETAILS_TXIT5_ADD_AMT";
    public static final String DETAILS_TXIT5_AMT = "DETAILS_TXIT5_AMT";
    public static final String DETAILS_TXIT_ADD_AMT = "DETAILS_TXIT_ADD_AMT";
    public static final String DETAILS_TXIT_AMT = "DETAILS_TXIT_AMT";
    public static final String DITM = "DITM";
    public static final String DLY_TRAN_USER_YN = "DLY_TRAN_USER_YN";
    public static final String DRMBX_USE_YN = "DRMBX_USE_YN";
    public static final String DRMG_BX_ACT_YN = "DRMG_BX_ACT_YN";
    public static final String DRMG_STAT_CONF = "DRMG_STAT_CONF";
    public static final String ENC_PW = "encPw";
    public static final String ERROR = "ERROR";
    public static final String FAFV_TAX = "FAFV_TAX";
    public static final String FAIL_COUNT = "failCount";
    public static final String FDS_ADD_CERT = "20";
    public static final String FDS_BLACK_LIST = "90";
    public static final String FDS_ERR_CD = "FDS_ERR_CD";
    /**
     * FDS_SUCCESS, FDS_ADD_CERT and FDS_BLACK_LIST hold the two-digit strings 10, 20 and 90.
     * FDS_ERR_CD, by contrast, holds a field name.
     */
    public static final String FDS_SUCCESS = "10";
    public static final String FIND_CHAR = "FIND_CHAR";
    public static final String FIRM_NAME = "firm_name";
    public static final String FOREVER_ACTNO = "FOREVER_ACTNO";
    public static final String FROM = "FROM";
    public static final String FRONT_AMED_INHB_RGST_NO = "FRONT_AMED_INHB_RGST_NO";
    public static final String GD01_STRTLN = "GD01_STRTLN";
    public static final String GRD01_CNT = "GRD01_CNT";
    public static final String INQ_TY_ALL = "00";
    /**
     * In the builders below, INQ_TY is set differently by each: the literal 0 in the
     * frequent-account list builders, E in the local-tax builder, and the caller's inqTy in
     * getParamsApiInqComGetTotActList.
     */
    public static final String INQ_TY_DEMAND = "17";
    public static final String ISSUE_ORGN_CLAS_CODE = "ISSUE_ORGN_CLAS_CODE";
    public static final String JOINT_PAYM_SUBJECT_EXST = "JOINT_PAYM_SUBJECT_EXST";
    public static final String KIND_FDS = "0";
    public static final String KRW_AMT = "KRW_AMT";
    public static final String LAST_ICHE_CHAN = "LAST_ICHE_CHAN";
    public static final String LAW_BASE = "LAW_BASE";
    public static final String LOGIN_ID = "loginId";
    public static final String LOGIN_SIGN_DATA = "loginsigndata";
    public static final String MEMO = "MEMO";
    /**
     * MENO_CNTN on the next line differs by one letter and is a separate key. setMemo and
     * getParamsApiTrnSetFreqAct both write MEMO_CNTN.
     */
    public static final String MEMO_CNTN = "MEMO_CNTN";
    public static final String MENO_CNTN = "MENO_CNTN";
    public static final String MINU_LN_USE_YN = "MINU_LN_USE_YN";
    public static final String MNG_CU_INGNO = "MNG_CU_INGNO";
    public static final String MOIM_NAME = "MOIM_NAME";
    public static final String MSG = "msg";
    public static final String MSG_EOT_CHAR = "MSG_EOT_CHAR";
    public static final String MY_ACT_YN = "myActYn";
    public static final String NOTC_DATA_OUTB_DATE = "NOTC_DATA_OUTB_DATE";
    public static final String NOTC_SHET_FORM_TY = "NOTC_SHET_FORM_TY";
    public static final String NOTC_SHET_TY = "NOTC_SHET_TY";
    public static final String OAMT_ACT_ASGN_YN = "OAMT_ACT_ASGN_YN";
    public static final String OAMT_TRAN_1_DD_LIMT_AMT = "OAMT_TRAN_1_DD_LIMT_AMT";
    public static final String OAMT_TRAN_1_TIMS_LIMT_AMT = "OAMT_TRAN_1_TIMS_LIMT_AMT";
    public static final String OAMT_TR_AMT = "OAMT_TR_AMT";
    public static final String OCR_DVG_NO = "OCR_DVG_NO";
    public static final String OCR_ENC_SEQ = "OCR_ENC_SEQ";
    public static final String OCR_INHB_RGST_NO = "OCR_INHB_RGST_NO";
    public static final String OCR_ISU_DT = "OCR_ISU_DT";
    public static final String OCR_RLNM = "OCR_RLNM";
    public static final String OPEN_BANK_OWN_CODE = "OPEN_BANK_OWN_CODE";
    public static final String OVRD_CONTR_EXPI_DATE = "OVRD_CONTR_EXPI_DATE";
    public static final String OWN_ACT_YN = "OWN_ACT_YN";
    public static final String PARAMS = "params";
    public static final String PARAM_ACTNO = "PARAM_ACTNO";
    public static final String PARAM_IACTNO = "PARAM_IACTNO";
    public static final String PARAM_IBANKCD = "PARAM_IBANKCD";
    public static final String PAYM_AMT1 = "PAYM_AMT1";
    public static final String PAYM_AMT_UPDT_PERM_EXST = "PAYM_AMT_UPDT_PERM_EXST";
    public static final String PAYM_DLINE1 = "PAYM_DLINE1";
    /**
     * getParamsApiTpxPgpGetPoliNotcDtl sets PAYM_DLINE1 and PAYM_DLINE2 to eight zeros each.
     */
    public static final String PAYM_DLINE2 = "PAYM_DLINE2";
    public static final String PAYM_DTIM = "PAYM_DTIM";
    public static final String PAYM_FORM = "PAYM_FORM";
    public static final String PAYM_MAN_ADDR = "PAYM_MAN_ADDR";
    public static final String PAYM_MAN_CONF_INFO = "PAYM_MAN_CONF_INFO";
    public static final String PAYM_MAN_NAME = "PAYM_MAN_NAME";
    public static final String PAYM_MAN_NM = "PAYM_MAN_NM";
    public static final String PAYM_MAN_NO = "PAYM_MAN_NO";
    public static final String PAYM_METH = "PAYM_METH";
    public static final String PAYM_USE_SYS = "PAYM_USE_SYS";
    public static final String PAY_ACCT_NO = "PAY_ACCT_NO";
    public static final String PAY_POSS_AMT = "PAY_POSS_AMT";
    public static final String PHONENO = "phoneno";
    /**
     * PHONENO (phoneno), PHONE_NO (phone_no), PHONE_NUMBER (phoneNumber) and PHONE_NUM (phoneNum)
     * are four distinct spellings and four different keys.
     */
    public static final String PHONE_NO = "phone_no";
    public static final String PLUS_TR_YN = "PLUS_TR_YN";
    public static final String POLICY = "policy";
    public static final String POSS_AMT = "POSS_AMT";
    /**
     * getParamsApiTrnSetFreqAct and getParamsApiTrnSetFreqTel store the caller's procTy here
     * without checking it.
     */
    public static final String PROC_TY = "PROC_TY";
    public static final String PROX_PAYM_PERM_EXST = "PROX_PAYM_PERM_EXST";
    public static final String PRPT_FILD2 = "PRPT_FILD2";
    public static final String PRPT_INFO = "PRPT_INFO";
    public static final String PTAX_MAN_NO = "PTAX_MAN_NO";
    public static final String PTAX_NO = "PTAX_NO";
    public static final String QSTN_YN = "QSTN_YN";
    /**
     * getParamsApiTrnSetFreqActDel stores the serialized JSONArray text under this key. This keeps
     * the map String-to-String, so nested records travel as one JSON string.
     */
    public static final String REC = "REC";
    public static final String REC_FREQ_ACT = "REC_FREQ_ACT";
    public static final String REC_FREQ_REMK = "REC_FREQ_REMK";
    public static final String REG_DTIM = "REG_DTIM";
    public static final String RESIDENT_NO = "resident_no";
    public static final String RVALUE = "rValue";
    public static final String SEARCH_DTIM = "SEARCH_DTIM";
    public static final String SERIAL_NO = "SERIAL_NO";
    public static final String SHOWPAGELOGIN = "showPageLogin";
    public static final String SIM_PAYM_NO = "SIM_PAYM_NO";
    public static final String SLEP_DATE = "SLEP_DATE";
    public static final String SMALL_ACCT = "SMALL_ACCT";
    public static final String SMALL_ORGN_NM = "SMALL_ORGN_NM";
    public static final String SMALL_TRAN_POSS_AMT = "SMALL_TRAN_POSS_AMT";
    public static final String SMS_SEND_YN = "SMS_SEND_YN";
    public static final String SORT_TY = "SORT_TY";
    public static final String SPHR = "SPHR";
    public static final String STATUS = "status";
    public static final String STAT_TY_NORMAL = "01";
    public static final String SUBJECT_RDN = "SUBJECT_RDN";
    public static final String TAX_CAUS_EXEC = "TAX_CAUS_EXEC";
    public static final String TAX_STND_AMT = "TAX_STND_AMT";
    public static final String TAX_SUBJ = "TAX_SUBJ";
    public static final String TEXT = "text";
    public static final String TIME_STAMP = "timestamp";
    public static final String TITLE = "title";
    public static final String TO = "TO";
    public static final String TRANSFER_ERR_MSG = "ERR_MSG";
    public static final String TRANS_DATA = "transData";
    public static final String TRANS_TYPE = "transType";
    public static final String TRAN_ACTNO = "TRAN_ACTNO";
    public static final String TRAN_AMT = "TRAN_AMT";
    public static final String TRAN_PROC_DTIM = "TRAN_PROC_DTIM";
    public static final String TRAN_STAT = "TRAN_STAT";
    public static final String TRAN_YN = "TRAN_YN";
    public static final String TRN_MTHD_TY = "TRN_MTHD_TY";
    public static final String TR_AF_BAL = "TR_AF_BAL";
    public static final String TR_AMT = "TR_AMT";
    public static final String TR_SEQ = "TR_SEQ";
    public static final String TWO_CHANNEL_CODE = "twoChannelCode";
    public static final String UPLOAD_FILE = "uploadFile";
    public static final String URL = "url";
    public static final String VERSION = "version";
    public static final String VER_CODE = "ver_code";
    public static final String VER_URL = "ver_url";
    public static final String VID = "vid";

    /**
     * Returns a new map with eight entries, one per argument. mobilMembUnqno is the first
     * parameter but is put near the end, which makes no difference because HashMap keeps no
     * insertion order. Null arguments are stored as null values, so every key is present even when
     * its value is missing.
     */
    public static HashMap<String, String> getParamsApiCertLogin(String mobilMembUnqno, String atshtKey, String crypDeviInfo,
            String latitude, String longitude, String mobilVer, String mobilPlce, String certType) {
        HashMap<String, String> map = new HashMap<>();
        map.put(ATSHT_KEY, atshtKey);
        map.put(CRYP_DEVI_INFO, crypDeviInfo);
        map.put(MOBIL_LATITUDE, latitude);
        map.put(MOBIL_LONGITUDE, longitude);
        map.put(MOBIL_VER, mobilVer);
        map.put(MOBIL_PLCE, mobilPlce);
        map.put(MOBIL_MEMB_UNQNO, mobilMembUnqno);
        map.put(CERT_TYPE, certType);
        return map;
    }

    /**
     * Puts the same device and location entries as getParamsApiCertLogin, minus ATSHT_KEY and
     * CERT_TYPE, for six entries. Like that method it does no null or format checks.
     */
    public static HashMap<String, String> getParamsApiFidoLogin(String mobilMembUnqno, String crypDeviInfo, String latitude,
            String longitude, String mobilVer, String mobilPlce) {
        HashMap<String, String> map = new HashMap<>();
        map.put(MOBIL_MEMB_UNQNO, mobilMembUnqno);
        map.put(CRYP_DEVI_INFO, crypDeviInfo);
        map.put(MOBIL_LATITUDE, latitude);
        map.put(MOBIL_LONGITUDE, longitude);
        map.put(MOBIL_VER, mobilVer);
        map.put(MOBIL_PLCE, mobilPlce);
        return map;
    }

    /**
     * Only mobilMembUnqno and svcTrChallenge are optional, so the map has three, four or five
     * entries. For example, getParamsApiFido(d, a, v, null, c) yields DEVICE_ID, APP_ID,
     * VERIFY_TYPE and SVC_TR_CHALLENGE but no MOBIL_MEMB_UNQNO. The first three are stored even
     * when null.
     */
    public static HashMap<String, String> getParamsApiFido(String deviceId, String appId, String verifyType,
            String mobilMembUnqno, String svcTrChallenge) {
        HashMap<String, String> map = new HashMap<>();
        map.put(DEVICE_ID, deviceId);
        map.put(APP_ID, appId);
        map.put(VERIFY_TYPE, verifyType);
        // Skipping the put, rather than storing null, keeps the key absent, and containsKey on the
        // returned map reports the difference.
        if (mobilMembUnqno != null) {
            map.put(MOBIL_MEMB_UNQNO, mobilMembUnqno);
        }
        if (svcTrChallenge != null) {
            map.put(SVC_TR_CHALLENGE, svcTrChallenge);
        }
        return map;
    }

    /**
     * Returns a one-entry map under the literal upper-case TR_ID. Swapping in the TR_ID constant,
     * whose value is trId, would change the key that is sent.
     */
    public static HashMap<String, String> getParamsApiFidoResult(String trId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("TR_ID", trId);
        return map;
    }

    /**
     * Writes into the caller's map and returns that same object, so the caller's map gains the
     * TR_ID entry, or has an existing one overwritten. A null params throws NullPointerException.
     */
    public static HashMap<String, String> getParamsApiFidoErrScriptResult(String trId, HashMap<String, String> params) {
        params.put("TR_ID", trId);
        return params;
    }

    /**
     * Returns three entries, one per argument. Null arguments are stored as null values.
     */
    public static HashMap<String, String> getParamsApiFidoRepudiation(String trPlain, String trSign, String pblKey) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TR_PLAIN, trPlain);
        map.put(TR_SIGN, trSign);
        map.put(PBL_KEY, pblKey);
        return map;
    }

    /**
     * Maps twelve String parameters one-to-one to twelve keys and stores comonInptData as given.
     * Because every parameter is a String in one long positional list, two swapped arguments at a
     * call site still compile and send values under the wrong keys, so check call sites against
     * this order when changing it.
     */
    public static HashMap<String, String> getParamsApiConfirmIDCardTruth(String comonInptData, String idecdCode,
            String amedRlnm, String amedIsuDt, String amedInhbRgstNoType, String amedDvgNoType, String amedInhbRgstNo,
            String amedDvgNo, String ocrAmedRetyYn, String backAmedInhbRgstNo, String frontAmedInhbRgstNo,
            String encVrecogParam) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, comonInptData);
        map.put(IDECD_CODE, idecdCode);
        map.put(AMED_RLNM, amedRlnm);
        map.put(AMED_ISU_DT, amedIsuDt);
        map.put(AMED_INHB_RGST_NO_TYPE, amedInhbRgstNoType);
        map.put(AMED_DVG_NO_TYPE, amedDvgNoType);
        map.put(AMED_INHB_RGST_NO, amedInhbRgstNo);
        map.put(AMED_DVG_NO, amedDvgNo);
        map.put(OCR_AMED_RETY_YN, ocrAmedRetyYn);
        map.put(BACK_AMED_INHB_RGST_NO, backAmedInhbRgstNo);
        map.put(FRONT_AMED_INHB_RGST_NO, frontAmedInhbRgstNo);
        map.put(ENC_VRECOG_PARAM, encVrecogParam);
        return map;
    }

    /**
     * Returns five entries: three from the caller, with NEXT_GBN and LAST_KEY always empty.
     */
    public static HashMap<String, String> getParamsApiInqComGetTotActList(String trTy, String inqTy, String statTy) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TR_TY, trTy);
        map.put(INQ_TY, inqTy);
        map.put(STAT_TY, statTy);
        map.put(NEXT_GBN, "");
        map.put(LAST_KEY, "");
        return map;
    }

    /**
     * Returns a single entry under ACTNO.
     */
    public static HashMap<String, String> getParamsApiInqComGetActDtl(String actno) {
        HashMap<String, String> map = new HashMap<>();
        map.put(ACTNO, actno);
        return map;
    }

    /**
     * Only the account varies. INQ_TY 0, SORT_SEQ_CODE 1, CONT_VAL 0 and ACT_GRUP_CODE set to
     * DEFAULT_ACT_GROUP_CODE (001) are fixed, giving five entries per call.
     */
    public static HashMap<String, String> getParamsApiTrnGetFreqLatIActList(String oamtActNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(INQ_TY, "0");
        map.put(ACT_GRUP_CODE, DEFAULT_ACT_GROUP_CODE);
        map.put(SORT_SEQ_CODE, "1");
        map.put(CONT_VAL, "0");
        map.put(OAMT_ACT_NO, oamtActNo);
        return map;
    }

    /**
     * Shares INQ_TY 0 and SORT_SEQ_CODE 1 with getParamsApiTrnGetFreqLatIActList, but takes
     * CONT_VAL from the caller and sends neither an account nor a group code.
     */
    public static HashMap<String, String> getParamsApiTrnGetFreqActList(String contVal) {
        HashMap<String, String> map = new HashMap<>();
        map.put(INQ_TY, "0");
        map.put(SORT_SEQ_CODE, "1");
        map.put(CONT_VAL, contVal);
        return map;
    }

    /**
     * Returns a single entry under OAMT_ACT_NO, the underscored account key.
     */
    public static HashMap<String, String> getParamsApiTrnGetLatIActList(String oamtActNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(OAMT_ACT_NO, oamtActNo);
        return map;
    }

    /**
     * Returns nine entries: the six arguments, COMON_INPT_DATA as an empty JSON object, RESV_GBN
     * fixed to N and ACT_PSWD as an empty string. Calling the eight-argument overload with resvGbn
     * N yields the same map plus CRYP_DEVI_INFO.
     */
    public static HashMap<String, String> getParamsApiTrnGetTranRecvMan(String busiTy, String openBankOwnCode,
            String recvActno, String tranTotAmt, String oamtActno, String recvActName) {
        HashMap<String, String> map = new HashMap<>();
        // A freshly built JSONObject holds no members, so this entry always carries {} and never
        // caller data.
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        map.put(BUSI_TY, busiTy);
        map.put(RESV_GBN, "N");
        map.put(OPEN_BANK_OWN_CODE, openBankOwnCode);
        map.put(RECV_ACTNO, recvActno);
        map.put(TRAN_TOT_AMT, tranTotAmt);
        map.put(OAMT_ACTNO, oamtActno);
        map.put(RECV_ACT_NAME, recvActName);
        map.put(ACT_PSWD, "");
        return map;
    }

    /**
     * Matches the six-argument overload except that resvGbn comes from the caller and
     * CRYP_DEVI_INFO is added, for ten entries. Both overloads take only Strings and differ in
     * count, so the compiler picks by the number of arguments and eight values select this one.
     */
    public static HashMap<String, String> getParamsApiTrnGetTranRecvMan(String busiTy, String resvGbn,
            String openBankOwnCode, String recvActno, String tranTotAmt, String oamtActno, String recvActName,
            String crypDeviInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        map.put(BUSI_TY, busiTy);
        map.put(RESV_GBN, resvGbn);
        map.put(OPEN_BANK_OWN_CODE, openBankOwnCode);
        map.put(RECV_ACTNO, recvActno);
        map.put(TRAN_TOT_AMT, tranTotAmt);
        map.put(OAMT_ACTNO, oamtActno);
        map.put(RECV_ACT_NAME, recvActName);
        map.put(ACT_PSWD, "");
        map.put(CRYP_DEVI_INFO, crypDeviInfo);
        return map;
    }

    /**
     * Returns five entries, with BUSI_TY fixed to F. The account goes under OAMT_ACTNO and the
     * name under RECV_MAN_NAME.
     */
    public static HashMap<String, String> getParamsApiTrnGetCnvnTrnPosImmd(String trAmt, String oamtActno,
            String recvManName, String recvManMobilNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(BUSI_TY, "F");
        map.put(TR_AMT, trAmt);
        map.put(OAMT_ACTNO, oamtActno);
        map.put(RECV_MAN_NAME, recvManName);
        map.put(RECV_MAN_MOBIL_NO, recvManMobilNo);
        return map;
    }

    /**
     * Returns six entries, one per argument, with no defaults added.
     */
    public static HashMap<String, String> getParamsApiTrnSetFreqAct(String iamtActno, String procTy, String actGrupCode,
            String bankCode, String actDesc, String memoCntn) {
        HashMap<String, String> map = new HashMap<>();
        map.put(IAMT_ACTNO, iamtActno);
        map.put(PROC_TY, procTy);
        map.put(ACT_GRUP_CODE, actGrupCode);
        map.put(BANK_CODE, bankCode);
        map.put(ACT_DESC, actDesc);
        map.put(MEMO_CNTN, memoCntn);
        return map;
    }

    /**
     * Returns a single entry under CONT_VAL.
     */
    public static HashMap<String, String> getParamsApiTrnGetFreqTelList(String contVal) {
        HashMap<String, String> map = new HashMap<>();
        map.put(CONT_VAL, contVal);
        return map;
    }

    /**
     * Returns a single entry under OAMT_ACTNO, whereas getParamsApiTrnGetLatIActList uses
     * OAMT_ACT_NO.
     */
    public static HashMap<String, String> getParamsApiTrnGetLatITelList(String oamtActno) {
        HashMap<String, String> map = new HashMap<>();
        map.put(OAMT_ACTNO, oamtActno);
        return map;
    }

    /**
     * Takes no arguments and returns the same twelve entries on every call: TR_TY 3, LNDP_TY 1,
     * SORT_METOD 40 and nine empty strings. Six keys, ELEBK_PSWD, CONT, INPAY_TY, ELEBK_ACT_TY,
     * SORT_METOD and FOCO_IP_USE_YN, are literals with no constant in this class, so searching for
     * a constant will not find them.
     */
    public static HashMap<String, String> getParamsApiTrnGetAsgnActList() {
        HashMap<String, String> map = new HashMap<>();
        map.put(TR_TY, "3");
        map.put(LNDP_TY, "1");
        map.put(PERNO, "");
        map.put(USE_MAN_ID, "");
        map.put(ACTNO, "");
        map.put("ELEBK_PSWD", "");
        map.put("CONT", "");
        map.put("INPAY_TY", "");
        map.put("ELEBK_ACT_TY", "");
        map.put(SEQ, "");
        map.put("SORT_METOD", "40");
        map.put("FOCO_IP_USE_YN", "");
        return map;
    }

    /**
     * Returns three entries, one per argument.
     */
    public static HashMap<String, String> getParamsApiTrnSetFreqTel(String recvManTelNo, String recvManName, String procTy) {
        HashMap<String, String> map = new HashMap<>();
        map.put(RECV_MAN_TEL_NO, recvManTelNo);
        map.put(RECV_MAN_NAME, recvManName);
        map.put(PROC_TY, procTy);
        return map;
    }

    /**
     * Returns six entries: two from the caller, BUSI_KIND fixed to 00, and CONT_TY, CONT_KEY43 and
     * PRPT_INFO_1 as empty strings.
     */
    public static HashMap<String, String> getParamsApiTrnGetFreqRemkList(String eltFincUnqNo, String useManId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(ELT_FINC_UNQ_NO, eltFincUnqNo);
        map.put(USE_MAN_ID, useManId);
        map.put(BUSI_KIND, "00");
        map.put(CONT_TY, "");
        map.put(CONT_KEY43, "");
        map.put(PRPT_INFO_1, "");
        return map;
    }

    /**
     * Returns eight entries, one per argument. Note that the parameter order, with resv second, is
     * not the order of the REC_TRN_ constant declarations.
     */
    public static HashMap<String, String> getParamsApiTrnSetTrnData(String recTrnNow, String recTrnResv,
            String recTrnNtax, String recTrnLtax, String recTrnKtax, String recTrnCnvn, String smallTrnPossAmt,
            String ddTrAmt) {
        HashMap<String, String> map = new HashMap<>();
        map.put(REC_TRN_NOW, recTrnNow);
        map.put(REC_TRN_RESV, recTrnResv);
        map.put(REC_TRN_NTAX, recTrnNtax);
        map.put(REC_TRN_LTAX, recTrnLtax);
        map.put(REC_TRN_KTAX, recTrnKtax);
        map.put(REC_TRN_CNVN, recTrnCnvn);
        map.put(SMALL_TRN_POSS_AMT, smallTrnPossAmt);
        map.put(DD_TR_AMT, ddTrAmt);
        return map;
    }

    /**
     * Returns seven entries. The caller's comonInptData and ipAddr are stored unchanged, with no
     * empty-JSON default.
     */
    public static HashMap<String, String> getParamsApiTrnExecTran(String recTrnNow, String recTrnResv,
            String recTrnNtax, String recTrnLtax, String recTrnKtax, String ipAddr, String comonInptData) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, comonInptData);
        map.put(REC_TRN_NOW, recTrnNow);
        map.put(REC_TRN_RESV, recTrnResv);
        map.put(REC_TRN_NTAX, recTrnNtax);
        map.put(REC_TRN_LTAX, recTrnLtax);
        map.put(REC_TRN_KTAX, recTrnKtax);
        map.put(IP_ADDR, ipAddr);
        return map;
    }

    /**
     * Returns eight entries, one per argument. The begin and end dates are stored as given, with
     * no format check and no check that begin comes before end.
     */
    public static HashMap<String, String> getParamsApiComGetExcpLnTrListInq(String contTy, String contSeq, String trTy,
            String sortTy, String actno, String inqBeginDate, String inqEotDate, String findChar) {
        HashMap<String, String> map = new HashMap<>();
        map.put(CONT_TY, contTy);
        map.put(CONT_SEQ, contSeq);
        map.put(TR_TY, trTy);
        map.put(SORT_TY, sortTy);
        map.put(ACTNO, actno);
        map.put(INQ_BEGIN_DATE, inqBeginDate);
        map.put(INQ_EOT_DATE, inqEotDate);
        map.put(FIND_CHAR, findChar);
        return map;
    }

    /**
     * Returns three entries: the empty JSON COMON_INPT_DATA, the payment number and PRPT_FILD2.
     */
    public static HashMap<String, String> getParamsApiTpxNtxGetNtaxStndNotcDtl(String eltPaymNo, String prptFild2) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        map.put(ELT_PAYM_NO, eltPaymNo);
        map.put(PRPT_FILD2, prptFild2);
        return map;
    }

    /**
     * Wraps one caller value in a fixed zero-filled template. The thirteen amount-style keys get
     * fifteen zeros, TIMIM_DATE1, TIMIM_DATE2 and NOTC_DATA_OUTB_DATE get eight,
     * ACCPT_BANK_BR_CODE gets seven and PAYM_DTIM gets fourteen. INQ_TY is E and NOTC_TY is 0.
     */
    public static HashMap<String, String> getParamsApiTpxLtxGetLtaxStndNotcDtl(String eltPaymNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        map.put(INQ_TY, "E");
        map.put(ELT_PAYM_NO, eltPaymNo);
        map.put(NOTC_TY, "0");
        map.put(PAYM_IN_AMT, "000000000000000");
        map.put(TIMIM_AF_AMT, "000000000000000");
        map.put(DETAILS_TXIT_AMT, "000000000000000");
        map.put(DETAILS_TXIT_ADD_AMT, "000000000000000");
        map.put(DETAILS_TXIT2_AMT, "000000000000000");
        map.put(DETAILS_TXIT2_ADD_AMT, "000000000000000");
        map.put(DETAILS_TXIT3_AMT, "000000000000000");
        map.put(DETAILS_TXIT3_ADD_AMT, "000000000000000");
        map.put(DETAILS_TXIT4_AMT, "000000000000000");
        map.put(DETAILS_TXIT4_ADD_AMT, "000000000000000");
        map.put(DETAILS_TXIT5_AMT, "000000000000000");
        map.put(DETAILS_TXIT5_ADD_AMT, "000000000000000");
        map.put(TAX_STND_AMT, "000000000000000");
        map.put(TIMIM_DATE1, "00000000");
        map.put(TIMIM_DATE2, "00000000");
        map.put(NOTC_DATA_OUTB_DATE, "00000000");
        map.put(ACCPT_BANK_BR_CODE, "0000000");
        map.put(PAYM_DTIM, "00000000000000");
        map.put("01", "01");
        return map;
    }

    /**
     * Returns six entries around the caller's payment number: LEVY_KIND and TIMIM_IN_AF_TY fixed
     * to 0, and PAYM_DLINE1 and PAYM_DLINE2 set to eight zeros each.
     */
    public static HashMap<String, String> getParamsApiTpxPgpGetPoliNotcDtl(String eltPaymNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        map.put(ELT_PAYM_NO, eltPaymNo);
        map.put(LEVY_KIND, "0");
        map.put(PAYM_DLINE1, "00000000");
        map.put(PAYM_DLINE2, "00000000");
        map.put(TIMIM_IN_AF_TY, "0");
        return map;
    }

    /**
     * Returns four entries: the three arguments unchanged, with no length check on charMsg, plus
     * an empty JSON COMON_INPT_DATA.
     */
    public static HashMap<String, String> getParamsApiTrnSendSMS(String mobilNo, String charMsg, String oamtActno) {
        HashMap<String, String> map = new HashMap<>();
        map.put(MOBIL_NO, mobilNo);
        map.put(CHAR_MSG, charMsg);
        map.put(OAMT_ACTNO, oamtActno);
        map.put(COMON_INPT_DATA, new JSONObject().toString());
        return map;
    }

    /**
     * Returns a single entry under PERNO.
     */
    public static HashMap<String, String> getParamsApiWidget(String perno) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PERNO, perno);
        return map;
    }

    /**
     * Returns the same three fixed entries on every call. They cover the keys getParamsApiFido
     * always sets but neither of its optional ones.
     */
    public static HashMap<String, String> getParamsApiTest() {
        HashMap<String, String> map = new HashMap<>();
        map.put(DEVICE_ID, "gYJKoZIhvcNAQcCoIIH7zCCB+sCAQExDzANBglghkg==");
        map.put(APP_ID, "android:apk-key-hash:APP_KEY_HASH_PLACEHOLDER");
        map.put(VERIFY_TYPE, "2");
        return map;
    }

    /**
     * Uses the literal keys lat and lon rather than MOBIL_LATITUDE and MOBIL_LONGITUDE, so the two
     * key sets never overlap.
     */
    public static HashMap<String, String> getParamsApiExportTTMAP(String latitude, String longitude) {
        HashMap<String, String> map = new HashMap<>();
        map.put("lat", latitude);
        map.put("lon", longitude);
        return map;
    }

    /**
     * Returns a single entry under MOIM_ID.
     */
    public static HashMap<String, String> getParamsApiGetMoimDetail(String moimId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(MOIM_ID, moimId);
        return map;
    }

    /**
     * Like the get builders, it only returns a new three-entry map and writes nothing anywhere
     * else.
     */
    public static HashMap<String, String> setMemo(String actno, String trSeq, String memoCntn) {
        HashMap<String, String> map = new HashMap<>();
        map.put(ACTNO, actno);
        map.put(TR_SEQ, trSeq);
        map.put(MEMO_CNTN, memoCntn);
        return map;
    }

    /**
     * Returns three entries, one per argument.
     */
    public static HashMap<String, String> setInqIvstAmtCoreDesColl(String busiTy, String cuIngno, String custUnqno) {
        HashMap<String, String> map = new HashMap<>();
        map.put(BUSI_TY, busiTy);
        map.put(CU_INGNO, cuIngno);
        map.put(CUST_UNQNO, custUnqno);
        return map;
    }

    /**
     * Turns the JSONArray into its JSON text under REC so the result stays a String-to-String map.
     * gd01Cnt is stored as given and is not derived from records.length(). A null records throws
     * NullPointerException at toString.
     */
    public static HashMap<String, String> getParamsApiTrnSetFreqActDel(String perno, String useManId, String gd01Cnt,
            JSONArray records) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PERNO, perno);
        map.put(USE_MAN_ID, useManId);
        map.put(GD01_CNT, gd01Cnt);
        map.put(REC, records.toString());
        return map;
    }
}
