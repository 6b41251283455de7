/*
 * Opens a page by POSTing the JSON from the intent's "param" extra to a server and showing the
 * HTML reply in a WebView. postURL wraps that object under "params", sends it to the address taken
 * from "url" or else "RETURN_URL", and hands the response body to the WebView on its own thread.
 * The page gets a JavaScript bridge named "hybrid". Links opened in pop-up windows go to an
 * outside app instead of loading here. The back key is consumed by onKeyDown, and onDestroy clears
 * the WebView's form data, history and cache.
 */
package kr.co.cu.onbank.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.WebViewSettingUtil;
import kr.co.cu.onbank.web.webJSInterface;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ExtWebViewActivity.class.getSimpleName();


    WebView mExtWebView;
    private final Handler handler = new Handler();

    private String mCallback = "";
    private JSONObject mParam = null;

    private boolean isShowLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog();

        mVaccineCheckRm();
        setContentView(R.layout.activity_ext_web);

        mExtWebView = (WebView)findViewById(R.id.webView);
        mExtWebView.getSettings().setJavaScriptEnabled(true);

        mExtWebView.getSettings().setTextZoom(100);
        // The last argument is true only when the configured server type is the REAL domain.
        WebViewSettingUtil.setWebSetting(mExtWebView, "ONBANK_APP", AppDefine.SERVER_TYPE.ordinal() == AppDefine.NetworkDomainDefine.REAL.ordinal());
        mExtWebView.addJavascriptInterface(new webJSInterface(this, mExtWebView), "hybrid");

        // Without multiple-window support the engine would not call onCreateWindow, and
        // target=_blank or window.open links would load in the main view.
        mExtWebView.getSettings().setSupportMultipleWindows(true);

        mExtWebView.setWebChromeClient( new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view,  boolean isDialog,  boolean isUserGesture,  Message resultMsg) {
                WebView newWebView = new WebView(ExtWebViewActivity.this);

                // The new WebView must be handed back through the transport and the message sent,
                // or the engine never gets a window for the pop-up.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // The pop-up view never loads anything itself: each navigation becomes an
                // ACTION_VIEW intent and returning true cancels the in-view load.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                });
                return true;
            }
        });

        postURL();

    }


    /**
     * Builds and sends the POST; a malformed "param" string raises JSONException and closes the
     * activity.
     */
    void postURL() {
        try {
            JSONObject jsonPost = new JSONObject();
            JSONObject jsonParam = new JSONObject(getIntent().getStringExtra("param"));
            jsonPost.put("params", jsonParam);

            String postBody = jsonPost.toString();
            // Address lookup order is "url", then "RETURN_URL", then the empty string.
            String url = jsonParam.optString("url", jsonParam.optString("RETURN_URL", ""));
            final String signData = jsonParam.optString("signData", jsonParam.optString("signData", ""));
            final String callback = jsonParam.optString("callback", jsonParam.optString("callback", ""));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json; charset=UTF-8")
                    .addHeader("Accept-Language", "ko")
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Content-Type", "application/json; charset=UTF-8")
                    .post(RequestBody.create(MediaType.parse("application/json"), postBody))
                    .build();

            OkHttpClient client = new OkHttpClient();

            // enqueue runs the call on OkHttp's worker thread, so both callbacks run off the main
            // thread.
            client.newCall(request).enqueue(new Callback() {
                Handler handler = new Handler();

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is captured here before switching
                    // threads.
                    final String htmlString = response.body().string();

                    // WebView methods must run on the UI thread, hence the post.
                    mExtWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mExtWebView.clearCache(true);
                            // Using the request URL as base lets relative links, scripts and
                            // images in the returned HTML resolve against the server that produced
                            // it.
                            mExtWebView.loadDataWithBaseURL(url, htmlString, "text/html", "utf-8", null);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A one-shot listener: it handles this back press and is then cleared, so the next press
        // takes the WebView path.
        if (mBackPressedListener != null) {
            mBackPressedListener.onBackPressed();
            mBackPressedListener = null;
        } else if (mExtWebView != null) {
            // When no secure keypad was open to hide, the page's own backButtonHandle is called;
            // the activity still goes back either way.
            if (!hideWebTransKeyPad()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mExtWebView.loadUrl("javascript:nativeInterfaceCore.backButtonHandle();");
                    }
                });
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 뒤로가기: 에러 페이지면 종료하고, 아니면 웹 페이지의 뒤로가기를 호출한다.
        if ((keyCode == event.KEYCODE_BACK)) {

            // A page with no URL or an error page cannot handle historyBack, so the activity
            // closes with RESULT_CANCELED.
            if(mExtWebView.getUrl() == null || mExtWebView.getUrl().contains("error.html")){
                setResult(RESULT_CANCELED);
                this.finish();
            }else{
                mExtWebView.loadUrl("javascript: historyBack()");
            }
            // Returning true consumes the back key, so it does not reach the default back
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The caller receives RESULT_OK with the launching intent.
        setResult(RESULT_OK, getIntent());
        if(mExtWebView != null){
            mExtWebView.clearFormData();
            mExtWebView.clearHistory();
            mExtWebView.clearCache(false);
        }
        finish();
        super.onDestroy();
    }
}
