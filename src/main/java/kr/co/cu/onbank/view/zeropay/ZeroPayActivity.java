/*
 * Runs a payment screen that both scans a merchant's QR code with the camera and shows the user's
 * own QR code and CODE_128 barcode for a merchant to read. On each resume without a pending
 * transaction, it fetches a bank code and key from the server, initializes the BankPay library,
 * opens a session, requests the user's code numbers and draws them. It then starts a 120-second
 * countdown and a 3-second loop that asks whether a merchant has charged the user's code. A valid
 * scanned merchant code sets isQrCheck, which stops the loop and sends a lookup request; a
 * successful lookup hands off to the payment screen. A successful poll records the payment on the
 * server and opens the result screen. The flags isQrCheck, isUserQRPayCheck and
 * isUserQRPayChecking make a scan that arrives during an in-flight poll wait for that poll's
 * callback instead of overlapping it.
 */
package kr.co.cu.onbank.view.zeropay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.plugins.zeropay.BarcodeManager;
import kr.co.cu.onbank.utils.AppVersion;
import kr.co.cu.onbank.utils.JSONUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.or.kftc.api.bankpay.BankPay;
import kr.or.kftc.api.bankpay.BankPayException;
import kr.or.kftc.api.bankpay.net.data.Request;
import kr.or.kftc.api.bankpay.net.data.Response;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeroPayActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = ZeroPayActivity.class.getName();

    TopTitleView topTitleView;

    ImageView imgQRCode, imgBarCode;
    ViewGroup frameScannerView;
    TextView tvPossibleAmount;

    /**
     * Filled from BANK_CODE in the getPaymentInfo response, falling back to "048" when the key is
     * absent, and handed to BankPay init.
     */
    String bankCode = "";
    /**
     * Holds the server's HASH_VAL with CR-LF pairs removed; it is sent under api_token in the
     * session request.
     */
    String apiKey = "";
    String api_token = "";
    /**
     * The account fields below come from the intent's "param" JSON and are forwarded unchanged to
     * the 400100 request, the payment screen and the payment-history update.
     */
    String acnt_auth_token = "";
    String account_no = "";
    String phone_no = "";
    String resident_no = "";
    /**
     * Defaults to "0" when missing, so moneyForm always receives numeric text; it is shown on
     * screen and passed on to the payment screen.
     */
    String account_possible_amount = "";
    String account_amt = "";

    /**
     * Pixel sizes for the small images on the main layout; the Expand_ sizes below are for the
     * enlarged overlays.
     */
    final int QRCODE_SIZE = 300;

    final int BARCODE_WIDTH = 800;
    final int BARCODE_HEIGHT = 200;


    final int Expand_QRCODE_SIZE = 800;

    final int Expand_BARCODE_WIDTH = 1200;
    final int Expand_BARCODE_HEIGHT = 300;

    private ZXingScannerView zXingScannerView;

    private View layoutExpandQR, layoutExpand;
    private TextView tvExpandQRRemainTm, tvExpandRemainTm;
    private TextView tvExpandQRCode, tvExpandBarCode;
    private ImageView imgExpandQRCode, imgExpandBarCode;

    /**
     * Text of the last code read by the camera; sendBankPay chooses its request code from the
     * first character.
     */
    private String qrcodeNo = "";

    /**
     * Both numbers come from a successful 400100 response and are drawn only when both are
     * present; the 400200 poll sends them back to ask whether a merchant has used them.
     */
    private String userQrCodeNo = "";
    private String userBarCodeNo = "";

    private Timer mTimer;
    /**
     * Countdown length in seconds; BarcodeManager receives it in milliseconds, 120 * 1000 =
     * 120000.
     */
    private int MAX_TIMER_TM = 120;

    /**
     * Decremented on the Timer thread; remainTm is the formatted text that the UI thread copies
     * into both countdown labels.
     */
    private int remain_tm = MAX_TIMER_TM;
    private String remainTm = "";

    /**
     * 0 means no overlay, 1 the enlarged QR, 2 the enlarged barcode; while above 0, back collapses
     * the overlay instead of leaving, and makeSession does not start the camera.
     */
    private int isExpand = 0;


    boolean isQrCheck = false;                     /*다른 QR 입력으로 인한 거래 실행*/
    int userQRPayCheckTime = 3000;                 /*사용자 QR결제 확인  loop 시간  3초*/
    boolean isUserQRPayCheck = false;              /*사용자 QR결제 확인  loop*/
    boolean isUserQRPayChecking = false;           /*사용자 QR결제 확인  loop*/

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * posts the poll runnables to the main looper.
     */
    final Handler handler = new Handler();


    //region [OnCreate]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zeropay);
        setOneShotCloseActivity(this);
        sendJavaScriptGA(DefineType.GAScreenCode.Zeropay.getScreenCode());

        // Called before the intent is read; its effect is defined outside this class.
        mVaccineCheckRm();

        Intent intent = getIntent();

        // A null intent, a missing "param" extra or unparsable JSON each set RESULT_CANCELED and
        // finish(); finish() only schedules the close, so the view setup below still runs.
        if (StringUtil.isNotEmpty(intent)) {
            if (intent.hasExtra("param")) {
                try {
                    JSONObject param = new JSONObject(intent.getStringExtra("param"));

                    api_token = param.optString("api_token", "");
                    acnt_auth_token = param.optString("acnt_auth_token", "");
                    account_no = param.optString("account_no", "");
                    phone_no = param.optString("phone_no", "");
                    resident_no = param.optString("resident_no", "");
                    account_amt = param.optString("account_amt", "");
                    // Every other field defaults to an empty string when its key is missing.
                    account_possible_amount = param.optString("account_possible_amount", "0");
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

        topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        topTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.zeropay_payment));

        frameScannerView = (ViewGroup) findViewById(R.id.frameScannerView);
        tvPossibleAmount = (TextView) findViewById(R.id.tvPossibleAmount);
        tvPossibleAmount.setText(StringUtil.moneyForm(account_possible_amount));

        imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
        imgBarCode = (ImageView) findViewById(R.id.imgBarCode);

        // Tapping either small image opens its enlarged overlay through onClick and showExpand.
        imgQRCode.setOnClickListener(this);
        imgBarCode.setOnClickListener(this);

        layoutExpandQR = findViewById(R.id.layoutExpandQR);
        tvExpandQRRemainTm = (TextView) findViewById(R.id.tvExpandQRRemainTm);
        tvExpandQRCode = (TextView) findViewById(R.id.tvExpandQRCode);
        imgExpandQRCode = (ImageView) findViewById(R.id.imgExpandQRCode);

        layoutExpand = findViewById(R.id.layoutExpand);
        tvExpandRemainTm = (TextView) findViewById(R.id.tvExpandRemainTm);
        tvExpandBarCode = (TextView) findViewById(R.id.tvExpandBarCode);
        imgExpandBarCode = (ImageView) findViewById(R.id.imgExpandBarCode);

        findViewById(R.id.btnExpandClose).setOnClickListener(this);

        // These static BankPay flags are set here because onCreate runs before onResume, whose
        // getPaymentInfo leads to BankPay init.
        BankPay.DEBUG = false;
        BankPay.REAL = AppDefine.BankPay_REAL;
    }
    //endregion [OnCreate]

    //region [onPause]
    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause ! ");
        super.onPause();

        // The scanner view does not exist until onQRScan first runs, hence the null check.
        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }
    //endregion [onPause]

    //region [onResume]
    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume ! ");
        super.onResume();

        checkPermission(permissionsCamera);

        // When checkTrYn() is true the camera stays off and nothing is reloaded; otherwise the
        // whole chain starting at getPaymentInfo runs again, so each return to this screen
        // requests fresh user codes.
        if (checkTrYn()) {
            if (zXingScannerView != null) {
                zXingScannerView.stopCamera();
            }
        } else {
            getPaymentInfo();
        }
    }
    //endregion [onResume]

    //region [onDestroy]
    @Override
    public void onDestroy() {
        super.onDestroy();

        // endTimer also detaches the BarcodeManager listener and stops the poll loop, so nothing
        // from this round keeps firing after destruction.
        endTimer();

        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }
    //endregion [onDestroy]

    //region [OnClick]
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The close button behaves like back: it collapses an open overlay first and leaves the
        // screen only when none is open.
        switch (view.getId()) {
            case R.id.btnExpandClose:
                onBackPressed();
                break;
            case R.id.imgQRCode:
                showExpand(1);
                break;
            case R.id.imgBarCode:
                showExpand(2);
                break;
        }
    }
    //endregion [OnClick]

    //region [onBackPressed]
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed ! == " + isExpand);
        // With an overlay open, back only returns to the normal view and the activity stays.
        if (isExpand > 0) {
            showNarrow();
        } else {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    //endregion [onBackPressed]

    //region [showNarrow]
    private void showNarrow() {
        // Restarts the camera that showExpand stopped when the overlay opened.
        zXingScannerView.startCamera();

        isExpand = 0;
        topTitleView.setTitleText(getString(R.string.zeropay_payment));
        layoutExpandQR.setVisibility(View.GONE);
        layoutExpand.setVisibility(View.GONE);
    }
    //endregion [showNarrow]

    //region [GetPayMentInfo]
    private void getPaymentInfo() {
        // Clears the scan and poll flags so the new round starts with neither a merchant scan nor
        // a poll active; polling is turned on again only after makeQRcode draws the new codes.
        isQrCheck = false;
        isUserQRPayCheck = false;
        isUserQRPayChecking = false;

        sendNetworkRequest(NetworkUrlDefine.ZEROPAY_PAYMENT, null, new NetworkListener() {
            @Override
            public void preStart(NetworkData networkData) {
                showProgressDialog();
            }

            @Override
            public void doInBackground(NetworkData networkData) {
            }

            @Override
            public void onSuccess(NetworkData networkData) {
                dismissProgressDialog();

                JSONObject result = networkData.getResult();
                JSONObject COMMON_HEAD = result.optJSONObject("COMMON_HEAD");
                // optBoolean defaults to false here, so a head without ERROR is treated as
                // success.
                boolean error = COMMON_HEAD.optBoolean("ERROR");

                // the result carries HASH_VAL, so only the error flag is logged
                LogUtil.d(TAG, "error : " + error);

                if (!error) {
                    bankCode = result.optString("BANK_CODE", "048");
                    apiKey = result.optString("HASH_VAL");
                    // The pattern matches a carriage return followed by a line feed; for example
                    // "ab\r\ncd" becomes "abcd", while a lone line feed is kept.
                    apiKey = apiKey.replaceAll("\\r\\n", "");

                    LogUtil.d(TAG, "apiKey length : " + apiKey.length());
                    initZeropay();
                } else {
                    String errCode = COMMON_HEAD.optString("CODE");
                    String errMsg = COMMON_HEAD.optString("MESSAGE");

                    // When checkServerError returns true the screen closes; otherwise only an
                    // alert is shown and the user stays.
                    if (checkServerError(errCode, errMsg)) {
                        finish();
                    } else {
                        showAlertDialog(errMsg);
                    }
                }
            }

            @Override
            public void onError(NetworkData networkData) {
                dismissProgressDialog();
                LogUtil.d(TAG, "onError result : " + networkData.toString());

                String message = getString(R.string.error_server);
                showAlertDialog(message);
            }
        });
    }
    //endregion [GetPayMentInfo]

    //region [Zeropay-Init]
    public void initZeropay() {
        try {
            // The progress dialog shown here stays up through session setup until makeQRcode or an
            // error path dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            BankPay.getInstance().init(this, bankCode, new BankPay.OnResponseListner() {
                @Override
                public void OnResponseListner(Response response) {
                    LogUtil.i(TAG, "initZeropay : " + response.getCode());
                    // Each BankPay response in this class treats the code "0000" as success; any
                    // other code stops the chain with the response message.
                    if ("0000".equals(response.getCode())) {
                        makeSession();
                    } else {
                        dismissProgressDialog();
                        showAlertDialog(response.getMessage());            //초기화 오류
                    }
                }
            });

        } catch (BankPayException e) {
            LogUtil.e(TAG, "Exception : " + e.getMessage());
            dismissProgressDialog();
            showAlertDialog(e.getMessage());
        }
    }
    //endregion [Zeropay-Init]

    //region [MakeSession]
    public void makeSession() {
        String version = "";
        try {
            version = AppVersion.getAppVersion(this);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        // Opens the BankPay session; apiKey from the server goes in as api_token, and init must
        // already have succeeded because the bank code is read back from the BankPay instance.
        Request req = new Request(this, "000000")
                .put("biz_gubun", BankPay.BIZ_CODE)
                .put("bank_code", BankPay.getInstance().getBankCode())
                .put("os_gubun", "3")
                .put("os_version", Build.VERSION.RELEASE)
                .put("app_id", getPackageName())
                .put("app_version", version)
                .put("api_token", apiKey)
                .put("wallet_version", BankPay.getInstance().getWalletVersion());
        try {
            BankPay.getInstance().send(req, new BankPay.OnResponseListner() {
                @Override
                public void OnResponseListner(Response response) {
                    LogUtil.i(TAG, "makeSession : " + response.toString());
                    if ("0000".equals(response.getCode())) {
                        // The camera is started only in the normal view, since an open overlay
                        // keeps it stopped until showNarrow.
                        if (isExpand == 0) {
                            onQRScan();
                        }
                        // The user's code numbers are requested right after the session opens,
                        // whether or not the camera was started.
                        send400100();
                    } else {
                        dismissProgressDialog();
                        showAlertDialog(response.getMessage());            //초기화 오류
                    }
                }
            });

        } catch (BankPayException e) {
            LogUtil.e(TAG, "Exception : " + e.getMessage());
            dismissProgressDialog();
            showAlertDialog(e.getMessage());
        }
    }
    //endregion [MakeSession]

    //region [QRScan]

    public void onQRScan() {
        // A new scanner view is built and added to the frame when none exists: on the first round,
        // or after goPayment has cleared the reference. Otherwise the existing one is restarted.
        if (zXingScannerView == null) {
            zXingScannerView = new ZXingScannerView(this);
            zXingScannerView.setMaskColor(Color.TRANSPARENT);
            zXingScannerView.setBorderColor(Color.TRANSPARENT);
            zXingScannerView.setBorderStrokeWidth(0);
            zXingScannerView.setBorderLineLength(0);
            zXingScannerView.setSquareViewFinder(true);
            frameScannerView.addView(zXingScannerView);

            // Without the result handler the decoded codes would never reach handleResult.
            zXingScannerView.setResultHandler(this);    //ResultHandler
            zXingScannerView.startCamera();
        } else {
            zXingScannerView.startCamera();
        }
    }
    //endregion [QRScan]

    //region [send400100]
    public void send400100() {
        // Requests the user's own QR and barcode numbers using the account data passed in through
        // the intent.
        Request req = new Request(this, "400100")
                .put("biz_gubun", BankPay.BIZ_CODE)
                .put("bank_code", BankPay.getInstance().getBankCode())
                .put("acnt_auth_token", acnt_auth_token)
                .put("account_no", account_no)
                .put("phone_no", phone_no)
                .put("resident_no", resident_no);

        try {
            BankPay.getInstance().send(req, new BankPay.OnResponseListner() {
                @Override
                public void OnResponseListner(Response response) {
                    LogUtil.i(TAG, "send400100 : " + response.toString());
                    if ("0000".equals(response.getCode())) {
                        // Success without both qrcode_no and barcode_no leaves the previous
                        // numbers and images in place.
                        if (response.has("qrcode_no") && response.has("barcode_no")) {
                            userQrCodeNo = response.get("qrcode_no").toString();
                            userBarCodeNo = response.get("barcode_no").toString();

                            makeQRcode();
                        }
                    } else {
                        // On failure the camera is stopped and the alert's button closes the
                        // screen with RESULT_CANCELED.
                        dismissProgressDialog();
                        if (zXingScannerView != null) {
                            zXingScannerView.stopCamera();
                        }
                        showAlertDialog(response.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (BankPayException e) {
            LogUtil.e(TAG, "Exception : " + e.getMessage());
            dismissProgressDialog();
            showAlertDialog(e.getMessage());
        }
    }
    //endregion [send400100]

    //region [makeQRcode]
    public void makeQRcode() {
        dismissProgressDialog();

        // Both overlay labels show the barcode number in barcodeForm, including the one under the
        // QR image.
        tvExpandQRCode.setText(StringUtil.barcodeForm(userBarCodeNo));
        tvExpandBarCode.setText(StringUtil.barcodeForm(userBarCodeNo));

        // BarcodeManager gets the time limit and this class's listener before the QR number is
        // set, so its results reach onBarcodeListener.
        BarcodeManager.getInstance().setMaxTime(MAX_TIMER_TM * 1000);
        BarcodeManager.getInstance().setOnBarcodeProcess(onBarcodeListener);
        BarcodeManager.getInstance().initBarcodeNumber(userQrCodeNo);

        // The countdown restarts from 120 for each new pair of codes.
        startTimer();

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();   //QR Code
            // The QR image encodes userQrCodeNo at 300 x 300, and the enlarged copy at 800 x 800.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(userQrCodeNo, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
            imgQRCode.setImageBitmap(bitmap);

            Bitmap bitmap1 = barcodeEncoder.encodeBitmap(userQrCodeNo, BarcodeFormat.QR_CODE, Expand_QRCODE_SIZE, Expand_QRCODE_SIZE);
            imgExpandQRCode.setImageBitmap(bitmap1);

            // The CODE_128 matrix is copied pixel by pixel into an ARGB bitmap; at 800 x 200 that
            // is 160000 setPixel calls, and 360000 for the 1200 x 300 enlarged copy.
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    userBarCodeNo,
                    BarcodeFormat.CODE_128,
                    BARCODE_WIDTH,
                    BARCODE_HEIGHT
            );
            Bitmap bitmap2 = Bitmap.createBitmap(BARCODE_WIDTH, BARCODE_HEIGHT, Bitmap.Config.ARGB_8888);    //bit map 사이즈 지정 후 픽셀카피
            for (int i = 0; i < BARCODE_WIDTH; i++) {
                for (int j = 0; j < BARCODE_HEIGHT; j++) {
                    bitmap2.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            imgBarCode.setImageBitmap(bitmap2);
            imgBarCode.invalidate();

            //// 확대
            BitMatrix bitMatrix1 = multiFormatWriter.encode(
                    userBarCodeNo,
                    BarcodeFormat.CODE_128,
                    Expand_BARCODE_WIDTH,
                    Expand_BARCODE_HEIGHT
            );
            Bitmap bitmap3 = Bitmap.createBitmap(Expand_BARCODE_WIDTH, Expand_BARCODE_HEIGHT, Bitmap.Config.ARGB_8888);    //bit map 사이즈 지정 후 픽셀카피
            for (int i = 0; i < Expand_BARCODE_WIDTH; i++) {
                for (int j = 0; j < Expand_BARCODE_HEIGHT; j++) {
                    bitmap3.setPixel(i, j, bitMatrix1.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            imgExpandBarCode.setImageBitmap(bitmap3);
            imgExpandBarCode.invalidate();

            ////////////////////////////////////// 사용자 QR 결제

            /*사용자 QR결제 확인*/
            isUserQRPayCheck = true;
            // Polling starts only after every image is drawn; the first 400200 request goes out
            // 3000 ms later.
            sendResultCheck();


        } catch (Exception e) {
            // An encoding failure shows the message, and the poll loop is not started for this
            // round.
            LogUtil.e(TAG, e.getMessage());
            showAlertDialog(e.getMessage());
        }
    }
    //endregion [makeQRcode]

    //region [Timer]

    private void startTimer() {
        // The labels are blanked until the first tick writes the new time.
        remain_tm = MAX_TIMER_TM;
        remainTm = "";


        tvExpandQRRemainTm.setText(remainTm);
        tvExpandRemainTm.setText(remainTm);

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks do nothing once remain_tm reaches 0, so after endTimer or a full countdown
                // the label stays as it is.
                if (remain_tm > 0)
                    doTimer();
            }
        };

        // Cancelling the old Timer keeps a single countdown running when codes are redrawn.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // A delay of 0 with a 1000 ms period makes the first tick immediate, so 120 is shown right
        // away as "01:59".
        mTimer.schedule(timerTask, 0, 1000);
    }

    private void doTimer() {
        // Runs on the Timer's background thread, so only the label updates are posted to the UI
        // thread.
        remain_tm--;

        // Minutes and seconds come from integer division and remainder; for example 65 gives
        // "01:05" and 0 gives "00:00".
        remainTm = String.format(Locale.KOREA, "%02d:%02d",
                remain_tm == 0 ? 0 : (remain_tm) / 60, remain_tm == 0 ? 0 : (remain_tm) % 60);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvExpandQRRemainTm.setText(remainTm);
                tvExpandRemainTm.setText(remainTm);
            }
        });
    }

    private void endTimer() {
        // Zeroing the counter makes any tick already queued do nothing.
        remain_tm = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }

        // 결제 확인 loop 종료
        BarcodeManager.getInstance().setOnBarcodeProcess(null);
        isUserQRPayCheck = false;

        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }

    //endregion [Timer]

    //region [QRScan Result] 스캔 결과 처리
    @Override
    public void handleResult(Result rawResult) {
        // Every decode stops the camera, so no further result arrives while this one is handled.
        LogUtil.i(TAG, "qrcodeNo : " + rawResult.getText());
        qrcodeNo = rawResult.getText();

        zXingScannerView.stopCamera();

        boolean isError = false;

        // A code is accepted only if it has at least 20 characters and starts with "1" or "2"; for
        // example, 25 characters starting with "2" pass, while 19 characters or a leading space
        // fail.
        if (qrcodeNo.length() >= 20) {
            String first = qrcodeNo.substring(0, 1);
            if ("1".equals(first.trim()) || "2".equals(first.trim())) {
                // Polling is switched off and the scan is flagged; if a poll is in flight, its
                // callback sees isQrCheck and calls sendBankPay instead.
                isUserQRPayCheck = false;   /*사용자 QR결제 확인  종료*/
                isQrCheck = true;           /*다른 QR 입력으로 인한 거래 실행*/

                if (!isUserQRPayChecking) {
                    sendBankPay();
                }
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }

        // A rejected code shows an alert and restarts the camera for another try.
        if (isError) {
            showAlertDialog(R.string.zeropay_qrcode_check);
            zXingScannerView.startCamera();
        }
    }
    //endregion [QRScan Result]

    //region [sendBankPay]

    public void sendBankPay() {
        String trans_gubun_code;
        String first = qrcodeNo.substring(0, 1);

        // A code starting with "2" uses request code "400510"; anything else reaching here starts
        // with "1" and uses "400500".
        if ("2".equals(first.trim()))
            trans_gubun_code = "400510";
        else
            trans_gubun_code = "400500";

        Request req = new Request(this, trans_gubun_code)
                .put("biz_gubun", BankPay.BIZ_CODE)
                .put("bank_code", BankPay.getInstance().getBankCode())
                .put("qrcode_no", qrcodeNo);

        try {
            showProgressDialog();
            // Final copy so the callback can log the chosen request code.
            final String fTransGubunCode = trans_gubun_code;
            BankPay.getInstance().send(req, new BankPay.OnResponseListner() {
                @Override
                public void OnResponseListner(Response response) {
                    LogUtil.e(TAG, "sendFirmInfo - " + fTransGubunCode + " : " + response.toString());

                    dismissProgressDialog();

                    // Success hands the response to goPayment; every failure path below restarts
                    // the camera and resumes polling.
                    if ("0000".equals(response.getCode())) {
                        goPayment(response);
                    } else {
                        showAlertDialog(response.getMessage());
                        if (zXingScannerView != null) {
                            zXingScannerView.startCamera();
                        }
                        // Clearing isQrCheck lets the scheduled poll run again; the next 400200
                        // goes out after 3000 ms.
                        isUserQRPayCheck = true;
                        isQrCheck = false;
                        sendResultCheck();
                    }
                }
            });

        } catch (BankPayException e) {
            LogUtil.e(TAG, "Exception : " + e.getMessage());
            dismissProgressDialog();
            showAlertDialog(e.getMessage());
            if (zXingScannerView != null) {
                zXingScannerView.startCamera();
            }

            isUserQRPayCheck = true;
            isQrCheck = false;
            sendResultCheck();
        }
    }
    //endregion [sendBankPay]

    //region [goPayment]
    public void goPayment(Response response) {
        // Polling, the countdown and the camera all stop before handing off to the payment screen.
        isUserQRPayCheck = false;
        endTimer();

        // The BankPay response map becomes the JSON sent as "param", with the account fields from
        // the intent added.
        JSONObject inRes = JSONUtil.MapToJSONObj(response.getAll());
        try {
            inRes.put("acnt_auth_token", acnt_auth_token);
            inRes.put("account_possible_amount", account_possible_amount);
            inRes.put("account_no", account_no);
            inRes.put("phone_no", phone_no);
            inRes.put("resident_no", resident_no);

            LogUtil.d(TAG, "Convert Response fields : " + inRes.length());

            Intent intent = new Intent(this, ZeropayPaymentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("param", inRes.toString());
            startActivity(intent);

            // Dropping the scanner reference makes onQRScan build a new view, and resetting
            // isExpand lets makeSession start the camera when this screen resumes.
            zXingScannerView = null;
            isExpand = 0;
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

    }
    //endregion [goPayment]

    //region [SendResultCheck]

    private void sendResultCheck() {
        // Removing every pending callback first keeps at most one poll scheduled on this handler.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isQrCheck is read when the runnable fires, so a scan made during the 3000 ms
                // wait cancels that poll.
                if (!isQrCheck) {    /*다른 QR 입력으로 인한 거래 실행*/
                    send400200();
                }
            }
        }, userQRPayCheckTime);
    }
    //endregion [SendResultCheck]

    //region [Send400200]
    public void send400200() {
        // Cleared in the response callback, or when the send throws.
        isUserQRPayChecking = true;
        Request req = new Request(this, "400200")
                .put("biz_gubun", BankPay.BIZ_CODE)
                .put("bank_code", BankPay.getInstance().getBankCode())
                .put("barcode_no", userBarCodeNo)
                .put("qrcode_no", userQrCodeNo);
        try {
            BankPay.getInstance().send(req, new BankPay.OnResponseListner() {
                @Override
                public void OnResponseListner(Response response) {
                    LogUtil.i(TAG, "send400200 : " + response.toString());

                    // Cleared before the branch so handleResult can send its own request directly
                    // from here on.
                    isUserQRPayChecking = false;

                    // A scan that arrived while this poll was running is sent now, and the poll
                    // result is ignored.
                    if (isQrCheck) {    /*다른 QR 입력으로 인한 거래 실행*/
                        sendBankPay();

                    } else {
                        if ("0000".equals(response.getCode())) {
                            goPaymentResult(response);
                        } else {
                            LogUtil.d("BankPay", response.getCode() + " // " + response.getMessage());
                            // Failed polls retry every 3000 ms only while polling is enabled;
                            // endTimer, goPayment and a valid scan turn it off.
                            if (isUserQRPayCheck) {
                                sendResultCheck();
                            }
                        }
                    }
                }
            });
        } catch (BankPayException e) {
            // A send failure is retried the same way as a failed response.
            LogUtil.e(TAG, "Exception : " + e.getMessage());
            isUserQRPayChecking = false;
            if (isUserQRPayCheck) {
                sendResultCheck();
            }
        }
    }
    //endregion [Send400200]

    //region [goPaymentResult]
    public void goPaymentResult(final Response response) {

        JSONObject inRes = JSONUtil.MapToJSONObj(response.getAll());
        LogUtil.d(TAG, "Convert Response : \n" + inRes.toString());

        HashMap<String, String> param = new HashMap<String, String>();
        // The account token is sent as the verification key together with both user code numbers.
        param.put("TR_VRFC_KEY", acnt_auth_token); // 거래검증키
        param.put("TR_KIND_CODE", "01");           // 거래종류코드
        param.put("QRCODE_NO", userQrCodeNo);
        param.put("BARCODE_NO", userBarCodeNo);

        // The stock name and the four additional-info name/value pairs are sent as empty strings.
        param.put("STOCK_NM", "");
        param.put("JSHOP_ADD_INFO_NM1", "");
        param.put("JSHOP_ADD_INFO_VAL1", "");
        param.put("JSHOP_ADD_INFO_NM2", "");
        param.put("JSHOP_ADD_INFO_VAL2", "");
        param.put("JSHOP_ADD_INFO_NM3", "");
        param.put("JSHOP_ADD_INFO_VAL3", "");
        param.put("JSHOP_ADD_INFO_NM4", "");
        param.put("JSHOP_ADD_INFO_VAL4", "");

        sendNetworkRequest(NetworkUrlDefine.UPD_PAY_HIST_ACT, param, new NetworkListener() {
            @Override
            public void preStart(NetworkData networkData) {
                showProgressDialog();
            }

            @Override
            public void doInBackground(NetworkData networkData) {
            }

            @Override
            public void onSuccess(NetworkData networkData) {
                dismissProgressDialog();

                JSONObject result = networkData.getResult();
                JSONObject INTRF_HEAD = result.optJSONObject("COMMON_HEAD");
                // The default here is true, so a head without ERROR counts as an error, unlike
                // getPaymentInfo.
                boolean error = INTRF_HEAD.optBoolean("ERROR", true);

                if (error) {
                    showAlertDialog(result.optJSONObject("COMMON_HEAD").optString("MESSAGE"));
                } else {
                    Bundle bundle = new Bundle();
                    // The merchant name and amount come from the 400200 response captured by this
                    // callback, not from the server result.
                    bundle.putString("firmName", String.valueOf(response.get("firm_name")));
                    bundle.putString("amount", String.valueOf(response.get("amount")));

                    Intent intent = new Intent(ZeroPayActivity.this, ZeropayResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The screen closes after the result screen is started.
                    finish();
                }
            }

            @Override
            public void onError(NetworkData networkData) {
                dismissProgressDialog();
                LogUtil.d(TAG, "onError result : " + networkData.toString());

                String message = getString(R.string.error_server);
                showAlertDialog(message);
            }
        });
    }
    //endregion [goPaymentResult]

    //region [ShowExpand]
    public void showExpand(int paymentMethod) {
        // The mode is stored before the switch; mode 1 also retitles the screen and slides the QR
        // overlay in, and mode 2 rotates the barcode overlay in and keeps the title.
        isExpand = paymentMethod;
        switch (paymentMethod) {
            case 1:
                topTitleView.setTitleText(getString(R.string.qrcode));              //타이틀 처리
                layoutExpandQR.setVisibility(View.VISIBLE);
                layoutExpand.setVisibility(View.GONE);
                showExpandSlide();
                break;
            case 2:
                layoutExpandQR.setVisibility(View.GONE);
                layoutExpand.setVisibility(View.VISIBLE);
                showExpandRotation();
                break;
        }
        // The camera stays off while an overlay is open; showNarrow restarts it.
        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }
    //endregion [ShowExpand]

    //region [ShowExpandSlide]
    public void showExpandSlide() {
        // Animation for the enlarged QR overlay, run each time it opens.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_qrcode_slide);
        layoutExpandQR.startAnimation(animation);
    }
    //endregion [ShowExpandSlide]

    //region [ShowExpandRotation]
    public void showExpandRotation() {
        // Animation for the enlarged barcode overlay, run each time it opens.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_barcode_rotate);
        layoutExpand.startAnimation(animation);
    }
    //endregion [ShowExpandRotation]

    //region [Listener]
    private BarcodeManager.OnBarcodeProcess onBarcodeListener = new BarcodeManager.OnBarcodeProcess() {

        @Override
        public void OnBarcodeProcess(int result) {
            // Result 0 ends the countdown and polling and blanks both labels; result 1 is only
            // logged.
            if (0 == result) {

                LogUtil.i("HCE", "QR코드 결제 성공");
                endTimer();
                tvExpandQRRemainTm.setText("");
                tvExpandRemainTm.setText("");
            } else if (1 == result) {

                LogUtil.i("HCE", "QR코드 오류");
            } else if (2 == result) {

                LogUtil.i("HCE", "QR코드 유효시간 만료");
                // On expiry, the whole chain restarts for fresh codes unless a scanned merchant
                // code is being processed.
                endTimer();

                if (!isQrCheck) {    /*다른 QR 입력으로 인한 거래 실행*/
                    getPaymentInfo();
                }
            }

        }
    };

    //endregion [Listener]

}
