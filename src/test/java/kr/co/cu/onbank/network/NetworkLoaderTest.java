/*
 * Sends real requests through the NetworkLoader singleton to a BankServer started once for the
 * class, and checks what arrives at the listener. Each test builds a NetworkData, or its multipart
 * or downloader form, registers a Recorder, sends it, then pumps the main looper in Recorder.await
 * until a success or an error is reported. Before each test the LOCAL server type and its domain
 * are chosen again and the stored cookie session id is dropped, so no test inherits a session.
 * Tests seed the server's customers, accounts and documents, and read its stored uploads back to
 * compare byte for byte.
 */
package kr.co.cu.onbank.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortevia.xecure.XApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.onbank.network.listener.NetworkDownloadListener;
import kr.co.cu.onbank.network.listener.NetworkExtendsListener;
import kr.co.cu.onbank.network.listener.NetworkListener;
import stubs.server.BankServer;

/**
 * Job 4, native server requests: NetworkLoader's form POST, multipart upload and PDF download
 * reach the stand-in bank server (AppDefine's LOCAL server type) and come back parsed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class NetworkLoaderTest {

    /**
     * Shared by every test; request URLs reach it through AppDefine.DOMAIN, which is set before
     * each test.
     */
    private static BankServer bank;

    @BeforeClass
    public static void startBank() throws Exception {
        bank = BankServer.start();
    }

    @AfterClass
    public static void stopBank() {
        bank.stop();
    }

    @Before
    public void pointAtBank() {
        // as IntroActivity.changeServer does for a chosen server type
        AppDefine.SERVER_TYPE = AppDefine.NetworkDomainDefine.LOCAL;
        // The string URLs below are built from AppDefine.DOMAIN, so it has to point at the LOCAL
        // server before any request.
        AppDefine.DOMAIN = AppDefine.NetworkDomainDefine.LOCAL.getDomain();
        // Without a stored CookieSessionID the first request sends no session, which is why the
        // first form POST expects a Set-Cookie header.
        XApplication.removeGlobalData("CookieSessionID");
    }

    /** Records what the loader reports; callbacks come on the main looper. */
    static class Recorder implements NetworkExtendsListener, NetworkDownloadListener {
        /**
         * Holds the data of the last success; with error it ends the polling in await.
         */
        NetworkData success;
        NetworkData error;
        /**
         * Set by either doInBackground overload; the empty-reply case expects it to stay false.
         */
        boolean background;
        /**
         * Starts at -1 so a test can tell no progress report apart from a report of 0.
         */
        int percent = -1;

        public void preStart(NetworkData data) { }
        public void doInBackground(NetworkData data) { background = true; }
        public void onSuccess(NetworkData data) { success = data; }
        public void onError(NetworkData data) { error = data; }
        public void onProgress(NetworkDataMultipart data) { percent = data.getPercent(); }
        public void onStop(NetworkDataMultipart data) { }
        public void preStart(NetworkDataDownloader data) { }
        /**
         * The downloader overloads write the same fields, so one Recorder serves every request
         * kind.
         */
        public void doInBackground(NetworkDataDownloader data) { background = true; }
        public void onSuccess(NetworkDataDownloader data) { success = data; }
        public void onError(NetworkDataDownloader data) { error = data; }

        /**
         * Polls up to 1000 rounds of idle plus a 10 ms sleep, about 10 seconds, and stops at the
         * first success or error.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 1000 && success == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle runs any task queued in the same turn as the result, so fields set
            // after it are filled too.
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    /**
     * Either an enum URL or a string URL is set; tests pass null for the one they do not use, or
     * for both to get the no-URL error.
     */
    private static NetworkData request(NetworkUrlDefine url, String stringUrl, HashMap<String, String> params, NetworkListener listener) {
        NetworkData data = new NetworkData();
        data.setContext(RuntimeEnvironment.getApplication());
        data.setNetworkUrl(url);
        data.setStringUrl(stringUrl);
        data.setRequestParams(params);
        data.setNetworkListener(listener);
        NetworkLoader.getInstance().sendRequest(data);
        return data;
    }

    private static String setCookie(NetworkData data) {
        // Header names are compared ignoring case; the first value of the first Set-Cookie header
        // is returned, or null if none is present.
        for (Map.Entry<String, List<String>> header : data.getResponseHeaderData().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) return header.getValue().get(0);
        }
        return null;
    }

    @Test
    public void formPostComesBackParsedAndKeepsTheSession() throws Exception {
        BankServer.Customer customer = bank.addCustomer("1000000001", "홍길동");
        // Opens the account with 1,000,000; the booking below takes 30,000 out of it as a
        // withdrawal.
        BankServer.Account account = bank.addAccount(customer, "131012345678", "급여통장", 1000000);
        bank.book(account, "출금", 0, 30000);

        Recorder first = new Recorder();
        request(NetworkUrlDefine.WIGET, null, ParamDefine.getParamsApiWidget("1000000001"), first);
        first.await();

        assertNull(first.error);
        // True only if doInBackground ran, so a successful reply is processed off the result path
        // first.
        assertTrue(first.background);
        JSONObject result = first.success.getResult();
        assertFalse(result.getJSONObject("COMMON_HEAD").getBoolean("ERROR"));
        JSONObject rec = result.getJSONArray("REC").getJSONObject(0);
        assertEquals("131012345678", rec.getString("ACTNO"));
        // 1,000,000 less the 30,000 withdrawal gives 970000.
        assertEquals("970000", rec.getString("ACT_BAL"));
        assertEquals("30000", rec.getString("OAMT_TR_AMT"));

        // the web hands the server's session cookie back through setSessionId
        String setCookie = setCookie(first.success);
        assertTrue(setCookie.startsWith("JSESSIONID_ONBANK="));
        // Keeps only name=value, the text before the first semicolon, which is what the app stores
        // as CookieSessionID.
        XApplication.setGlobalData("CookieSessionID", setCookie.split(";")[0]);

        Recorder second = new Recorder();
        request(NetworkUrlDefine.WIGET, null, ParamDefine.getParamsApiWidget("1000000001"), second);
        second.await();
        // With the session id stored, the second reply carries no Set-Cookie, showing the request
        // sent the cookie and the server kept the same session.
        assertNull(setCookie(second.success));
    }

    @Test
    public void serverErrorsAreReportedToTheListener() throws Exception {
        Recorder missing = new Recorder();
        // An unknown path gets a 404; the error code is the first entry of NETWORK_ERROR_RESPONSE
        // and the message ends with the status.
        request(null, AppDefine.DOMAIN + "/mbmainpt/NoSuchService.jct", null, missing);
        missing.await();
        assertNull(missing.success);
        assertEquals(NetworkStatics.NETWORK_ERROR_RESPONSE[0], missing.error.getErrorCode());
        assertTrue(missing.error.getErrorMessage().endsWith("404"));

        // An empty JSON object has no COMMON_HEAD, which gives RESPONSE_CODE_ERROR.
        bank.on("/mbmainpt/EmptyReply.jct", r -> BankServer.Response.json(new JSONObject()));
        Recorder empty = new Recorder();
        request(null, AppDefine.DOMAIN + "/mbmainpt/EmptyReply.jct", null, empty);
        empty.await();
        assertEquals(NetworkStatics.RESPONSE_CODE_ERROR[0], empty.error.getErrorCode());
        // False here shows the error is raised before doInBackground runs.
        assertFalse(empty.background);

        Recorder noUrl = new Recorder();
        // Neither URL kind is set, which is reported as NETWORK_ERROR_NO_URL.
        request(null, null, null, noUrl);
        noUrl.await();
        assertEquals(NetworkStatics.NETWORK_ERROR_NO_URL[0], noUrl.error.getErrorCode());
    }

    @Test
    public void multipartUploadSendsEveryFileWhole() throws Exception {
        byte[] image1 = new byte[5000];
        // Each byte is i mod 256, so a lost or reordered chunk of the 5000 bytes changes the
        // content.
        for (int i = 0; i < image1.length; i++) image1[i] = (byte) i;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id_front.jpg");
        Files.write(file.toPath(), image1);
        // Given as bytes in memory, not as a file, and holding bytes such as 0 and 0xff.
        byte[] image2 = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};

        HashMap<String, Object> files = new HashMap<>();
        // Keys are form field names; values may be a File or a NetworkUpLoadFile, and the server
        // stores each under its file name.
        files.put("IMG1", file);
        files.put("IMG2", new NetworkUpLoadFile("id_back.png", image2));
        HashMap<String, String> params = new HashMap<>();
        params.put("COUNT", "2");
        params.put("type", "IDCARD");

        Recorder recorder = new Recorder();
        NetworkDataMultipart data = new NetworkDataMultipart();
        data.setContext(RuntimeEnvironment.getApplication());
        data.setNetworkUrl(NetworkUrlDefine.IPP_IMAGE_UPLOAD);
        data.setRequestParams(params);
        data.setFiles(files);
        data.setNetworkListener(recorder);
        NetworkLoader.getInstance().sendRequestMultipart(data);
        recorder.await();

        assertNull(recorder.error);
        // 100 means progress was reported to the end of the upload.
        assertEquals(100, recorder.percent);
        JSONObject result = recorder.success.getResult();
        assertEquals(2, result.getJSONArray("FILE_REC").length());
        // The server keys an upload by the FILE_UPL_NO it returns, then each file by its name.
        Map<String, byte[]> stored = bank.uploads.get(result.getString("FILE_UPL_NO"));
        assertArrayEquals(image1, stored.get("id_front.jpg"));
        assertArrayEquals(image2, stored.get("id_back.png"));
    }

    @Test
    public void pdfDownloadIsSavedUnderItsName() throws Exception {
        // The server keeps the text under the name guide and serves it as a PDF at guide.pdf.
        bank.documents.put("guide", "Deposit product guide");

        Recorder recorder = new Recorder();
        NetworkDataDownloader data = new NetworkDataDownloader();
        data.setContext(RuntimeEnvironment.getApplication());
        data.setStringUrl(AppDefine.DOMAIN + "/mbmainpt/doc/guide.pdf");
        data.setDownloadType(NetworkDataDownloader.DownloadType.PDF);
        data.setNetworkListener((NetworkDownloadListener) recorder);
        NetworkLoader.getInstance().sendNetWorkRequestDownloader(data);
        recorder.await();

        assertNull(recorder.error);
        JSONObject result = recorder.success.getResult();
        // FILE_NAME is the last segment of the request URL.
        assertEquals("guide.pdf", result.getString("FILE_NAME"));
        File saved = new File(result.getString("FILE_PATH"));
        // The file is saved in a temp folder under the app's files directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp"), saved.getParentFile());
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads back without loss.
        String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-"));
        // The text appears in parentheses, the form a PDF string literal takes.
        assertTrue(pdf.contains("(Deposit product guide)"));
    }
}
