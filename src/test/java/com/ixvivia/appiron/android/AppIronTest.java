/*
 * Tests the app integrity check against a local AppIronServer. When the installed package and
 * version are registered, the check yields a session token that the server also holds. Registering
 * a different version gives error 9001, a stopped server gives a code in the 11xx range, and a
 * call on the test's own thread throws. authenticateApp runs through offMain on a single worker
 * thread, and tearDown stops both the worker and the controller.
 */
package com.ixvivia.appiron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppIronServer;

/** The integrity check that gates the main page, against the stand-in controller. */
@RunWith(RobolectricTestRunner.class)
public class AppIronTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppIronServer controller;

    @After
    public void tearDown() {
        worker.shutdownNow();
        if (controller != null) controller.stop();
    }

    /**
     * Runs the call on the worker and blocks for it, rethrowing the cause so tests catch the
     * original AppIronException rather than the ExecutionException wrapper.
     */
    private <T> T offMain(Callable<T> call) throws Exception {
        try {
            return worker.submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void knownAppPassesAndOtherVersionIsTampered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // The server expects this package with versionName and versionCode joined as text; for
        // example "1.0" and 1 give "1.01".
        controller = new AppIronServer().register(context.getPackageName(), info.versionName + info.versionCode);
        AppIron appIron = AppIron.getInstance(context);

        AppIronResult result = offMain(() -> appIron.authenticateApp(controller.getUrl(), 30000));
        assertEquals(result.getToken(), controller.sessions.get(result.getSessionId()));
        assertEquals(result.getSessionId(), appIron.getSessionId());

        // Registering the same package again with another value means the installed app no longer
        // matches.
        controller.register(context.getPackageName(), "9.9.9");
        try {
            offMain(() -> appIron.authenticateApp(controller.getUrl(), 30000));
            fail("a changed app passed");
        } catch (AppIronException e) {
            assertEquals(9001, e.getErrorCode());
        }
    }

    @Test
    public void unreachableControllerIsANetworkError() throws Exception {
        AppIron appIron = AppIron.getInstance(RuntimeEnvironment.getApplication());
        AppIronServer gone = new AppIronServer();
        // The URL is read before stopping, so it names a port with nothing listening; the 2000 ms
        // timeout keeps the failure quick.
        String url = gone.getUrl();
        gone.stop();
        try {
            offMain(() -> appIron.authenticateApp(url, 2000));
            fail("passed without a controller");
        } catch (AppIronException e) {
            // Integer division keeps only the hundreds, so any code from 1100 to 1199 passes.
            assertEquals(11, e.getErrorCode() / 100);
        }
    }

    @Test(expected = RuntimeException.class)
    public void refusesToRunOnTheMainThread() throws Exception {
        // Called directly on the thread Robolectric treats as main, without the worker.
        AppIron.getInstance(RuntimeEnvironment.getApplication()).authenticateApp("http://127.0.0.1:1/", 30000);
    }
}
