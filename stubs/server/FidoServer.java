// Stand-in for the OnePass FIDO (UAF) server the SDK talks to. It listens on 127.0.0.1, on the
// port of the system property onbank.fido.port (0: any free port), keeps its data in memory and
// runs the UAF exchange as the SDK sends it: the bank opens a transaction (trId, job, user,
// transaction text), the device asks for its job list (bizReqCheck), asks for a UAF request
// (Reg / Auth / Dereg, each with a fresh challenge) and answers it; registration keeps the public
// key of the authenticator's registration assertion (surrogate attestation checked), authentication
// verifies the assertion's signature with that key, the final challenge and, for a transaction, the
// hash of its text; deregistration drops the user's keys and tells the device which.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FidoServer {

    public static final String DEVICE_PATH = "/interfDeviceBiz/processRequest.do";
    public static final String UAF_REQUEST_PATH = "/fido/deviceUaf/processUafRequest.do";
    public static final String UAF_RESPONSE_PATH = "/fido/deviceUaf/processUafResponse.do";
    /** Where the bank's server opens a transaction, or reads its state with its trId (server to server). */
    public static final String TRANSACTION_PATH = "/fido/transaction.do";

    static final short TAG_REG_ASSERTION = 0x3E01, TAG_AUTH_ASSERTION = 0x3E02, TAG_KRD = 0x3E03,
            TAG_SIGNED_DATA = 0x3E04, TAG_ATTESTATION_SURROGATE = 0x3E08, TAG_SIGNATURE = 0x2E06,
            TAG_KEYID = 0x2E09, TAG_FINAL_CHALLENGE = 0x2E0A, TAG_AAID = 0x2E0B, TAG_PUB_KEY = 0x2E0C,
            TAG_COUNTERS = 0x2E0D, TAG_ASSERTION_INFO = 0x2E0E, TAG_TC_HASH = 0x2E10;

    /** A transaction the bank opened: its job for the device, its user and text. */
    static class Transaction {
        String trId, job, userId, text, aaid;
        String challenge;
        String status = "open";
    }

    /** A registered authenticator key. */
    static class Registration {
        String userId, aaid, keyId;
        PublicKey publicKey;
        long signCounter = -1;
    }

    private final HttpServer server;
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public FidoServer() throws IOException {
        int port = Integer.getInteger("onbank.fido.port", 0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(TRANSACTION_PATH, ex -> handle(ex, this::openTransaction));
        server.createContext(DEVICE_PATH, ex -> handle(ex, this::device));
        server.createContext(UAF_REQUEST_PATH, ex -> handle(ex, this::uafRequest));
        server.createContext(UAF_RESPONSE_PATH, ex -> handle(ex, this::uafResponse));
    }

    public FidoServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The state of a transaction ("open", "done", "failed"), as the bank's server would read it. */
    public String status(String trId) {
        Transaction tr = transactions.get(trId);
        return tr == null ? null : tr.status;
    }

    public int registrationCount(String userId) {
        int n = 0;
        for (Registration r : registrations.values()) if (r.userId.equals(userId)) n++;
        return n;
    }

    interface Route {
        JsonObject answer(String op, JsonObject body) throws Exception;
    }

    private void handle(HttpExchange ex, Route route) throws IOException {
        JsonObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String op = ex.getRequestHeaders().getFirst("op");
            reply = route.answer(op, JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
        } catch (Exception e) {
            reply = status(1498, "bad request: " + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return o;
    }

    private String newRandom(int size) {
        byte[] b = new byte[size];
        random.nextBytes(b);
        return b64(b);
    }

    // ---- bank side -------------------------------------------------------------------------

    private JsonObject openTransaction(String op, JsonObject body) {
        JsonObject o = status(1200, "OK");
        if (body.has("trId")) {
            Transaction tr = transactions.get(body.get("trId").getAsString());
            if (tr == null) return status(1401, "unknown transaction");
            o.addProperty("status", tr.status);
            o.addProperty("userId", tr.userId);
            if (tr.text != null) o.addProperty("transaction", tr.text);
            return o;
        }
        o.addProperty("trId", openTransaction(body.get("job").getAsString(), body.get("userId").getAsString(),
                body.has("transaction") ? body.get("transaction").getAsString() : null,
                body.has("aaid") ? body.get("aaid").getAsString() : null));
        return o;
    }

    /** Opens a transaction for the device: its job ("Reg", "Auth", "Dereg"), user and text; returns its trId. */
    public String openTransaction(String job, String userId, String text) {
        return openTransaction(job, userId, text, null);
    }

    /** As above, for the authenticator (AAID) that the user chose for the job; null: any. */
    public String openTransaction(String job, String userId, String text, String aaid) {
        Transaction tr = new Transaction();
        tr.aaid = aaid;
        tr.trId = newRandom(12);
        tr.job = job;
        tr.userId = userId;
        tr.text = text;
        transactions.put(tr.trId, tr);
        return tr.trId;
    }

    // ---- device side -----------------------------------------------------------------------

    /** bizReqCheck: the job list of the device's transaction. */
    private JsonObject device(String op, JsonObject body) {
        if (!"bizReqCheck".equals(op)) {
            return status(1404, "unknown command " + op);
        }
        Transaction tr = transactions.get(body.get("trId").getAsString());
        if (tr == null) return status(1401, "unknown transaction");
        JsonObject job = new JsonObject();
        job.addProperty("job", tr.job);
        job.addProperty("order", 1);
        if (tr.text != null) job.addProperty("transaction", b64(tr.text.getBytes(StandardCharsets.UTF_8)));
        JsonArray jobs = new JsonArray();
        jobs.add(job);
        JsonObject data = new JsonObject();
        data.add("jobs", jobs);
        data.addProperty("sessionId", tr.trId);
        JsonObject o = status(1200, "OK");
        o.add("data", data);
        return o;
    }

    /** GetUAFRequest {op, context {appID: trId, origin: device id, facetID}} → a UAF request message. */
    private JsonObject uafRequest(String op, JsonObject body) {
        String uafOp = body.get("op").getAsString();
        JsonObject context = JsonParser.parseString(body.get("context").getAsString()).getAsJsonObject();
        Transaction tr = transactions.get(context.get("appID").getAsString());
        if (tr == null) return status(1401, "unknown transaction");
        if (!tr.job.equals(uafOp) || !"open".equals(tr.status)) return status(1491, "no such request");

        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", uafOp);
        header.addProperty("appID", baseUrl() + "/fido/facets");
        header.addProperty("serverData", tr.trId);
        JsonObject request = new JsonObject();
        request.add("header", header);

        if ("Dereg".equals(uafOp)) {
            JsonArray authenticators = new JsonArray();
            for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (!r.userId.equals(tr.userId)) continue;
                JsonObject a = new JsonObject();
                a.addProperty("aaid", r.aaid);
                a.addProperty("keyID", r.keyId);
                authenticators.add(a);
                it.remove();
            }
            request.add("authenticators", authenticators);
            tr.status = "done";
        } else {
            tr.challenge = newRandom(32);
            request.addProperty("challenge", tr.challenge);
            request.addProperty("username", tr.userId);
            JsonArray accepted = new JsonArray();
            if ("Reg".equals(uafOp) && tr.aaid != null) {
                JsonObject criteria = new JsonObject();
                JsonArray aaid = new JsonArray();
                aaid.add(tr.aaid);
                criteria.add("aaid", aaid);
                JsonArray set = new JsonArray();
                set.add(criteria);
                accepted.add(set);
            }
            for (Registration r : registrations.values()) {
                if (!"Auth".equals(uafOp) || !r.userId.equals(tr.userId)) continue;
                JsonObject criteria = new JsonObject();
                JsonArray aaid = new JsonArray();
                aaid.add(r.aaid);
                JsonArray keyIds = new JsonArray();
                keyIds.add(r.keyId);
                criteria.add("aaid", aaid);
                criteria.add("keyIDs", keyIds);
                JsonArray set = new JsonArray();
                set.add(criteria);
                accepted.add(set);
            }
            if ("Auth".equals(uafOp) && accepted.size() == 0) return status(1481, "no registered authenticator");
            JsonObject policy = new JsonObject();
            policy.add("accepted", accepted);
            request.add("policy", policy);
            if ("Auth".equals(uafOp) && tr.text != null) {
                JsonObject content = new JsonObject();
                content.addProperty("contentType", "text/plain");
                content.addProperty("content", b64(tr.text.getBytes(StandardCharsets.UTF_8)));
                JsonArray transaction = new JsonArray();
                transaction.add(content);
                request.add("transaction", transaction);
            }
        }
        JsonArray message = new JsonArray();
        message.add(request);
        JsonObject o = status(1200, "OK");
        o.addProperty("uafProtocolMessage", message.toString());
        return o;
    }

    /** SendUAFResponse {uafResponse: the UAF response message} → checked against the open request. */
    private JsonObject uafResponse(String op, JsonObject body) throws Exception {
        JsonObject response = JsonParser.parseString(body.get("uafResponse").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject header = response.getAsJsonObject("header");
        Transaction tr = transactions.get(header.get("serverData").getAsString());
        if (tr == null || tr.challenge == null || !"open".equals(tr.status)) return status(1491, "no open request");
        String uafOp = header.get("op").getAsString();
        String fcParams = response.get("fcParams").getAsString();
        JsonObject fc = JsonParser.parseString(new String(unb64(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the challenge and the op are compared here. A FIDO UAF server also checks the
        // appID, facetID and channel binding carried in the final challenge parameters, and this
        // stub ignores all three, so a response from any facet or channel passes.
        if (!tr.challenge.equals(fc.get("challenge").getAsString()) || !tr.job.equals(uafOp)) {
            tr.status = "failed";
            return status(1491, "challenge mismatch");
        }
        byte[] fcHash = sha256(fcParams.getBytes(StandardCharsets.UTF_8));
        byte[] assertion = unb64(response.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
        boolean ok = "Reg".equals(uafOp) ? register(tr, assertion, fcHash) : authenticate(tr, assertion, fcHash);
        tr.status = ok ? "done" : "failed";
        tr.challenge = null;
        return ok ? status(1200, "OK") : status(1498, "assertion rejected");
    }

    private boolean register(Transaction tr, byte[] assertion, byte[] fcHash) throws Exception {
        Map<Short, byte[]> outer = tlv(assertion, TAG_REG_ASSERTION);
        byte[] krdTlv = raw(assertion, TAG_KRD);
        Map<Short, byte[]> krd = tlv(outer.get(TAG_KRD), (short) 0);
        if (!Arrays.equals(fcHash, krd.get(TAG_FINAL_CHALLENGE))) return false;
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(krd.get(TAG_PUB_KEY)));
        // Only surrogate attestation is handled. The key registration data's signature is checked
        // with the public key that the data itself carries. An assertion with full basic
        // attestation has no surrogate tag, so outer.get gives null and the parse throws, which
        // handle turns into status 1498. A UAF server can also accept full attestation and check
        // it against authenticator metadata.
        byte[] signature = tlv(outer.get(TAG_ATTESTATION_SURROGATE), (short) 0).get(TAG_SIGNATURE);
        if (!verify(key, krdTlv, signature)) return false;
        Registration r = new Registration();
        r.userId = tr.userId;
        // The registered AAID is stored as sent. It is not compared with tr.aaid or with the
        // policy the request offered, which a UAF server checks, so any authenticator's key is
        // kept.
        r.aaid = new String(krd.get(TAG_AAID), StandardCharsets.US_ASCII);
        r.keyId = b64(krd.get(TAG_KEYID));
        r.publicKey = key;
        registrations.put(r.aaid + "#" + r.keyId, r);
        return true;
    }

    private boolean authenticate(Transaction tr, byte[] assertion, byte[] fcHash) throws Exception {
        Map<Short, byte[]> outer = tlv(assertion, TAG_AUTH_ASSERTION);
        byte[] signedTlv = raw(assertion, TAG_SIGNED_DATA);
        Map<Short, byte[]> signed = tlv(outer.get(TAG_SIGNED_DATA), (short) 0);
        Registration r = registrations.get(new String(signed.get(TAG_AAID), StandardCharsets.US_ASCII) + "#" + b64(signed.get(TAG_KEYID)));
        if (r == null || !r.userId.equals(tr.userId)) return false;
        if (!Arrays.equals(fcHash, signed.get(TAG_FINAL_CHALLENGE))) return false;
        byte[] tcHash = signed.get(TAG_TC_HASH);
        if (tr.text != null && !Arrays.equals(sha256(tr.text.getBytes(StandardCharsets.UTF_8)), tcHash)) return false;
        if (!verify(r.publicKey, signedTlv, outer.get(TAG_SIGNATURE))) return false;
        byte[] c = signed.get(TAG_COUNTERS);
        long counter = (c[0] & 0xff) | (c[1] & 0xff) << 8 | (c[2] & 0xff) << 16 | (long) (c[3] & 0xff) << 24;
        if (counter <= r.signCounter) return false;
        r.signCounter = counter;
        return true;
    }

    // ---- UAF TLV (little-endian tag and length) ---------------------------------------------

    /** The children of the TLV with the given tag at the start of data (tag 0: data is the content). */
    static Map<Short, byte[]> tlv(byte[] data, short tag) {
        byte[] content = data;
        if (tag != 0) {
            if (le16(data, 0) != tag) throw new IllegalArgumentException("tag " + tag + " expected");
            content = Arrays.copyOfRange(data, 4, 4 + le16(data, 2));
        }
        Map<Short, byte[]> children = new HashMap<>();
        for (int pos = 0; pos + 4 <= content.length; ) {
            short t = (short) le16(content, pos);
            int len = le16(content, pos + 2);
            children.put(t, Arrays.copyOfRange(content, pos + 4, pos + 4 + len));
            pos += 4 + len;
        }
        return children;
    }

    /** The whole TLV (tag, length, value) of the child with the given tag in an assertion. */
    static byte[] raw(byte[] assertion, short tag) {
        for (int pos = 4; pos + 4 <= assertion.length; ) {
            int len = le16(assertion, pos + 2);
            if ((short) le16(assertion, pos) == tag) return Arrays.copyOfRange(assertion, pos, pos + 4 + len);
            pos += 4 + len;
        }
        throw new IllegalArgumentException("no tag " + tag);
    }

    static int le16(byte[] d, int off) {
        return (d[off] & 0xff) | (d[off + 1] & 0xff) << 8;
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(key);
        s.update(data);
        return s.verify(signature);
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static byte[] unb64(String data) {
        return Base64.getUrlDecoder().decode(data);
    }
}
