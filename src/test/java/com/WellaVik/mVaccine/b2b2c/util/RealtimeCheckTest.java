package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Application;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.solrelia.smartmedic.core.SmartMedicNative;
import com.solrelia.smartmedic.core.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    public void isolatedServiceFindsNoMagisk() throws Exception {
        MvcIsolService service = Robolectric.setupService(MvcIsolService.class);
        IMvcIsolService remote = IMvcIsolService.Stub.asInterface(service.onBind(null));

        assertFalse(remote.isMagiskPresent());
        assertFalse(VaccineUtil.checkMagisk(remote));
    }
}
