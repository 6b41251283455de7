/*
 * Sends OCR-server requests over OkHttp. processCommRequest builds a URL from a command and an API
 * version on a new thread, then executeAsync adds the headers that command needs and enqueues a
 * POST whose outcome reaches the caller's Callback. Failures found before sending never reach the
 * callback; they are stored as a negative code that callers read with getErrorCode, which is
 * lock-guarded because the worker thread writes it. Call setBase before issuing requests, because
 * each URL is built from baseOCR when its thread runs.
 */
package com.dalvebex.reader;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OK Http 통신을 담당하는 클래스
 */
public class CommProcessor {

    private final String TAG = CommProcessor.class.getSimpleName();

    private static final int CONNECTION_TIMEOUT = 20000;

    private static final int ERROR_CODE_OFFSET = 1000;

    private OkHttpClient.Builder mHttpClientBuilder;

    private OkHttpClient mOkHttpClient;

    private String base = "http://203.0.113.10:8094";
    private String testbase = "http://203.0.113.10:8093";
    private String baseOCR = base + "/ocr";

    private Context mContext = null;

    /**
     * Starts at -5000, the same value as CpCode.REQUEST_ERROR_UNKOWN, and is changed only on the
     * failure paths in executeAsync.
     */
    private int errorCode = -5000;

    private final Object lock = new Object();

    private void setErrorCode(int errorCode) {
        synchronized (lock) {
            this.errorCode = errorCode;
        }
    }

    public int getErrorCode() {
        synchronized (lock) {
            return errorCode;
        }
    }

    /**
     * baseOCR is derived from base only once at field initialisation, so it is rebuilt here; a
     * base of "X" gives a baseOCR of "X/ocr".
     */
    public void setBase(String base) {
        this.base = base;
        this.baseOCR = this.base + "/ocr";
    }

    /**
     * One client is built here and reused for every call, with 20-second connect and read timeouts
     * (CONNECTION_TIMEOUT is in milliseconds) and retry on connection failure.
     */
    public CommProcessor(Context context) {
        mContext = context;
        mHttpClientBuilder = new OkHttpClient.Builder();
        mHttpClientBuilder.retryOnConnectionFailure(true);
        mHttpClientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        mHttpClientBuilder.readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        mOkHttpClient = mHttpClientBuilder.build();
    }

    /**
     * Returns at once; building the URL and enqueueing the request happen on a new thread started
     * for each call.
     */
    public void processCommRequest(final DataProcessor.RequestCmd cmd, final RequestBody body, final Callback callback, final int version) {

        //cmd 생성에 따라 url 생성
        Thread thread = new Thread() {
            @Override
            public void run() {
                String url_cmd = null;
                // Each path is baseOCR + "/v" + version + the command path, so version 1 with
                // ALTTOKEN gives ".../ocr/v1/alttoken".
                if (cmd.equals(DataProcessor.RequestCmd.ALTTOKEN)) {
                    url_cmd = baseOCR + CpCode.APIV + String.valueOf(version) + CpCode.ALTTOKEN_URL;
                } else if (cmd.equals(DataProcessor.RequestCmd.CERT)) {
                    url_cmd = baseOCR + CpCode.APIV + String.valueOf(version) + CpCode.CERT_URL;
                } else if (cmd.equals(DataProcessor.RequestCmd.UPLOAD)) {
                    url_cmd = baseOCR + CpCode.APIV + String.valueOf(version) + CpCode.UPLOAD_URL;
                } else if (cmd.equals(DataProcessor.RequestCmd.CONFIRM)) {
                    url_cmd = baseOCR + CpCode.APIV + String.valueOf(version) + CpCode.CONFIRM_URL;
                } else if (cmd.equals(DataProcessor.RequestCmd.TESTUPLOAD)) {
                    // TESTUPLOAD ignores the version argument and always uses
                    // "/v2/data/appUpload".
                    url_cmd = baseOCR + CpCode.APIV + 2 + CpCode.TESTUPLOAD_URL;
                }
                executeAsync(url_cmd, cmd, body, callback);

            }
        };
        thread.start();
    }


    /**
     * 생성된 리퀘스트를 비동기로 서버에 날린다.
     * @param cmd : 요청 종류 (헤더 및 오류 코드 결정)
     * @param body : 서버에 요청할 요청코드
     */
    private void executeAsync(String url, DataProcessor.RequestCmd cmd, RequestBody body, Callback callback) {


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Request.Builder builder = new Request.Builder();


        // builder.header replaces any earlier value with the same name. ALTTOKEN and CERT send
        // JSON Accept and Content-Type headers and differ only in which DataManager token fills
        // Authorization. UPLOAD and TESTUPLOAD share one header set, and CONFIRM sends the same
        // set without the three flag headers.
        switch (cmd) {
            case ALTTOKEN:
                builder.header(CpCode.HEADER_ACCEPT, CpCode.HEADER_VALUE_APPLICATION_JSON);
                builder.header(CpCode.HEADER_CONTENT_TYPE, CpCode.HEADER_VALUE_APPLICATION_JSON);
                builder.header(CpCode.HEADER_AUTHORIZATION, DataManager.getSha256AccessToken());
                break;
            case CERT:
                builder.header(CpCode.HEADER_ACCEPT, CpCode.HEADER_VALUE_APPLICATION_JSON);
                builder.header(CpCode.HEADER_CONTENT_TYPE, CpCode.HEADER_VALUE_APPLICATION_JSON);
                builder.header(CpCode.HEADER_AUTHORIZATION, DataManager.getAccessToken());
                break;
            case UPLOAD:
            case TESTUPLOAD:
                builder.header(CpCode.HEADER_AUTHORIZATION, DataManager.getAccessToken());
                builder.header(CpCode.HEADER_XUSERID, DataManager.getUserId());
                builder.header(CpCode.HEADER_DEVICEID, DataManager.getDeviceId());
                builder.header(CpCode.HEADER_IDTYPE, DataManager.getIdType());
                builder.header(CpCode.HEADER_APPTYPE, DataManager.getAppType());
                builder.header(CpCode.HEADER_ORIGINCODE, DataManager.getOriginCode());
                builder.header(CpCode.HEADER_DATA_KEY, DataManager.getDataKey());
                builder.header(CpCode.HEADER_SAVEPATH, DataManager.getSavePath());
                builder.header(CpCode.HEADER_FDFLAG, "true");
                builder.header(CpCode.HEADER_ENCFLAG, "false");
                builder.header(CpCode.HEADER_WEBMANFLAG, "false");
                // The timestamp is the device clock in epoch milliseconds at the moment the
                // request is built.
                builder.header(CpCode.HEADER_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
                break;
            case CONFIRM:
                builder.header(CpCode.HEADER_AUTHORIZATION, DataManager.getAccessToken());
                builder.header(CpCode.HEADER_XUSERID, DataManager.getUserId());
                builder.header(CpCode.HEADER_DEVICEID, DataManager.getDeviceId());
                builder.header(CpCode.HEADER_IDTYPE, DataManager.getIdType());
                builder.header(CpCode.HEADER_APPTYPE, DataManager.getAppType());
                builder.header(CpCode.HEADER_ORIGINCODE, DataManager.getOriginCode());
                builder.header(CpCode.HEADER_DATA_KEY, DataManager.getDataKey());
                builder.header(CpCode.HEADER_SAVEPATH, DataManager.getSavePath());
                builder.header(CpCode.HEADER_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
                break;
            default:
                break;
        }

        // A null body stops here with no network call, so the callback is never invoked; the
        // command-specific code set below is the only sign of the failure.
        if (body == null) {
            switch (cmd) {
                case ALTTOKEN:
                    setErrorCode(CpCode.REQUEST_ERROR_GENERATE_ALTTOKEN_REQUEST_FAIL);
                    break;
                case CERT:
                    setErrorCode(CpCode.REQUEST_ERROR_GENERATE_CERT_REQUEST_FAIL);
                    break;
                case UPLOAD:
                    setErrorCode(CpCode.REQUEST_ERROR_GENERATE_UPLOAD_REQUEST_FAIL);
                    break;
                case CONFIRM:
                    setErrorCode(CpCode.REQUEST_ERROR_GENERATE_CONFIRM_REQUEST_FAIL);
                    break;
                default:
                    break;
            }
            return;
        }

        Request request = builder.url(url)
                                 .post(body)
                                 .build();

        if (request != null) {
            // newBuilder works on a copy, so removing Authorization for the log line does not
            // strip it from the request that is sent.
            Log.i(TAG, "OK Http Request: " + request);
            // 인증 토큰은 로그에 남기지 않는다.
            Log.i(TAG, "OK Http Request Headers: "
                    + request.headers().newBuilder().removeAll(CpCode.HEADER_AUTHORIZATION).build());
            Log.i(TAG, "OK Http Request Body: " + request.body());
        } else {
            Log.d(TAG, "OK Http Request: null");
        }

        // Past this check the call is enqueued on OkHttp's dispatcher, which later calls
        // onResponse or onFailure on one of its own threads, not the UI thread.
        if (request == null) {
            setErrorCode(CpCode.REQUEST_ERROR_GENERATE_REQUEST_FAIL);
            return;
        }
        //** 비동기로 OK Http 통신을 사용한다. **//
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
