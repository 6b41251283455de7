/*
 * Checks that KakaoPlusPlugin.chat starts a VIEW activity from the application context, that its
 * URI equals the KAKAO_CHAT_URL reported by url, and that the add-friend URL is the chat URL with
 * /friend in place of /chat.
 */
package kr.co.cu.onbank.plugins.kakao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Kakao channel (job 23) as JS showKakaoPlusFrnd reaches it: chat opens the channel's chat page. */
@RunWith(RobolectricTestRunner.class)
public class KakaoPlusPluginTest {
    @Test
    public void chatOpensTheChannelChatPageThatUrlReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KakaoPlusPlugin.chat(app);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        JSONObject urls = KakaoPlusPlugin.url(app);
        assertEquals(urls.getString("KAKAO_CHAT_URL"), opened.getData().toString());
        // String.replace changes every /chat, so this holds only if /chat appears once in the chat
        // URL.
        assertEquals(urls.getString("KAKAO_CHAT_URL").replace("/chat", "/friend"), urls.getString("KAKAO_ADD_FRIEND_URL"));
    }
}
