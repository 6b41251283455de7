/*
 * Runs scraping jobs through the SAS engine against the scrap site and bank server that
 * AppLauncher starts. engine() sets the engine up with SASCrypto as its crypto object and a
 * listener that queues each job's output, and run() starts a job and waits for its output, so
 * every test calls engine() before run(). The job strings come from string resources or from
 * ScrapJobDefine, filled with values sealed by crypto.enc. The last test goes the page's way:
 * getScrapping opens CertAuthActivity, the financial-certificate page is signed through the bank's
 * /fincert/sign, and the result comes back to the page's callback.
 */
package kr.co.cu.onbank.plugins.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.plugins.sas.crypto.SASCrypto;
import kr.co.cu.onbank.view.CertAuthActivity;
import kr.co.cu.onbank.view.ExtWebViewActivity;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.web.webJSInterface;
import kr.co.solledor.sasapi.SASManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.ScrapServer;

/**
 * Scraping (job 11): from the page through CertAuthActivity and the financial-certificate page, and
 * as ScrappingPlugin drives the engine: the job strings filled as ScrapJobDefine fills them, secrets
 * sealed with SASCrypto, the SAS engine run against the stand-in site (the start command's servers).
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapJobChainTest {
    private static final String JUMIN = "9001011234567";
    /**
     * Shared by all tests through AppLauncher's servers, so records added by one test remain for
     * later ones in the class.
     */
    private static ScrapServer site;
    private SASManager sas;
    private SASCrypto crypto;
    private Context context;
    /**
     * Filled by the engine's completion listener; each run takes the next output from it.
     */
    private final BlockingQueue<String> outputs = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        site = AppLauncher.scrap;
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /** The engine as ScrappingPlugin sets it up. */
    private void engine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The engine is a singleton; it is re-initialised here and released in tearDown so each
        // test starts fresh.
        SASManager.initInstance();
        SASManager.setContext(context);
        SASManager.setCryptoMode(true);
        sas = SASManager.getInstance();
        crypto = new SASCrypto();
        sas.setObject(crypto, "Crypto");
        // Output is queued from the engine's callback, and run() waits on the queue.
        sas.addSASRunCompletedListener((id, out) -> outputs.add(out));
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that called engine() have something to release.
        if (sas != null) sas.release();
    }

    private JSONObject run(int id, String job) throws Exception {
        sas.run(id, job);
        // Waits up to 10 seconds; on timeout poll gives null and building the JSONObject throws,
        // failing the test. Single quotes are stripped before parsing.
        return new JSONObject(outputs.poll(10, TimeUnit.SECONDS).replaceAll("'", ""));
    }

    private String login(String expire) {
        // The login job with encrypted ID number and password, the certificate name, and its
        // expiry date.
        return context.getString(R.string.nhis_login, crypto.enc(JUMIN), "cn=user,ou=bank", expire, crypto.enc("pw1234"));
    }

    @Test
    public void nhisLoginThenPaymentHistoryInRange() throws Exception {
        site.addRecord("nhis", "pay_check", JUMIN, new JSONObject().put("date", "202401").put("amount", "120000"));
        site.addRecord("nhis", "pay_check", JUMIN, new JSONObject().put("date", "202312").put("amount", "99000"));

        engine();
        // Job ids 0 and 1 are separate runs on one engine, so the payment query relies on the
        // login session kept from run 0.
        JSONObject out = run(0, login("20991231"));
        assertEquals("NHIS", out.getString("Module"));
        assertEquals("로그인", out.getString("Job"));
        assertEquals("00000000", out.getJSONObject("Output").getString("ErrorCode"));

        out = run(1, context.getString(R.string.nhis_pay_check, "202401", "202412")).getJSONObject("Output");
        assertEquals("00000000", out.getString("ErrorCode"));
        // Of the two stored months, only 202401 falls in the 202401 to 202412 range, so the count
        // is 1.
        assertEquals(1, out.getInt("Count"));
        assertEquals("120000", out.getJSONArray("List").getJSONObject(0).getString("amount"));
    }

    /** HOMETAX2 with a certificate: ScrapJobDefine's jobs, filled as ScrappingPlugin fills them, log in to HomeTax and read its taxes. */
    @Test
    public void hometax2ByCertificateRunsTheHomeTaxJobs() throws Exception {
        site.addRecord("hometax", "pay_check", "cn=user,ou=bank", new JSONObject().put("date", "20230531").put("tax", "450000"));
        engine();
        JSONObject param = new JSONObject().put("jobKey", "HOMETAX2").put("certNm", "cn=user,ou=bank").put("certExpire", "20991231")
                .put("certPw", "pw1234").put("checkType", "1").put("startYear", "2023").put("endYear", "2023");
        // Jobs for the certificate route without extra options; index 0 is the login, index 1 the
        // tax query.
        String[] jobs = ScrapJobDefine.getScrapJob("HOMETAX2", "cert", "N");
        JSONObject out = run(0, ScrapJobDefine.getScrapJobInString(context, crypto, jobs[0].trim(), param));
        assertEquals("HomeTax 로그인", out.getString("Module") + " " + out.getString("Job"));
        assertEquals("00000000", out.getJSONObject("Output").getString("ErrorCode"));
        out = run(1, ScrapJobDefine.getScrapJobInString(context, crypto, jobs[1].trim(), param));
        assertEquals("HomeTax 세금납부내역", out.getString("Module") + " " + out.getString("Job"));
        assertEquals("450000", out.getJSONObject("Output").getJSONArray("List").getJSONObject(0).getString("tax"));
    }

    @Test
    public void queryWithoutLoginExpiredCertificateAndWrongFinCertSignatureFail() throws Exception {
        engine();
        // A query before any login fails with 80000002.
        JSONObject out = run(0, context.getString(R.string.nhis_pay_check, "202401", "202412")).getJSONObject("Output");
        assertEquals("80000002", out.getString("ErrorCode"));

        // A certificate whose expiry is 20200101 is refused with 80000001.
        out = run(0, login("20200101")).getJSONObject("Output");
        assertEquals("80000001", out.getString("ErrorCode"));

        // finance certificate: a signature over other data than the site issued, or another person's, is refused
        AppLauncher.bank.addCustomer(JUMIN, "홍신협");
        AppLauncher.bank.addCustomer("7707071234567", "이신협");
        // Two cases: the right person signing other text than the site issued, and another person
        // signing the issued text.
        for (String[] signer : new String[][] {{JUMIN, "다른 데이터"}, {"7707071234567", null}}) {
            // The first step of the financial-certificate login asks the site to issue the text to
            // be signed.
            out = run(0, context.getString(R.string.nhis_login_fin1, crypto.enc(JUMIN), "")).getJSONObject("Output");
            // The issued text is the first entry of plainTexts inside the site's signing request.
            String issued = out.getJSONObject("Result").getJSONObject("req").getJSONArray("SignParam").getJSONObject(0)
                    .getJSONObject("content").getJSONObject("plainText").getJSONArray("plainTexts").getString(0);
            JSONObject signed = finCertSign(signer[0], "", signer[1] == null ? issued : signer[1]).getJSONObject("data");
            // The signature and certificate serial go to the second step, which must fail with
            // 80000001 in both cases.
            out = run(0, context.getString(R.string.nhis_login_fin2, signed.getJSONArray("signedVals").getString(0),
                    signed.getString("certSeqNum"), crypto.enc(JUMIN), "")).getJSONObject("Output");
            assertEquals("80000001", out.getString("ErrorCode"));
        }
    }

    /**
     * The page's getScrapping (1204) by financial certificate, NHIS and HomeTax: CertAuthActivity's
     * pre-login has the site issue the data to sign, the financial-certificate page signs it (what
     * its script does: the signing call, then extFinCertReturn), the site checks the signature, and
     * the person's records of the period come back to the page under each job's module.
     */
    @Test
    public void finCertScrapeFromThePageReturnsThePersonsRecords() throws Exception {
        String jumin = "8203031234567";
        AppLauncher.bank.addCustomer(jumin, "김신협");
        site.addRecord("nhis", "pay_check", jumin, new JSONObject().put("date", "202402").put("amount", "130000"));
        site.addRecord("nhis", "pay_check", jumin, new JSONObject().put("date", "202301").put("amount", "90000"));
        site.addRecord("hometax", "pay_check", jumin, new JSONObject().put("date", "20230531").put("tax", "450000"));
        site.addRecord("hometax", "pay_check", jumin, new JSONObject().put("date", "20220531").put("tax", "400000"));
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);

        // Index 1 is read because index 0 holds the login job's answer.
        JSONArray nhis = scrape(main, jumin, new JSONObject().put("jobKey", "NHIS").put("juminNo", jumin)
                .put("startYearMonth", "202401").put("endYearMonth", "202412"));
        assertEquals("NHIS 납부내역", nhis.getJSONObject(1).getString("Module") + " " + nhis.getJSONObject(1).getString("Job"));
        JSONObject paid = nhis.getJSONObject(1).getJSONObject("Output");
        // Only the 202402 record lies in 202401 to 202412.
        assertEquals(1, paid.getInt("Count"));
        assertEquals("130000", paid.getJSONArray("List").getJSONObject(0).getString("amount"));

        JSONArray hometax = scrape(main, jumin, new JSONObject().put("jobKey", "HOMETAX").put("startYear", "2023").put("endYear", "2023"));
        assertEquals(3, hometax.length()); // 세금납부내역, 사업자등록신청, 사업자정보 (the login's answer is not kept)
        assertEquals("HomeTax 세금납부내역", hometax.getJSONObject(0).getString("Module") + " " + hometax.getJSONObject(0).getString("Job"));
        JSONObject taxes = hometax.getJSONObject(0).getJSONObject("Output");
        // Only the 2023 tax record lies in the 2023 to 2023 range.
        assertEquals(1, taxes.getInt("Count"));
        assertEquals("450000", taxes.getJSONArray("List").getJSONObject(0).getString("tax"));
    }

    /** One scrape as the user goes through it; returns the jobs' answers the page's callback gets. */
    private static JSONArray scrape(WebViewActivity main, String perno, JSONObject scrapData) throws Exception {
        // The bridge returns no immediate callback; the answer comes only after the activity
        // result.
        assertTrue(AppLauncher.bridge(main, new JSONObject().put("command", "getScrapping").put("callback", "onScrap")
                .put("param", new JSONObject().put("title", "스크래핑").put("scrapData", scrapData.toString())).toString()).isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1204 is the request code the scrape's activity result is routed by.
        assertEquals(1204, started.requestCode);
        ActivityController<CertAuthActivity> controller = Robolectric.buildActivity(CertAuthActivity.class, started.intent).setup();
        CertAuthActivity screen = controller.get();
        // Switches CertAuthActivity to the financial certificate.
        screen.findViewById(R.id.finCert).performClick(); // 금융인증서 in the change layer
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the started-activity list leaves only activities started after the next click.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { } // the started list is the application's
        screen.findViewById(R.id.layoutFinCertPattern).performClick();
        // The pattern click starts the site's pre-login, and the signing page starts afterwards
        // with request code 9999.
        AppLauncher.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000); // the site's pre-login
        ShadowActivity.IntentForResult page = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9999, page.requestCode);

        ExtWebViewActivity ext = Robolectric.buildActivity(ExtWebViewActivity.class, page.intent).setup().get();
        WebView webView = ext.findViewById(R.id.webView);
        // Waits until the page has loaded its content before the signing call is imitated.
        AppLauncher.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null, 10000);
        JSONObject param = new JSONObject(page.intent.getStringExtra("param"));
        // Signs the data and unique value that CertAuthActivity passed to the page.
        JSONObject signed = finCertSign(perno, param.getString("uniqVal"), param.getString("signData"));
        // Drained again so the next started activity read is the return to CertAuthActivity.
        while (shadowOf(ext).getNextStartedActivity() != null) { } // the started list is the application's
        ((webJSInterface) shadowOf(webView).getJavascriptInterface("hybrid"))
                .nativeCall(new JSONObject().put("command", "extFinCertReturn").put("param", signed).toString());
        Intent back = shadowOf(ext).getNextStartedActivity();
        assertEquals(CertAuthActivity.class.getName(), back.getComponent().getClassName());
        // Delivers the return intent as a new intent to the same CertAuthActivity, which then
        // finishes with its result.
        controller.newIntent(back);
        AppLauncher.waitFor(screen::isFinishing, 10000);
        // The result extras serve as the failure message if the result code is not RESULT_OK.
        assertEquals(String.valueOf(shadowOf(screen).getResultIntent().getExtras()), Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the return to the signing screen above stands under the same intent, so the result goes by its request code
        shadowOf(main).callOnActivityResult(1204, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        // The callback's argument is the text between the first '(' and the last ')'; JSONTokener
        // reads it as a string, which is then parsed as the JSON result.
        JSONObject result = new JSONObject((String) new JSONTokener(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).nextValue());
        assertEquals(url, "S", result.getString("result"));
        // The jobs' answers lie under param.value.
        return result.getJSONObject("param").getJSONArray("value");
    }

    /** The financial-certificate page's signing call (its script's fetch) for the CertAuthActivity return. */
    private static JSONObject finCertSign(String perno, String uniqVal, String signData) throws Exception {
        // The person's ID number, the unique value and the data to sign go in the query string;
        // uniqVal and signData are URL-encoded, PERNO is not.
        URL sign = new URL(AppLauncher.bank.getDomain() + "/fincert/sign?PERNO=" + perno + "&uniqVal=" + URLEncoder.encode(uniqVal, "UTF-8")
                + "&nativePage=CertAuthActivity&signData=" + URLEncoder.encode(signData, "UTF-8"));
        try (InputStream in = sign.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
