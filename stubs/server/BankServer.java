/*
 * Stand-in for the bank's web and API server (the web site under /mbmainpt/vue and the native
 * `.jct` endpoints under /mbmainpt), which cannot be had here. It listens on 127.0.0.1 on the port
 * of the system property onbank.bank.port (0 or unset: a free port, then written back to the
 * property, which AppDefine's LOCAL server type reads). Customers, accounts, uploads and
 * documents are kept in memory and every reply is computed from the request and that data.
 * Endpoints are a map from path to Route: later issues add theirs with on(path, route).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankServer {

    public static final String PORT_PROPERTY = "onbank.bank.port";
    public static final String SESSION_COOKIE = "JSESSIONID_ONBANK";

    /** One endpoint: computes the reply from the request and the server's data. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    /** A parsed request: query and form fields in params, multipart file parts in files. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body;
        public String sessionId;
        /** Data kept for this session between requests (e.g. a logged-in customer). */
        public Map<String, Object> session;
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JSONObject json) {
            return new Response(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response error(int status, String message) {
            return new Response(status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A customer and the accounts it holds. */
    public static class Customer {
        public final String perno;
        public final String name;
        public final Map<String, Account> accounts = new LinkedHashMap<>();

        Customer(String perno, String name) {
            this.perno = perno;
            this.name = name;
        }
    }

    public static class Account {
        public final String actno;
        public final String remk;
        public long balance;
        /** Newest last; each one as the app reads it (TR_DATE, TR_TIME, TR_KIND_NM, amounts, TR_TY). */
        public final List<JSONObject> transactions = new ArrayList<>();

        Account(String actno, String remk) {
            this.actno = actno;
            this.remk = remk;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public final Map<String, Customer> customers = new ConcurrentHashMap<>();
    /** FILE_UPL_NO → the files of that upload (name → bytes). */
    public final Map<String, Map<String, byte[]>> uploads = new ConcurrentHashMap<>();
    /** Document name → its text (pages parted by '\f'); served as a PDF under /mbmainpt/doc/&lt;name&gt;.pdf. */
    public final Map<String, String> documents = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    /** Service notice window (yyyyMMddHHmm); with ingSvcChk "Y" the app shows msg and exits inside it. */
    public volatile String noticeIngSvcChk = "N";
    public volatile String noticeStartDtim = "";
    public volatile String noticeEndDtim = "";
    public volatile String noticeMsg = "";
    /** Whether the waiting-queue service (Quavifen) is on. */
    public volatile boolean quavifenSvcChk = false;
    /** The login endpoints (LoginRoutes), for registering certificates and members. */
    public LoginRoutes logins;
    /** The FIDO endpoints (FidoRoutes): the devices registered for FIDO. */
    public FidoRoutes fido;

    private BankServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);

        on("/notice.json", r -> Response.json(new JSONObject().put("ingSvcChk", noticeIngSvcChk)
                .put("startDtim", noticeStartDtim).put("endDtim", noticeEndDtim).put("msg", noticeMsg)));
        on("/quavifen.json", r -> Response.json(new JSONObject().put("isQuavifenSvcChk", quavifenSvcChk ? "Y" : "N")));
        on("/mbmainpt/vue/index.html", this::mainPage);
        on("/mbmainpt/InqComGetWidgetActBalTrInq.jct", this::widgetBalance);
        on("/mbmainpt/ImageChgEcmUpload.jct", this::imageUpload);
        on("/mbmainpt/doc/", this::pdfDocument);
    }

    /**
     * Starts on the port of onbank.bank.port (a free one when unset or 0) and writes the port
     * it got back to that property.
     */
    public static BankServer start() throws IOException {
        BankServer bank = new BankServer(Integer.getInteger(PORT_PROPERTY, 0));
        TransferRoutes.install(bank);
        AccountRoutes.install(bank);
        MediaRoutes.install(bank);
        ZeropayRoutes.install(bank);
        LoginRoutes.install(bank);
        FidoRoutes.install(bank);
        bank.server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(bank.getPort()));
        return bank;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getDomain() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Adds or replaces an endpoint; a path ending in "/" takes every path below it. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public Customer addCustomer(String perno, String name) {
        Customer customer = new Customer(perno, name);
        customers.put(perno, customer);
        return customer;
    }

    /** Opens an account and books the opening deposit as its first transaction. */
    public Account addAccount(Customer customer, String actno, String remk, long deposit) {
        Account account = new Account(actno, remk);
        customer.accounts.put(actno, account);
        book(account, "입금", deposit, 0);
        return account;
    }

    /** Books a transaction: deposit raises and withdrawal lowers the balance. */
    public synchronized void book(Account account, String kind, long deposit, long withdrawal) {
        account.balance += deposit - withdrawal;
        Date now = new Date();
        try {
            account.transactions.add(new JSONObject()
                    .put("TR_DATE", new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(now))
                    .put("TR_TIME", new SimpleDateFormat("HHmmss", Locale.KOREA).format(now))
                    .put("TR_KIND_NM", kind)
                    .put("IAMT_TR_AMT", String.valueOf(deposit))
                    .put("OAMT_TR_AMT", String.valueOf(withdrawal))
                    .put("TR_TY", deposit > 0 ? "1" : "2"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** COMMON_HEAD of every `.jct` reply. */
    public static JSONObject commonHead(boolean error, String code, String message) throws JSONException {
        return new JSONObject().put("COMMON_HEAD", new JSONObject().put("ERROR", error).put("CODE", code).put("MESSAGE", message));
    }

    // ---------------------------------------------------------------- endpoints

    private Response mainPage(Request request) {
        String action = request.params.getOrDefault("SCHEME_ACTION", "");
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>온뱅크</title></head><body>"
                + "<h1>온뱅크 메인</h1><p id=\"action\">" + action.replace("<", "&lt;") + "</p>"
                + "<script>window.nativeInterfaceCore={callFromNative:function(b){},backButtonHandle:function(){},"
                + "callbackForGetMobileCertAppCall:function(s){}};"
                + "function onMain(r){}"
                + "if(window.hybrid){hybrid.nativeCall(JSON.stringify({command:'getAppVersion',param:{},callback:'onMain'}));}"
                + "</script></body></html>");
    }

    /** 위젯 잔액 조회: each account of the customer PERNO with its balance and latest transaction. */
    private Response widgetBalance(Request request) throws JSONException {
        Customer customer = customers.get(request.params.getOrDefault("PERNO", ""));
        if (customer == null) {
            return Response.json(commonHead(true, "E0001", "고객 정보가 없습니다."));
        }
        JSONArray rec = new JSONArray();
        synchronized (this) {
            for (Account account : customer.accounts.values()) {
                JSONObject last = account.transactions.get(account.transactions.size() - 1);
                JSONObject row = new JSONObject(last.toString())
                        .put("ACTNO", account.actno).put("ACT_BAL", String.valueOf(account.balance)).put("REMK", account.remk);
                rec.put(row);
            }
        }
        return Response.json(commonHead(false, "0000", "").put("REC", rec));
    }

    /** 이미지 업로드: the multipart parts IMG1..n; COUNT must match the files received. */
    private Response imageUpload(Request request) throws JSONException {
        String count = request.params.getOrDefault("COUNT", "");
        if (request.files.isEmpty() || !count.equals(String.valueOf(request.files.size()))) {
            return Response.json(commonHead(true, "E0002", "업로드 파일 수가 맞지 않습니다. COUNT=" + count + ", 받은 파일=" + request.files.size()));
        }
        String uploadNo = String.format(Locale.ROOT, "UPL%08d", uploadCount.incrementAndGet());
        JSONArray fileRec = new JSONArray();
        Map<String, byte[]> stored = new LinkedHashMap<>();
        int seq = 0;
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            stored.put(request.fileNames.get(file.getKey()), file.getValue());
            fileRec.put(new JSONObject().put("FILE_SEQ", ++seq).put("PART_NM", file.getKey())
                    .put("FILE_NM", request.fileNames.get(file.getKey())).put("FILE_SIZE", file.getValue().length));
        }
        uploads.put(uploadNo, stored);
        return Response.json(commonHead(false, "0000", "").put("FILE_REC", fileRec).put("FILE_UPL_NO", uploadNo));
    }

    /** PDF 다운로드: /mbmainpt/doc/&lt;name&gt;.pdf, a PDF of the document's text, a page per part. */
    private Response pdfDocument(Request request) {
        String name = request.path.substring("/mbmainpt/doc/".length()).replaceFirst("\\.pdf$", "");
        String text = documents.get(name);
        if (text == null) {
            return Response.error(404, "no document " + name);
        }
        Response response = new Response(200, "application/pdf", pdf(text));
        response.headers.put("Content-Disposition", "attachment; filename=\"" + name + ".pdf\"");
        return response;
    }

    /** A minimal PDF 1.4 showing the text, a page per '\f'-parted part (ASCII; other characters become '?'). */
    static byte[] pdf(String text) {
        String[] parts = text.split("\f");
        String[] objects = new String[3 + 2 * parts.length];
        StringBuilder kids = new StringBuilder();
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < parts.length; i++) {
            String safe = parts[i].replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 14 Tf 50 780 Td (" + safe + ") Tj ET";
            kids.append(4 + 2 * i).append(" 0 R ");
            objects[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (5 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>";
            objects[4 + 2 * i] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        }
        objects[1] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + parts.length + " >>";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                for (Map.Entry<String, Route> prefix : routes.entrySet()) {
                    if (prefix.getKey().endsWith("/") && request.path.startsWith(prefix.getKey())) {
                        route = prefix.getValue();
                        break;
                    }
                }
            }
            response = route == null ? Response.error(404, "no endpoint " + request.path) : route.handle(request);
            if (request.sessionId == null) {
                String id = newSessionId();
                sessions.put(id, request.session);
                response.headers.put("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
            }
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(response.body);
        }
    }

    private String newSessionId() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02X", b));
        return sb.toString();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(Locale.ROOT), String.join(";", v)));
        request.body = readAll(exchange.getRequestBody());
        formFields(exchange.getRequestURI().getRawQuery(), request.params);

        String contentType = request.headers.getOrDefault("content-type", "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (contentType.startsWith("multipart/form-data") && boundary.find()) {
            multipart(request, boundary.group(1));
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            formFields(new String(request.body, StandardCharsets.UTF_8), request.params);
        }

        Matcher cookie = Pattern.compile(SESSION_COOKIE + "=([0-9A-Za-z]+)").matcher(request.headers.getOrDefault("cookie", ""));
        if (cookie.find() && sessions.containsKey(cookie.group(1))) {
            request.sessionId = cookie.group(1);
            request.session = sessions.get(request.sessionId);
        } else {
            request.session = new ConcurrentHashMap<>();
        }
        return request;
    }

    private static void formFields(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Parts with a filename go to files (and fileNames), the others to params (UTF-8). */
    private static void multipart(Request request, String boundary) {
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                request.files.put(name.group(1), bytes);
                request.fileNames.put(name.group(1), fileName.group(1));
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
