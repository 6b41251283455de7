/*
 * Static helpers that keep the WebView cookie store and a java.net.CookieManager, installed as the
 * process-wide CookieHandler, in step. setCookieManager clears WebView cookies, installs the Java
 * handler if none is set and enables cookie acceptance. setCookieSync later looks in the Java
 * store for the JSESSIONID_ONBANK cookie of a URL and, for the app domain only, writes the session
 * value kept in global data into WebView on a worker thread. Each operation branches on API level
 * 21: above it, callbacks and flush are used, and below it CookieSyncManager. destroyCookieSync
 * clears the cookies and stops syncing.
 */
package kr.co.cu.onbank.cookie;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.nortevia.xecure.XApplication;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.utils.StringUtil;

public class CookieManager {

    private static final String TAG = CookieManager.class.getName();
    private static final String COOKIE_TAG = "INFO_COOKIE";
    private static final String JSESSION_ID = "JSESSIONID_ONBANK";

    /**
     * Worker thread that writes one cookie string for a domain into the WebView store. It prepares
     * its own Looper so the API 21+ setCookie callback has a looper on this thread. Quitting that
     * looper inside the callback lets Looper.loop return, and the thread ends once the cookie is
     * flushed.
     */
    public static class setCookie extends Thread {

        private final String domain;
        private final String cookie;
        public setCookie(String domain, String cookie){
            this.domain = domain;
            this.cookie = cookie;
        }

        public void run() {
            Looper.prepare();
            final Looper looper = Looper.myLooper();

            if(Build.VERSION.SDK_INT >= 21){
                android.webkit.CookieManager.getInstance().setCookie(domain, cookie, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        android.webkit.CookieManager.getInstance().flush();
                        looper.quit();
                    }
                });
            }else{

                // Below API 21, every WebView cookie is wiped first, so this cookie replaces the
                // whole store rather than adding to it.
                android.webkit.CookieManager.getInstance().removeAllCookie();

                // These logs record only whether any cookie exists for the domain before setting,
                // after setting and after sync, never the value.
                LogUtil.d(COOKIE_TAG, "CookieManager setCookie 4: " + (CookieManager.getCookie(domain) != null));

                android.webkit.CookieManager.getInstance().setCookie(domain, cookie);

                LogUtil.d(COOKIE_TAG, "CookieManager setCookie 5: " + (CookieManager.getCookie(domain) != null));

                CookieSyncManager.getInstance().sync();

                LogUtil.d(COOKIE_TAG, "CookieManager setCookie 6: "  + (CookieManager.getCookie(domain) != null));
                // Quitting before Looper.loop is entered makes loop return at once on this
                // synchronous path.
                looper.quit();
            }
            Looper.loop();
        }
    }

    /**
     * Call this before setCookieSync whenever that call may get a null context, because
     * setCookieSync only installs the Java handler itself when given a context.
     */
    public static void setCookieManager(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new java.net.CookieManager());
            }

            // Removal completes asynchronously, and the flush in the callback persists the emptied
            // store.
            android.webkit.CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    android.webkit.CookieManager.getInstance().flush();
                }
            });

        } else {
            CookieSyncManager.createInstance (context.getApplicationContext());
            android.webkit.CookieManager.getInstance().removeAllCookie();

            // This blocks the calling thread for 500 ms between clearing and starting sync; an
            // interrupt is only logged.
            try{
                Thread.sleep(500);
            }catch (InterruptedException e){
                LogUtil.e(TAG, e.getMessage());
            }

            CookieSyncManager.getInstance().startSync();

            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new java.net.CookieManager());
            }
        }

        // Cookie acceptance is turned on at every API level, after clearing.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Returns quietly on an empty URL, an unparsable URI or when the Java store has no cookies for
     * it. It throws RuntimeException when no handler is installed and the context is null.
     */
    public static void setCookieSync(Context context, String targetUrl) throws RuntimeException {
        if(StringUtil.isEmptyString(targetUrl)){
            return;
        }

        if(CookieHandler.getDefault() == null){
            if (context != null) {
                if(Build.VERSION.SDK_INT < 21){
                    CookieSyncManager.createInstance(context.getApplicationContext());
                    CookieSyncManager.getInstance().startSync();
                }
                CookieHandler.setDefault(new java.net.CookieManager());
            } else {
                throw new RuntimeException("CookieManager is not set");
            }
        }

        //쿠키 set
        java.net.CookieManager javaCookieManager = ((java.net.CookieManager)CookieHandler.getDefault());
        // The default handler must be a java.net.CookieManager, as this class installs it; any
        // other CookieHandler type makes the cast above throw.
        CookieStore targetCookie = javaCookieManager.getCookieStore();
        URI targetUri;
        try {
            targetUri = new URI(targetUrl);
        } catch (URISyntaxException e) {
            return;
        }

        android.webkit.CookieManager.getInstance().getCookie(targetUrl);
        // These are the cookies the Java store holds that match the URI's host and path.
        List<HttpCookie> httpCookies = targetCookie.get(targetUri);

        if (httpCookies == null || httpCookies.size() == 0) {
            return;
        }

        LogUtil.d(COOKIE_TAG, "CookieManager httpCookies : " + httpCookies.size());

        String curCookie = "";
        // Only the first cookie named JSESSIONID_ONBANK is taken, as its HttpCookie string form.
        for (HttpCookie hCookie : httpCookies) {
            if (hCookie.getName().equals(JSESSION_ID)) {
                curCookie = hCookie.toString();
                break;
            }
        }

        LogUtil.d(COOKIE_TAG, "CookieManager curCookie : " + !StringUtil.isEmptyString(curCookie));

        if (!StringUtil.isEmptyString(curCookie) && curCookie.contains(JSESSION_ID)) {

            LogUtil.d(COOKIE_TAG, "CookieManager Cookie1 : " + (CookieManager.getCookie(targetUrl) != null));

            // The write happens only when the URL string equals AppDefine.DOMAIN exactly. The
            // value written is the CookieSessionID global data, so the found cookie only gates the
            // write.
            if (AppDefine.DOMAIN.equals(targetUrl)) {
                // The write runs on its own thread, so this method returns before it completes,
                // and the following log may not reflect it.
                new setCookie(targetUrl, XApplication.getGlobalData("CookieSessionID").toString()).start();
            }

            LogUtil.d(COOKIE_TAG, "CookieManager Cookie2 : " + (CookieManager.getCookie(targetUrl) != null));
        }
    }

    /**
     * On API 21+, removal uses null callbacks, so the caller gets no notice of completion. Below
     * 21, the same 500 ms pause comes before the sync.
     */
    public static void clearCookieSync() {
        if(Build.VERSION.SDK_INT >= 21){
            android.webkit.CookieManager.getInstance().flush();
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().removeSessionCookies(null);
        }else{
            android.webkit.CookieManager.getInstance().removeAllCookie();
            try{
                Thread.sleep(500);
            }catch (InterruptedException e){
                LogUtil.e(TAG,e.getMessage());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Does nothing on API 21+, where CookieSyncManager is not used here. stopCookieSync follows
     * the same rule.
     */
    public static void startCookieSync() {
        if(Build.VERSION.SDK_INT < 21){
            CookieSyncManager.getInstance().startSync();
        }
    }

    public static void stopCookieSync() {
        if(Build.VERSION.SDK_INT < 21){
            CookieSyncManager.getInstance().stopSync();
        }
    }

    /**
     * Clears only when WebView reports cookies, then stops syncing on older API levels.
     */
    public static void destroyCookieSync() {
        if (android.webkit.CookieManager.getInstance().hasCookies()) {
            clearCookieSync();
        }

        stopCookieSync();
    }

    /**
     * Returns the WebView Cookie header for the URL, or null when it has none; the logs above use
     * it as a presence check.
     */
    public static String getCookie(String targetUrl) {
        return android.webkit.CookieManager.getInstance().getCookie(targetUrl);
    }
}
