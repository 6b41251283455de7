package com.zalrira.pushagent.agent;

import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.StartUpActivity;
import kr.co.cu.onbank.push.INIPushAgentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.agent.IdentityStore;
import stubs.server.PushServer;

/**
 * The push job as the app drives it: its start broadcast and a Firebase wake-up (the broadcasts
 * INIPushAgentSender sends) reach NTPAgentReceiver, the agent's service (or its scheduled job)
 * talks to the stand-in push server, and what the app gets back are the ACTION_SVC_* broadcasts
 * (which INIPushAgentReceiver turns into a notification) and the registration reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NTPAgentTest {
    private static final String SVC = "com.zalrira.pushagent.cu.ACTION_SVC_";
    private final List<Intent> received = new ArrayList<>();
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        System.clearProperty("onbank.push.port");
        server = PushServer.start();
        AppDefine.PushServer = AppDefine.NetworkDomainDefine.LOCAL.getPushServer();
        app = RuntimeEnvironment.getApplication();
        XApplication.getInstance().getPreference().setString("MOBIL_MEMB_UNQNO", "M0001");
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"DVCID", "MSG_INFO", "READ_MSG", "ERROR_PARAM", "ERROR_RESULT"}) {
            filter.addAction(SVC + a);
        }
        filter.addDataScheme("zalrira_cu");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, "kr.co.cu.onbank.permission.CU", null, Context.RECEIVER_NOT_EXPORTED);
        // Robolectric registers manifest receivers with their actions only, so the app's receiver
        // is registered here with the data-scheme filter its manifest entry declares.
        app.registerReceiver(new INIPushAgentReceiver(), filter, "kr.co.cu.onbank.permission.CU", null, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        System.clearProperty("onbank.push.port");
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private List<Intent> of(String action) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : received) {
            if ((SVC + action).equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    /** Sends the broadcast as INIPushAgentSender does and runs the service it starts to its stop. */
    private void session(String action, String remoteData, BooleanSupplier done) throws InterruptedException {
        Intent intent = new Intent("com.zalrira.pushagent.cu." + action);
        intent.setPackage(app.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", "0020");
        intent.putExtra("uriHost", "zalrira_uri_cu");
        intent.putExtra("channelId", "service");
        if (remoteData != null) intent.putExtra("remoteData", remoteData);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (NTPAgentLauncher.class.getName().equals(started.getComponent().getClassName())) {
            // useFG=Y: the launcher holds the foreground while it starts the service.
            ServiceController<NTPAgentLauncher> launcher =
                    Robolectric.buildService(NTPAgentLauncher.class, started).create().startCommand(0, 1);
            assertEquals(1004, shadowOf(launcher.get()).getLastForegroundNotificationId());
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(NTPAgentService.class.getName(), started.getComponent().getClassName());
        ServiceController<NTPAgentService> service =
                Robolectric.buildService(NTPAgentService.class, started).create().startCommand(0, 1);
        await(done);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void startRegistersAndWakeUpDeliversTheQueuedMessage() throws Exception {
        // Start: push code and session server, then the device id, handed to the app.
        session("ACTION_AGENT_START", null, () -> of("DVCID").size() == 1);
        String dvcId = of("DVCID").get(0).getData().getQueryParameter("dvcid");
        assertEquals(dvcId, IdentityStore.getInstance(app).getDID());

        // The app's receiver acknowledges it and registers the device id with the push server.
        await(() -> server.getRegistration(dvcId) != null);
        assertEquals("M0001", server.getRegistration(dvcId).get("custIdntfNo"));
        assertEquals("1", server.getRegistration(dvcId).get("rcvYn1"));
        String url = "http://127.0.0.1:" + server.getPort() + "/push/dvcInfoRegistration";
        // A refused request becomes the client's fallback reply.
        assertEquals("308", HttpClient.sendRequest("GET", url, null, null, null).get("code"));

        // A message queued for the device; Firebase wakes the agent with its data map as JSON.
        String pushId = server.send(dvcId, "입금 10,000원", "{\"menu\":\"ACT01\"}", 2);
        HashMap<String, String> fcmData = new HashMap<>();
        fcmData.put("useFG", "N");
        session("ACTION_AGENT_WAKEUP", NTPAgent.convertMap2Json(fcmData), () -> of("READ_MSG").size() == 1);
        Intent msg = of("MSG_INFO").get(0);
        assertEquals(pushId, msg.getStringExtra("pushid"));
        assertEquals("입금 10,000원", new String(msg.getByteArrayExtra("msg"), StandardCharsets.UTF_8));
        assertEquals("{\"menu\":\"ACT01\"}", new String(msg.getByteArrayExtra("data"), StandardCharsets.UTF_8));
        assertEquals(pushId, of("READ_MSG").get(0).getData().getQueryParameter("pushid"));
        assertTrue(server.isAcked(pushId));
        // The app's receiver shows it as a notification whose tap opens StartUpActivity with the data.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).size() > 0);
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StartUpActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"menu\":\"ACT01\"}", tap.getStringExtra("SCHEME_PARAM"));
        // The device id was acknowledged, so this start did not hand it on again.
        assertEquals(1, of("DVCID").size());

        // While the service is down, the periodic job 9001 polls; its first run after scheduling
        // is skipped.
        String notice = server.send(dvcId, "공지", "{}", 0);
        NTPAgentScheduler scheduler = Robolectric.buildService(NTPAgentScheduler.class).create().get();
        JobParameters job = new JobParameters(null, null, 9001, null, null, null, 0, false, false, false, null, null, null);
        assertFalse(scheduler.onStartJob(job));
        assertTrue(scheduler.onStartJob(job));
        await(() -> of("MSG_INFO").size() == 2);
        assertEquals(notice, of("MSG_INFO").get(1).getStringExtra("pushid"));

        // Without its server the agent reports the failed exchange where the app listens.
        server.close();
        fcmData.put("useFG", "Y");
        session("ACTION_AGENT_WAKEUP", NTPAgent.convertMap2Json(fcmData), () -> of("ERROR_RESULT").size() == 1);
        Uri error = of("ERROR_RESULT").get(0).getData();
        assertEquals("996", error.getQueryParameter("errorcode"));
        assertEquals(1, of("DVCID").size());
    }
}
