/*
 * Forwards the main web view's browser events to WebViewActivity: file picks, console text, and
 * the page's alert() and confirm() calls, which are shown as the activity's own dialog.
 */
package kr.co.cu.onbank.web;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;

/**
 * Browser parts of the main web view: file choosing, the console and the page's alerts.
 */
public class webChromeClient extends WebChromeClient {

    private final WebViewActivity mActivity;

    public webChromeClient(WebViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The activity's return value goes straight back to WebView, so the activity decides
        // whether it has taken the callback.
        return mActivity.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        mActivity.setConsoleMsg(consoleMessage.message());
        // The text is handed to the activity first, then the default handling still runs.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        mActivity.showAlertDialog(message, v -> {
            mActivity.dismissAlertDialog();
            result.confirm();
        });
        // Returning true tells WebView the app shows the dialog itself. The page's script stays
        // blocked until result.confirm() runs in the button handler.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // confirm() gives the page true and cancel() gives it false, so each button must settle
        // the result after closing the dialog.
        mActivity.showAlertDialog(message, mActivity.getString(R.string.confirm), v -> {
            mActivity.dismissAlertDialog();
            result.confirm();
        }, mActivity.getString(R.string.cancel), v -> {
            mActivity.dismissAlertDialog();
            result.cancel();
        });
        return true;
    }
}
