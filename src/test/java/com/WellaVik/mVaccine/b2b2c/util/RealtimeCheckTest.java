package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.WindowManager;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.solrelia.smartmedic.core.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The quick checks the shell runs before its sensitive screens: rooting, remote-control apps, Magisk.
@RunWith(RobolectricTestRunner.class)
public class RealtimeCheckTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rootingCheckAnswersNotRootedOnceTheEngineIsReady() throws Exception {
        // no signature list yet: the engine is not available and gives no verdict
        assertEquals("", CommonUtil.checkRooting(app, false));
        TestDevice.signatures(app);
        assertEquals("0", CommonUtil.checkRooting(app, false));
        assertEquals("0", CommonUtil.checkRootingFast(app, true));
    }

    @Test
    public void remoteControlCheckIsRefusedWithoutALicenceKey() throws Exception {
        TestDevice.signatures(app, "remote\tcom.example.remote\tRemote viewer");
        TestDevice.install(app, "com.example.remote", null);

        // the engine runs the remote-control check only for a licensed site: this app has no key
        assertFalse(CommonUtil.ckRmControl(app));
        assertEquals(0, CommonUtil.checkRm(app, true).size());
    }

    @Test
    public void miniInitBindsTheIsolatedMagiskCheckAndBlocksScreenCapture() throws Exception {
        MvcIsolService service = Robolectric.setupService(MvcIsolService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MvcIsolService.class), service.onBind(null));
        TestDevice.signatures(app);

        // initMvaccine(app, 2) binds the service this way; its own first step (the isolated-process
        // check) looks up a system service by a hidden name and fails here
        VaccineUtil.initIsolService(app, new InitMvaccineListener());
        CommonUtil.setDisplaySecure(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CommonUtil.rootingSecureFlag);
        assertFalse(CommonUtil.mvcIsolService.isMagiskPresent());
        // the deep check with the isolated Magisk check (flag 2) finds the device clean
        assertEquals("0", CommonUtil.checkRooting(app, true, new String[2], 2));
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
