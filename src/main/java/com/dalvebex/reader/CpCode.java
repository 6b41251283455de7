/*
 * Holds the constants that CommProcessor and its callers share: URL path pieces, header names for
 * each request type, JSON and response keys, local error codes and HTTP status codes. APIV, a
 * version number and a command path are joined to form each endpoint. All values are compile-time
 * constants, so Java inlines them into the classes that use them, and a changed value takes effect
 * there only when those classes are recompiled.
 */
package com.dalvebex.reader;

/**
 * Code를 정의한 클래스
 */
public class CpCode {
    /**
     * altTokenAuth 명령어의 받는 데이터를 의미한다
     */
    public static final String JSON_KEY_ALTTOKEN = "altToken";
    public static final String JSON_KEY_TIMESTAMP = "timeStamp";

    public static final String DEST_OCR = "ocr";

    /**
     * Appended after "/ocr" + APIV + version by CommProcessor; for example, "/v2" + UPLOAD_URL
     * gives "/v2/data/upload".
     */
    public static final String ALTTOKEN_URL = "/alttoken";
    public static final String CERT_URL = "/cert";
    public static final String UPLOAD_URL = "/data/upload";
    public static final String TESTUPLOAD_URL = "/data/appUpload";
    public static final String CONFIRM_URL = "/data/confirm";

    /**
     * 인증서 명령어의 받는 데이터를 의미한다
     */
    public static final String JSON_KEY_CERT = "content";

    public static final String APIV = "/v";

    /**
     * Local error codes are negative, so they cannot clash with the positive HTTP statuses below.
     * The -1000s are client timeouts, -2000 is a missing response field, the -4000s are failures
     * found before or while building a request, and -5000 is the unknown default that
     * CommProcessor starts with.
     */
    public static final int REQUEST_ERROR_CLIENT_TIMEOUT = -1000;
    public static final int REQUEST_ERROR_CLIENT_TIMEOUT_TOKEN = -1001;
    public static final int REQUEST_ERROR_CLIENT_TIMEOUT_CERT = -1002;
    public static final int REQUEST_ERROR_SOME_RECIEVE_FEILD_NULL = -2000;
    public static final int REQUEST_ERROR_INPUT_USER_ID_NULL = -4001;
    public static final int REQUEST_ERROR_INPUT_DEVICE_UID_NULL = -4002;
    public static final int REQUEST_ERROR_INPUT_OCR_KEY_NULL = -4003;
    public static final int REQUEST_ERROR_GENERATE_CRYPTO_FAIL = -4004;
    public static final int REQUEST_ERROR_NO_DATA = -4005;
    /**
     * CommProcessor sets one of these four when the RequestBody for ALTTOKEN, CERT, UPLOAD or
     * CONFIRM is null.
     */
    public static final int REQUEST_ERROR_GENERATE_ALTTOKEN_REQUEST_FAIL = -4101;
    public static final int REQUEST_ERROR_GENERATE_CERT_REQUEST_FAIL = -4102;
    public static final int REQUEST_ERROR_GENERATE_UPLOAD_REQUEST_FAIL = -4103;
    /**
     * Set by CommProcessor when building the Request yields null.
     */
    public static final int REQUEST_ERROR_GENERATE_REQUEST_FAIL = -4104;
    public static final int REQUEST_ERROR_RESPONSE_PARSING_FAIL = -4105;
    public static final int REQUEST_ERROR_DESTINATION_NOT_VALID = -4106;
    public static final int REQUEST_ERROR_GENERATE_CONFIRM_REQUEST_FAIL = -4107;
    public static final int REQUEST_ERROR_NO_URL_TO_CONNECTION = -4999;
    public static final int REQUEST_ERROR_UNKOWN = -5000;


    /** Code infos - Start **/
    public static final int REQUEST_SUCCESS = 0;
    /**
     * Success codes are 0, 1 and 2 and every error code here is negative, so the sign alone
     * separates success from failure.
     */
    public static final int REQUEST_SUCCESS_REAL = 1;
    public static final int REQUEST_SUCCESS_FAKE = 2;

    /**
     * Codes from HTTP servers
     */
    public static final int STATUS_CODE_OK = 200;
    public static final int STATUS_CODE_CREATED = 201;
    public static final int STATUS_CODE_ACCEPTED = 202;
    public static final int STATUS_CODE_NO_CONTENT = 204;
    public static final int STATUS_CODE_RESET_CONTENT = 205;
    public static final int STATUS_CODE_MULTIPLE_CHOICES = 300;

    public final static int STATUS_CODE_BAD_REQUEST = 400;
    public static final int STATUS_CODE_UNAUTHORIZED = 401;
    public static final int STATUS_CODE_FORBIDDEN = 403;
    public static final int STATUS_CODE_NOT_FOUND = 404;
    public static final int STATUS_CODE_NOT_ACCEPTABLE = 406;
    /**
     * The names here for 407, 421, 504 and 505 differ from the standard HTTP reason phrases for
     * those numbers.
     */
    public static final int STATUS_CODE_INVALID_OTP = 407;
    public static final int STATUS_CODE_REQUEST_TIMEOUT = 408;
    public static final int STATUS_CODE_CONFLICT = 409;
    public static final int STATUS_CODE_GONE = 410;
    public static final int STATUS_CODE_PRECONDITION_FAILED = 412;
    public static final int STATUS_CODE_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int STATUS_CODE_UNATTESTED = 421;
    public static final int STATUS_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int STATUS_CODE_SERVICE_NOT_AVAILABLE = 503;
    public static final int STATUS_CODE_NO_ATTESTATION = 504;
    public static final int STATUS_CODE_NO_BODY = 505;

    public static final String HEADER_DID = "Device-Uid";
    public static final String HEADER_HUID = "Device-Huid";
    public static final String HEADER_PIP = "Device-Pip";
    public static final String HEADER_ACCEPT = "Accept";
    /**
     * Sent by all four commands that set headers; it is removed from the logged copy of the
     * headers.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_SERVER_TOKENS = "Server-Tokens";
    public static final String HEADER_DEVICE_TOKENS = "Device-Tokens";
    public static final String HEADER_REQUEST_ID = "Request-Id";
    public static final String HEADER_SERVER_CERT_ID = "Server-Cert-Id";
    public static final String HEADER_RETRY_AFTER = "Retry-After";
    public static final String HEADER_PREFIX_BEARER = "Bearer ";

    public static final String HEADER_VALUE_APPLICATION_MULTIPART = "multipart/form-data";
    public static final String HEADER_VALUE_APPLICATION_JSON = "application/json";

    /**
     * Custom headers sent by UPLOAD, TESTUPLOAD and CONFIRM; HEADER_FDFLAG, HEADER_ENCFLAG and
     * HEADER_WEBMANFLAG go only with the two upload commands.
     */
    public static final String HEADER_XUSERID = "userId";
    public static final String HEADER_DEVICEID = "deviceId";
    public static final String HEADER_IDTYPE = "idType";
    public static final String HEADER_APPTYPE = "appType";
    public static final String HEADER_ORIGINCODE = "originCode";
    public static final String HEADER_DATA_KEY = "dataKey";
    public static final String HEADER_SAVEPATH = "savePath";
    public static final String HEADER_FDFLAG = "fdFlag";
    public static final String HEADER_ENCFLAG = "encFlag";
    public static final String HEADER_WEBMANFLAG = "webManFlag";
    public static final String HEADER_TIMESTAMP = "timestamp";


    /**
     * For Response
     */
    public static final String CODE = "code";
    /**
     * Together with CODE, these are the keys used to read fields of a server response.
     */
    public static final String DATA = "data";
    public static final String HREF = "href";
    public static final String CONTENTS_BOUNDARY = "ROBIV-RECOGNIZER-SERVER-BOUNDARY-EOB-EOR-EON";
}
