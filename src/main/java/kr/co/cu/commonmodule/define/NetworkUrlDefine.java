package kr.co.cu.commonmodule.define;

/**
 * Each constant holds a server path, and getUrl puts AppDefine.DOMAIN in front of it. Two
 * constants may share one path (TEST and FIDO_REGIST do), so a path does not identify a single
 * constant.
 */
public enum NetworkUrlDefine {
    MAIN("/mbmainpt/vue/index.html")

    // MSP MQ GateWay
    , TOTAL_ACT("/msp-gw-web/api/msp/ctl/esn20080")

    //#########################
    // FIDO START
    //#########################
    , FIDO_REGIST("/mbmainpt/FidoRequestServiceRegist.jct")
    , FIDO_RELEASE("/mbmainpt/FidoRequestServiceRelease.jct")
    , FIDO_AUTH("/mbmainpt/FidoRequestServiceAuth.jct")
    , FIDO_AUTH2("/mbmainpt/FidoRequestServiceAuth2.jct")
    , FIDO_STATUS("/mbmainpt/FidoCheckRegisteredStatus.jct")
    , FIDO_RESULT("/mbmainpt/FidoTrResultConfirm.jct")
    , FIDO_RESULT2("/mbmainpt/FidoTrResultConfirm2.jct")
    , FIDO_REPUDIATION("/mbmainpt/FidoNonRepudiationProcess.jct")
    , FIDO_ERR_HIT("/mbmainpt/ScriptErrHit.jct")
    , FIDO_LOGIN("/mbmainpt/FidoLogin.jct")
    //#########################
    // FIDO END
    //#########################


    //#########################
    // 로그인
    //#########################
    , CERT_LOGIN("/mbmainpt/CertificateLogin.jct")
    //#########################
    // 로그인 END
    //#########################


    //#########################
    // 제로페이 START
    //#########################
    // QR 다이나믹 코드 재생성
    , ZEROPAY_PAYMENT("/mbmainpt/GetZeroPayHash.jct")
    // 제로페이 이력 조회 업데이트
    , UPD_PAY_HIST_ACT("/mbmainpt/UpdPayHist.jct")
    //#########################
    // 제로페이 END
    //#########################


    //#########################
    // 신분증 STRAT
    //#########################
    // 비대면 계좌 Truth 인증
    , CONFIRM_IDCARD_TRUTH("/mbmainpt/UnfaceAuteVrecogRcgn.jct")
    , CONFIRM_IDCARD_VRECOG_DEC("/mbmainpt/UnfaceAuteVrecogDec.jct")
    //#########################
    // 신분증 END
    //#########################


    //#########################
    // 공인인증 스크래핑 START
    //#########################
    // IPPImageUpload
    , IPP_IMAGE_UPLOAD("/mbmainpt/ImageChgEcmUpload.jct")
    //#########################
    // 공인인증 스크래핑 END
    //#########################


    //#########################
    // 입출금 STRAT
    //#########################
    // 조회/이체 계좌 조회
    , INQ_COM_GET_ELE_BK_OACT_LIST("/mbmainpt/InqComGetEleBkOActList.jct")
    // 조회/이체 계좌 아닌 계좌 조회
    , INQ_COM_GET_TOT_ACT_LIST("/mbmainpt/InqComGetTotActList.jct")
    // 계좌 상세 조회
    , INQ_COM_GET_ACT_DTL("/mbmainpt/InqComGetActDtl.jct")
    // 송금/이체 자주쓰는 출금 계좌 조회
    , TRN_GET_FREQ_LAT_I_ACT_LIST("/mbmainpt/TpyTrnGetFreqLatIActList.jct")
    // 송금/이체 자주 쓰는 입금 계좌 조회
    , TRN_GET_FREQ_ACT_LIST("/mbmainpt/TpyTrnGetFreqActList.jct")
    // 송금/이체 최근 출금 계좌 조회
    , TRN_GET_LAT_I_ACT_LIST("/mbmainpt/TpyTrnGetLatIActList.jct")
    // 송금/이체 은행별 예금주 조회
    , TRN_GET_TRAN_RECV_MAN("/mbmainpt/TpyTrnGetTranRecvMan.jct")
    // 송금/이체 그 외 은행 예금주 조회
    , TRN_GET_TRAN_RECV_MAN_OTHER_BNK("/mbmainpt/TpyTrnGetTranRecvManOthrBnk.jct")
    // 송금 즐겨찾기 등록
    , TRN_SET_FREQ_ACT("/mbmainpt/TpyTrnSetFreqAct.jct")
    // 송금 자주 쓰는 전화번호 조회
    , TRN_GET_FREQ_TEL_LIST("/mbmainpt/TpyTrnGetFreqMobilNo.jct")
    // 송금 최근 전화번호 조회
    , TRN_GET_LAT_MOBIL_LIST("/mbmainpt/TpyTrnGetLatMobilList.jct")
    // 송금 자주쓰는 전화번호 등록
    , TRN_SET_FREQ_MOBIL_NO_LIST("/mbmainpt/TpyTrnSetFreqMobilNo.jct")
    // 송금 자주 쓰는 입금자 적요 조회
    , TRN_GET_FREQ_REMK_LIST("/mbmainpt/TpyTrnGetFreqRemkList.jct")
    // 송금 입력정보 전달
    , TRN_SET_TRN_DATA("/mbmainpt/TpyTrnSetTrnData.jct")
    // 송금 정보 요청(송금실행)
    , TRN_EXEC_TRAN("/mbmainpt/TpyTrnExecTran.jct")
    // 업무세션 생성
    , TRN_CREATE_BIZ_SESSION("/mbmainpt/TpyTrnCreateBizSession.jct")
    // 간편송금을 위한 재정거래계좌 조회
    , TRN_GET_ASGN_ACT_LIST("/mbmainpt/TpyTrnGetAsgnActList.jct")
    // 예정조회 및 예금계좌 상세조회
    , COM_GET_EXCP_LN_TR_LIST_INQ("/mbmainpt/InqComGetExcpLnTrListInq.jct")
    // 전자대출 메모
    , COM_SET_MOBILE_IDECDLNQ_MEMO("/mbmainpt/TrlsitMemoReg.jct")
    //입금계좌 입력 시 검증
    , TRN_GET_IVST_AMT_CORE_DESC_COLL("/mbmainpt/InqIvstAmtCoreDescColl.jct")
    //#########################
    // 입출금 END
    //#########################


    // 은행사 이미지 URL
    , BANK_IMG("/mbmainpt/vue/assets/img/bank/bank_%s.png")
    , KAKAOLINK_IMG("/mbmainpt/vue/assets/img/")


    , TPX_NTX_GET_NTAX_STND_NOTC_DTL("/mbmainpt/TpyTpxNtxGetNtaxStndNotcDtl.jct")
    , TPX_CTX_GET_LTAX_NOTC_DTL("/mbmainpt/TpyTpxCtxGetLtaxNotcDtl.jct")
    , TPX_PGP_GET_POLI_NOTC_DTL("/mbmainpt/TpyTpxPgpGetPoliNotcDtl.jct")
    // 특금법 특정금융거래정보 안내 여부 조회
    , TRN_GET_CNVN_TRN_POS_IMMD("/mbmainpt/TpyTrnGetCnvnTrnPosImmd.jct")
    // 특금법 특정금융거래정보 안내 여부 등록
    , TRN_CNVN_TRN_REG("/mbmainpt/TpyTrnExecCnvnTran.jct")
    // 특금법 고액거래 전화연결
    , TRN_SEND_SMS("/mbmainpt/TpyTrnSendSMS.jct")
    // 위젯 잔액 조회
    , WIGET("/mbmainpt/InqComGetWidgetActBalTrInq.jct")
    // 모임 상세조회
    , SJI_CMP_GET_MOIM_DETAIL("/mbmainpt/SjiCmpGetMoimDetail.jct")
    // 하나은행 서비스 연계 서비스 신청
    , FEX_COM_HANA_BANK_LNKG_ADST_REQ("/mbmainpt/FexComHanaBankLnkgAdstReq.jct")
    // 하나은행 이체내역 신청
    , FEX_COM_SET_TR_LIST_REQ("/mbmainpt/FexComSetTrListReq.jct")

    , CHECK_SESSION_TIMEOUT("/mbmainpt/CheckSessionTimeout.jct")

    // 도메인 없이 사용하는 외부 주소 조회 URL
    , EXPORT_TTMAP("http://addr-service.example/getAddr.jsp")



    , TEST("/mbmainpt/FidoRequestServiceRegist.jct")



    , MEMO_SAVE("/mbmainpt/TrLsitMemoReg.jct")

    , TRN_GET_LAT_I_ACT_DEL("/mbmainpt/TpyTrnGetFreqLatIActDel.jct")
    ;

    /**
     * Set once in the constructor and never changed here, so every call returns the same string
     * for a given constant.
     */
    private final String url;

    NetworkUrlDefine(String url){
        this.url = url;
    }

    /**
     * This is plain concatenation with no check on the slash between the two parts. Paths start
     * with "/", so a domain ending in "/" would give "//". BANK_IMG still contains %s after this
     * call, and the caller fills it with String.format; formatting with "01" makes the URL end in
     * "/bank_01.png".
     */
    public String getUrl(){
        return AppDefine.DOMAIN + url;
    }

    /**
     * Returns the stored string as it is. EXPORT_TTMAP already holds a full http address, and
     * getUrl would put the domain in front of it, so only this accessor returns that address
     * unchanged.
     */
    public String getUrlWithoutDomain(){
        return url;
    }
}
