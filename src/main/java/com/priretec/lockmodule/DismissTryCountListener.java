/*
 * Connects the dismissal of a dialog to the owning dialog's lock manager.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;
import android.os.Bundle;

//다이얼로그 종료 시 실패 카운트 초기화 후 시도 횟수 전달
class DismissTryCountListener implements DialogInterface.OnDismissListener {

    final PatternAuthDialog owner;
    final Bundle tryCountBundle;

    DismissTryCountListener(PatternAuthDialog dialog, Bundle bundle) {
        this.owner = dialog;
        this.tryCountBundle = bundle;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The bundle sent is the one fixed at construction, not anything read from the dismissed
        // dialog.
        this.owner.lockManager.setWrongCount(0);
        this.owner.lockManager.sendTryCnt(tryCountBundle);
    }
}
