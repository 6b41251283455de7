/*
 * Waits for a verification SMS through the Google Play services SMS Retriever and hands the first
 * six-digit run in the message to a listener. startSmsRetriever stores the listener and starts the
 * retriever, and the broadcast receiver is registered only when that task succeeds. The receiver
 * unregisters itself after a success or timeout broadcast. The receiver field is shared state: it
 * is created when null and set back to null on unregister, so the next run builds a new one.
 */
package kr.co.cu.onbank.plugins.smsretriever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.cu.commonmodule.utils.LogUtil;

public class SMSRetrieverPlugin {

    private static final String TAG = SMSRetrieverPlugin.class.getSimpleName();

    private Context mContext;
    private MySMSBroadcastReceiver mMySMSBroadcastReceiver;
    private OnDoneListener mOnDoneListener;

    public SMSRetrieverPlugin(Context context) {

        this.mContext = context;
    }

    public void startSmsRetriever(OnDoneListener onDoneListener) {

        // The listener must be set before any broadcast arrives, because onReceive calls it
        // without a null check.
        mOnDoneListener = onDoneListener;

        SmsRetrieverClient client = SmsRetriever.getClient(mContext);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // Android: SMS 읽기 시작
                registerSmsBroadcastReceiver();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // On failure this run registered nothing, so this only removes a receiver still
                // held from an earlier run.
                unRegisterSmsBroadcastReceiver();
            }
        });
    }

    private void registerSmsBroadcastReceiver() {

        if (mMySMSBroadcastReceiver == null)
            mMySMSBroadcastReceiver = new MySMSBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SEND_PERMISSION limits delivery to broadcasters holding that permission, and the
        // null handler runs onReceive on the main thread.
        mContext.registerReceiver(mMySMSBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    private void unRegisterSmsBroadcastReceiver() {

        if (mMySMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mMySMSBroadcastReceiver);
            mMySMSBroadcastReceiver = null;
        }
    }

    public class MySMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Status codes other than SUCCESS and TIMEOUT fall through the switch, which
                // leaves the receiver registered and the listener uncalled.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        // 숫자 6자리만 추출한다
                        Matcher matcher = Pattern.compile("\\d{6}").matcher(message);
                        String code = "";
                        if (matcher.find()) {
                            code = matcher.group(0);
                        }

                        LogUtil.e(TAG, "sms received");

                        mOnDoneListener.callback(code);

                        // 리시버 해제
                        unRegisterSmsBroadcastReceiver();

                        break;
                    // On timeout the listener is not called; only the receiver is released.
                    case CommonStatusCodes.TIMEOUT:

                        LogUtil.e(TAG, "sms TIMEOUT : ");

                        // 리시버 해제
                        unRegisterSmsBroadcastReceiver();

                        break;
                }
            }
        }
    }

    public interface OnDoneListener {
        public void callback(String code);
    }
}
