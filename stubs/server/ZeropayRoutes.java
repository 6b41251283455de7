/*
 * Stand-in for the bank server's ZeroPay endpoints (issue 13): the BankPay API token that opens a
 * ZeroPay session (GetZeroPayHash.jct) and the payment history the app updates after each payment
 * (UpdPayHist.jct). Tokens and history are kept in memory; each reply is computed from the request.
 */
package stubs.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZeropayRoutes {

    /** The payment history the bank server keeps, one entry per UpdPayHist.jct that it accepted. */
    public static final List<JSONObject> history = new CopyOnWriteArrayList<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void install(BankServer bank) {
        // 제로페이 API 토큰: a new token for each session, with the bank's KFTC code
        bank.on("/mbmainpt/GetZeroPayHash.jct", r -> {
            byte[] token = new byte[24];
            RANDOM.nextBytes(token);
            StringBuilder hash = new StringBuilder();
            for (byte b : token) hash.append(String.format(Locale.ROOT, "%02x", b));
            return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                    .put("BANK_CODE", "048").put("HASH_VAL", hash.toString()));
        });
        // 결제 이력 갱신: a payment's verification key, kind (00 transfer, 01 user code, 02 QR) and code
        bank.on("/mbmainpt/UpdPayHist.jct", r -> {
            String key = r.params.getOrDefault("TR_VRFC_KEY", "");
            String kind = r.params.getOrDefault("TR_KIND_CODE", "");
            String qrcode = r.params.getOrDefault("QRCODE_NO", "");
            if (key.isEmpty() || qrcode.isEmpty() || !kind.matches("0[012]")) {
                return BankServer.Response.json(BankServer.commonHead(true, "Z0001", "결제 정보가 올바르지 않습니다."));
            }
            JSONObject entry = new JSONObject(r.params);
            history.add(entry);
            return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("HIST_NO", String.valueOf(history.size())));
        });
    }
}
