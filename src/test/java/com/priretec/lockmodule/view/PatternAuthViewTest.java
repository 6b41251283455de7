/*
 * Drives PatternAuthView with synthetic touches to test registration, authentication, the
 * wrong-entry count and the lock. setUp switches PatternDesign to file storage, sets the limit to
 * three wrong entries and deletes any stored pattern, so each test starts unregistered. All views
 * share the LockManager singleton. Every status and result the view reports goes through the
 * listener into events, and last returns the most recent one as text.
 */
package com.priretec.lockmodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pattern lock's rules: registration, check, wrong count and lock, as the pattern pad applies them. */
@RunWith(RobolectricTestRunner.class)
public class PatternAuthViewTest {

    private final List<String> events = new ArrayList<>();
    private Context context;
    private PatternDesign design;

    /**
     * Records each callback as text such as "status 2 msg 1" or "result false 5 3", and returns
     * true for every event.
     */
    private final PatternEventListener listener = new PatternEventListener() {
        @Override
        public boolean handleStatus(int status, String msg, int retryCount) {
            events.add("status " + status + " " + msg + " " + retryCount);
            return true;
        }

        @Override
        public boolean handleResult(boolean result, int resultCode, int extra, Bundle bundle) {
            events.add("result " + result + " " + resultCode + " " + extra);
            return true;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        design = PatternDesign.getInstance(context);
        design.setDataMode(PatternDesign.MODE_FILE);
        design.setMaxWrongCnt(3);
        LockManager.getInstance(context).delete();
    }

    private PatternAuthView pad(int mode) {
        PatternAuthView view = new PatternAuthView(context);
        // A 300 by 300 layout gives nine 100-pixel cells, which draw's coordinates assume.
        view.layout(0, 0, 300, 300);
        view.setMode(mode);
        view.setAuthenViewResult(listener);
        return view;
    }

    /** Draws the cells (0-8) with one finger: down, moves, up. */
    private void draw(PatternAuthView view, int... cells) {
        // One timestamp serves every event: the first cell is sent as ACTION_DOWN, the rest as
        // ACTION_MOVE, then an ACTION_UP at the last cell.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell centres: cell 5 is column 2 and row 1, so x = 250 and y = 150.
            float x = (cells[i] % 3) * 100 + 50, y = (cells[i] / 3) * 100 + 50;
            view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void registerThenAuthenticate() {
        PatternAuthView reg = pad(PatternAuthView.MODE_REGIST);
        draw(reg, 0, 1);                       // shorter than the minimum of 3
        assertEquals("status 2 " + design.getDescFailLack() + " 0", last());
        // The first entry of a registration; the next entry must repeat it.
        draw(reg, 0, 1, 2, 5);
        draw(reg, 0, 1, 2, 4);                 // the confirmation differs: start again
        assertEquals("status 2 " + design.getDescRegistIncorrect() + " 0", last());
        assertFalse(LockManager.getInstance(context).isRegistered());
        draw(reg, 0, 1, 2, 5);
        draw(reg, 0, 1, 2, 5);
        // Result code 0 with extra 0 is the success report.
        assertEquals("result true 0 0", last());
        assertTrue(LockManager.getInstance(context).isRegistered());

        draw(pad(PatternAuthView.MODE_AUTH), 0, 1, 2, 5);
        assertEquals("result true 0 0", last());
    }

    @Test
    public void wrongEntriesLockUntilReset() {
        assertTrue(LockManager.getInstance(context).register("0125"));
        PatternAuthView auth = pad(PatternAuthView.MODE_AUTH);
        // The status ends with the wrong count, here 1 after one mistake out of the limit of 3.
        draw(auth, 3, 4, 5);
        assertEquals("status 2 " + design.getDescAuthIncorrect() + " 1", last());
        draw(auth, 0, 1, 2, 5);                // a right entry clears the count
        assertEquals(0, LockManager.getInstance(context).getWrongCount());

        // A fresh view after the reset, so the three wrong entries below count from zero.
        auth = pad(PatternAuthView.MODE_AUTH);
        draw(auth, 3, 4, 5);
        draw(auth, 3, 4, 5);
        draw(auth, 3, 4, 5);
        // The third wrong entry reaches the limit: result code 5 with the count 3 as extra, and
        // the view stops taking input.
        assertEquals("result false 5 3", last());
        assertFalse(auth.isInputEnable());

        auth = pad(PatternAuthView.MODE_AUTH);  // locked: even the right pattern fails
        draw(auth, 0, 1, 2, 5);
        assertEquals("result false 5 3", last());
        // Clearing the stored count is what unlocks; a new view alone did not, as the previous
        // entry showed.
        LockManager.getInstance(context).setWrongCount(0);
        draw(pad(PatternAuthView.MODE_AUTH), 0, 1, 2, 5);
        assertEquals("result true 0 0", last());
    }

    @Test
    public void authenticateWithoutRegistration() {
        // Nothing is registered, because setUp deleted the stored pattern.
        PatternAuthView auth = pad(PatternAuthView.MODE_AUTH);
        draw(auth, 0, 1, 2);
        assertEquals("status 2 " + design.getDescNotRegist() + " 0", last());
        assertFalse(auth.isInputEnable());
    }
}
