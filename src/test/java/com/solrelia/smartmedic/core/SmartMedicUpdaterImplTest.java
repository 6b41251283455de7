package com.solrelia.smartmedic.core;

import android.app.Application;

import com.dalleria.license.RSLicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import stubs.server.VaccineUpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Engine update: the updater downloads the engine from the update server; the engine then refuses to
// start without a licence, so the update is not installed; no licence passes the licence checker.
@RunWith(RobolectricTestRunner.class)
public class SmartMedicUpdaterImplTest {

    @Test
    public void engineUpdateStopsAtTheLicenceCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (VaccineUpdateServer server = new VaccineUpdateServer()) {
            server.publish("/VACCINE/BD3_PAT_REL", "engine update".getBytes("UTF-8"));
            SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(app);
            // the release server, which the setting onbank.vaccine.port points at this machine
            updater.setServerType(1);

            assertFalse(updater.isUpdateDownloaded());
            assertEquals(1, server.requests.size());
            assertTrue(new File(app.getFilesDir(), "BD3_PAT_REL").isFile());
            assertEquals(null, updater.getLocalEngineVersion());
        }
        String licence = "site_id=" + Constants.site_id + "\nlicense_key=any\npackage=" + app.getPackageName() + "\nexpire=29991231\n";
        assertTrue(RSLicenseChecker.getInstance(app).checkLicenseData(licence) < 0);
        assertFalse(RSLicenseChecker.getInstance(app).doubleCheckLicense());
    }

    // The updater's settings (Util.saveUpdateMap): the first save creates the file.
    @Test
    public void settingsAreWrittenOnTheFirstSave() {
        Application app = RuntimeEnvironment.getApplication();
        Util.saveUpdateMap(app, "update", Collections.singletonMap("engine", "1"));
        assertEquals("1", Util.loadMap(app, "update").get("engine"));
    }
}
