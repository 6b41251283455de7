/*
 * Exercises the OZReportAPI viewer the way OZViewerActivity uses it: create it inside a parent
 * view from newline-separated parameter lines, run a save script through ScriptEx, and record what
 * the command listener reports. Listener calls are kept in order in a per-test events list and
 * checked after the main looper is idled. One test saves a PDF into a temporary directory and
 * inspects the bytes; the other checks that a viewer without a report name reports an error and
 * that an unsupported format fails.
 */
package kr.co.cu.onbank.view.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oz.api.OZReportAPI;
import oz.api.OZReportCommandListener;
import oz.api.OZReportViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The report viewer (job 21) as OZViewerActivity drives it: open with the page's lines, save, listen. */
@RunWith(RobolectricTestRunner.class)
public class OZViewerExportTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty and index 0 is that
     * test's first event.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each listener call into a one-line string: errors by their code, and exports by
     * result, kind and file path.
     */
    private final OZReportCommandListener listener = new OZReportCommandListener() {
        @Override
        public void OZErrorCommand(String errCode, String errMsg, String errDtlMsg, String reportName) {
            events.add("error " + errCode);
        }

        @Override
        public void OZExportCommand(String result, String kind, String mode, String option, String filePath) {
            events.add("export " + result + " " + kind + " " + filePath);
        }
    };

    /**
     * The viewer is given a live view group: a plain Activity is set up and a FrameLayout becomes
     * its content.
     */
    private ViewGroup parent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        return parent;
    }

    @Test
    public void showsParametersAndSavesWhereTheScriptSays() throws Exception {
        ViewGroup parent = parent();
        String value = "connection.servlet=/oz/server\nconnection.reportname=/cu/transfer.ozr\nconnection.args1=amount=10000"
                + "\nviewer.showerrormessage=false";
        OZReportViewer viewer = OZReportAPI.createViewer(parent, listener, value);
        // The viewer shows its parameter text in a TextView inside a ScrollView that is the
        // parent's first child, and the test reads the text back from there.
        TextView shown = (TextView) ((ScrollView) parent.getChildAt(0)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("connection.reportname=/cu/transfer.ozr"));

        // export.path is built from this directory plus a trailing slash, so the saved file lands
        // directly inside it.
        File dir = Files.createTempDirectory("oz").toFile();
        // the lines OZViewerActivity.viewerFileSave sends
        String script = "export.mode=silent\nexport.confirmsave=false\nexport.filename=확인증_240101\nexport.format=pdf\n"
                + "viewer.exportcommand=true\nviewer.largebundle=true\nexport.largebundle=true\nexport.saveonefile=false\n"
                + "export.path=" + dir + "/\n";
        // saveType "pdf": OZViewerActivity sends "savepdf"
        assertEquals(1, viewer.ScriptEx("savepdf", script, "\n"));
        // Listener calls are checked only after the main looper has run its posted work.
        ShadowLooper.idleMainLooper();
        File out = new File(dir, "확인증_240101.pdf");
        // Result 1 marks success, and the path is export.path joined with export.filename plus the
        // format's extension.
        assertEquals("export 1 pdf " + out.getPath(), events.get(0));
        // ISO-8859-1 maps each byte to one char, so the binary file can be matched as text: a PDF
        // header, an image object and the closing trailer line.
        String pdf = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Subtype /Image") && pdf.endsWith("%%EOF\n"));

        viewer.dispose();
        // dispose must remove the viewer's views, leaving the parent with no children.
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void reportWithoutNameReportsAnErrorAndUnknownFormatFails() throws Exception {
        // Only viewer.showerrormessage is given, with no connection.reportname line.
        OZReportViewer viewer = OZReportAPI.createViewer(parent(), listener, "viewer.showerrormessage=false");
        File dir = Files.createTempDirectory("oz").toFile();
        // ScriptEx returns 0 for savehwp with format hwp, which is not saved.
        assertEquals(0, viewer.ScriptEx("savehwp", "export.format=hwp\nviewer.exportcommand=true\nexport.path=" + dir + "/\n", "\n"));
        ShadowLooper.idleMainLooper();
        // The missing report name is reported first as error 1001, followed by the export event
        // with result 0.
        assertEquals("error 1001", events.get(0));
        assertTrue(events.get(1).startsWith("export 0 hwp"));
    }
}
