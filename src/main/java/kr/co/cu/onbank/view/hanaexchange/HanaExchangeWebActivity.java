/*
 * Turns the JSON object in the "param" extra into a URL-encoded form body and POSTs it to the
 * linked exchange URL. The page loads in a WebView with the shared settings and a "hybrid" JS
 * bridge. The WebViewClient drives the progress dialog and sets mLoadFailed when the main frame
 * fails. close() reads that flag, so a failed load ends as RESULT_CANCELED and any other close
 * ends as RESULT_OK. A new intent reposts with its own param.
 */
package kr.co.cu.onbank.view.hanaexchange;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.WebViewSettingUtil;
import kr.co.cu.onbank.web.SHWebView;
import kr.co.cu.onbank.web.webJSInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 하나은행 환전 연계 화면: extra "param" 의 값을 FEX_COM_HANA_BANK_LNKG_ADST_REQ 에 form 으로 보내고
 * 받은 페이지를 보여준다. 페이지를 닫으면 RESULT_OK, 페이지를 열지 못하면 RESULT_CANCELED.
 */
public class HanaExchangeWebActivity extends BaseActivity {

    private static final String TAG = HanaExchangeWebActivity.class.getSimpleName();

    private SHWebView mWebView;
    /**
     * Reset by each load() before posting and set only by a main-frame error, so it reflects the
     * latest post.
     */
    private boolean mLoadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hana_exchange_web);

        mWebView = findViewById(R.id.webView);
        // Remote debugging is enabled unless SERVER_TYPE has the same ordinal as REAL.
        WebViewSettingUtil.setWebSetting(mWebView, "ONBANK_APP", AppDefine.SERVER_TYPE.ordinal() == AppDefine.NetworkDomainDefine.REAL.ordinal());
        mWebView.addJavascriptInterface(new webJSInterface(this, mWebView), "hybrid");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failed sub-resources such as images or scripts are ignored. Only a failed main
                // document counts as a failed load.
                if (request.isForMainFrame()) {
                    mLoadFailed = true;
                    dismissProgressDialog();
                    // The flag is already set here, so confirming the alert closes with
                    // RESULT_CANCELED.
                    showAlertDialog(R.string.error_server, v -> close());
                }
            }
        });
        // The first post uses the launching intent's param. onNewIntent repeats this for an
        // instance that is reused.
        load(getIntent().getStringExtra("param"));
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        load(intent.getStringExtra("param"));
    }

    private void load(String param) {
        StringBuilder body = new StringBuilder();
        try {
            // A null param posts an empty body, and so does unparsable JSON, which is only logged.
            // Example: {"a":"1 2","b":"x&y"} becomes a=1+2&b=x%26y.
            JSONObject json = new JSONObject(param == null ? "{}" : param);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(json.optString(key), "UTF-8"));
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // Cleared before posting, so an error from an earlier page cannot make a later page that
        // loaded close as cancelled.
        mLoadFailed = false;
        mWebView.postUrl(NetworkUrlDefine.FEX_COM_HANA_BANK_LNKG_ADST_REQ.getUrl(),
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void close() {
        setResult(mLoadFailed ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only on the first page does it close with a
        // result.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
    }
}
