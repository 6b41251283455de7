/*
 * Collects a Zeropay payment amount, confirms the user's identity through a web authentication
 * page, then sends the payment through the BankPay library and records it on the server. onCreate
 * reads merchant and account data from the JSON "param" extra into fields that every later step
 * reads. The payment button runs getFidoAuth, which checks the amount and opens WebViewActivity.
 * The signing result arrives through onNewIntent, which calls sendBankPay. A successful BankPay
 * reply goes either straight to goPaymentResult or, for QR codes, first through send400700
 * polling; goPaymentResult updates payment history and then opens ZeropayResultActivity.
 */
package kr.co.cu.onbank.view.zeropay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.or.kftc.api.bankpay.BankPay;
import kr.or.kftc.api.bankpay.BankPayException;
import kr.or.kftc.api.bankpay.net.data.Request;
import kr.or.kftc.api.bankpay.net.data.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeropayPaymentActivity extends BaseActivity  {

	private static final String TAG = ZeropayPaymentActivity.class.getName();

	private EditText etAmount;
	private ImageButton btnClear;
	Button btnPayment;	// 결제버튼

	/**
	 * Payment data copied from the "param" extra in onCreate. The first character of qrcodeNo
	 * later selects barcode or QR handling. amount is overwritten by the entered amount in
	 * sendBankPay and by the server's value in send400700.
	 */
	private String qrcodeNo = "";
	private String approveNo = "";
	private String zeroUserKey = "";
	private String firmName = "";
	private String itemName = "";
	private String amount = "";
	private String acnt_auth_token = "";
	private String account_no = "";
	private String resident_no = "";
	/**
	 * Upper limit for the entered amount; it is shown formatted and compared as an integer in
	 * getFidoAuth.
	 */
	private String account_possible_amount = "";

	TextView tvFirmName;
	TextView tvItemName;
	TextView tvAddName;
	TextView tvPossibleAmount;

	/**
	 * Optional extra merchant names and values, each defaulting to the empty string. Only val1 is
	 * shown on screen, while all eight go to the payment history update.
	 */
	String jshop_add_info_nm1 = "";
	String jshop_add_info_nm2 = "";
	String jshop_add_info_nm3 = "";
	String jshop_add_info_nm4 = "";

	String jshop_add_info_val1 = "";
	String jshop_add_info_val2 = "";
	String jshop_add_info_val3 = "";
	String jshop_add_info_val4 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zeropay_payment);

		setOneShotCloseActivity(this);

		Intent intent = getIntent();
		// Without a "param" extra, or when it is not valid JSON, the screen is closed through
		// onBackPressed.
		if (intent != null && intent.hasExtra("param")) {
			try {
				JSONObject param = new JSONObject(intent.getStringExtra("param"));
				qrcodeNo = param.optString("qrcode_no");
				approveNo = param.optString("approve_no");
				zeroUserKey = param.optString("zero_user_key");
				firmName = param.optString("firm_name");
				itemName = param.optString("item_name");
				// amount defaults to "0", which the check below treats as no preset amount, so the
				// field stays editable.
				amount = param.optString("amount", "0");
				acnt_auth_token = param.optString("acnt_auth_token");
				account_no = param.optString("account_no");
				resident_no = param.optString("resident_no");
				account_possible_amount = param.optString("account_possible_amount");
				jshop_add_info_nm1 = param.optString("add_name1", "");
				jshop_add_info_nm2 = param.optString("add_name2", "");
				jshop_add_info_nm3 = param.optString("add_name3", "");
				jshop_add_info_nm4 = param.optString("add_name4", "");
				jshop_add_info_val1 = param.optString("add_value1", "");
				jshop_add_info_val2 = param.optString("add_value2", "");
				jshop_add_info_val3 = param.optString("add_value3", "");
				jshop_add_info_val4 = param.optString("add_value4", "");
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(), e);
				onBackPressed();
			}
		} else {
			onBackPressed();
		}

		//Google Analytics
		sendJavaScriptGA(DefineType.GAScreenCode.ZeropayPayment.getScreenCode());

		TopTitleView topTitleView = findViewById(R.id.topTitleView);
		topTitleView.setTitle(TopTitleView.LEFT_TYPE.BACK, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.NONE, getString(R.string.zeropay));

		tvFirmName = findViewById(R.id.tvFirmName);
		tvItemName = findViewById(R.id.tvItemName);
		tvAddName = findViewById(R.id.tvAddName);
		tvPossibleAmount = findViewById(R.id.tvPossibleAmount);

		etAmount = findViewById(R.id.etAmount);
		btnPayment = findViewById(R.id.btnPayment);
		btnClear = findViewById(R.id.btnClear);

		tvFirmName.setText(firmName);
		tvPossibleAmount.setText(StringUtil.moneyForm(account_possible_amount));
		if (!StringUtil.isEmptyString(itemName)) {
			tvItemName.setText(itemName);
			findViewById(R.id.layoutItem).setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isEmptyString(jshop_add_info_val1)) {
			tvAddName.setText(jshop_add_info_val1);
			findViewById(R.id.layoutAdd).setVisibility(View.VISIBLE);
		}

		// A preset positive amount, e.g. "5000", is written into the field and the field is
		// disabled so it cannot be changed; "0" or an empty value leaves entry open.
		if (!StringUtil.isEmptyString(amount) && Integer.parseInt(amount) > 0) {
			etAmount.setText(amount);
			etAmount.setEnabled(false);
		}

		btnPayment.setOnClickListener(this);
		btnClear.setOnClickListener(this);

		// Focus marks the field's parent as selected and shows the clear button only while the
		// field has focus.
		etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				((ViewGroup)v.getParent()).setSelected(hasFocus);
				btnClear.setVisibility(hasFocus?View.VISIBLE:View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id =  v.getId();
		// Payment starts the authentication step; clear empties the amount field.
		switch (id) {
		case R.id.btnPayment:	// 결제
			getFidoAuth();
			break;
		case R.id.btnClear:		// 초기화
			etAmount.setText(null);
			break;
		default:
			break;
		}
	}

	/**
	 * 공인인증 (FIDO) 통한 신원확인
	 */
	public void getFidoAuth() {

		// An empty amount stops here with an alert. Otherwise the entered and allowed amounts are
		// compared as integers, so entering 15000 against an allowed 10000 also stops with an
		// alert and refocuses the field.
		String tempAmount = etAmount.getEditableText().toString();
		if (StringUtil.isEmptyString(tempAmount)) {
			showAlertDialog(R.string.zeropay_payment_amount_check_none);
			etAmount.requestFocus();
			return;
		} else if (Integer.parseInt(tempAmount) > Integer.parseInt(account_possible_amount) ) {		// 결제가능금액 비교
			showAlertDialog(R.string.zeropay_payment_amount_check);
			etAmount.requestFocus();
			return;
		}

		// Authentication opens in WebViewActivity with REORDER_TO_FRONT, which brings an existing
		// instance forward. onNewIntent below expects the signing outcome in a "result" extra.
		Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		JSONObject data = new JSONObject();

		try {
			data.put("nativePage", "NATIVE_PAGE_ZEROPAY");
			JSONArray array = new JSONArray();
			// menuParam names the native page and menuType carries a one-element array holding
			// "4".
			array.put("4");
			intent.putExtra("menuId", DefineType.MovePage.AUTH.getPage());
			intent.putExtra("menuParam", data.toString());
			intent.putExtra("menuType", array.toString());
			startActivity(intent);
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage(), e);
			showAlertDialog(e.getMessage());
		}
	}

	/**
	 * 전자서명 후 리턴 결과로 제로페이 결제 요청 - 입금이체 or 스마트폰 결제
	 */
	public void sendBankPay() throws BankPayException {
		// The first character of the QR number selects the transaction: "2" uses code 400610 and
		// anything else uses 400600. The same test later decides whether result polling follows.
		final String frgb = qrcodeNo.substring(0, 1);// 1:바코드, 2:QR
		String txGubunCode = "";

		if ("2".equals(frgb.trim())) {
			txGubunCode = "400610";		// QR 스마트폰 결제
		} else {
			txGubunCode = "400600";		// 입금이체 승인요청
		}
		final String fTransGubunCode = txGubunCode;
		// The entered amount replaces the stored amount, so the payment request and the result
		// screen both use it.
		amount = etAmount.getText().toString();		// 결제금액 (amount)
		// Payment fields are gathered into a map and only its key set is logged. The whole map
		// goes to BankPay.getEnvString to form the hd_pi value, and several entries are also
		// copied into top-level request fields.
		Map<String, Object> pi = new HashMap<>();
		pi.put("ep_type", "BKPY_API");
		pi.put("ep_qrcode_no", qrcodeNo);
		pi.put("ep_approve_no", approveNo);
		pi.put("ep_serial_no", "0000000");						// “0000000” 고정
		pi.put("ep_zero_user_key", zeroUserKey);
		pi.put("ep_amount", amount);
		pi.put("ep_bank_code", BankPay.getInstance().getBankCode());
		pi.put("ep_account_no", account_no);
		pi.put("ep_resident_no", resident_no);
		pi.put("ep_msg_type", "EFT");
		pi.put("ep_acnt_auth_token", acnt_auth_token);
		pi.put("ep_wallet_version", BankPay.getInstance().getWalletVersion());
		// 계좌번호, 주민번호, 인증토큰이 로그에 남지 않도록 키만 기록
		LogUtil.d("BankPay", "hd_pi[" + pi.keySet().toString() + "]");

		Request req = new Request(ZeropayPaymentActivity.this, txGubunCode)
				.put("biz_gubun", BankPay.BIZ_CODE)
				.put("bank_code", BankPay.getInstance().getBankCode())
				.put("qrcode_no", pi.get("ep_qrcode_no"))
				.put("approve_no", pi.get("ep_approve_no"))
				.put("msg_type", pi.get("ep_msg_type"))
				.put("acnt_auth_token", pi.get("ep_acnt_auth_token"))
				.put("hd_ep_type", "ED")	// "ED"로고정
				.put("wallet_version", pi.get("ep_wallet_version"))
				.put("hd_pi", BankPay.getEnvString(pi));
		// The map is emptied only after every value has been read into the request.
		pi.clear();
		try {
			// The progress dialog stays up until the BankPay reply or a send exception dismisses
			// it.
			showProgressDialog();
			BankPay.getInstance().send(req, new BankPay.OnResponseListner() {
				public void OnResponseListner(Response res) {
					LogUtil.i(TAG, "sendPayRequest - " + fTransGubunCode + " : " + res.toString());
					dismissProgressDialog();

					// Any reply code other than "0000" shows the server message and ends the flow.
					// On success, a QR payment (first character "2") first polls for its result,
					// while a barcode payment goes straight to recording history.
					if (!"0000".equals(res.getCode()))
						showAlertDialog(res.getMessage());
					else {
						if ("2".equals(frgb.trim())) {
							send400700();
						} else {
							goPaymentResult();
						}
					}
				}
			});

		} catch (BankPayException e) {
			LogUtil.e(TAG, "Exception ", e);
			dismissProgressDialog();
			showAlertDialog(e.getMessage());
		}
	}

	/**
	 * QR방식 제로페이 결제 결과조회
	 */
	public void send400700() {

		// Asks BankPay, under code 400700, for the outcome of the QR payment identified by
		// qrcodeNo.
		Request req = new Request(this, "400700")
				.put("biz_gubun", BankPay.BIZ_CODE)
				.put("bank_code", BankPay.getInstance().getBankCode())
				.put("qrcode_no", qrcodeNo);

		try {
			BankPay.getInstance().send(req, new BankPay.OnResponseListner() {

				public void OnResponseListner(Response res) {
					LogUtil.i(TAG, "send400700 : " + res.toString());
					// The payment button is disabled as soon as any result reply arrives, so a
					// second payment cannot start while polling continues.
					btnPayment.setEnabled(false);
					// On "0000" the server's firm name and amount, when present, replace the local
					// values shown on the result screen. Any other code shows a toast and repeats
					// this request after 3000 ms, so polling runs until a "0000" reply arrives or
					// the activity is destroyed.
					if("0000".equals(res.getCode())) {

						if (res.has("firm_name")) {
							firmName = res.get("firm_name").toString();
						}
						if (res.has("amount")) {
							amount = res.get("amount").toString();
						}
						goPaymentResult();
					} else {
						Toast.makeText(ZeropayPaymentActivity.this, "결제 처리중입니다. 잠시 기다려 주세요.", Toast.LENGTH_LONG).show();

						new Handler().postDelayed(new Runnable() {

							public void run() {
								if (!isDestroyed()) send400700();	// the user left the screen: polling stops
							}
						}, 3000);
					}
				}
			});

		} catch (BankPayException e) {
			// A send failure shows its message and ends polling, because no retry is scheduled on
			// this path.
			LogUtil.e(TAG, "Exception ", e);
			showAlertDialog(e.getMessage());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 결제 이력 업데이트 후 결과 화면으로 이동
	 */
	public void goPaymentResult() {
		// The history record uses the authentication token as the verification key and carries all
		// four merchant name/value pairs.
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("TR_VRFC_KEY", acnt_auth_token);
		// For example, a QR number starting with "2" gives kind "02"; any other first character
		// gives "00".
		request.put("TR_KIND_CODE", ("2".equals((qrcodeNo.substring(0, 1)))) ? "02" : "00");	// QR 02, 그 외 00
		request.put("QRCODE_NO", qrcodeNo);	// QR 코드
		request.put("BARCODE_NO", "");	// 상품권 발행 번호
		request.put("STOCK_NM", itemName);	// 상품명
		request.put("JSHOP_ADD_INFO_NM1", jshop_add_info_nm1);
		request.put("JSHOP_ADD_INFO_VAL1", jshop_add_info_val1);
		request.put("JSHOP_ADD_INFO_NM2", jshop_add_info_nm2);
		request.put("JSHOP_ADD_INFO_VAL2", jshop_add_info_val2);
		request.put("JSHOP_ADD_INFO_NM3", jshop_add_info_nm3);
		request.put("JSHOP_ADD_INFO_VAL3", jshop_add_info_val3);
		request.put("JSHOP_ADD_INFO_NM4", jshop_add_info_nm4);
		request.put("JSHOP_ADD_INFO_VAL4", jshop_add_info_val4);

		sendNetworkRequest(NetworkUrlDefine.UPD_PAY_HIST_ACT, request, new NetworkListener() {

			public void preStart(NetworkData networkData) {
				showProgressDialog();
			}

			@Override
			public void doInBackground(NetworkData networkData) {
			}

			public void onSuccess(NetworkData networkData) {
				dismissProgressDialog();
				JSONObject ret = networkData.getResult();

				// ERROR defaults to true, so a reply whose COMMON_HEAD lacks the flag is treated
				// as a failure and its MESSAGE is shown.
				boolean isError = ret.optJSONObject("COMMON_HEAD").optBoolean("ERROR", true);

				if (isError) {
					showAlertDialog(ret.optJSONObject("COMMON_HEAD").optString("MESSAGE"));
					return;
				} else {
					Bundle bundle = new Bundle();

					bundle.putString("firmName", firmName);
					bundle.putString("amount", amount);

					Intent intent = new Intent(ZeropayPaymentActivity.this, ZeropayResultActivity.class);
					// The result screen receives firmName and amount, possibly updated by
					// send400700. This activity then finishes, which removes the payment screen
					// from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}

			// This is reached only after BankPay answered "0000", so the alert reports a failed
			// history update, not a failed payment.
			public void onError(NetworkData networkData) {
				dismissProgressDialog();
				LogUtil.e(TAG, "onError result : " + networkData.toString());
				String errorMsg = getString(R.string.error_server);
				showAlertDialog(errorMsg);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extra holds JSON whose "result" field is upper-cased before comparison: "S" proceeds
		// to payment, "C" reports cancellation, and any other value shows a common error. A
		// missing field throws JSONException and its message is shown.
		if (intent.hasExtra("result")) {
			try {

				String retResultCodeValue = intent.getStringExtra("result");
				JSONObject obj = new JSONObject(retResultCodeValue);
				String result = obj.getString("result").toUpperCase();

				if ("S".equals(result)) {	// 전자서명 성공
					sendBankPay();	// 리턴된 결과로 제로페이 결제 요청 - 입금이체 or 스마트폰 결제
				} else if ("C".equals(result)) {	// 사용자가 취소할 경우
					showAlertDialog(getString(R.string.msg_cancel));
				} else {	// 기타 오류일 경우
					showAlertDialog(getString(R.string.alert_common_error));
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage(), e);
				showAlertDialog(e.getMessage());
			} catch (BankPayException e) {
				// A BankPayException escaping sendBankPay is only printed, with no alert to the
				// user.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 현재 뷰 종료
		super.onBackPressed();
	}

}
