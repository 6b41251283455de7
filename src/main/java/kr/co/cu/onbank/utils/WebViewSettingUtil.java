package kr.co.cu.onbank.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * <PRE>
 * 1. About       : 앱 WebView 공통 설정
 * 2. ClassName   : WebViewSettingUtil
 * </PRE>
 */
public class WebViewSettingUtil {

    /**
     * Turns on JavaScript, DOM storage and file access, appends the app's mark to the user agent
     * (the web tells the app from a browser by it), and allows remote debugging outside the real
     * server.
     */
    public static void setWebSetting(WebView webView, String userAgent, boolean isReal) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);

        WebView.setWebContentsDebuggingEnabled(!isReal);
    }
}
