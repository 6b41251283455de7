/*
 * Runs a pattern change as two dialogs in sequence. Each dialog's dismiss listener decides whether
 * the next step opens or the flow ends with -1, so only one dialog is open at a time. The flow
 * ends with a single result message.
 */
package com.priretec.fido.auth.sw.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.priretec.lockmodule.PatternAuthDialog;
import com.priretec.lockmodule.view.PatternAuthView;

/**
 * 패턴 다이얼로그 도우미. 변경: 등록된 패턴을 확인(type 모드의 PatternAuthDialog)한 뒤 새 패턴을
 * 두 번 입력받아 등록(모드 4)한다. 결과는 handler에 what = type, data = 사용자 bundle +
 * RESULT_CODE (0 변경됨, -1 취소/실패)로 전달된다.
 */
public class PatternDlgHelper {

    private static final String TAG = "PatternDlgHelper";
    public static final String RESULT_CODE = "resultCode";

    private final Handler handler;
    private final int type;

    /**
     * context is not kept; the dialogs use the Context passed to innerAsyncChangeDlg.
     */
    public PatternDlgHelper(Context context, Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    /** eType: 다이얼로그의 theme (0: 기본) */
    public void innerAsyncChangeDlg(final Bundle userBundle, final Context activity, final int eType) {
        // The first step uses this helper's type as the dialog mode, so type serves as both the
        // check mode and the result message's what.
        showDialog(activity, eType, type, userBundle, new Runnable() {
            @Override
            public void run() {
                showDialog(activity, eType, PatternAuthView.MODE_REGIST, userBundle, new Runnable() {
                    @Override
                    public void run() {
                        sendResult(userBundle, 0);
                    }
                });
            }
        });
    }

    private void showDialog(Context activity, int theme, int mode, final Bundle userBundle, final Runnable onPassed) {
        // A one-element array, so the anonymous dialog subclass and the dismiss listener can share
        // a mutable flag.
        final boolean[] passed = {false};
        PatternAuthDialog dialog = new PatternAuthDialog(activity, theme, mode, userBundle) {
            @Override
            public boolean handleResult(boolean isRegision, int retval, int retcnt, Bundle addInfo) {
                // OR-ed in, so a later handleResult with false cannot undo an earlier success in
                // the same dialog.
                passed[0] |= isRegision;
                return super.handleResult(isRegision, retval, retcnt, addInfo);
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Any dismissal without a recorded success, a cancel included, ends the flow with
                // -1.
                if (passed[0]) {
                    onPassed.run();
                } else {
                    sendResult(userBundle, -1);
                }
            }
        });
        dialog.show();
    }

    private void sendResult(Bundle userBundle, int resultCode) {
        OnePassLogger.i(TAG, "sendResult", String.valueOf(resultCode));
        // Without a handler the result is only logged.
        if (handler == null) {
            return;
        }
        // Copies the caller's bundle, so RESULT_CODE goes into the copy and not into the caller's
        // object.
        Bundle data = new Bundle(userBundle);
        data.putInt(RESULT_CODE, resultCode);
        Message msg = handler.obtainMessage(type);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
