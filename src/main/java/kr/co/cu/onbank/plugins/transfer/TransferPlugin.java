/*
 * Static helpers that send transfer-related requests to the server and build the text strings that
 * get signed for transfers and tax payments. Nearly every public request method builds a parameter
 * map, mostly through ParamDefine, and passes it to sendRequest. sendRequest wraps the map in a
 * NetworkData and sends the server's verdict to a TransferInfoListener: success when the
 * response's COMMON_HEAD.ERROR flag is false, and error otherwise. goTransfer chains two requests:
 * it fetches withdrawal accounts, saves that response under the global key PREF_ACT_INFO, and then
 * creates a transfer session; getActInfo and getActList later read the saved value back. The
 * sign-data builders join label/value pairs, with "|:|" between a label and its value and "|&|" or
 * the full-width "|＆|" between pairs.
 */
package kr.co.cu.onbank.plugins.transfer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortevia.xecure.XApplication;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkLoader;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.DeviceUtil;
import kr.co.cu.onbank.utils.JSONUtil;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이체 플러그인
 */
public class TransferPlugin {

    /**
     * Log tag used by the catch blocks in sendRequest, getActInfo and getActList.
     */
    private static final String TAG = TransferPlugin.class.getSimpleName();

    /**
     * 이체 인터페이스
     */
    public interface TransferInfoListener {
        /**
         * Receives the whole response object, including COMMON_HEAD, and not just a body section.
         */
        void success(JSONObject result);
        /**
         * Through sendRequest, the code and message come from COMMON_HEAD for server-reported
         * errors, from NetworkData on transport failure, or are "COMMON ERROR" plus the exception
         * message when building or dispatching the request throws; goTransfer also passes an empty
         * code.
         */
        void error(String errorCode, String errorMessage);
    }

    /**
     * 이체완료 인터페이스
     */
    public interface TransferCompliteListener {
        void success(JSONObject object);
        /**
         * Unlike TransferInfoListener.error, this also receives a JSON payload alongside the code
         * and message.
         */
        void error(JSONObject data, String errorCode, String errorMessage);

    }

    /**
     * 서버 응답 공통
     *
     * @param networkUrl
     * @param params
     * @param transferInfoListener
     */
    private static void sendRequest(NetworkUrlDefine networkUrl, HashMap<String, String> params, final TransferInfoListener transferInfoListener) {
        // Any exception thrown while building or dispatching the request is caught here, logged,
        // and turned into a listener error, so callers get a callback instead of an exception.
        try {
            // Each call gets its own NetworkData, so concurrent requests do not share parameters
            // or listeners.
            NetworkData tmpNetworkData = new NetworkData();

            // Set context
            tmpNetworkData.setContext(XApplication.getContext());

            // Set network url
            tmpNetworkData.setNetworkUrl(networkUrl);

            // Set request params
            tmpNetworkData.setRequestParams(params);

            // Set error handle type
            tmpNetworkData.setErrorHandleType(NetworkData.ErrorHandleType.COMMON);

            // Set network listener interface
            tmpNetworkData.setNetworkListener(new NetworkListener() {
                // This hook and doInBackground are left empty; only onSuccess and onError forward
                // anything to the caller's listener.
                @Override
                public void preStart(NetworkData finishedData) {

                }

                @Override
                public void doInBackground(NetworkData finishedData) {
                }

                @Override
                public void onSuccess(NetworkData finishedData) {
                    // A transport-level success can still carry a business error, so the header is
                    // checked before reporting success.
                    JSONObject resultData = finishedData.getResult();

                    // The ERROR flag defaults to true when it is missing, so only an explicit
                    // false counts as success.
                    if (resultData.optJSONObject("COMMON_HEAD").optBoolean("ERROR", true)) {
                        // CODE and MESSAGE come from the same header; optString yields an empty
                        // string for either one when it is absent.
                        transferInfoListener.error(resultData.optJSONObject("COMMON_HEAD").optString("CODE"), resultData.optJSONObject("COMMON_HEAD").optString("MESSAGE"));
                    } else {

                        // The full response goes to the listener, so callers read their own list
                        // or detail keys, such as REC_ACT_LIST, from it.
                        transferInfoListener.success(resultData);
                    }
                }

                @Override
                public void onError(NetworkData finishedData) {
                    // Transport failures carry the network layer's own code and message, not
                    // COMMON_HEAD values.
                    transferInfoListener.error(finishedData.getErrorCode(), finishedData.getErrorMessage());
                }
            });

            // The request is handed to the shared NetworkLoader instance, and results come back
            // only through the listener set above.
            NetworkLoader.getInstance().sendRequest(tmpNetworkData);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            // "COMMON ERROR" marks a failure raised locally, before any server reply.
            transferInfoListener.error("COMMON ERROR", e.getMessage());
        }
    }

    /**
     * 이체 최초 세션 생성 및 공통 값
     *
     * @param transferInfoListener
     */
    private static void setTransferSession(final TransferInfoListener transferInfoListener) {
        // The session request sends an empty parameter map. goTransfer calls it only after
        // withdrawal accounts have been found.
        sendRequest(NetworkUrlDefine.TRN_CREATE_BIZ_SESSION, new HashMap<String, String>(), transferInfoListener);
    }

    /**
     * 상세조회 (입출금 계좌만)
     *
     * @param afidno
     * @param bfidno
     * @param bizpDs
     * @param transferInfoListener
     */
    public static void getTotActList(String afidno, String bfidno, String bizpDs, final TransferInfoListener transferInfoListener) {
        // The anonymous listener forwards both callbacks unchanged, so the caller sees exactly
        // what sendRequest reports.
        sendRequest(NetworkUrlDefine.INQ_COM_GET_TOT_ACT_LIST, ParamDefine.getParamsApiInqComGetTotActList(afidno, bfidno, bizpDs), new TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                transferInfoListener.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage) {
                transferInfoListener.error(errorCode, errorMessage);
            }
        });
    }

    /**
     * 이체 시작
     *
     * @param transferInfoListener
     */
    public static void goTransfer(final TransferInfoListener transferInfoListener) {
        // 빠른이체 출금 계좌 조회
        HashMap<String, String> params = new HashMap<>();
        // TR_TY is fixed to "1"; PERNO comes from the ONBANK_USER_INFO section of the user info,
        // with an empty string as fallback when the key is missing.
        params.put("TR_TY", "1");
        params.put("PERNO", XApplication.getUserInfo().optJSONObject("ONBANK_USER_INFO").optString("PERNO", ""));
        sendRequest(NetworkUrlDefine.INQ_COM_GET_ELE_BK_OACT_LIST, params, new TransferInfoListener() {
            @Override
            public void success(final JSONObject result) {
                // optJSONArray returns null when REC_ACT_LIST is missing or is not an array.
                JSONArray actList = result.optJSONArray("REC_ACT_LIST");

                // Both a missing list and a zero-length list fall through to the error branch, so
                // the session is created only when at least one withdrawal account exists.
                if (StringUtil.isNotEmpty(actList) && (actList.length() > 0)) {

                    // The account response is saved before the session request, so it stays saved
                    // even if session creation then fails; getActInfo and getActList read it back
                    // later.
                    XApplication.setGlobalData("PREF_ACT_INFO", result);
                    // The session request runs only after the account lookup succeeds; a failure
                    // at either step reaches the caller's error callback.
                    setTransferSession(new TransferInfoListener() {
                        @Override
                        public void success(JSONObject data) {
                            // The caller receives the earlier account-list response, captured as
                            // result, and not the session response, which is ignored here.
                            transferInfoListener.success(result);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage) {
                            transferInfoListener.error(errorCode, errorMessage);
                        }
                    });
                } else {
                    // An empty error code sets this case apart from server errors; the message
                    // says that no account is available for withdrawal.
                    transferInfoListener.error("", "출금가능 계좌가 없습니다.");
                }
            }

            @Override
            public void error(String errorCode, String errorMessage) {
                transferInfoListener.error(errorCode, errorMessage);
            }
        });
    }

    /**
     * 계좌상세조회
     *
     * @param jsonObject
     * @param transferInfoListener
     */
    public static void getActDtl(JSONObject jsonObject, TransferInfoListener transferInfoListener) {
        // optString gives an empty string when ACTNO is absent, and the request is still sent with
        // that value.
        String actNo = jsonObject.optString("ACTNO");

        sendRequest(NetworkUrlDefine.INQ_COM_GET_ACT_DTL, ParamDefine.getParamsApiInqComGetActDtl(actNo), transferInfoListener);
    }

    /**
     * 이체 자주거래계좌 조회
     *
     * @param perNo
     * @param transferInfoListener
     */
    public static void getFreqLatIActList(String perNo, TransferInfoListener transferInfoListener) {
        sendRequest(NetworkUrlDefine.TRN_GET_FREQ_LAT_I_ACT_LIST, ParamDefine.getParamsApiTrnGetFreqLatIActList(perNo), transferInfoListener);
    }

    /**
     * 이체 자주사용계좌 조회
     *
     * @param perNo
     * @param transferInfoListener
     */
    public static void getFreqActList(String perNo, TransferInfoListener transferInfoListener) {
        sendRequest(NetworkUrlDefine.TRN_GET_FREQ_ACT_LIST, ParamDefine.getParamsApiTrnGetFreqActList(perNo), transferInfoListener);
    }

    /**
     * Same pattern as getFreqActList, against the TRN_GET_LAT_I_ACT_LIST endpoint.
     */
    public static void getLatIActList(String perNo, TransferInfoListener transferInfoListener) {
        sendRequest(NetworkUrlDefine.TRN_GET_LAT_I_ACT_LIST, ParamDefine.getParamsApiTrnGetLatIActList(perNo), transferInfoListener);
    }

    /**
     * 지방세,국세 조회
     *
     * @param perNo
     * @param gubun
     * @param oamtBcd
     * @param iamtActno
     * @param tamt
     * @param tcurr
     * @param amtTran
     * @param memoCntn
     * @param transferInfoListener
     */
    public static void checkRecvMan(String perNo, String gubun, String oamtBcd, String iamtActno, String tamt, String tcurr, String amtTran, String memoCntn, TransferInfoListener transferInfoListener) {
        /**
         * 납부구분코드
         *
         * 00 : 국세
         * 01 : 지방세
         * 99 : 국고금
         * 그 외 : 일반이체
         */

        if ("00".equals(gubun)) {
            // The tax branches use only iamtActno; perNo, oamtBcd, tamt, tcurr, amtTran and
            // memoCntn matter only in the transfer branches below. For "00" the second builder
            // argument is null.
            sendRequest(NetworkUrlDefine.TPX_NTX_GET_NTAX_STND_NOTC_DTL, ParamDefine.getParamsApiTpxNtxGetNtaxStndNotcDtl(iamtActno, null), transferInfoListener);
        } else if ("01".equals(gubun)) {
            // Local tax ("01") uses a separate endpoint and parameter builder that take the number
            // alone.
            sendRequest(NetworkUrlDefine.TPX_CTX_GET_LTAX_NOTC_DTL, ParamDefine.getParamsApiTpxLtxGetLtaxStndNotcDtl(iamtActno), transferInfoListener);
        } else if("99".equals(gubun)) {

            // PGP(경찰) 조회
            if(ParamDefine.isPgp) {
                // ParamDefine.isPgp is a static flag that is set elsewhere. When it is true, code
                // "99" goes to the police-fine detail endpoint.
                sendRequest(NetworkUrlDefine.TPX_PGP_GET_POLI_NOTC_DTL, ParamDefine.getParamsApiTpxPgpGetPoliNotcDtl(iamtActno), transferInfoListener);
            } else {
                // When isPgp is false, "99" reuses the national-tax endpoint used for "00", with
                // "KTAX" as the second argument instead of null. For example, gubun "99" with
                // isPgp false sends TPX_NTX_GET_NTAX_STND_NOTC_DTL with "KTAX".
                sendRequest(NetworkUrlDefine.TPX_NTX_GET_NTAX_STND_NOTC_DTL, ParamDefine.getParamsApiTpxNtxGetNtaxStndNotcDtl(iamtActno, "KTAX"), transferInfoListener);
            }
        } else {
            // Any code other than "00", "01" or "99" is a plain transfer. "48" goes to
            // TRN_GET_TRAN_RECV_MAN, and every other code, such as "04", goes to
            // TRN_GET_TRAN_RECV_MAN_OTHER_BNK. Both use the same parameter builder.
            if ("48".equals(gubun)) {
                // The account number, tamt and tcurr pass through StringUtil.getOnlyDigit, while
                // amtTran and memoCntn are sent as given; gubun is sent as a parameter too.
                sendRequest(NetworkUrlDefine.TRN_GET_TRAN_RECV_MAN, ParamDefine.getParamsApiTrnGetTranRecvMan(perNo, oamtBcd, gubun, StringUtil.getOnlyDigit(iamtActno), StringUtil.getOnlyDigit(tamt), StringUtil.getOnlyDigit(tcurr), amtTran, memoCntn), transferInfoListener);
            } else {
                sendRequest(NetworkUrlDefine.TRN_GET_TRAN_RECV_MAN_OTHER_BNK, ParamDefine.getParamsApiTrnGetTranRecvMan(perNo, oamtBcd, gubun, StringUtil.getOnlyDigit(iamtActno), StringUtil.getOnlyDigit(tamt), StringUtil.getOnlyDigit(tcurr), amtTran, memoCntn), transferInfoListener);
            }
        }
    }

    /**
     * 무통장입금 이체 조회
     *
     * @param cntn
     * @param postDs
     * @param mngdNo
     * @param transferInfoListener
     */
    public static void getCnvnTrnPosImmd(String cntn, String postDs, String mngdNo, String amt, TransferInfoListener transferInfoListener) {
        // Only cntn passes through StringUtil.getOnlyDigit; postDs, mngdNo and amt are sent
        // unchanged.
        sendRequest(NetworkUrlDefine.TRN_GET_CNVN_TRN_POS_IMMD, ParamDefine.getParamsApiTrnGetCnvnTrnPosImmd(StringUtil.getOnlyDigit(cntn), postDs, mngdNo, amt), transferInfoListener);
    }

    /**
     * 자주거래 계좌 등록
     *
     * @param jsonObject
     * @param transferInfoListener
     */
    public static void setFreqAct(JSONObject jsonObject, TransferInfoListener transferInfoListener) {
        // Each field is read with optString, so a missing key becomes an empty string rather than
        // an exception.
        String iamtActno = jsonObject.optString("IAMT_ACTNO");
        String procTy = jsonObject.optString("PROC_TY");
        String actGrupCode = jsonObject.optString("ACT_GRUP_CODE");
        String bankCode = jsonObject.optString("BANK_CODE");
        String actDesc = jsonObject.optString("ACT_DESC");
        String memoCntn = jsonObject.optString("MEMO_CNTN");
        sendRequest(NetworkUrlDefine.TRN_SET_FREQ_ACT, ParamDefine.getParamsApiTrnSetFreqAct(iamtActno, procTy, actGrupCode, bankCode, actDesc, memoCntn), transferInfoListener);
    }

    /**
     * 자주사용 휴대폰번호 조회
     *
     * @param perno
     * @param transferInfoListener
     */
    public static void getFreqTelList(String perno, TransferInfoListener transferInfoListener) {
        // The personal number is passed straight to the parameter builder.
        sendRequest(NetworkUrlDefine.TRN_GET_FREQ_TEL_LIST, ParamDefine.getParamsApiTrnGetFreqTelList(perno), transferInfoListener);
    }

    /**
     * 최근 이체 휴대폰번호 조회
     *
     * @param perno
     * @param transferInfoListener
     */
    public static void getLatMobilList(String perno, TransferInfoListener transferInfoListener) {
        // The endpoint and the parameter builder have different names: TRN_GET_LAT_MOBIL_LIST
        // takes its parameters from getParamsApiTrnGetLatITelList.
        sendRequest(NetworkUrlDefine.TRN_GET_LAT_MOBIL_LIST, ParamDefine.getParamsApiTrnGetLatITelList(perno), transferInfoListener);
    }

    /**
     * 주 거래계좌 조회
     *
     * @param transferInfoListener
     */
    public static void getAsgnActList(TransferInfoListener transferInfoListener) {
        // Takes no caller input; the parameters come entirely from ParamDefine.
        sendRequest(NetworkUrlDefine.TRN_GET_ASGN_ACT_LIST, ParamDefine.getParamsApiTrnGetAsgnActList(), transferInfoListener);
    }

    /**
     * 자주사용 휴대폰번호 저장 및 삭제
     *
     * @param jsonObject
     * @param transferInfoListener
     */
    public static void setFreqContact(JSONObject jsonObject, TransferInfoListener transferInfoListener) {
        String recvManTelNo = jsonObject.optString("RECV_MAN_TEL_NO");
        String recvManName = jsonObject.optString("RECV_MAN_NAME");
        String procTy = jsonObject.optString("PROC_TY");

        // All three values are read with optString, so a missing key becomes an empty string;
        // PROC_TY is passed on as given.
        sendRequest(NetworkUrlDefine.TRN_SET_FREQ_MOBIL_NO_LIST, ParamDefine.getParamsApiTrnSetFreqTel(recvManTelNo, recvManName, procTy), transferInfoListener);
    }

    /**
     * 빠른 이체 조회
     *
     * @param postDs
     * @param mamtPostDs
     * @param transferInfoListener
     */
    public static void getFreqRemkList(String postDs, String mamtPostDs, TransferInfoListener transferInfoListener) {
        // Both values are passed to the parameter builder unchanged.
        sendRequest(NetworkUrlDefine.TRN_GET_FREQ_REMK_LIST, ParamDefine.getParamsApiTrnGetFreqRemkList(postDs, mamtPostDs), transferInfoListener);
    }

    /**
     * 이체 거래 데이터 설정
     *
     * @param emplNo
     * @param exclRsnCntn
     * @param userIrip
     * @param idmwSufixCntn
     * @param perno
     * @param tamt
     * @param oamt
     * @param channel
     * @param transferInfoListener
     */
    public static void setTrnData(String emplNo, String exclRsnCntn, String userIrip, String idmwSufixCntn, String perno, String tamt, String oamt, String channel, TransferInfoListener transferInfoListener) {
        // All eight values are forwarded unchanged.
        sendRequest(NetworkUrlDefine.TRN_SET_TRN_DATA, ParamDefine.getParamsApiTrnSetTrnData(emplNo, exclRsnCntn, userIrip, idmwSufixCntn, perno, tamt, oamt, channel), transferInfoListener);
    }

    /**
     * 이체 거래 실행
     *
     * @param emplNo
     * @param seq
     * @param perno
     * @param tamt
     * @param oamt
     * @param purpose
     * @param transferInfoListener
     */
    public static void execTran(String emplNo, String seq, String perno, String tamt, String oamt, String purpose, TransferInfoListener transferInfoListener) {
        // The device's local IP address is read from DeviceUtil when the call is made and added to
        // the parameters; the other values are forwarded unchanged.
        sendRequest(NetworkUrlDefine.TRN_EXEC_TRAN, ParamDefine.getParamsApiTrnExecTran(emplNo, seq, perno, tamt, oamt, DeviceUtil.getLocalIpAddress(), purpose), transferInfoListener);
    }

    /**
     * 카드 실시간 이체 서비스
     *
     * @param data
     * @param transferInfoListener
     */
    public static void cnvnTrnReg(JSONObject data, TransferInfoListener transferInfoListener) {
        // The JSON is turned into text and read back by Gson as a flat string map. That conversion
        // runs before sendRequest's try block, so a conversion failure reaches the caller as an
        // exception and not through the listener.
        sendRequest(NetworkUrlDefine.TRN_CNVN_TRN_REG, jsonToMap(data.toString()), transferInfoListener);
    }

    /**
     * 이체 완료 거래내역 조회
     *
     * @param queryDiv
     * @param afidNo
     * @param bfidNo
     * @param prcdDate
     * @param prcdTime
     * @param dealNo
     * @param orgcTrCode
     * @param orgcNo
     * @param transferInfoListener
     */
    public static void comGetExcpLnTrListInq(String queryDiv
            , String afidNo
            , String bfidNo
            , String prcdDate
            , String prcdTime
            , String dealNo
            , String orgcTrCode
            , String orgcNo, TransferInfoListener transferInfoListener) {
        // All eight query values are forwarded in order to the parameter builder.
        sendRequest(NetworkUrlDefine.COM_GET_EXCP_LN_TR_LIST_INQ, ParamDefine.getParamsApiComGetExcpLnTrListInq(queryDiv, afidNo, bfidNo, prcdDate, prcdTime, dealNo, orgcTrCode, orgcNo), transferInfoListener);
    }

    /**
     * m_idecdlnq_memo 테이블 데이터 입력
     *
     * @param dealNo
     * @param dealYmd
     * @param dealHms
     * @param transferInfoListener
     */
    public static void comSetMemo(String dealNo, String dealYmd, String dealHms, TransferInfoListener transferInfoListener) {
        // Forwards the deal number, date and time unchanged.
        sendRequest(NetworkUrlDefine.COM_SET_MOBILE_IDECDLNQ_MEMO, ParamDefine.setMemo(dealNo, dealYmd, dealHms), transferInfoListener);
    }

    /**
     * 투자이력발급 조회(맞춤형서비스 신규 등록)
     *
     * @param fnnc
     * @param jjaYmd
     * @param procTy
     * @param transferInfoListener
     */
    public static void getInqIvstAmtCoreDesColl(String fnnc, String jjaYmd, String procTy, TransferInfoListener transferInfoListener) {
        // All three values are forwarded unchanged.
        sendRequest(NetworkUrlDefine.TRN_GET_IVST_AMT_CORE_DESC_COLL, ParamDefine.setInqIvstAmtCoreDesColl(fnnc, jjaYmd, procTy), transferInfoListener);
    }

    /**
     * 이체 SMS 전송
     *
     * @param perno
     * @param dinpSutp
     * @param remkCntn
     * @param transferInfoListener
     */
    public static void sendSMS(String perno, String dinpSutp, String remkCntn, TransferInfoListener transferInfoListener) {
        // Forwards perno, dinpSutp and remkCntn unchanged.
        sendRequest(NetworkUrlDefine.TRN_SEND_SMS, ParamDefine.getParamsApiTrnSendSMS(perno, dinpSutp, remkCntn), transferInfoListener);
    }

    /**
     * 계좌모임통장 상세정보 조회
     *
     * @param moimYm
     * @param transferInfoListener
     */
    public static void getMoimDetail(String moimYm, TransferInfoListener transferInfoListener) {
        // The single moimYm value is the only caller input.
        sendRequest(NetworkUrlDefine.SJI_CMP_GET_MOIM_DETAIL, ParamDefine.getParamsApiGetMoimDetail(moimYm), transferInfoListener);
    }

    /**
     * 외환 이체 거래 실행
     *
     * @param params
     * @param transferInfoListener
     */
    public static void setFexComSetTrListReq(JSONObject params, TransferInfoListener transferInfoListener) {
        // The conversion is an argument expression, so it runs before sendRequest's try block; any
        // exception it throws reaches the caller directly.
        sendRequest(NetworkUrlDefine.FEX_COM_SET_TR_LIST_REQ, JSONUtil.JSONObjectToHashMap(params), transferInfoListener);
    }

    /**
     * 입출금 계좌 저장 정보
     *
     * @return JSONObject 실제 column property 참조
     */
    public static JSONObject getActInfo() {
        try {
            // This is the account-list response that goTransfer saved.
            Object obj = XApplication.getGlobalData("PREF_ACT_INFO");

            if (StringUtil.isNotEmpty(obj)) {
                // The stored value is parsed again from its text, so each call returns a new
                // object, and changes a caller makes do not alter the stored copy.
                JSONObject returnData = new JSONObject(obj.toString());
                return returnData;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }

        // Returns null when nothing has been stored, as well as when parsing fails.
        return null;
    }

    /**
     * 입출금 계좌 저장 정보
     *
     * @return JSONArray 실제 column property 참조
     */
    public static JSONArray getActList() {
        try {
            // getActInfo runs twice here, once for the check and once for the read, and each run
            // parses the stored text again.
            if (StringUtil.isNotEmpty(getActInfo())) {
                // getJSONArray throws when REC_ACT_LIST is missing; the catch below turns that
                // into null, as for the no-data case.
                return getActInfo().getJSONArray("REC_ACT_LIST");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }

        return null;
    }

    /**
     * Builds one record per array element, each a run of label "|:|" value pairs joined by "|&|",
     * and joins the records with "|@|". An element that contains TRAN_REQ uses the reservation
     * layout; any other element uses the immediate-transfer layout.
     */
    public static String setSignData(JSONArray arrayData) {
        // The loop bound re-reads the array length, while this cached length is used only for the
        // record separator at the end of each pass.
        int length = arrayData.length();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arrayData.length(); i++) {

            JSONObject object = arrayData.optJSONObject(i);

            // The presence of the TRAN_REQ key alone selects the layout, whatever its value.
            boolean isReserve = object.has("TRAN_REQ");

            sb.append("출금계좌번호").append("|:|").append(object.optString("OAMT_ACTNO"))
                    .append("|&|").append("입금계좌번호").append("|:|").append(object.optString("IAMT_ACTNO"))
                    .append("|&|").append("입금은행").append("|:|").append(object.optString("BANK_NM"))
                    .append("|&|").append("입금은행코드").append("|:|").append(object.optString("IAMT_BANK_CODE")).append("|&|");

            // A reservation record lists only the receiving name. An immediate record lists the
            // sender's name first, then opens the receiver label; in both layouts IAMT_ACT_NAME on
            // the next line supplies the value.
            if (isReserve) {
                sb.append("입금계좌성명");
            } else {
                sb.append("보내는분").append("|:|").append(object.optString("OAMT_ACT_NAME")).append("|&|").append("받는분");
            }

            // TR_AMT must be a digit string: Long.parseLong turns "0050000" into 50000 and throws
            // NumberFormatException on empty or non-numeric text, which this method does not
            // catch.
            sb.append("|:|").append(object.optString("IAMT_ACT_NAME"))
                    .append("|&|").append("이체금액").append("|:|").append(Long.parseLong((object.optString("TR_AMT"))))
                    .append("|&|");

            // A reservation record ends with the transfer date and the requested time; an
            // immediate record ends with the fee, which also goes through Long.parseLong.
            if (isReserve) {
                sb.append("이체일자").append("|:|").append(object.optString("TRAN_DATE")).append("|&|")
                        .append("이체요구(시각)").append("|:|").append(object.optString("TRAN_REQ"));
            } else {
                sb.append("수수료").append("|:|").append(Long.parseLong(object.optString("FEE")));
            }

            // This adds a separator after every record except the last. With three records, "|@|"
            // follows records 0 and 1, and a single record gets none.
            if (length > 1 && (i + 1) != length) {
                sb.append("|@|");
            }
        }

        return sb.toString();
    }

    /**
     * Builds one record for a simple transfer; unlike setSignData, pairs are joined by the
     * full-width "|＆|".
     */
    public static String setSimpleSignData(JSONObject object) {
        StringBuilder sb = new StringBuilder();

        // The leading empty append adds nothing. TRAN_AMT goes through Long.parseLong, so it must
        // be a digit string; for example, "0012000" is written as 12000.
        sb.append("").append("간편이체수단").append("|:|").append(object.optString("CNVN_TRAN_EXPED")).append("|＆|")
            .append("출금계좌번호").append("|:|").append(object.optString("OAMT_ACTNO")).append("|＆|")
            .append("수취인연락처").append("|:|").append(object.optString("RECV_MAN_MOBIL_NO")).append("|＆|")
            .append("입금계좌성명").append("|:|").append(object.optString("RECV_MAN_NAME")).append("|＆|")
            .append("이체금액").append("|:|").append(Long.parseLong(object.optString("TRAN_AMT")));

        return sb.toString();
    }

    /**
     * 국세 공인인증 데이터 생성
     *
     * @param object
     * @return
     */
    public static String setTaxSignData(JSONObject object) {

        // The user ID comes from the global user data, not from the object passed in, and the
        // payment time is the device clock at the moment of the call.
        StringBuilder sb = new StringBuilder();
        // Tax sign data uses the full-width '＆' separator. PAYM_AMT is copied as text, without the
        // numeric parsing used for transfer amounts.
        sb.append("").append("납부구분").append("|:|").append("국세조회납부 조회수납")
            .append("|＆|").append("유저아이디").append("|:|").append(XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "USE_MAN_ID"))
            .append("|＆|").append("납부자명").append("|:|").append(object.optString("PAYM_MAN_NM"))
            .append("|＆|").append("납부계좌").append("|:|").append(object.optString("PAY_ACCT_NO"))
            .append("|＆|").append("연락전화번호").append("|:|").append(object.optString("TEL_NO"))
            .append("|＆|").append("전자납부번호").append("|:|").append(object.optString("ELT_PAYM_NO"))
            .append("|＆|").append("납부금액").append("|:|").append(object.optString("PAYM_AMT"))
            .append("|＆|").append("납부일시").append("|:|").append(mTaxDateFormat.format(new Date()));
        return sb.toString();
    }

    /**
     * 지방세 공인인증 데이터 생성
     *
     * @param object
     * @return
     */
    public static String setCtxTaxSignData(JSONObject object) {

        // Same fields, order and separators as setTaxSignData; only the payment-type text differs.
        StringBuilder sb = new StringBuilder();
        sb.append("").append("납부구분").append("|:|").append("지방세조회납부 조회수납")
            .append("|＆|").append("유저아이디").append("|:|").append(XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "USE_MAN_ID"))
            .append("|＆|").append("납부자명").append("|:|").append(object.optString("PAYM_MAN_NM"))
            .append("|＆|").append("납부계좌").append("|:|").append(object.optString("PAY_ACCT_NO"))
            .append("|＆|").append("연락전화번호").append("|:|").append(object.optString("TEL_NO"))
            .append("|＆|").append("전자납부번호").append("|:|").append(object.optString("ELT_PAYM_NO"))
            .append("|＆|").append("납부금액").append("|:|").append(object.optString("PAYM_AMT"))
            .append("|＆|").append("납부일시").append("|:|").append(mTaxDateFormat.format(new Date()));
        return sb.toString();
    }

    /**
     * PGP(경찰) 국고금(경찰청범칙금)조회납부 공인인증 데이터 생성
     *
     * @param object
     * @return
     */
    public static String setKTaxIsPgpSignData(JSONObject object) {

        // Unlike the other tax builders, this one reads the payer name from PAYM_MAN_NAME rather
        // than PAYM_MAN_NM.
        StringBuilder sb = new StringBuilder();
        sb.append("").append("납부구분").append("|:|").append("국고금(경찰청범칙금)조회납부 조회수납")
            .append("|＆|").append("유저아이디").append("|:|").append(XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "USE_MAN_ID"))
            .append("|＆|").append("납부자명").append("|:|").append(object.optString("PAYM_MAN_NAME"))
            .append("|＆|").append("납부계좌").append("|:|").append(object.optString("PAY_ACCT_NO"))
            .append("|＆|").append("연락전화번호").append("|:|").append(object.optString("TEL_NO"))
            .append("|＆|").append("전자납부번호").append("|:|").append(object.optString("ELT_PAYM_NO"))
            .append("|＆|").append("납부금액").append("|:|").append(object.optString("PAYM_AMT"))
            .append("|＆|").append("납부일시").append("|:|").append(mTaxDateFormat.format(new Date()));
        return sb.toString();
    }

    /**
     * 국고금 공인인증 데이터 생성
     *
     * @param object
     * @return
     */
    public static String setKTaxSignData(JSONObject object) {

        // Identical to setTaxSignData apart from the payment-type text.
        StringBuilder sb = new StringBuilder();
        sb.append("").append("납부구분").append("|:|").append("국고금 조회납부 조회수납")
            .append("|＆|").append("유저아이디").append("|:|").append(XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "USE_MAN_ID"))
            .append("|＆|").append("납부자명").append("|:|").append(object.optString("PAYM_MAN_NM"))
            .append("|＆|").append("납부계좌").append("|:|").append(object.optString("PAY_ACCT_NO"))
            .append("|＆|").append("연락전화번호").append("|:|").append(object.optString("TEL_NO"))
            .append("|＆|").append("전자납부번호").append("|:|").append(object.optString("ELT_PAYM_NO"))
            .append("|＆|").append("납부금액").append("|:|").append(object.optString("PAYM_AMT"))
            .append("|＆|").append("납부일시").append("|:|").append(mTaxDateFormat.format(new Date()));
        return sb.toString();
    }

    /**
     * One formatter instance serves all four tax sign builders. The pattern gives the date with
     * hyphens, then a hyphen, then the 24-hour time with colon-separated hours, minutes, seconds
     * and three-digit milliseconds.
     */
    private static final SimpleDateFormat mTaxDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.KOREA);

    private static HashMap<String, String> jsonToMap(String data) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic HashMap<String, String> type, which a
        // plain class literal would lose.
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        // A new Gson instance is created on every call; values that are not strings must be ones
        // Gson can read as strings.
        return gson.fromJson(data, type);
    }

    /**
     * 빠른이체 메모 저장
     *
     * @param groupData
     * @param listener
     */
    public static void memoSave(JSONObject groupData, TransferInfoListener listener) {
        String iamtActno = groupData.optString("IAMT_ACTNO");
        String procTy = groupData.optString("PROC_TY");
        String actGrupCode = groupData.optString("ACT_GRUP_CODE");
        String bankCode = groupData.optString("BANK_CODE");
        String actDesc = groupData.optString("ACT_DESC");
        // These are the same six fields that setFreqAct reads.
        String memoCntn = groupData.optString("MEMO_CNTN");  // 텍스트

        // Uses the same parameter builder as setFreqAct but sends to the MEMO_SAVE endpoint.
        sendRequest(NetworkUrlDefine.MEMO_SAVE, ParamDefine.getParamsApiTrnSetFreqAct(iamtActno, procTy, actGrupCode, bankCode, actDesc, memoCntn), listener);
    }

    /**
     * 이체 최근거래계좌 삭제
     *
     * @param groupData
     * @param listener
     */
    public static void setRecentActDelete(JSONObject groupData, TransferInfoListener listener) {
        // Missing string fields become empty strings.
        String perno = groupData.optString("PERNO");
        String useManId = groupData.optString("USE_MAN_ID");
        String gd01Cnt = groupData.optString("GD01_CNT");
        // optJSONArray returns null when REC is missing or is not an array, and that null is
        // passed to the parameter builder as is.
        JSONArray recArray = groupData.optJSONArray("REC");
        //최근 거래 계좌 삭제
        sendRequest(NetworkUrlDefine.TRN_GET_LAT_I_ACT_DEL, ParamDefine.getParamsApiTrnSetFreqActDel(perno, useManId, gd01Cnt, recArray), listener);
    }
}
