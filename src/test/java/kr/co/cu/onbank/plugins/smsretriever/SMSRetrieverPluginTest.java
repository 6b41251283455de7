/*
 * Drives the page's getPhoneAuthNumber through the bridge and answers it with SMS_RETRIEVED
 * broadcasts sent as Play services would. retrieved() grants the send permission, broadcasts the
 * status and message, and idles the main looper so the receiver runs. The test shows that a
 * timeout ends the wait, so a later SMS reaches the page only after the page asks again, and that
 * the page's onSms callback then gets S with the six digits taken from the message.
 */
package kr.co.cu.onbank.plugins.smsretriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.zeropay.ZeroPayTest;

/**
 * Job 23, the SMS code retriever, from the page's getPhoneAuthNumber: the retriever starts, and
 * the SMS that Play services (stubs/server/PlayServicesSmsRetriever) hands over (the SMS_RETRIEVED broadcast) gives the page its 6 digits.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSRetrieverPluginTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /** Sends the retriever's broadcast as Play services does, holding its send permission. */
    private static void retrieved(int status, String message) {
        // Granting the retriever's send permission lets the broadcast reach a receiver that
        // requires it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling runs the receiver and anything it posts before the caller looks at the WebView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageGetsTheSixDigitsOfTheRetrievedSms() throws Exception {
        WebViewActivity main = ZeroPayTest.startApp();
        WebView webView = main.findViewById(R.id.webView);
        String json = new JSONObject().put("command", "getPhoneAuthNumber").put("param", new JSONObject()).put("callback", "onSms").toString();
        AppLauncher.bridge(main, json);

        // a timeout ends the wait without an answer
        retrieved(CommonStatusCodes.TIMEOUT, null);
        // This SMS comes after the timeout, so no onSms callback may be loaded for it.
        retrieved(CommonStatusCodes.SUCCESS, "[Web발신] 인증번호 [482913] 를 입력하세요. FA+9qCX9VSu");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url == null || !url.startsWith("javascript:onSms("));

        // A new request starts the retriever again, so the next SMS is answered.
        AppLauncher.bridge(main, json);
        retrieved(CommonStatusCodes.SUCCESS, "[Web발신] 인증번호 [482913] 를 입력하세요. FA+9qCX9VSu");
        // Polls until the last loaded URL is the onSms callback, then parses its argument.
        JSONObject answer = ZeroPayTest.callback(ZeroPayTest.await(() -> {
            String last = shadowOf(webView).getLastLoadedUrl();
            return last != null && last.startsWith("javascript:onSms(") ? last : null;
        }));
        assertEquals("S", answer.getString("result"));
        // Of the message text, only the six digits between the brackets are passed to the page.
        assertEquals("482913", answer.getString("param"));
    }
}
