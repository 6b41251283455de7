/*
 * Shows a payment result from the firmName and amount extras, with the amount given thousands
 * separators. A non-numeric amount is shown as given and a null amount as empty. Both the confirm
 * button and back go to goMain() instead of the previous screen.
 */
package kr.co.cu.onbank.view.zeropay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.StringUtil;

/**
 * 제로페이 결제 결과: 가맹점명(firmName)과 금액(amount)을 보여주고, 확인은 메인으로 간다.
 */
public class ZeropayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zeropay_result);

        ((TextView) findViewById(R.id.textFirmName)).setText(getIntent().getStringExtra("firmName"));
        ((TextView) findViewById(R.id.textAmount)).setText(
                getString(R.string.zeropay_result_amount, StringUtil.moneyForm(getIntent().getStringExtra("amount"))));
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            goMain();
        }
    }

    /**
     * super is not called, so the default return to the previous screen is replaced by goMain().
     */
    @Override
    public void onBackPressed() {
        goMain();
    }
}
