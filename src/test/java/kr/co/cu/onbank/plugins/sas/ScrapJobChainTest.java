package kr.co.cu.onbank.plugins.sas;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.plugins.sas.crypto.SASCrypto;
import kr.co.solledor.sasapi.SASManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ScrapServer;

/**
 * Scraping (job 11) as ScrappingPlugin drives it: the job strings filled as ScrapJobDefine fills
 * them, secrets sealed with SASCrypto, the SAS engine run against the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapJobChainTest {
    private static final String JUMIN = "9001011234567";
    private ScrapServer site;
    private SASManager sas;
    private SASCrypto crypto;
    private Context context;
    private final BlockingQueue<String> outputs = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        site = new ScrapServer();
        System.setProperty("onbank.scrap.port", String.valueOf(site.start()));
        context = RuntimeEnvironment.getApplication();
        SASManager.initInstance();
        SASManager.setContext(context);
        SASManager.setCryptoMode(true);
        sas = SASManager.getInstance();
        crypto = new SASCrypto();
        sas.setObject(crypto, "Crypto");
        sas.addSASRunCompletedListener((id, out) -> outputs.add(out));
    }

    @After
    public void tearDown() throws Exception {
        sas.release();
        site.stop();
        System.clearProperty("onbank.scrap.port");
    }

    private JSONObject run(int id, String job) throws Exception {
        sas.run(id, job);
        return new JSONObject(outputs.poll(10, TimeUnit.SECONDS).replaceAll("'", ""));
    }

    private String login(String expire) {
        return context.getString(R.string.nhis_login, crypto.enc(JUMIN), "cn=user,ou=bank", expire, crypto.enc("pw1234"));
    }

    @Test
    public void nhisLoginThenPaymentHistoryInRange() throws Exception {
        site.addRecord("nhis", "pay_check", JUMIN, new JSONObject().put("date", "202401").put("amount", "120000"));
        site.addRecord("nhis", "pay_check", JUMIN, new JSONObject().put("date", "202312").put("amount", "99000"));

        JSONObject out = run(0, login("20991231"));
        assertEquals("로그인", out.getString("Job"));
        assertEquals("00000000", out.getJSONObject("Output").getString("ErrorCode"));

        out = run(1, context.getString(R.string.nhis_pay_check, "202401", "202412")).getJSONObject("Output");
        assertEquals("00000000", out.getString("ErrorCode"));
        assertEquals(1, out.getInt("Count"));
        assertEquals("120000", out.getJSONArray("List").getJSONObject(0).getString("amount"));
    }

    @Test
    public void queryWithoutLoginAndExpiredCertificateFail() throws Exception {
        JSONObject out = run(0, context.getString(R.string.nhis_pay_check, "202401", "202412")).getJSONObject("Output");
        assertEquals("80000002", out.getString("ErrorCode"));

        out = run(0, login("20200101")).getJSONObject("Output");
        assertEquals("80000001", out.getString("ErrorCode"));
    }
}
