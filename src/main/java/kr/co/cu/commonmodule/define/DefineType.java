package kr.co.cu.commonmodule.define;

/**
 * <PRE>
 * 1. About       : 화면 이동, 화면 코드, 영상통화 상태 정의
 * 2. ClassName   : DefineType
 * </PRE>
 */
public class DefineType {

    /**
     * Page keys and commands handed to the web page (movePage pageKey, or the command itself).
     */
    public enum MovePage {
        INTRO("INTRO"),
        ERROR("ERROR"),
        ON_FOREGROUND("ON_FOREGROUND"),
        CALLED_FROM_MOBILE_WEB("CALLED_FROM_MOBILE_WEB"),
        CALLED_FROM_PUSH("CALLED_FROM_PUSH"),
        AUTH("AUTH"),
        NOT_LOGIN_MENU("NOT_LOGIN_MENU"),
        CHANGE_LOGIN_AUTH("CHANGE_LOGIN_AUTH"),
        CERT_CENTER("CERT_CENTER"),
        FINCERT_CENTER("FINCERT_CENTER"),
        ACCOUNT_MANAGE("ACCOUNT_MANAGE"),
        CREATE_ACCOUNT("CREATE_ACCOUNT"),
        DREAM("DREAM"),
        MOIM_MSG("MOIM_MSG"),
        AUTO_TRANSFER("AUTO_TRANSFER"),
        SEND_TRANS_MSG("SEND_TRANS_MSG"),
        TRANSFER_LIST("TRANSFER_LIST");

        private final String page;

        MovePage(String page) {
            this.page = page;
        }

        public String getPage() {
            return page;
        }
    }

    /**
     * Screen codes of the native screens, sent to the web's analytics.
     */
    public enum GAScreenCode {
        ActDtl("ACT_DTL"),
        ActDtlTransaction("ACT_DTL_TRANSACTION"),
        AuthCertScrap("AUTH_CERT_SCRAP"),
        QrScanner("QR_SCANNER"),
        TransferConfirm("TRANSFER_CONFIRM"),
        TransferComplete("TRANSFER_COMPLETE"),
        VideoCall("VIDEO_CALL"),
        Zeropay("ZEROPAY"),
        ZeropayPayment("ZEROPAY_PAYMENT");

        private final String screenCode;

        GAScreenCode(String screenCode) {
            this.screenCode = screenCode;
        }

        public String getScreenCode() {
            return screenCode;
        }
    }

    /**
     * 영상통화 상태
     */
    public enum VideoCallState {
        VideoCalling
    }
}
