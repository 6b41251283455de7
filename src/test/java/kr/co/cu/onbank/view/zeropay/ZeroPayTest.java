package kr.co.cu.onbank.view.zeropay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.or.kftc.api.bankpay.BankPay;
import stubs.server.ZeropayRoutes;

/**
 * Job 18, ZeroPay, as the page starts it: callZeropay (1217) opens the pay screen, which takes a
 * session from the bank server and shows the user's codes from BankPay; a merchant takes payment
 * on the shown barcode, or the user scans a merchant's QR, enters the amount, signs on the auth
 * page and pays; the bank server's history is updated and the result screen shows the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroPayTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    private static final JSONObject ACCOUNT = new JSONObject();

    static {
        try {
            ACCOUNT.put("acnt_auth_token", "AUTH-TOKEN-1").put("account_no", "48123456789012")
                    .put("phone_no", "01012345678").put("resident_no", "900101").put("account_possible_amount", "50000");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's callback object, from either callback form the app loads. */
    public static JSONObject callback(String url) throws Exception {
        String arg = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        if (arg.startsWith("'")) return new JSONObject(arg.substring(1, arg.length() - 1));
        return new JSONObject(new JSONArray("[" + arg + "]").getString(0));
    }

    public static <T> T await(Supplier<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        T got;
        while ((got = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The app up to the main page, with the splash's blink (900 ms after it shows) run while the
     * splash is still there: it fails once the splash is gone (getActivity() is null then).
     */
    public static WebViewActivity startApp() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return main;
    }

    /** callZeropay up to the pay screen showing the user's codes. */
    private static ZeroPayActivity openPayScreen(WebViewActivity main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String json = new JSONObject().put("command", "callZeropay").put("param", ACCOUNT).put("callback", "cb").toString();
        List<String> callbacks = AppLauncher.bridge(main, json);
        assertEquals("S", callback(callbacks.get(0)).getString("result"));

        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ZeroPayActivity.class.getName(), intent.getComponent().getClassName());
        ZeroPayActivity pay = Robolectric.buildActivity(ZeroPayActivity.class, intent).setup().get();
        await(() -> ((ImageView) pay.findViewById(R.id.imgBarCode)).getDrawable());
        assertEquals("50,000", ((TextView) pay.findViewById(R.id.tvPossibleAmount)).getText().toString());
        return pay;
    }

    /** The next activity of that class that the app starts (Robolectric keeps one list for all activities). */
    private static Intent nextStarted(Class<? extends Activity> screen) throws Exception {
        return await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
            }
            return null;
        });
    }

    @Test
    public void merchantTakesPaymentOnTheShownBarcode() throws Exception {
        WebViewActivity main = startApp();
        ZeroPayActivity pay = openPayScreen(main);
        String barcode = ((TextView) pay.findViewById(R.id.tvExpandBarCode)).getText().toString().replaceAll("\\D", "");
        assertTrue(BankPay.getInstance().chargeUserCode(barcode, "CU 편의점", 4500));

        // the screen's 3 s poll of the user's codes (run at once: advancing the main clock would
        // also fire the removed splash fragment's blink, which fails without its activity)
        pay.send400200();
        Intent result = nextStarted(ZeropayResultActivity.class);
        JSONObject hist = ZeropayRoutes.history.get(ZeropayRoutes.history.size() - 1);
        assertEquals("01", hist.getString("TR_KIND_CODE"));
        assertEquals("AUTH-TOKEN-1", hist.getString("TR_VRFC_KEY"));

        ZeropayResultActivity shown = Robolectric.buildActivity(ZeropayResultActivity.class, result).setup().get();
        assertEquals("CU 편의점", ((TextView) shown.findViewById(R.id.textFirmName)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.textAmount)).getText().toString().contains("4,500"));
    }

    @Test
    public void shownCodesExpireAfterTwoMinutesAndNewOnesAreIssued() throws Exception {
        WebViewActivity main = startApp();
        ZeroPayActivity pay = openPayScreen(main);
        TextView barcode = pay.findViewById(R.id.tvExpandBarCode);
        String first = barcode.getText().toString();

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        String renewed = await(() -> {
            String now = barcode.getText().toString();
            return now.equals(first) ? null : now;
        });
        assertTrue(renewed, renewed.replaceAll("\\D", "").matches("9\\d{17}"));
    }

    @Test
    public void scannedMerchantQrIsPaidAfterTheAuthPage() throws Exception {
        WebViewActivity main = startApp();
        ZeroPayActivity scan = openPayScreen(main);
        // a code that is no merchant's (too short, or not starting with 1 or 2) is refused
        scan.handleResult(new Result("31234567890123456789", null, null, BarcodeFormat.QR_CODE));
        assertEquals(scan.getString(R.string.zeropay_qrcode_check), alertText());
        scan.handleResult(new Result("21234567890123456789", null, null, BarcodeFormat.QR_CODE));
        Intent toPayment = nextStarted(ZeropayPaymentActivity.class);
        ActivityController<ZeropayPaymentActivity> controller = Robolectric.buildActivity(ZeropayPaymentActivity.class, toPayment).setup();
        ZeropayPaymentActivity payment = controller.get();
        assertEquals("merchant 1234567890", ((TextView) payment.findViewById(R.id.tvFirmName)).getText().toString());

        // an empty amount is refused before the auth page
        payment.findViewById(R.id.btnPayment).performClick();
        assertEquals(payment.getString(R.string.zeropay_payment_amount_check_none), alertText());
        // more than the account can pay is refused too
        ((TextView) payment.findViewById(R.id.etAmount)).setText("60000");
        payment.findViewById(R.id.btnPayment).performClick();
        assertEquals(payment.getString(R.string.zeropay_payment_amount_check), alertText());

        ((TextView) payment.findViewById(R.id.etAmount)).setText("12000");
        payment.findViewById(R.id.btnPayment).performClick();
        Intent auth = nextStarted(WebViewActivity.class);
        assertEquals(DefineType.MovePage.AUTH.getPage(), auth.getStringExtra("menuId"));
        assertEquals("NATIVE_PAGE_ZEROPAY", new JSONObject(auth.getStringExtra("menuParam")).getString("nativePage"));

        // the auth page signs and hands back to the native page
        signOnTheAuthPage(main, controller);

        Intent result = nextStarted(ZeropayResultActivity.class);
        assertEquals("12000", result.getStringExtra("amount"));
        assertEquals("merchant 1234567890", result.getStringExtra("firmName"));
        JSONObject hist = ZeropayRoutes.history.get(ZeropayRoutes.history.size() - 1);
        assertEquals("02", hist.getString("TR_KIND_CODE"));
        assertEquals("21234567890123456789", hist.getString("QRCODE_NO"));

        // a result not yet through is asked again every 3 s; leaving the screen stops the asking
        Intent unpaid = new Intent(toPayment).putExtra("param",
                new JSONObject(toPayment.getStringExtra("param")).put("qrcode_no", "29876543210987654321").toString());
        ActivityController<ZeropayPaymentActivity> waiting = Robolectric.buildActivity(ZeropayPaymentActivity.class, unpaid).setup();
        waiting.get().send400700();
        int toasts = ShadowToast.shownToastCount();
        waiting.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The auth page signs and hands back to the native payment page (authReturn). */
    private static void signOnTheAuthPage(WebViewActivity main, ActivityController<ZeropayPaymentActivity> payment) throws Exception {
        String json = new JSONObject().put("command", "authReturn")
                .put("param", new JSONObject().put("nativePage", "NATIVE_PAGE_ZEROPAY").put("result", "S")).put("callback", "cb").toString();
        AppLauncher.bridge(main, json);
        payment.newIntent(nextStarted(ZeropayPaymentActivity.class));
    }

    @Test
    public void scannedTransferCodeIsPaidAsADepositTransfer() throws Exception {
        WebViewActivity main = startApp();
        openPayScreen(main).handleResult(new Result("11234567890123456789", null, null, BarcodeFormat.QR_CODE));
        ActivityController<ZeropayPaymentActivity> controller =
                Robolectric.buildActivity(ZeropayPaymentActivity.class, nextStarted(ZeropayPaymentActivity.class)).setup();
        ((TextView) controller.get().findViewById(R.id.etAmount)).setText("30000");
        controller.get().findViewById(R.id.btnPayment).performClick();
        signOnTheAuthPage(main, controller);

        // a transfer code (starting with 1) is paid by 400600 and goes to the history without 400700
        assertEquals("30000", nextStarted(ZeropayResultActivity.class).getStringExtra("amount"));
        JSONObject hist = ZeropayRoutes.history.get(ZeropayRoutes.history.size() - 1);
        assertEquals("00", hist.getString("TR_KIND_CODE"));
        assertEquals("11234567890123456789", hist.getString("QRCODE_NO"));
    }

    @Test
    public void refundShowsThePaymentsCodesAndReportsBack() throws Exception {
        WebViewActivity main = startApp();
        JSONObject refund = new JSONObject().put("firm_name", "CU 편의점").put("amount", "4500").put("payment_date", "2026.12.17 13:05")
                .put("refund_no", "R0001").put("qrcode_no", "31234567890123456789").put("barcode_no", "912345678901234567");
        String json = new JSONObject().put("command", "callZeropayRefund").put("param", refund).put("callback", "cb").toString();
        AppLauncher.bridge(main, json);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1218, started.requestCode);
        ZeropayRefundActivity screen = Robolectric.buildActivity(ZeropayRefundActivity.class, started.intent).setup().get();
        assertEquals("4,500원", ((TextView) screen.findViewById(R.id.tvAmount)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.imgQRCode)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.imgBarCode)).getDrawable());

        // a refund of an unknown payment (the page has no refund number for it) closes the screen
        JSONObject unknown = new JSONObject().put("firm_name", "CU 편의점").put("amount", "4500").put("payment_date", "");
        Intent bad = new Intent(main, ZeropayRefundActivity.class).putExtra("param", unknown.toString());
        assertTrue(Robolectric.buildActivity(ZeropayRefundActivity.class, bad).setup().get().isFinishing());

        // closing the refund screen answers the page
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        List<String> callbacks = await(() -> {
            String url = shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:cb(") ? List.of(url) : null;
        });
        assertEquals("S", callback(callbacks.get(0)).getString("result"));
    }
}
