// Stand-in for the public sites the scraping engine drives (health insurance, tax office, court),
// which can't be reached from here. It listens on 127.0.0.1 and answers the SAS stand-in's job
// POSTs (/{site}/{page}, form fields) with JSON {ErrorCode, ErrorMessage, ...}: certificate and
// finance-certificate logins open a cookie session, and queries return the records kept in memory
// for the session's user, filtered by the from/to range. A finance-certificate login has two steps:
// the first issues the data to sign (Result.req.SignParam, under apiSeq), the second checks the
// signed data (CMS) against it and against the certificate the finance-certificate service knows
// under certSeqNum (finCerts); the user is that certificate's holder.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrapServer {
    public static final String OK = "00000000", ERR_LOGIN = "80000001", ERR_SESSION = "80000002";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** SID → "site\nuser". */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** "site/page/user" → records. */
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    /** "site\nsequence" (NHIS: "site\nresident number") → the data issued to sign. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    /** certSeqNum → the finance certificate as its service issued it (null: none). */
    public volatile Function<String, X509CertificateHolder> finCerts = seq -> null;

    /** Port from `onbank.scrap.port`, 0 (any free port) when unset. */
    public ScrapServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("onbank.scrap.port", 0)), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addRecord(String site, String page, String user, JSONObject record) {
        records.computeIfAbsent(site + "/" + page + "/" + user, k -> new ArrayList<>()).add(record);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");
            if (parts.length != 3) throw new IllegalArgumentException("no such page");
            String site = parts[1], page = parts[2];
            Map<String, String> form = form(ex.getRequestBody());
            String user;
            if ("login".equals(page) || form.containsKey("certPw")) {
                user = certLogin(site, form);
            } else if ("fin_login".equals(page)) {
                String jumin = form.getOrDefault("juminNo", "");
                if (form.getOrDefault("signedVals", "").isEmpty()) {
                    // first step: the data the finance certificate must sign, text (NHIS) or binary in base64
                    byte[] binary = new byte[32];
                    random.nextBytes(binary);
                    String seq = String.valueOf(random.nextInt(1000000));
                    String data = "nhis".equals(site) ? hex(32) : Base64.getEncoder().encodeToString(binary);
                    issued.put(site + "\n" + (jumin.isEmpty() ? seq : jumin), data);
                    JSONObject content = "nhis".equals(site)
                            ? new JSONObject().put("plainText", new JSONObject().put("plainTexts", new JSONArray().put(data)))
                            : new JSONObject().put("binary", new JSONObject().put("binaries", new JSONArray().put(data)));
                    JSONObject sign = new JSONObject().put("info", new JSONObject().put("signType", "01")).put("content", content);
                    reply.put("ErrorCode", OK).put("ErrorMessage", "").put("apiSeq", seq)
                            .put("Result", new JSONObject().put("req", new JSONObject().put("SignParam", new JSONArray().put(sign))));
                    send(ex, reply, null);
                    return;
                }
                user = finLogin(site, jumin, form);
            } else {
                String session = sessions.get(cookie(ex));
                if (session == null || !session.startsWith(site + "\n")) throw new Failure(ERR_SESSION, "not logged in");
                user = session.substring(site.length() + 1);
            }
            String sid = null;
            if (page.endsWith("login")) {
                sid = hex(16);
                sessions.put(sid, site + "\n" + user);
                reply.put("ErrorCode", OK).put("ErrorMessage", "");
            } else {
                JSONArray list = new JSONArray();
                String from = form.getOrDefault("from", ""), to = form.getOrDefault("to", "");
                for (JSONObject r : records.getOrDefault(site + "/" + page + "/" + user, new ArrayList<>())) {
                    String date = r.optString("date");
                    if (!from.isEmpty() && date.compareTo(from) < 0) continue;
                    if (!to.isEmpty() && date.substring(0, Math.min(date.length(), to.length())).compareTo(to) > 0) continue;
                    list.put(r);
                }
                reply.put("ErrorCode", OK).put("ErrorMessage", "").put("Count", list.length()).put("List", list);
            }
            send(ex, reply, sid);
        } catch (Failure f) {
            send(ex, error(f.code, f.getMessage()), null);
        } catch (Exception e) {
            send(ex, error("80000009", String.valueOf(e.getMessage())), null);
        }
    }

    /** The certificate's name and password are required, and it must not have expired; the health
     *  insurance site also wants the 13-digit resident number. The user is that number, or the name. */
    private String certLogin(String site, Map<String, String> form) throws Failure {
        String name = form.getOrDefault("certNm", ""), pw = form.getOrDefault("certPw", "");
        String expire = form.getOrDefault("certExpire", "").replaceAll("\\D", "");
        if (name.isEmpty() || pw.isEmpty()) throw new Failure(ERR_LOGIN, "certificate or password missing");
        if (expire.length() < 8 || expire.substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0)
            throw new Failure(ERR_LOGIN, "certificate expired");
        String jumin = form.getOrDefault("juminNo", "");
        if ("nhis".equals(site) && !jumin.matches("\\d{13}")) throw new Failure(ERR_LOGIN, "resident number invalid");
        return jumin.isEmpty() ? name : jumin;
    }

    /** Second step: the signed data must verify with the certificate known under certSeqNum and hold
     *  what the first step issued (once); NHIS's resident number must be the holder's. */
    private String finLogin(String site, String jumin, Map<String, String> form) throws Exception {
        String data = issued.remove(site + "\n" + (jumin.isEmpty() ? form.getOrDefault("apiSeq", "") : jumin));
        X509CertificateHolder cert = finCerts.apply(form.getOrDefault("certSeqNum", ""));
        if (data == null || cert == null) throw new Failure(ERR_LOGIN, "no login under way or unknown certificate");
        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(form.get("signedVals")));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        if (!signer.getSID().match(cert) || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))
                || !data.equals(new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8)))
            throw new Failure(ERR_LOGIN, "signature invalid");
        String user = IETFUtils.valueToString(cert.getSubject().getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue());
        if (!jumin.isEmpty() && !jumin.equals(user)) throw new Failure(ERR_LOGIN, "certificate of another person");
        return user;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return "";
        for (String c : header.split(";")) {
            if (c.trim().startsWith("SID=")) return c.trim().substring(4);
        }
        return "";
    }

    private static void send(HttpExchange ex, JSONObject reply, String sid) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (sid != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("ErrorCode", code).put("ErrorMessage", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
