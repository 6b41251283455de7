package com.quarira.transkey.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern keypad: TransKeyPatternManager puts its pattern view into the caller's layout only
 * behind the licence check, which refuses here (no licence ships); and the pattern view's rules
 * that the keypad rests on (cells hit, cells jumped over, the pattern reported on lifting).
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyPatternTest {

    @Test
    public void licenceRefusalReachesTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        Intent settings = new Intent()
                .putExtra("mTK_license_file_name", "transkey_license")
                .putExtra("mTK_secureKey", new byte[16]);
        TransKeyPatternManager manager = new TransKeyPatternManager(activity, settings, parent);

        int code = manager.addPatternCtrlView(new RelativeLayout.LayoutParams(300, 300));

        assertTrue("refused: " + code, code < 0);
        assertEquals("the pattern view is not shown", 0, parent.getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(String.valueOf(code)));
    }

    @Test
    public void dragAddsCellsAndLiftingReportsThePattern() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternView view = new PatternView(activity, null, 0);
        view.layout(0, 0, 300, 300);   // cells of 100 px, centres at 50, 150, 250
        final List<String> events = new ArrayList<>();
        view.setOnPatternListener(new OnPatternListener() {
            public void onPatternStart() { events.add("start"); }
            public void onPatternCleared() { events.add("cleared"); }
            public void onPatternCellAdded(List<Cell> pattern) { }
            public void onPatternDetected(List<Cell> pattern) {
                StringBuilder cells = new StringBuilder("detected");
                for (Cell cell : pattern) cells.append(' ').append(cell.index);
                events.add(cells.toString());
            }
        });

        // from the top-left dot across the top row, then down the right column: the dots jumped
        // over (1 and 5) are added; a touch between dots adds nothing
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);
        assertEquals("[start, detected 0 1 2 5 8]", events.toString());

        // lifting with no dot drawn reports nothing; input can be switched off
        events.clear();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        view.setInputEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        assertEquals("[]", events.toString());
    }

    private static void touch(PatternView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
