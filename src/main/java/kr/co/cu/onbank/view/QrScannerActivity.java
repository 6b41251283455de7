/*
 * Scans a QR code or barcode with the camera and returns or forwards its text according to the
 * "qrMode" extra. In basic mode the text goes back to the caller in the "value" extra with
 * RESULT_OK. In cert mode it is sent through CertPlugin.certQRRelay on a worker thread, and the
 * outcome reaches the UI thread as a message to handlerQR, which toasts and finishes. The scanner
 * view is rebuilt on each onResume and its preview stopped in onPause.
 */
package kr.co.cu.onbank.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.certification.CertPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR Scanner Activity
 */
public class QrScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = QrScannerActivity.class.getName();

    private ViewGroup frameScannerView;
    /**
     * Basic mode applies when the intent carries no "qrMode".
     */
    private String mQRMode = QR_MODE_BASIC;
    private ZXingScannerView mScannerView = null;

    public static final String QR_MODE = "qrMode";
    public static final String QR_MODE_BASIC = "basic";
    public static final String QR_MODE_CERT = "cert";

    /**
     * Created while the activity is constructed on the main thread, so the worker thread's
     * messages are handled on the UI thread; what 1 means the relay succeeded, what 2 carries an
     * error text in obj.
     */
    Handler handlerQR = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LogUtil.e(TAG, "handleMessage msg : " + msg);
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "QR 복사 성공", Toast.LENGTH_SHORT).show();
                // 종료
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 2) {
                String errMsg = (String) msg.obj;
                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);

        // GA
        sendJavaScriptGA(DefineType.GAScreenCode.QrScanner.getScreenCode());

        if(getIntent().hasExtra(QR_MODE)) {
            mQRMode = getIntent().getStringExtra(QR_MODE);
        }

        String tTitle = "";

        if(getIntent().hasExtra("title")){
            tTitle = getIntent().getStringExtra("title");
        }

        // A missing or empty "title" extra falls back to the default scanner title.
        tTitle = StringUtil.isEmptyString(tTitle) ? getString(R.string.title_qr_scanner) : tTitle;

        TopTitleView top_title_view = (TopTitleView)findViewById(R.id.topTitleView);
        top_title_view.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        top_title_view.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, tTitle);

        frameScannerView = (ViewGroup) findViewById(R.id.frameScannerView);
    }

    /**
     * Accepts QR codes and the 16 other listed 1D and 2D formats.
     */
    public void initQrScanner() {
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);

        //ZXING
        mScannerView = new ZXingScannerView(this);

        // Transparent mask and border with zero width and length keep the library's viewfinder
        // frame from being drawn.
        mScannerView.setMaskColor(Color.TRANSPARENT);
        mScannerView.setBorderColor(Color.TRANSPARENT);
        mScannerView.setBorderStrokeWidth(0);
        mScannerView.setBorderLineLength(0);
        mScannerView.setSquareViewFinder(true);
        mScannerView.setFormats(formats);

        frameScannerView.addView(mScannerView);

        // The handler is set before the camera starts so the first decode is delivered here.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermission(permissionsCamera);
        // Any earlier scanner view is stopped and removed so only one view holds the camera after
        // initQrScanner adds a new one.
        if(mScannerView != null) {
            mScannerView.stopCamera();
            frameScannerView.removeView(mScannerView);
        }
        initQrScanner();
        if(mScannerView != null) mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mScannerView != null) mScannerView.stopCameraPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mScannerView != null) mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // ZXing's Result.toString returns the decoded text.
        String qrValue = rawResult.toString();
        LogUtil.d(TAG, "qrValue : " + qrValue);
        if(!StringUtil.isEmptyString(qrValue)) {
            // A mode other than the two constants matches neither case, so the result is ignored.
            switch(mQRMode) {
                case QR_MODE_BASIC:
                    Intent intent = new Intent();
                    intent.putExtra("value", qrValue);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case QR_MODE_CERT :
                    callQRRelay(qrValue);
                    break;
            }

        }else {
            // An empty value re-arms the preview so scanning continues.
            mScannerView.resumeCameraPreview(this);
        }
    }

    private void callQRRelay(final String qrData) {

        // certQRRelay is called off the main thread and reports back only through handlerQR.
        Thread th = new Thread(new Runnable() {
            public void run() {
                String strResultXML = CertPlugin.certQRRelay(QrScannerActivity.this, qrData);
                LogUtil.e(TAG, "result : " + strResultXML);
                try {
                    // The relay result is read as JSON with "code" and "msg"; code "S" means
                    // success, anything else shows msg.
                    JSONObject resultJson = new JSONObject(strResultXML);
                    String code = resultJson.optString("code");
                    String msg = resultJson.optString("msg");
                    if (code.equals("S")) {
                        handlerQR.sendMessage(handlerQR.obtainMessage(1));
                    } else {
                        handlerQR.sendMessage(handlerQR.obtainMessage(2, msg));
                    }
                } catch (JSONException e) {
                    // An unparseable reply is treated as a failure and its exception message is
                    // shown.
                    LogUtil.e(TAG, e.getMessage());
                    handlerQR.sendMessage(handlerQR.obtainMessage(2, e.getMessage()));
                }
            }

        });
        th.start();
    }
}
