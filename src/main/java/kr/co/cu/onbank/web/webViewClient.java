/*
 * Decides which URLs the main web view loads itself and sends every other scheme to the system as
 * an intent. It also flushes cookies after each page, alerts through the activity when a
 * main-frame load fails, and answers certificate errors by server type.
 */
package kr.co.cu.onbank.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;

/**
 * Page loading of the main web view: the bank's http(s) pages stay in the view, other schemes
 * (phone, SMS, app intents, the store, the app's own deep link) go to the system.
 */
public class webViewClient extends WebViewClient {

    private static final String TAG = webViewClient.class.getSimpleName();

    private final WebViewActivity mActivity;

    public webViewClient(WebViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request overload delegates to the string one, so both WebView entry points follow
        // the same rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            // False lets WebView load http(s) pages and javascript: URLs itself.
            return false;
        }
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // With the component and selector cleared and BROWSABLE added, the intent resolves
                // only by its action, data and categories.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (mActivity.getPackageManager().resolveActivity(intent, 0) == null && intent.getPackage() != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                }
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("sms:")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            } else {
                // Any other scheme, such as the store or the app's deep link, is opened with
                // ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            mActivity.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // A bad intent URI or a missing handler is only logged, and the page stays where it
            // is.
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // True in every non-http case, even after a failure, so WebView never tries to load these
        // schemes itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Writes the cookies to persistent storage after each page, so the session cookies survive
        // if the process ends.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed subresources such as images or scripts are ignored. Only a failed page load shows
        // the server error alert.
        if (request.isForMainFrame()) {
            LogUtil.e(TAG, "onReceivedError " + error.getErrorCode() + " " + request.getUrl());
            mActivity.showAlertDialog(mActivity.getString(R.string.error_server));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only test servers may have certificates the device doesn't trust.
        if (AppDefine.SERVER_TYPE == AppDefine.NetworkDomainDefine.REAL) {
            handler.cancel();
        } else {
            handler.proceed();
        }
    }
}
