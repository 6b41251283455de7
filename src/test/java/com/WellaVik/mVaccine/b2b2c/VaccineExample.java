/*
 * Runs the antivirus module's user path from start to end under Robolectric and prints each step
 * with say instead of asserting. The class setup starts the app's servers and an update server
 * that publishes one payload. The run then starts the app, loads the engine's signature list,
 * installs a known-bad app, and walks through the start screen, the full scan screen, the result
 * log, the real-time check and the update. Robolectric only records activity starts, so each
 * screen is built from the intent that next() takes after the previous tap, which means the
 * screens must be reached in this order.
 */
package com.WellaVik.mVaccine.b2b2c;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.main.MainActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.core.TestDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;
import stubs.server.VaccineUpdateServer;

import static kr.co.cu.onbank.AppLauncher.say;
import static org.robolectric.Shadows.shadowOf;

/**
 * The antivirus module as a caller uses it (README): `mvn test -Dtest=VaccineExample`. Starts the app as
 * the start command does, then opens the module's start screen, taps the full scan, starts the
 * real-time check and runs the update against the update server stand-in, printing what the user sees
 * and where a screen stops. Not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccineExample {
    /**
     * Shared by setup, the test and teardown; its requests list tells the update step whether any
     * request reached the server.
     */
    static VaccineUpdateServer updates;

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        updates = new VaccineUpdateServer(); // sets onbank.vaccine.port
        // run later passes updates.url of this same path to updateSmartMedic, so a request for it
        // would show up in updates.requests.
        updates.publish("/VACCINE/BD3_PAT_REL", "engine update".getBytes("UTF-8"));
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
        updates.close();
    }

    @Test
    public void run() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.signatures(app); // the engine's signature list, with a known-bad test app
        TestDevice.install(app, TestDevice.BAD_PACKAGE, null);
        // Drops the starts recorded during the app's launch, so the first next() returns the
        // intent for MainActivity and not an earlier one.
        shadowOf(app).clearNextStartedActivities();

        main.startActivity(new Intent(main, MainActivity.class));
        // The startActivity above is only recorded; the recorded intent is built into the screen
        // here.
        MainActivity start = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        say("antivirus start screen: " + text(start, R.id.vaccine_scan_full) + " | " + text(start, R.id.vaccine_scan_ui)
                + " | " + text(start, R.id.vaccine_menu_button) + "; user taps " + text(start, R.id.vaccine_scan_full));
        start.findViewById(R.id.vaccine_scan_full).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, next()).setup().get();
        say("scan screen: " + text(scan, R.id.vaccine_status) + "; user taps " + text(scan, R.id.vaccine_action));
        scan.findViewById(R.id.vaccine_action).performClick();
        // The action tap records a start of the result log; the intent is kept to print its target
        // and to build that screen.
        Intent log = next();
        say("scan screen: " + text(scan, R.id.vaccine_status) + " → " + log.getComponent().getShortClassName());
        try {
            // Building the result log can throw; the exception is printed so that the real-time
            // check and the update still run.
            Robolectric.buildActivity(ResultLogActivity.class, log).setup();
        } catch (RuntimeException e) {
            say("result log stops: " + e);
        }

        CommonUtil.startRootingCheckThread(app, true);
        // Gives the check thread two seconds and then runs pending work, so any alert screen it
        // starts is recorded before it is read.
        Thread.sleep(2000);
        AppLauncher.idle();
        // null means the check started no screen during the wait.
        Intent alert = shadowOf(app).getNextStartedActivity();
        say("real-time check: " + (alert == null ? "no alert" : "alert " + alert.getComponent().getShortClassName()));
        CommonUtil.stopRootingCheckThread();

        VaccineUtil.updateSmartMedic(app, updates.url("/VACCINE/BD3_PAT_REL"));
        // An empty request list means the update gave up before contacting the server.
        say("update: " + (updates.requests.isEmpty() ? "stops before any request to the update server (the exception above)"
                : "requests " + updates.requests) + "; engine version " + CommonUtil.getLocalEngineVersion(app));
    }

    /**
     * Polls for up to 15000 ms for a start recorded on the application; the one-slot array carries
     * the intent out of the lambda. Each poll overwrites the slot, so the result is null unless a
     * start was seen.
     */
    static Intent next() throws InterruptedException {
        Intent[] started = new Intent[1];
        AppLauncher.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000);
        return started[0];
    }

    /**
     * Assumes that the view with this id is a TextView; any other view type fails the cast.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
