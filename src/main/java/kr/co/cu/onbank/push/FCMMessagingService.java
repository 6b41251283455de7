/*
 * Receives Firebase Cloud Messaging callbacks. A new token, when not null, is saved in the app
 * preference under "FCMToken". Each incoming message's data map is turned into JSON and passed to
 * INIPushAgentSender.sendToWakeup on the "service" channel, so the push agent, not this service,
 * handles the content.
 */
package kr.co.cu.onbank.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrira.pushagent.agent.NTPAgent;
import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.utils.LogUtil;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = FCMMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LogUtil.e(TAG, "onNewToken(" + s + ")");
        if (s != null) {
            XApplication.getInstance().getPreference().setString("FCMToken", s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.e(TAG, "From: " + remoteMessage.getFrom() + " // " + NTPAgent.convertMap2Json(remoteMessage.getData()));
        INIPushAgentSender.sendToWakeup(getApplicationContext(), "service", NTPAgent.convertMap2Json(remoteMessage.getData()));
    }
}
