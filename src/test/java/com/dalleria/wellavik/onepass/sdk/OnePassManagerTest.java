package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.wellavik.onepass.sdk.data.JobListManager;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.TokenStore;

import org.json.JSONArray;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.FidoServer;

/**
 * The OnePass jobs as OnePassPlugin runs them: a static OnePassManager with the plugin's handler,
 * setInitInfo(FIDO server, site id, service id), then request(trId, 1101 register | 1102
 * authenticate | 1103 authenticate with transaction text | 1104 release); the result comes to the
 * handler as msg.what = request code with "resultCode" / "resultMsg".
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassManagerTest {

    private static FidoServer server;
    private final List<Message> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("onbank.fido.port", "0");
        server = new FidoServer().start();
        System.setProperty("onbank.fido.port", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void restore() {
        OnePassManager.SetCheckSelfPermission(true);
    }

    private OnePassManager pluginManager() {
        Context context = RuntimeEnvironment.getApplication();
        Handler respHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                results.add(copy);
            }
        };
        OnePassManager manager = new OnePassManager(context, respHandler);
        OnePassManager.EnableCollectingPersonalInfo(false);
        manager.setInitInfo("http://127.0.0.1:" + System.getProperty("onbank.fido.port"), "CREDITUNION555", "CREDITUNION666");
        manager.setProgressResID(-1);
        return manager;
    }

    private Bundle awaitResult(int requestType) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : results) {
                if (msg.what == requestType) return msg.getData();
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Each job stops before the server: OnePassController asks for a permission whose name is hidden (blank), so 6023. */
    @Test
    public void jobsStopAtTheBlankPermissionName() throws Exception {
        OnePassManager manager = pluginManager();
        String trId = server.openTransaction("Reg", "user-1", null);
        for (int requestType : new int[]{1101, 1102, 1103, 1104}) {
            assertEquals(1200, manager.request(trId, requestType));
            Bundle result = awaitResult(requestType);
            assertNotNull("no result for " + requestType, result);
            assertEquals(6023, result.getInt("resultCode"));
        }
        assertEquals("open", server.status(trId));
        manager.release();
    }

    /**
     * Past the permission check (which the plugin does not switch off) the job list request goes to
     * the server without its trId (sendRequest puts the trId and the flag under the same blank key),
     * the server knows no such transaction, and its reply is read under blank keys: 6020.
     */
    @Test
    public void pastThePermissionTheTrIdIsLost() throws Exception {
        OnePassManager.SetCheckSelfPermission(false);
        OnePassManager manager = pluginManager();
        String trId = server.openTransaction("Reg", "user-2", null);
        assertEquals(1200, manager.request(trId, 1101));
        Bundle result = awaitResult(1101);
        assertNotNull(result);
        assertEquals(6020, result.getInt("resultCode"));
        assertTrue(result.getString("resultMsg"), result.getString("resultMsg").startsWith("No value for"));
        assertEquals(0, server.registrationCount("user-2"));
        manager.release();
    }

    /** A second request while one runs is refused (6073); a request without a trId, or a job without a response handler, is refused (6028). */
    @Test
    public void busyAndEmptyRequestsAreRefused() throws Exception {
        assertEquals(6028, new OnePassManager(RuntimeEnvironment.getApplication()).registration("tr-0", "", 1101));
        OnePassManager manager = pluginManager();
        assertEquals(6028, manager.request("", 1101));
        assertEquals(1200, manager.request("tr-1", 1102));
        assertEquals(6073, manager.request("tr-2", 1102));
        new TokenStore(RuntimeEnvironment.getApplication()).save("pin", "key", "device", "", "app", "issuer");
        assertEquals(6073, manager.getToken("pin", 1103));
        assertNotNull(awaitResult(1102));
        assertEquals(1200, manager.request("tr-3", 1104));
        assertNotNull(awaitResult(1104));
        manager.release();
    }

    /** The job list runs in the jobs' "order", each with its appended jobs, then "complete". */
    @Test
    public void jobListRunsInOrderWithAppendedJobs() throws Exception {
        JobListManager jobList = new JobListManager();
        jobList.parseJobs(new JSONArray("[{\"job\":\"Auth\",\"order\":2,\"appendJobLists\":"
                + "[{\"job\":\"p7Sign\",\"order\":2,\"transaction\":\"dGV4dA\"},{\"job\":\"tokenSave\",\"order\":1}]},"
                + "{\"job\":\"Reg\",\"order\":1}]"));
        assertEquals("Reg", jobList.nextJob().getJob());
        InfoJob auth = jobList.nextJob();
        assertEquals("Auth", auth.getJob());
        assertEquals("tokenSave", auth.getAppendJobList()[0].getJob());
        assertEquals("dGV4dA", auth.getAppendJobList()[1].getTransaction());
        assertEquals(JobListManager.JOB_COMPLETE, jobList.nextJob().getJob());
    }
}
