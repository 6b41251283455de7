package com.quavifen.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.quavifen.api.http.Client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.cu.onbank.plugins.quavifen.QuavifenDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.QueueServer;

/** The waiting queue before login, against the stand-in queue server. */
@RunWith(RobolectricTestRunner.class)
public class QuavifenTest {
    /**
     * The callback may run off the test thread, and the blocking queue lets next wait for its
     * events.
     */
    private final BlockingQueue<Quavifen.EvnetCode> events = new LinkedBlockingQueue<>();
    private QueueServer server;

    /**
     * END runs before the server is stopped. server is null when a test has already stopped it
     * itself.
     */
    @After
    public void tearDown() {
        Quavifen.END();
        if (server != null) server.stop();
    }

    private void begin(int port, Dialog dialog) {
        // The default Property instance is shared, so every begin rewrites the host, port and
        // other settings before BEGIN reads them.
        Property p = Property.getDefaultInstance();
        p.setProtocol("http");
        p.setHost("127.0.0.1");
        p.setPort(port);
        p.setTimeout(3);
        p.setRetry(1);
        Quavifen.BEGIN("service_1", "login", dialog, (q, code) -> events.add(code));
    }

    private Quavifen.EvnetCode next() throws InterruptedException {
        // poll gives null after 10 seconds. That null becomes an AssertionError, so a missing
        // event fails the test instead of hanging it.
        Quavifen.EvnetCode code = events.poll(10, TimeUnit.SECONDS);
        if (code == null) throw new AssertionError("no queue event");
        return code;
    }

    /** Another user takes a place, the way the client asks for one. */
    private String takePlace() throws Exception {
        String reply = call("check?key=");
        // The key is taken from the reply: for example, "status=1&key=ab12&x=y" gives "ab12". A
        // reply without "key=" comes back unchanged.
        return reply.replaceAll(".*key=([^&]*).*", "$1");
    }

    private String call(String request) throws Exception {
        return Client.execute("http://127.0.0.1:" + server.getPort() + "/quavifen/" + request,
                com.quavifen.api.http.Method.GET, null, null, 3, 0);
    }

    @Test
    public void holdsWhileFullThenAdmits() throws Exception {
        server = new QueueServer(1, 5);
        String other = takePlace();
        begin(server.getPort(), null);
        assertEquals(Quavifen.EvnetCode.Continue, next());

        call("end?key=" + other);
        Quavifen.EvnetCode code;
        // ContinueInterval codes are skipped until another code arrives. If none ever arrives,
        // next's timeout ends the loop.
        while ((code = next()) == Quavifen.EvnetCode.ContinueInterval) { }
        assertEquals(Quavifen.EvnetCode.Success, code);
        assertEquals(1, server.admittedCount());

        Quavifen.END();
        // Waits up to 50 × 100 ms, about five seconds, for the admitted count to drop to zero
        // after END.
        for (int i = 0; i < 50 && server.admittedCount() > 0; i++) Thread.sleep(100);
        assertEquals(0, server.admittedCount());
    }

    @Test
    public void blocksWhenTheQueueIsFullAndBypassesWhenTheServerIsDown() throws Exception {
        server = new QueueServer(0, 1);
        takePlace();
        begin(server.getPort(), null);
        assertEquals(Quavifen.EvnetCode.Block, next());
        assertEquals(true, Quavifen.EvnetCode.Block.isBlocking());

        int port = server.getPort();
        server.stop();
        // Set to null so tearDown does not stop the server a second time. The next begin then
        // reaches a port with nothing listening.
        server = null;
        begin(port, null);
        Quavifen.EvnetCode code = next();
        assertEquals(Quavifen.EvnetCode.ErrorBypass, code);
        assertEquals(true, code.isSuccess());
    }

    @Test
    public void stoppingTheWaitDialogStopsTheWait() throws Exception {
        server = new QueueServer(0, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = QuavifenDialog.Show(activity);
        begin(server.getPort(), dialog);
        assertEquals(Quavifen.EvnetCode.Continue, next());

        dialog.cancel();
        // Idling the main looper lets the dialog's cancel be handled before the test waits for the
        // Stop event.
        shadowOf(Looper.getMainLooper()).idle();
        Quavifen.EvnetCode code;
        while ((code = next()) == Quavifen.EvnetCode.ContinueInterval) { }
        assertEquals(Quavifen.EvnetCode.Stop, code);
    }
}
