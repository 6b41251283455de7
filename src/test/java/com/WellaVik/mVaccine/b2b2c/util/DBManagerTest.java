/*
 * Checks DBManager's two tables, the detection list and the app list, in a separate database file.
 * The singleton field is cleared by reflection before getInstance, so that this file is the one
 * opened, and cleared again after closing, so no later test reuses this instance.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Application;

import com.solrelia.smartmedic.core.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The result log's store: detections are kept and listed, and dropped when the app is removed.
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void detectionsAreKeptAndRemovedAppsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The private static instance field is reached by reflection and set to null on the class
        // (null target).
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DBManager db = DBManager.getInstance(app, "vaccine_test.db", null, 2);

        db.insertVList("", TestDevice.BAD_PACKAGE, TestDevice.BAD_NAME, "");
        db.insertVList("", "com.example.removed", "Test.Other", "");
        assertTrue(db.checkVList(TestDevice.BAD_PACKAGE));
        assertEquals(2, db.getVList().size());
        // With two rows stored, a limit of 1 returns one row.
        assertEquals(1, db.getVListWithLimit(1).size());

        // cure: the removed app's detection leaves the log
        db.deleteVList("com.example.removed");
        assertFalse(db.checkVList("com.example.removed"));
        assertEquals(1, db.getVList().size());

        db.insertAppList("malware", TestDevice.BAD_PACKAGE, TestDevice.BAD_NAME, "1.0");
        assertTrue(db.checkAppList(TestDevice.BAD_PACKAGE));
        db.deleteAppList(TestDevice.BAD_PACKAGE);
        assertFalse(db.checkAppList(TestDevice.BAD_PACKAGE));
        db.closeDatabase();
        // Reset after closing, so the next getInstance opens a new database.
        instance.set(null, null);
    }
}
