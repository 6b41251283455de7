/*
 * On creation, stores PatternDesign.getInstance(this) in a public field, then builds the dialog,
 * passing this activity both as its context and as a later argument.
 */
package com.priretec.lockmodule;

import android.app.Activity;
import android.os.Bundle;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.view.PatternAuthView;

/**
 * 패턴 입력 화면: PatternAuthDialog(인증 모드)를 띄우고, 다이얼로그가 닫히면 DismissFinishListener가 화면을 닫는다.
 */
public class PatternAuthActivity extends Activity {

    public PatternDesign design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built, so the value is already in place when the dialog is
        // created.
        design = PatternDesign.getInstance(this);
        PatternAuthDialog dialog = new PatternAuthDialog(this, 0, PatternAuthView.MODE_AUTH, this);
        dialog.setOnDismissListener(new DismissFinishListener(this));
        dialog.show();
    }

    final int getResourceId(String type, String name) {
        // Looks up a resource by type and name in this app's package; getIdentifier returns 0 when
        // no such resource exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
