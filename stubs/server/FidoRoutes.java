/*
 * Stand-in for the bank server's FIDO endpoints (/mbmainpt/FidoRequestService*.jct,
 * FidoTrResultConfirm*.jct, ScriptErrHit.jct), which OnePassPlugin calls around each OnePass
 * request; the bank's server cannot be had here. The bank opens the transaction on the FIDO server
 * (FidoServer, server to server at the port of onbank.fido.port) for the member the device
 * registered, with the authenticator of the verify type, and hands the app its trId; the result
 * confirmation reads the transaction's state back from the FIDO server.
 */
package stubs.server;

import com.dalleria.oms.asm.install.AuthenticatorInstaller;
import kr.co.cu.commonmodule.define.ParamDefine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FidoRoutes {

    /** The device id (ParamDefine.DEVICE_ID) → the member number it registered FIDO for. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** The error reports (ScriptErrHit) received, as sent. */
    public final Map<String, Map<String, String>> errorReports = new ConcurrentHashMap<>();

    public static FidoRoutes install(BankServer bank) {
        FidoRoutes routes = new FidoRoutes();
        bank.fido = routes;
        bank.on("/mbmainpt/FidoRequestServiceRegist.jct", r -> routes.open(r, "Reg"));
        bank.on("/mbmainpt/FidoRequestServiceRelease.jct", r -> routes.open(r, "Dereg"));
        bank.on("/mbmainpt/FidoRequestServiceAuth.jct", r -> routes.open(r, "Auth"));
        bank.on("/mbmainpt/FidoRequestServiceAuth2.jct", r -> routes.open(r, "Auth"));
        bank.on("/mbmainpt/FidoTrResultConfirm.jct", routes::confirm);
        bank.on("/mbmainpt/FidoTrResultConfirm2.jct", routes::confirm);
        bank.on("/mbmainpt/ScriptErrHit.jct", routes::errorReport);
        return routes;
    }

    /** The authenticator of OnePassPlugin's verify type (PIN 4, fingerprint 2, pattern 128); auto-login 512 uses the PIN's. */
    static String aaid(String verifyType) {
        switch (verifyType) {
            case "2": return AuthenticatorInstaller.AAID_FINGERPRINT;
            case "128": return AuthenticatorInstaller.AAID_PATTERN;
            default: return AuthenticatorInstaller.AAID_PIN;
        }
    }

    private BankServer.Response open(BankServer.Request request, String job) throws Exception {
        Map<String, String> p = request.params;
        String device = p.getOrDefault(ParamDefine.DEVICE_ID, "");
        if ("Reg".equals(job) && p.containsKey(ParamDefine.MOBIL_MEMB_UNQNO)) devices.put(device, p.get(ParamDefine.MOBIL_MEMB_UNQNO));
        String member = devices.get(device);
        if (member == null || member.isEmpty()) return result("E101", "FIDO 등록 정보가 없습니다.", null);
        JSONObject tr = new JSONObject().put("job", job).put("userId", member).put("aaid", aaid(p.getOrDefault(ParamDefine.VERIFY_TYPE, "4")));
        if (p.containsKey(ParamDefine.SVC_TR_CHALLENGE)) tr.put("transaction", p.get(ParamDefine.SVC_TR_CHALLENGE));
        JSONObject reply = fidoServer(tr);
        if (reply.optInt("statusCode") != 1200) return result("E102", reply.optString("message"), null);
        request.session.put("FIDO_VERIFY_TYPE", p.getOrDefault(ParamDefine.VERIFY_TYPE, "4"));
        return result("000", "", new JSONObject().put("trId", reply.getString("trId")));
    }

    /** The transaction's state on the FIDO server: done (the member as loginId) or not. */
    private BankServer.Response confirm(BankServer.Request request) throws Exception {
        JSONObject state = fidoServer(new JSONObject().put("trId", request.params.getOrDefault("TR_ID", "")));
        if (!"done".equals(state.optString("status"))) {
            return result("E103", "FIDO 인증이 완료되지 않았습니다.", null);
        }
        JSONObject data = new JSONObject().put("trStatus", "done").put("trStatusMsg", "")
                .put("loginId", state.getString("userId")).put("verifyType", request.session.getOrDefault("FIDO_VERIFY_TYPE", ""));
        if (state.has("transaction")) data.put("trPlain", new JSONArray().put(state.getString("transaction")));
        return result("000", "", data);
    }

    private BankServer.Response errorReport(BankServer.Request request) throws JSONException {
        errorReports.put(request.params.getOrDefault("TR_ID", String.valueOf(errorReports.size())), request.params);
        return result("000", "", null);
    }

    private static BankServer.Response result(String code, String message, JSONObject data) throws JSONException {
        JSONObject reply = BankServer.commonHead(false, "0000", "").put("resultCode", code).put("resultMsg", message);
        if (data != null) reply.put("resultData", data);
        return BankServer.Response.json(reply);
    }

    /** A server-to-server call to the FIDO server's transaction endpoint. */
    private static JSONObject fidoServer(JSONObject body) throws Exception {
        String port = System.getProperty("onbank.fido.port");
        if (port == null) return new JSONObject().put("statusCode", -1).put("message", "no FIDO server");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + FidoServer.TRANSACTION_PATH).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
