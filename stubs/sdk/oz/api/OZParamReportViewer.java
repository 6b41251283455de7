// Stand-in for the OZ report renderer (native, not rebuilt). It shows the report's parameter
// lines as text in the host view, reports a report without connection.reportname through
// OZErrorCommand, and for "save<format>" draws that text into a PNG/JPG (or a one-page PDF) at
// export.path + export.filename and reports the result through OZExportCommand when
// viewer.exportcommand=true. Callbacks arrive on the main thread, after the call returns.
package oz.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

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
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), paint, lineHeight);
            writePdf(bitmap, out);
            return true;
        }
        return false;
    }

    /** A one-page PDF whose page is the bitmap (RGB, deflated), at 72 dpi: 1 pixel = 1 point. */
    private static void writePdf(Bitmap bitmap, OutputStream out) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < argb.length; i++) {
            rgb[3 * i] = (byte) (argb[i] >> 16);
            rgb[3 * i + 1] = (byte) (argb[i] >> 8);
            rgb[3 * i + 2] = (byte) argb[i];
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(image)) {
            z.write(rgb);
        }
        byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im1 Do Q").getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        ascii(pdf, "%PDF-1.4\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im1 4 0 R >> >> /Contents 5 0 R >>" };
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.size());
            ascii(pdf, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        offsets.add(pdf.size());
        ascii(pdf, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.size() + " >>\nstream\n");
        image.writeTo(pdf);
        ascii(pdf, "\nendstream\nendobj\n");
        offsets.add(pdf.size());
        ascii(pdf, "5 0 obj\n<< /Length " + content.length + " >>\nstream\n");
        pdf.write(content);
        ascii(pdf, "\nendstream\nendobj\n");
        int xref = pdf.size();
        StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        ascii(pdf, sb.toString());
        pdf.writeTo(out);
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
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
