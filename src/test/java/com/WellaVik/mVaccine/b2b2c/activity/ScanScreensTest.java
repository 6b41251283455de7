/*
 * Tests the background scan screen and the full scan screen against the signature list from
 * TestDevice. A clean app is installed before every test, and the known-bad package is added only
 * where a detection is expected. Scans finish asynchronously, so each check polls with
 * TestDevice.await for a started intent or for the screen's state. When nothing is found, the
 * screen ends with result code 1000; when something is found, it starts ResultLogActivity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.solrelia.smartmedic.core.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cu.onbank.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The scan screens as a caller starts them: the background scan and the full scan screen.
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.signatures(app);
        TestDevice.install(app, "com.example.clean", null);
    }

    /**
     * Looks at the starts recorded by both the application and the activity, because the result
     * log's start may be recorded on either one.
     */
    private Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        TestDevice.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void backgroundScanOpensTheResultLogForAKnownBadApp() throws Exception {
        // Installed before the screen is built, so the scan that starts during setup already sees
        // the bad package.
        TestDevice.install(app, TestDevice.BAD_PACKAGE, null);
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).setup().get();

        Intent started = nextStarted(activity);
        assertEquals(ResultLogActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.threatCount > 0);
    }

    @Test
    public void backgroundScanOfACleanDeviceAnswersNoVirus() throws Exception {
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).setup().get();

        assertTrue(TestDevice.await(activity::isFinishing));
        // 1000 is the result code this test expects when nothing is found.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals(0, activity.threatCount);
    }

    @Test
    public void fullScanScreenShowsCleanResultOrOpensTheResultLog() throws Exception {
        ScanActivity clean = Robolectric.buildActivity(ScanActivity.class).setup().get();
        clean.findViewById(R.id.vaccine_action).performClick();
        TextView status = clean.findViewById(R.id.vaccine_status);
        // Polls the status text until it shows the no-threat string, because the scan the tap
        // starts does not finish within the click.
        assertTrue(TestDevice.await(() -> app.getString(R.string.vaccine_no_threat).equals(status.getText().toString())));
        assertEquals(1000, shadowOf(clean).getResultCode());

        // The bad package is added only after the clean screen has finished, so only the second
        // screen in this test can find it.
        TestDevice.install(app, TestDevice.BAD_PACKAGE, null);
        ScanActivity infected = Robolectric.buildActivity(ScanActivity.class).setup().get();
        infected.findViewById(R.id.vaccine_action).performClick();
        Intent started = nextStarted(infected);
        assertEquals(ResultLogActivity.class.getName(), started.getComponent().getClassName());
    }
}
