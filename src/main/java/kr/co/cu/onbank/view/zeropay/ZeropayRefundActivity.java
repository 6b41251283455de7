/*
 * Shows the details of a Zeropay refund and renders its QR number and barcode number as images the
 * user can enlarge. onCreate reads six string fields from the JSON "param" extra, fills the text
 * views and calls makeQRcode to draw both codes. Tapping a code image opens an enlarged view of it
 * and stores which one in isExpand. The back key and the close buttons first collapse that view
 * and close the activity only when nothing is enlarged.
 */
package kr.co.cu.onbank.view.zeropay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.zeropay.BarcodeManager;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeropayRefundActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ZeropayRefundActivity.class.getName();

    TextView tvFirmName;            //제휴 가맹점
    TextView tvAmount;              //결제 금액
    TextView tvPaymentDate;         //결제 일시
    TextView tvRefundNo;            //환불 번호
    TextView tvBarCode;             //바코드


    ImageView imgQRCode;            //QR 코드
    ImageView imgBarCode;           //1차원 코드

    View layoutExpandQR;            //확대 QR 레이아웃
    TextView tvExpandQRCode;        //텍스트 QR 코드 번호
    ImageView imgExpandQRCode;      //확대 QR 코드 이미지

    View layoutExpand;              //확대 1차원 바코드 레이아웃
    TextView tvExpandBarCode;       //텍스트 1차원 바코드 번호
    ImageView imgExpandBarCode;     //확대 1차원 바코드 이미지

    /**
     * Pixel sizes of the rendered codes: the QR is a square of side 800, and the barcode is 1200
     * by 300, the exact size of its bitmap.
     */
    final int QRCODE_SIZE = 800;
    final int BARCODE_WIDTH = 1200;
    final int BARCODE_HEIGHT = 300;
    /**
     * Filled from the "param" extra; each keeps its empty default when it is not read.
     */
    String firmName = "";
    String amount = "";
    String paymentDate = "";
    String refundNo = "";
    String qrcodeNo = "";
    String barcodeNo = "";

    TopTitleView topTitleView;

    //보여지는 화면 상태
    // 0: 일반 보기, 1: QR 열기, 2: 1차원 바코드 열기
    int isExpand = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zeropay_refund);

        if(getIntent().hasExtra("param")){
            try {
                // getString throws for any missing key, so reading stops at the first absent
                // field, which is logged before the screen is closed; fields not yet reached stay
                // empty.
                JSONObject param = new JSONObject(getIntent().getStringExtra("param"));
                firmName = param.getString("firm_name");
                amount = param.getString("amount");
                paymentDate = param.getString("payment_date");
                refundNo = param.getString("refund_no");
                qrcodeNo = param.getString("qrcode_no");
                barcodeNo = param.getString("barcode_no");

            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                onBackPressed();
            }
        }

        //title init
        topTitleView = findViewById(R.id.topTitleView);
        // The title has only a close button on the right. It goes through onBackPressed, so an
        // enlarged code is collapsed first.
        topTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.zeropay_refund));


        tvFirmName = findViewById(R.id.tvFirmName);
        tvAmount = findViewById(R.id.tvAmount);
        tvPaymentDate = findViewById(R.id.tvPaymentDate);
        tvRefundNo = findViewById(R.id.tvRefundNo);
        tvBarCode = findViewById(R.id.tvBarCode);
        imgQRCode = findViewById(R.id.imgQRCode);
        imgBarCode = findViewById(R.id.imgBarCode);
        imgQRCode.setOnClickListener(this);
        imgBarCode.setOnClickListener(this);

        layoutExpandQR = findViewById(R.id.layoutExpandQR);
        tvExpandQRCode = findViewById(R.id.tvExpandQRCode);
        imgExpandQRCode = findViewById(R.id.imgExpandQRCode);
        layoutExpand = findViewById(R.id.layoutExpand);
        tvExpandBarCode = findViewById(R.id.tvExpandBarCode);
        imgExpandBarCode = findViewById(R.id.imgExpandBarCode);
        layoutExpandQR.setOnClickListener(this);
        layoutExpand.setOnClickListener(this);
        findViewById(R.id.btnExpandClose).setOnClickListener(this);

        tvFirmName.setText(firmName);
        // The amount is formatted and followed by the currency unit string.
        String value = StringUtil.moneyForm(amount) + getString(R.string.won);
        tvAmount.setText(value);
        tvPaymentDate.setText(paymentDate);
        tvRefundNo.setText(refundNo);
        tvBarCode.setText(StringUtil.barcodeForm(barcodeNo));

        makeQRcode();
    }

    /**
     * QR code / 1차원 Bar code 생성
     */
    public void makeQRcode() {
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            //QR code
            if(StringUtil.isNotEmpty(qrcodeNo)) {
                // BarcodeManager is given the QR number, with no process listener, before the
                // image is encoded.
                BarcodeManager.getInstance().setOnBarcodeProcess(null);
                BarcodeManager.getInstance().initBarcodeNumber(qrcodeNo);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.encodeBitmap(qrcodeNo, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
                imgQRCode.setImageBitmap(bitmap);
                imgExpandQRCode.setImageBitmap(bitmap);
            }

            //Bar code
            if(StringUtil.isNotEmpty(barcodeNo)) {
                // Both enlarged captions show the formatted barcode number, including the one
                // under the QR view.
                tvExpandQRCode.setText(StringUtil.barcodeForm(barcodeNo));
                tvExpandBarCode.setText(StringUtil.barcodeForm(barcodeNo));
                BitMatrix bitMatrix = writer.encode(barcodeNo, BarcodeFormat.CODE_128, BARCODE_WIDTH, BARCODE_HEIGHT);

                // The BitMatrix is copied pixel by pixel into an ARGB bitmap, set bits black and
                // clear bits white: 1200 × 300 = 360,000 setPixel calls.
                Bitmap bmp = Bitmap.createBitmap(BARCODE_WIDTH, BARCODE_HEIGHT, Bitmap.Config.ARGB_8888);
                for (int x = 0; x < BARCODE_WIDTH; x++) {
                    for (int y = 0; y < BARCODE_HEIGHT; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                imgBarCode.setImageBitmap(bmp);
                imgBarCode.invalidate();
                imgExpandBarCode.setImageBitmap(bmp);
                imgExpandBarCode.invalidate();
            }
        }catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * QR code / 1차원 Bar code 펼치기
     * @param mode 1:QR코드, 2:1차원코드
     */
    void showExpand(int mode) {

        // Mode 1 changes the title, shows the QR layout and slides it in. Mode 2 shows the barcode
        // layout with a rotate animation and leaves the title unchanged. Any other mode only
        // stores the value.
        this.isExpand = mode;
        switch (mode) {
            case 1: {
                topTitleView.setTitleText(getString(R.string.qrcode));
                layoutExpandQR.setVisibility(View.VISIBLE);
                layoutExpand.setVisibility(View.GONE);
                showExpandSlide();
            }
            break;

            case 2: {
                layoutExpandQR.setVisibility(View.GONE);
                layoutExpand.setVisibility(View.VISIBLE);
                showExpandRotation();
            }
            break;
        }
    }


    /**
     * QR code / 1차원 Bar code / 접기
     */
    void showNarrow() {
        // Resetting the state to 0 makes the next back press close the activity instead of
        // collapsing.
        this.isExpand = 0;

        topTitleView.setTitleText(getString(R.string.zeropay_refund));
        layoutExpandQR.setVisibility(View.GONE);
        layoutExpand.setVisibility(View.GONE);

    }

    /**
     * QR code 확대 애니메이션
     */
    void showExpandSlide() {
        final Animation animSlide = AnimationUtils.loadAnimation(this, R.anim.animation_qrcode_slide);
        layoutExpandQR.startAnimation(animSlide);
    }

    /**
     * 1차원 Bar code 확대 애니메이션
     */
    void showExpandRotation() {
        final Animation animSlide = AnimationUtils.loadAnimation(this, R.anim.animation_barcode_rotate);
        layoutExpand.startAnimation(animSlide);
    }


    @Override
    public void onBackPressed() {
        // While a code is enlarged, back collapses it; otherwise the activity closes with
        // RESULT_CANCELED.
        if(isExpand>0)
            showNarrow();
        else {
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.imgQRCode: {
                showExpand(1);
                break;
            }
            case R.id.imgBarCode: {
                showExpand(2);
                break;
            }
            // The close button routes through onBackPressed, which collapses whichever code is
            // enlarged.
            case R.id.btnExpandClose: {
                onBackPressed();
                break;
            }
        }
    }
}
