// Stand-in for the OZ report renderer (native, not rebuilt). It shows the report's parameter
// lines as text in the host view, reports a report without connection.reportname through
// OZErrorCommand, and for "save<format>" draws that text into a PNG/JPG (or a PDF page) at
// export.path + export.filename and reports the result through OZExportCommand when
// viewer.exportcommand=true. Callbacks arrive on the main thread, after the call returns.
package oz.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

class OZParamReportViewer extends OZReportViewer {
    static final String ERR_NO_REPORT = "1001";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String[] lines;
    private ViewGroup parent;
    private ScrollView view;
    private OZReportCommandListener listener;

    OZParamReportViewer(ViewGroup parent, OZReportCommandListener listener, String params) {
        this.parent = parent;
        this.listener = listener;
        this.lines = params == null ? new String[0] : params.trim().split("\n");
        Map<String, String> p = parse(lines);
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        text.setText(String.join("\n", lines));
        view = new ScrollView(parent.getContext());
        view.addView(text);
        parent.addView(view, new ViewGroup.LayoutParams(-1, -1));
        String report = p.get("connection.reportname");
        if (report == null || report.trim().isEmpty()) {
            main.post(() -> {
                if (this.listener != null)
                    this.listener.OZErrorCommand(ERR_NO_REPORT, "report not found", "connection.reportname is empty", "");
            });
        }
    }

    @Override
    public int ScriptEx(String command, String script, String delimiter) {
        if (command == null || !command.startsWith("save")) return 0;
        Map<String, String> p = parse(script == null ? new String[0] : script.split(java.util.regex.Pattern.quote(delimiter)));
        String format = p.containsKey("export.format") ? p.get("export.format") : command.substring(4);
        String path = p.getOrDefault("export.path", "") + p.getOrDefault("export.filename", "export") + "." + format;
        boolean ok;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                ok = write(format.toLowerCase(), out);
            }
            if (!ok) file.delete();
        } catch (IOException e) {
            ok = false;
        }
        if ("true".equals(p.get("viewer.exportcommand"))) {
            String result = ok ? "1" : "0", mode = p.getOrDefault("export.mode", "");
            main.post(() -> {
                if (listener != null) listener.OZExportCommand(result, format, mode, "", path);
            });
        }
        return ok ? 1 : 0;
    }

    /** One page: the parameter lines in black on white. */
    private boolean write(String format, OutputStream out) throws IOException {
        int width = 595, lineHeight = 18, height = Math.max(842, (lines.length + 2) * lineHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        if ("png".equals(format) || "jpg".equals(format) || "jpeg".equals(format)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), paint, lineHeight);
            return bitmap.compress("png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        if ("pdf".equals(format)) {
            PdfDocument pdf = new PdfDocument();
            PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
            draw(page.getCanvas(), paint, lineHeight);
            pdf.finishPage(page);
            pdf.writeTo(out);
            pdf.close();
            return true;
        }
        return false;
    }

    private void draw(Canvas canvas, Paint paint, int lineHeight) {
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 20, (i + 2) * lineHeight, paint);
    }

    private static Map<String, String> parse(String[] lines) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : lines) {
            int i = line.indexOf('=');
            if (i > 0) map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        return map;
    }

    @Override
    public void dispose() {
        listener = null;
        if (parent != null) parent.removeView(view);
        parent = null;
    }
}
