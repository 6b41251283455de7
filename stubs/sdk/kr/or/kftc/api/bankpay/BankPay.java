// Stand-in for the KFTC BankPay (ZeroPay) SDK. The ZeroPay network is not reached: sessions, the
// user's pay codes, merchant approvals and payments are kept in memory and each request is answered
// from them, with the listener called inside send().
package kr.or.kftc.api.bankpay;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import kr.or.kftc.api.bankpay.net.data.Request;
import kr.or.kftc.api.bankpay.net.data.Response;

public class BankPay {
    public static boolean DEBUG = false;
    public static boolean REAL = false;
    public static String BIZ_CODE = "BKPY";

    public interface OnResponseListner {
        void OnResponseListner(Response response);
    }

    private static final BankPay INSTANCE = new BankPay();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String bankCode;
    private boolean session;
    /** qrcode_no → barcode_no of the user's issued pay codes. */
    private final Map<String, String> userCodes = new HashMap<>();
    /** approve_no → merchant record (qrcode_no, firm_name), then its payment (amount). */
    private final Map<String, Map<String, Object>> approvals = new java.util.LinkedHashMap<>();
    /** barcode_no → the payment a merchant's terminal took on the user's shown code. */
    private final Map<String, Map<String, Object>> userPayments = new HashMap<>();

    public static BankPay getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String bankCode, OnResponseListner listener) throws BankPayException {
        if (bankCode == null || !bankCode.matches("\\d{3}")) throw new BankPayException("invalid bank code");
        this.bankCode = bankCode;
        session = false;
        listener.OnResponseListner(new Response("0000", "OK"));
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getWalletVersion() {
        return "1.0";
    }

    /** hd_pi: the payment fields as key=value pairs joined by '&'. */
    public static String getEnvString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public synchronized void send(Request req, OnResponseListner listener) throws BankPayException {
        if (bankCode == null) throw new BankPayException("BankPay not initialised");
        listener.OnResponseListner(answer(req));
    }

    private Response answer(Request req) {
        String code = req.getCode();
        if ("000000".equals(code)) {
            if (isEmpty(req.get("api_token"))) return new Response("1001", "API token missing");
            session = true;
            return new Response("0000", "OK");
        }
        if (!session) return new Response("1002", "no session");
        switch (code) {
            case "400100": {
                if (isEmpty(req.get("acnt_auth_token")) || isEmpty(req.get("account_no")))
                    return new Response("2001", "account not given");
                String qr = "3" + digits(19), bar = "9" + digits(17);
                userCodes.put(qr, bar);
                return new Response("0000", "OK").put("qrcode_no", qr).put("barcode_no", bar);
            }
            case "400200": {
                String bar = String.valueOf(req.get("barcode_no"));
                if (!bar.equals(userCodes.get(String.valueOf(req.get("qrcode_no")))))
                    return new Response("2002", "unknown pay code");
                Map<String, Object> paid = userPayments.get(bar);
                if (paid == null) return new Response("2003", "not paid yet");
                Response r = new Response("0000", "OK");
                r.getAll().putAll(paid);
                return r;
            }
            case "400500":
            case "400510": {
                String qr = String.valueOf(req.get("qrcode_no"));
                if (!qr.matches("[12]\\d{9,}")) return new Response("3001", "unknown merchant code");
                String approveNo = digits(12);
                Map<String, Object> m = new HashMap<>();
                m.put("qrcode_no", qr);
                m.put("firm_name", "merchant " + qr.substring(1, 11));
                m.put("approve_no", approveNo);
                m.put("zero_user_key", digits(10));
                approvals.put(approveNo, m);
                Response r = new Response("0000", "OK");
                r.getAll().putAll(m);
                return r;
            }
            case "400600":
            case "400610": {
                Map<String, Object> m = approvals.get(String.valueOf(req.get("approve_no")));
                if (m == null) return new Response("3002", "unknown approval");
                String amount = field(String.valueOf(req.get("hd_pi")), "ep_amount");
                if (amount == null || !amount.matches("\\d+") || Long.parseLong(amount) <= 0)
                    return new Response("3003", "invalid amount");
                m.put("amount", amount);
                return new Response("0000", "OK").put("approve_no", m.get("approve_no")).put("amount", amount);
            }
            case "400700": {
                // the app asks by the merchant's qrcode_no: its latest paid approval
                Map<String, Object> m = null;
                for (Map<String, Object> a : approvals.values()) {
                    if (a.get("qrcode_no").equals(String.valueOf(req.get("qrcode_no"))) && a.containsKey("amount")) m = a;
                }
                if (m == null || !m.containsKey("amount")) return new Response("3004", "no payment");
                Response r = new Response("0000", "OK");
                r.getAll().putAll(m);
                return r;
            }
            default:
                return new Response("9999", "unsupported transaction " + code);
        }
    }

    /** What a merchant's terminal does with the user's shown code: takes a payment on it. */
    public synchronized boolean chargeUserCode(String barcodeNo, String firmName, long amount) {
        if (!userCodes.containsValue(barcodeNo) || amount <= 0 || userPayments.containsKey(barcodeNo)) return false;
        Map<String, Object> m = new HashMap<>();
        m.put("barcode_no", barcodeNo);
        m.put("firm_name", firmName);
        m.put("amount", String.valueOf(amount));
        m.put("approve_no", digits(12));
        userPayments.put(barcodeNo, m);
        return true;
    }

    private static String field(String env, String key) {
        for (String kv : env.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return null;
    }

    private static boolean isEmpty(Object o) {
        return o == null || o.toString().isEmpty();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}
