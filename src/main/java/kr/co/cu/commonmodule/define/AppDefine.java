package kr.co.cu.commonmodule.define;

/**
 * <PRE>
 * 1. About       : 서버 구분 및 서버 주소 정의
 * 2. ClassName   : AppDefine
 * </PRE>
 * The addresses of the chosen server type are copied into the static fields below, which the app
 * reads. IntroActivity.changeServer copies another type's addresses in the same way.
 */
public class AppDefine {

    /**
     * LOCAL is this machine: every server is on loopback, each on the port that the system
     * property onbank.&lt;name&gt;.port gives (bank, appiron, relay, push, sip, fido, queue). Its
     * addresses are read when a getter is called.
     */
    public enum NetworkDomainDefine {
        LOCAL(null, null, null, 0, null, 0, "1588", null, null),
        DEV("https://devonbank.bank.example", "https://devappiron.bank.example/appiron", "devcert.bank.example", 10500,
                "devsip.bank.example", 5060, "1588", "https://devpush.bank.example/push/regist", "https://devfido.bank.example/fido"),
        REAL("https://onbank.bank.example", "https://appiron.bank.example/appiron", "cert.bank.example", 10500,
                "sip.bank.example", 5060, "1588", "https://push.bank.example/push/regist", "https://fido.bank.example/fido");

        private final String domain;
        private final String appIron;
        private final String cert;
        private final int certPort;
        private final String portSipServer;
        private final int portSipPort;
        private final String videoCallNum;
        private final String pushServer;
        private final String fidoSiteUrlId;

        NetworkDomainDefine(String domain, String appIron, String cert, int certPort, String portSipServer,
                            int portSipPort, String videoCallNum, String pushServer, String fidoSiteUrlId) {
            this.domain = domain;
            this.appIron = appIron;
            this.cert = cert;
            this.certPort = certPort;
            this.portSipServer = portSipServer;
            this.portSipPort = portSipPort;
            this.videoCallNum = videoCallNum;
            this.pushServer = pushServer;
            this.fidoSiteUrlId = fidoSiteUrlId;
        }

        private boolean isLocal() {
            return this == LOCAL;
        }

        private static int localPort(String name) {
            return Integer.getInteger("onbank." + name + ".port", 0);
        }

        private static String localUrl(String name, String path) {
            return "http://" + LOOPBACK + ":" + localPort(name) + path;
        }

        public String getDomain() {
            return isLocal() ? localUrl("bank", "") : domain;
        }

        public String getAppIron() {
            return isLocal() ? localUrl("appiron", "/appiron") : appIron;
        }

        public String getCert() {
            return isLocal() ? LOOPBACK : cert;
        }

        public int getCertPort() {
            return isLocal() ? localPort("relay") : certPort;
        }

        public String getPortSipServer() {
            return isLocal() ? LOOPBACK : portSipServer;
        }

        public int getPortSipPort() {
            return isLocal() ? localPort("sip") : portSipPort;
        }

        public String getVideoCallNum() {
            return videoCallNum;
        }

        public String getPushServer() {
            return isLocal() ? localUrl("push", "/push/regist") : pushServer;
        }

        public String getFidoSiteUrlId() {
            return isLocal() ? localUrl("fido", "") : fidoSiteUrlId;
        }

        public String getQueueProtocol() {
            return isLocal() ? "http" : "https";
        }

        public String getQueueHost() {
            return isLocal() ? LOOPBACK : "quavifen.bank.example";
        }

        public int getQueuePort() {
            return isLocal() ? localPort("queue") : 443;
        }
    }

    private static final String LOOPBACK = "127.0.0.1";

    /**
     * LOCAL when the bank server's port is set (tests and the start command), otherwise REAL.
     */
    public static NetworkDomainDefine SERVER_TYPE =
            System.getProperty("onbank.bank.port") != null ? NetworkDomainDefine.LOCAL : NetworkDomainDefine.REAL;

    public static String DOMAIN = SERVER_TYPE.getDomain();
    public static String AppIronServer = SERVER_TYPE.getAppIron();
    public static String CertServer = SERVER_TYPE.getCert();
    public static int CertServerPort = SERVER_TYPE.getCertPort();
    public static String PortSipServer = SERVER_TYPE.getPortSipServer();
    public static int PortSipPort = SERVER_TYPE.getPortSipPort();
    public static String VideoCallNum = SERVER_TYPE.getVideoCallNum();
    public static String PushServer = SERVER_TYPE.getPushServer();
    public static String FidoSiteUrlId = SERVER_TYPE.getFidoSiteUrlId();
    // 대기열(Quavifen) 서버
    public static String QueueProtocol = SERVER_TYPE.getQueueProtocol();
    public static String QueueHost = SERVER_TYPE.getQueueHost();
    public static int QueuePort = SERVER_TYPE.getQueuePort();

    // 공지 팝업, 서비스 점검 여부(Quavifen), 금융인증서 서버
    public static String MsgPopUrl = DOMAIN + "/notice.json";
    public static String QuavifenChk = DOMAIN + "/quavifen.json";
    public static String finCertUrl = DOMAIN + "/fincert";

    // BankPay(제로페이) 운영 여부
    public static boolean BankPay_REAL = SERVER_TYPE == NetworkDomainDefine.REAL;
}
