/*
 * Runs the page's certificate commands through the bridge of a running WebViewActivity and checks
 * the JSON each callback carries. Most tests first save a locally made certificate with
 * startWithCertificate, which also stores its DER in certDer for later byte comparisons. Each
 * command goes through bridge, which loads a blank page first, and the single callback is parsed
 * by parse. Commands that open a screen give no callback. The screen is built from the captured
 * intent, and its result is passed back by resultToPage. Passwords always go in through
 * pagePassword, the same way the page's keypad sends them.
 */
package kr.co.cu.onbank.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSPem;
import com.dalleria.ksw.RSKSWCertManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quarira.transkey.TransKeyCipher;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.plugins.keysharp.CertKeySharpTest;
import kr.co.cu.onbank.view.CertAuthActivity;
import kr.co.cu.onbank.view.QrScannerActivity;
import kr.co.cu.onbank.view.WebViewActivity;

/**
 * Job 10, certificates, as the page drives them: the bridge's certificate commands handed to the
 * running WebViewActivity's hybrid.nativeCall, and the screens its request codes start
 * (CertAuthActivity 1203, QrScannerActivity 1207), each to the callback the page gets. The page's
 * passwords come as its web keypad sends them (a 16-character key, then the number keys' blocks).
 */
@RunWith(RobolectricTestRunner.class)
public class CertBridgeTest {
    /**
     * The password the saved key file is sealed with. Sign, PEM and renewal commands succeed only
     * when they present this value, and any other value is the "wrong password" case.
     */
    private static final String PASSWORD = "19700101";
    /**
     * The certificate's subject DN. The list reports its CN value as USER_NAME, which is why
     * listSignPemAndDelete expects exactly that CN text.
     */
    private static final String SUBJECT = "C=kr,O=TestBank,OU=Test,OU=personal4IB,CN=홍길동()0012345";

    /**
     * Runs once for the whole class, so every test shares the same servers, including the CA
     * reached through AppLauncher.ca.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    /**
     * Stops the shared servers once all tests of the class have finished.
     */
    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /**
     * DER of the certificate saved by the latest startWithCertificate call. It is overwritten on
     * each call and is read back only by listSignPemAndDelete.
     */
    private static byte[] certDer;

    /** A user certificate (made here, never fetched) saved in the device's store; the running app. */
    private static WebViewActivity startWithCertificate() throws Exception {
        // A new RSA key pair on every call, so each test's certificate gets its own key.
        AsymmetricCipherKeyPair keys = CertKeySharpTest.rsa();
        certDer = CertKeySharpTest.cert(SUBJECT, keys);
        // A fresh 20-byte random value is handed to keyFile together with the password when the
        // private key file is built.
        byte[] random = new byte[20];
        new java.security.SecureRandom().nextBytes(random);
        // The test stops here unless the store accepts the pair. It is saved through the
        // application context before the app starts.
        assertTrue(RSKSWCertManager.getInstance(RuntimeEnvironment.getApplication())
                .saveCert(certDer, CertKeySharpTest.keyFile(keys, random, PASSWORD)));
        // The app is started only after the save, so the first getCertList already lists the
        // certificate.
        return AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
    }

    /** The password as the page's number keypad hands it: key + one SEED block per key (type 4). */
    private static String pagePassword(String digits) {
        // The key is set as the cipher's secure key and also written out in clear at the start of
        // the result, so the receiver can decrypt the blocks that follow.
        String key = "K3yOfThePage0001";
        TransKeyCipher cipher = new TransKeyCipher();
        cipher.setSecureKey(key.getBytes());
        StringBuilder out = new StringBuilder(key);
        for (char c : digits.toCharArray()) {
            byte[] block = new byte[16];
            // Each typed digit becomes one 16-byte block: the first byte is fixed at 5 and the
            // second is the key index. '1' to '9' give 1 to 9 and '0' gives 10, so "10" yields
            // blocks starting 5,1 and then 5,10.
            block[0] = 5;
            block[1] = (byte) (c == '0' ? 10 : c - '0');
            // Each encrypted byte is written as two lowercase hex digits; masking with 0xff stops
            // negative bytes from sign-extending into "ffffff..".
            for (byte b : cipher.encryptData(block, 16)) out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    /** The callbacks of one command, parsed as the page's callback function receives them. */
    private static List<String> bridge(WebViewActivity main, String command, JSONObject param) throws Exception {
        String json = new JSONObject().put("command", command).put("param", param).put("callback", "cb").toString();
        ((android.webkit.WebView) main.findViewById(R.id.webView)).loadUrl("about:blank"); // the same answer twice is seen
        // May return an empty list, because commands that start a screen answer later through
        // onActivityResult rather than with an immediate callback.
        return AppLauncher.bridge(main, json);
    }

    /**
     * Fails unless the command produced exactly one callback, and puts the command and every
     * callback seen into the message.
     */
    private static JSONObject call(WebViewActivity main, String command, JSONObject param) throws Exception {
        List<String> callbacks = bridge(main, command, param);
        assertEquals(command + " " + callbacks, 1, callbacks.size());
        return parse(callbacks.get(0));
    }

    private static JSONObject parse(String url) throws Exception {
        // Takes the text between the first '(' and the last ')'. A single-quoted argument is JSON
        // text with the quotes stripped. Otherwise the argument is read as a JS string literal by
        // JSONTokener and its content is parsed, so cb("{\"result\":\"S\"}") gives {"result":"S"}.
        // A bare object literal would make the String cast throw.
        String arg = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        if (arg.startsWith("'")) return new JSONObject(arg.substring(1, arg.length() - 1));
        return new JSONObject((String) new JSONTokener(arg).nextValue());
    }

    /**
     * Asserts that the list succeeded and returns entry 0. getJSONObject throws if the list is
     * empty.
     */
    private static JSONObject firstCert(WebViewActivity main) throws Exception {
        JSONObject list = call(main, "getCertList", new JSONObject());
        assertEquals("S", list.getString("result"));
        return list.getJSONObject("param").getJSONArray("certList").getJSONObject(0);
    }

    private static String dialogText() {
        // Reads the message of the most recently shown dialog; this needs a dialog to have been
        // shown, or getLatestDialog gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    /** The screen's result handed back to WebViewActivity, and the page's callback it loads. */
    private static JSONObject resultToPage(WebViewActivity main, ShadowActivity.IntentForResult started, Activity screen)
            throws Exception {
        // The screen must already have finished with a result before it is handed back.
        assertTrue(screen.isFinishing());
        // Delivers the result against the intent that was started, so WebViewActivity sees the
        // matching request code.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work the result handler posted to the main thread; without this the callback
        // would not have been loaded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The page's callback is whatever URL the WebView loaded last.
        return parse(shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void listSignPemAndDelete() throws Exception {
        WebViewActivity main = startWithCertificate();
        JSONObject cert = firstCert(main);
        assertEquals("홍길동()0012345", cert.getString("USER_NAME"));
        // Lists report RDN attribute names in lower case. Locally made certificates come from
        // "TestCA", while the CA tests expect "Test CA".
        assertTrue(cert.getString("ISSUER_RDN"), cert.getString("ISSUER_RDN").startsWith("cn=TestCA,"));

        // A second certificate with its own key, sent as PEM in the pem field alongside the data
        // to sign.
        byte[] serverCert = CertKeySharpTest.cert("C=kr,O=TestBank,CN=server", CertKeySharpTest.rsa());
        JSONObject signed = call(main, "checkPwAndgetSignDataWithVid", new JSONObject().put("data", "8001011234567")
                .put("pem", KSPem.encode("CERTIFICATE", serverCert)).put("option", 20).put("encPw", pagePassword(PASSWORD))
                .put("selectedCert", cert));
        assertEquals(signed.toString(), "S", signed.getString("result"));
        JSONObject param = signed.getJSONObject("param");
        // The sign field is base64 CMS that carries its content, and that content must equal the
        // data bytes exactly.
        CMSSignedData cms = new CMSSignedData(KSBase64.decode(param.getString("sign")));
        assertArrayEquals("8001011234567".getBytes(), (byte[]) cms.getSignedContent().getContent());
        assertFalse(param.getString("vid").isEmpty());
        assertFalse(param.getString("loginsigndata").isEmpty());

        JSONObject pem = call(main, "getPemCertification", new JSONObject().put("encPw", pagePassword(PASSWORD))
                .put("selectedCert", cert));
        assertEquals("S", pem.getString("result"));
        // The PEM returned for the selected certificate must decode to the same DER that was
        // saved.
        assertArrayEquals(certDer, KSPem.decode(pem.getJSONObject("param").getString("pem")));
        assertEquals("1.2.410.200005.1.1.4", pem.getJSONObject("param").getString("policy"));
        assertFalse(pem.getJSONObject("param").getString("signedData").isEmpty());

        JSONObject deleted = call(main, "certDelete", new JSONObject().put("certData", cert));
        assertEquals("S", deleted.getString("result"));
        assertEquals(0, deleted.getJSONObject("param").getJSONArray("certList").length());
        // Deleting a certificate that is no longer stored answers F.
        assertEquals("F", call(main, "certDelete", new JSONObject().put("certData", cert)).getString("result"));
    }

    /** Wrong passwords count 1..4 in an alert; the fifth asks for a reissue and goes to the certificate center. */
    @Test
    public void wrongPasswordsThenTheReissuePrompt() throws Exception {
        WebViewActivity main = startWithCertificate();
        JSONObject cert = firstCert(main);
        JSONObject param = new JSONObject().put("data", "x").put("pem", "").put("encPw", pagePassword("11112222"))
                .put("selectedCert", cert);
        // the password change checks the old password; the number keypad can't type a password of the rules
        JSONObject change = new JSONObject().put("certData", cert).put("oldPwd", pagePassword("11112222"))
                .put("sPwd", pagePassword("20261217"));
        // A change with the wrong old password is refused.
        assertEquals("F", call(main, "certChangePwd", change).getString("result"));
        change.put("oldPwd", pagePassword(PASSWORD));
        // With the right old password it is still refused. These failed changes do not advance the
        // counter, because the first sign failure below still reports try 1.
        assertEquals("F", call(main, "certChangePwd", change).getString("result"));
        // Tries 1 to 4 each answer F and show the alert formatted with the try number.
        for (int i = 1; i <= 4; i++) {
            assertEquals("F", call(main, "checkPwAndgetSignDataWithVid", param).getString("result"));
            assertEquals(main.getString(R.string.alert_auth_cert_error, String.valueOf(i)), dialogText());
        }
        // The fifth wrong try shows a different alert with no count.
        assertEquals("F", call(main, "checkPwAndgetSignDataWithVid", param).getString("result"));
        assertEquals(main.getString(R.string.alert_auth_cert_error1), dialogText());
        // Confirming that alert starts the certificate center in "re" mode, read from the
        // MENU_PARAM JSON.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals("CERT_CENTER", center.getStringExtra(WebViewActivity.MENU_ID));
        assertEquals("re", new JSONObject(center.getStringExtra(WebViewActivity.MENU_PARAM)).getString("mode"));
    }

    /** Export to the relay under the 12-digit number of an import, then import it back (after a delete). */
    @Test
    public void exportAndImportThroughTheRelay() throws Exception {
        WebViewActivity main = startWithCertificate();
        JSONObject cert = firstCert(main);

        JSONObject code = call(main, "getCertAuthCode", new JSONObject());
        assertEquals("S", code.getString("result"));
        String number = code.getJSONObject("param").getString("authCode");
        // The authorisation number is exactly twelve digits.
        assertTrue(number, number.matches("[0-9]{12}"));

        // A twelve-digit number that is certain to differ from the issued one: all ones if the
        // issued number is all zeros, otherwise all zeros.
        String other = number.equals("000000000000") ? "111111111111" : "000000000000";
        // Export under a number that was not issued answers F with a non-empty errorMessage.
        JSONObject bad = call(main, "certExport", new JSONObject().put("certData", cert).put("authCode", other));
        assertEquals("F", bad.getString("result"));
        assertFalse(bad.getString("errorMessage").isEmpty());
        assertEquals("S", call(main, "certExport", new JSONObject().put("certData", cert).put("authCode", number))
                .getString("result"));

        // The certificate is deleted so the import has to restore it; the serial check then proves
        // it is the same certificate.
        call(main, "certDelete", new JSONObject().put("certData", cert));
        assertEquals("S", call(main, "certImport", new JSONObject()).getString("result"));
        assertEquals(cert.getString("SERIAL"), firstCert(main).getString("SERIAL"));
        // A second import of the same export is refused.
        assertEquals("F", call(main, "certImport", new JSONObject()).getString("result"));
    }

    /** The page's CMP command for the stand-in CA (on this machine, at onbank.ca.port). */
    private static JSONObject caParam(String dn, String oldPassword, String password) throws Exception {
        // Points the command at the local CA's port. certData is the DN, which is null for a first
        // issue. org.json removes a key when put gets a null value, so null arguments leave their
        // fields out entirely.
        return new JSONObject().put("sCAaddr", "127.0.0.1").put("nCAport", AppLauncher.ca.getPort()).put("certData", dn)
                .put("oldPwd", oldPassword).put("sPwd", password);
    }

    /** The certificate signs with the password: the CMS signature verifies with the certificate's key. */
    private static void assertSigns(WebViewActivity main, JSONObject cert, String password) throws Exception {
        // Signs with a new server certificate each time, using the given password.
        JSONObject signed = call(main, "checkPwAndgetSignDataWithVid", new JSONObject().put("data", "8001011234567")
                .put("pem", KSPem.encode("CERTIFICATE", CertKeySharpTest.cert("C=kr,O=TestBank,CN=server", CertKeySharpTest.rsa())))
                .put("option", 20).put("encPw", pagePassword(password))
                .put("selectedCert", cert));
        assertEquals(signed.toString(), "S", signed.getString("result"));
        CMSSignedData cms = new CMSSignedData(KSBase64.decode(signed.getJSONObject("param").getString("sign")));
        // getMatches(null) returns every certificate in the CMS, and the first one must carry the
        // listed SERIAL as a decimal string.
        X509CertificateHolder signer = (X509CertificateHolder) cms.getCertificates().getMatches(null).iterator().next();
        assertEquals(cert.getString("SERIAL"), signer.getSerialNumber().toString());
        // Verifying the signer info with that certificate's public key shows that the key unlocked
        // by the password belongs to the listed certificate.
        assertTrue(cms.getSignerInfos().iterator().next().verify(new BcRSASignerInfoVerifierBuilder(
                new DefaultCMSSignatureAlgorithmNameGenerator(), new DefaultSignatureAlgorithmIdentifierFinder(),
                new DefaultDigestAlgorithmIdentifierFinder(), new BcDigestCalculatorProvider()).build(signer)));
    }

    /** Issue (ir with the bank's reference number and code), renew (kur, new password), revoke (rr) with the CA. */
    @Test
    public void issueRenewAndRevokeWithTheCa() throws Exception {
        // Starts with an empty store, so the only certificate listed later is the one the CA
        // issues.
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        String subject = "C=kr,O=TestBank,OU=personal4IB,CN=김발급()0054321";
        // The CA issues the subject only for this reference number and code pair.
        AppLauncher.ca.register("20261217001", "AUTH-7Q2W", subject);
        JSONObject request = caParam(null, null, pagePassword(PASSWORD)).put("sRefNum", "20261217001")
                .put("sAuthCode", "AUTH-7Q2W");
        assertEquals("S", call(main, "certRequest", request).getString("result"));
        JSONObject cert = firstCert(main);
        assertEquals("김발급()0054321", cert.getString("USER_NAME"));
        assertTrue(cert.getString("ISSUER_RDN"), cert.getString("ISSUER_RDN").startsWith("cn=Test CA,"));
        assertSigns(main, cert, PASSWORD);

        String dn = cert.getString("SUBJECT_RDN");
        // Renewal sends the current password as oldPwd and sets a new one as sPwd.
        assertEquals("S", call(main, "certReNew", caParam(dn, pagePassword(PASSWORD), pagePassword("20261217")))
                .getString("result"));
        JSONObject list = call(main, "getCertList", new JSONObject()).getJSONObject("param");
        // The renewed certificate replaces the old one: there is still exactly one entry, with a
        // new serial, and it signs only with the new password.
        assertEquals(1, list.getJSONArray("certList").length());
        JSONObject renewed = list.getJSONArray("certList").getJSONObject(0);
        assertFalse(renewed.getString("SERIAL").equals(cert.getString("SERIAL")));
        assertSigns(main, renewed, "20261217");

        // Revocation sends the DN, the current password and reason 1, and afterwards the list is
        // empty.
        assertEquals("S", call(main, "certRevoke", caParam(dn, null, pagePassword("20261217")).put("nReason", 1))
                .getString("result"));
        assertEquals(0, call(main, "getCertList", new JSONObject()).getJSONObject("param").getJSONArray("certList").length());
    }

    /**
     * The CA refuses a wrong authorisation code; a renewal with a wrong old password goes no further; the CA refuses
     * to revoke a certificate it did not issue (the page's copy is deleted all the same).
     */
    @Test
    public void caRefusals() throws Exception {
        WebViewActivity main = startWithCertificate();
        JSONObject cert = firstCert(main);
        AppLauncher.ca.register("20261217002", "AUTH-RIGHT", "C=kr,O=TestBank,CN=other");
        // A wrong code for a registered reference number answers F and leaves the existing
        // certificate as the only entry.
        assertEquals("F", call(main, "certRequest", caParam(null, null, pagePassword(PASSWORD))
                .put("sRefNum", "20261217002").put("sAuthCode", "AUTH-WRONG")).getString("result"));
        assertEquals(1, call(main, "getCertList", new JSONObject()).getJSONObject("param").getJSONArray("certList").length());

        String dn = cert.getString("SUBJECT_RDN");
        // A wrong old password answers F, and the stored serial is unchanged.
        assertEquals("F", call(main, "certReNew", caParam(dn, pagePassword("11112222"), pagePassword("20261217")))
                .getString("result"));
        assertEquals(cert.getString("SERIAL"), firstCert(main).getString("SERIAL"));

        // This certificate was made locally rather than by the CA, so the revoke answers F, yet
        // the list is then empty.
        assertEquals("F", call(main, "certRevoke", caParam(dn, null, pagePassword(PASSWORD))).getString("result"));
        assertEquals(0, call(main, "getCertList", new JSONObject()).getJSONObject("param").getJSONArray("certList").length());
    }

    /**
     * getSignDataWithVid (1203): CertAuthActivity lists the certificate; the tap opens the secure
     * keypad, whose licence check refuses (-2), so no signature comes: back gives the page F.
     * Export (1206), PEM (1201) and scrap with a certificate (1204) take the same tap and stop there.
     */
    @Test
    public void signScreenStopsAtTheKeypadLicence() throws Exception {
        WebViewActivity main = startWithCertificate();
        // Without authMode the command answers F at once through a callback instead of opening the
        // screen.
        JSONObject missing = parse(bridge(main, "getSignDataWithVid", new JSONObject().put("data", "x")).get(0));
        assertEquals("F", missing.getString("result"));

        // With authMode "sign" there is no immediate callback; the screen is started instead.
        assertTrue(bridge(main, "getSignDataWithVid", new JSONObject().put("authMode", "sign").put("data", "8001011234567")
                .put("pem", "pem").put("option", 20)).isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1203, started.requestCode);
        CertAuthActivity screen = Robolectric.buildActivity(CertAuthActivity.class, started.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerCertList);
        // A RecyclerView creates its child views only after measure and layout. Without these two
        // calls getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.getChildAt(0).findViewById(R.id.cardView);
        // The card shows the CN without its bracketed suffix, unlike USER_NAME in the list.
        assertEquals("홍길동", ((TextView) list.getChildAt(0).findViewById(R.id.textCertUserName)).getText().toString());

        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keypad's refusal appears as the toast "-2", and the screen stays open.
        assertEquals("-2", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Back finishes the screen with a result that the page receives as F.
        screen.onBackPressed();
        JSONObject result = resultToPage(main, started, screen);
        assertEquals("F", result.getString("result"));
    }

    /** certQRRelay (1207): the scanned code goes to the KeySharp QR relay, which stops at the library licence. */
    @Test
    public void qrCopyStopsAtTheKeySharpLicence() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // The command opens the scanner under request code 1207 and gives no immediate callback.
        assertTrue(bridge(main, "certQRRelay", new JSONObject().put("title", "QR")).isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1207, started.requestCode);
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, started.intent).setup().get();

        // Passes a scanned QR text straight in, in place of a camera scan.
        scanner.handleResult(new Result("AQIDBA==", null, null, BarcodeFormat.QR_CODE));
        // The scanner finishes only after the relay answers, so this loop keeps idling the main
        // looper every 20 ms. The 10-second limit makes a stuck relay fail the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // The relay's refusal code appears in the toast, and the page then receives F.
        assertTrue(toast, toast.contains("-8010"));
        assertEquals("F", resultToPage(main, started, scanner).getString("result"));
    }
}
