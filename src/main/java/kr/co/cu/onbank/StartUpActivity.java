/*
 * Turns a launch into a scheme action and parameter, read from a data URI's query parameters or
 * else from intent extras, and routes it. An empty action exits the app, and the widget-launch
 * action only closes this screen. Any other action is stored in XApplication global data under
 * SCHEME_ACTION and SCHEME_PARAM. The app is then restarted when no ONBANK_USER_INFO global data
 * exists, or the action goes to goLogin or goSchemeAction when it does. Apart from the exitApp
 * path, each branch calls finish.
 */
package kr.co.cu.onbank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.StringUtil;

/**
 * <PRE>
 * 1. About       : 앱 기동(Lunch), 앱 위젯 Lunch에 대한 액티비티
 * 2. ClassName   : StartUpActivity
 * </PRE>
 */
public class StartUpActivity extends BaseActivity {

    private static final String TAG = StartUpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            // Both start empty, so a launch with neither a data URI nor extras reaches the empty
            // check below and exits.
            String SCHEME_ACTION = "";
            String SCHEME_PARAM = "";

            Uri uri = getIntent().getData();

            if (uri != null) {
                //웹에서 넘어오는 것
                SCHEME_ACTION = uri.getQueryParameter("SCHEME_ACTION");
                SCHEME_PARAM = uri.getQueryParameter("SCHEME_PARAM");
            } else {
                //웹 및 앱에서 Scheme Action으로만 이동하려는 것
                if (intent.hasExtra("SCHEME_ACTION")) {
                    // The hasExtra guards keep the empty default when an extra is absent.
                    SCHEME_ACTION = intent.getStringExtra("SCHEME_ACTION");
                }
                if (intent.hasExtra("SCHEME_PARAM")) {
                    SCHEME_PARAM = intent.getStringExtra("SCHEME_PARAM");
                }
            }
            // This is checked before the widget case, so a bare URI without SCHEME_ACTION ends the
            // app instead of just closing this screen.
            if (StringUtil.isEmpty(SCHEME_ACTION)) {
                exitApp();
                return;
            }

            if ("REQUEST_SCHEME_WIDGET_LAUNCH".equals(SCHEME_ACTION)) {
                finish();
            } else {
                LogUtil.i(TAG, SCHEME_ACTION + " / " + SCHEME_PARAM);
                // The pending action is stored before branching, so both the restart and the
                // logged-in paths leave it readable.
                XApplication.setGlobalData("SCHEME_ACTION", SCHEME_ACTION);
                XApplication.setGlobalData("SCHEME_PARAM", SCHEME_PARAM);

                if (StringUtil.isEmpty(XApplication.getGlobalData("ONBANK_USER_INFO"))) {
                    //로그인을 하지 않았다면 앱 재시작
                    finish();
                    // With no saved PREF_LOGIN_AUTH, any action except "web" is replaced by
                    // REQUEST_NOT_REGISTRY for the restart, while global data still holds the
                    // original action.
                    if (StringUtil.isEmpty(XApplication.getInstance().getPreference().getString("PREF_LOGIN_AUTH", "")) && !"web".equals(SCHEME_ACTION)) {
                        SCHEME_ACTION = "REQUEST_NOT_REGISTRY";
                    }
                    restartApp(getApplicationContext(), SCHEME_ACTION, SCHEME_PARAM);

                } else {
                    // The widget balance check goes to login rather than through goSchemeAction.
                    if( SCHEME_ACTION.equals("REQUEST_SCHEME_WIDGET_CHECK_BALANCE") ) {
                        finish();
                        goLogin();
                    } else {
                        finish();
                        goSchemeAction(SCHEME_ACTION, SCHEME_PARAM, false, null);
                    }
                }
            }


        } else {
            // With no intent at all, the app restarts without an action.
            finish();
            restartApp(getApplicationContext());
        }
    }
}
