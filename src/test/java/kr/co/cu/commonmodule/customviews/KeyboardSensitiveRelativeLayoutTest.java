package kr.co.cu.commonmodule.customviews;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** KeyPadActivity closes on the keyboard's hide report that follows a show report. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSensitiveRelativeLayoutTest {

    @Test
    public void shrinkingReportsShownAndGrowingBackReportsHidden() {
        KeyboardSensitiveRelativeLayout layout = new KeyboardSensitiveRelativeLayout(RuntimeEnvironment.getApplication());
        List<Boolean> reports = new ArrayList<>();
        layout.setKeyboardListener(reports::add);

        layout.layout(0, 0, 1080, 2000);   // first layout: nothing to compare with
        layout.layout(0, 0, 1080, 1900);   // a small change (a bar), not a keyboard
        layout.layout(0, 0, 1080, 1100);   // keyboard shown
        layout.layout(0, 0, 1080, 1900);   // keyboard hidden

        List<Boolean> expected = new ArrayList<>();
        expected.add(true);
        expected.add(false);
        assertEquals(expected, reports);
    }
}
