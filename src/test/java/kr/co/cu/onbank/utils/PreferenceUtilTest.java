/*
 * Exercises PreferenceUtil over the "ONBANK" store. It checks the defaults for missing keys,
 * writes a string, an int, a boolean and a JSON object, and then reads them back through a second
 * instance. Finally it shows that remove and clear made through one instance are seen by the
 * other.
 */
package kr.co.cu.onbank.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "ONBANK" preferences behind the storage bridge commands, error counters and login data. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void valuesPersistAndDefaultsApply() {
        PreferenceUtil pref = new PreferenceUtil(RuntimeEnvironment.getApplication(), "ONBANK");
        // Missing keys read as "" for strings, false for booleans and null for getHashMap.
        assertEquals("", pref.getString("MOBIL_MEMB_UNQNO"));
        assertEquals(0, pref.getInt("PREF_CERT_ERROR_COUNT", 0));
        assertFalse(pref.getBoolean("APPIRON_2ND_AUTH_YN"));
        assertNull(pref.getHashMap("ONBANK_USER_INFO"));

        pref.setString("MOBIL_MEMB_UNQNO", "M001");
        // The counter is updated by reading with a default of 0 and adding one, so it goes from 0
        // to 1.
        pref.setInt("PREF_CERT_ERROR_COUNT", pref.getInt("PREF_CERT_ERROR_COUNT", 0) + 1);
        pref.setBoolean("APPIRON_2ND_AUTH_YN", true);
        // The map is stored as a JSON object string, and getHashMap parses it back into
        // name-to-value entries.
        pref.setString("ONBANK_USER_INFO", "{\"PERNO\":\"1000000001\",\"NAME\":\"홍길동\"}");

        // a second instance (as after XApplication.resetPreference) reads the same store
        PreferenceUtil again = new PreferenceUtil(RuntimeEnvironment.getApplication(), "ONBANK");
        assertEquals("M001", again.getString("MOBIL_MEMB_UNQNO"));
        assertEquals(1, again.getInt("PREF_CERT_ERROR_COUNT", 0));
        assertTrue(again.getBoolean("APPIRON_2ND_AUTH_YN"));
        assertEquals("홍길동", again.getHashMap("ONBANK_USER_INFO").get("NAME"));

        again.remove("MOBIL_MEMB_UNQNO");
        // The removal made through again shows up through pref, so both instances read one shared
        // store rather than a copy of their own.
        assertEquals("", pref.getString("MOBIL_MEMB_UNQNO"));
        again.clear();
        assertNull(pref.getHashMap("ONBANK_USER_INFO"));
    }
}
