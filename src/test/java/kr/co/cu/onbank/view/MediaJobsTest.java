/*
 * Drives the bridge commands that open media screens and checks what each screen hands back to the
 * page. Each test launches WebViewActivity through AppLauncher against servers started once per
 * class, sends a command, and reads which screen was started and its request code. It then builds
 * that screen from the started intent, acts on its views, and replays the screen's result into
 * WebViewActivity. The page's answer is read from the last javascript: URL the WebView loaded. So
 * mark must reset that URL before any result is handed back, and callback polls until it changes.
 * Commands that answer without a screen go through call, which invokes the hybrid interface on a
 * long-lived HandlerThread.
 */
package kr.co.cu.onbank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alladex.ipp.IPPActivity;
import com.dalvebex.reader.DataProcessor;
import com.dalvebex.reader.DataManager;
import com.dalvebex.reader.model.IdDataDto;
import com.dalvebex.reader.model.LogDataDto;
import com.dalvebex.reader.model.UploadParam;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.PagePart;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import com.nortevia.xecure.XApplication;
import kr.co.cu.onbank.view.mlrecog.IDCardResultActivity;
import kr.co.cu.onbank.view.mlrecognew.MainReaderActivity;
import kr.co.cu.onbank.view.viewer.OZViewerActivity;
import kr.co.cu.onbank.view.viewer.PDFViewActivity;
import kr.co.cu.onbank.view.custom.KeyPadActivity;
import kr.co.cu.onbank.view.portsip.VideoCallActivity;
import kr.co.cu.onbank.plugins.portsip.util.CallManager;
import kr.co.cu.onbank.plugins.portsip.util.Session;
import kr.co.cu.commonmodule.define.AppDefine;
import stubs.server.MediaRoutes;

/**
 * Jobs 13, 14, 20-22: document capture and upload, ID-card reading and its server check, the
 * profile photo, the report viewer, the PDF viewer, the video call and the text keypad screen, as the page starts them
 * (bridge command → WebViewActivity's request code → screen → the page's callback).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Runs once for the whole class, so every test shares the same running servers and any data
     * they keep.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // These are the servers that AppLauncher.start, the uploads and the card check below send
        // their requests to.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        // Runs after the last test of the class.
        AppLauncher.stopServers();
    }

    @Before
    public void grantAndRegisterPicker() {
        // Registers one back-facing camera at index 0, so that code enumerating cameras finds one
        // before any test opens a capture or reader screen.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // Grants these permissions up front, so the screens' permission checks pass without a
        // request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity that answers ACTION_PICK_IMAGES with the default category, so the
        // capture screen's gallery button resolves to it and starts it for a result.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName picker = new ComponentName("com.android.photopicker", "PhotoPicker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** The bridge command; returns what it started for a result. */
    static ShadowActivity.IntentForResult command(WebViewActivity main, String command, JSONObject param) throws Exception {
        // Sends the message the page would send, always with the callback name cb, which parse
        // later expects as the javascript:cb( prefix.
        AppLauncher.bridge(main, new JSONObject().put("command", command).put("param", param).put("callback", "cb").toString());
        // Returns null if the command started nothing for a result; the tests read requestCode and
        // intent from it directly.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * The one callback of a command that answers, possibly after a server request. The command
     * runs on a JavaBridge thread that stays, as WebView's does: a request started there answers
     * through that thread's looper.
     */
    static JSONObject call(WebViewActivity main, String command, JSONObject param) throws Exception {
        android.webkit.WebView webView = main.findViewById(R.id.webView);
        // Marks the page first, so that a reply identical to the previous callback still counts as
        // new.
        String before = mark(main);
        // Finds the object registered under the name hybrid and looks up nativeCall(String) by
        // reflection, as the page would reach it.
        Object hybrid = shadowOf(webView).getJavascriptInterface("hybrid");
        java.lang.reflect.Method nativeCall = hybrid.getClass().getMethod("nativeCall", String.class);
        String json = new JSONObject().put("command", command).put("param", param).put("callback", "cb").toString();
        // Created lazily on first use and never quit, so one thread and its looper serve every
        // call in the JVM and stay alive while a server request answers through them.
        if (javaBridge == null) {
            javaBridge = new android.os.HandlerThread("JavaBridge");
            javaBridge.start();
        }
        // Posts instead of calling directly, so the command runs off the main thread and the test
        // thread stays free to pump the main looper in waitFor.
        new android.os.Handler(javaBridge.getLooper()).post(() -> {
            try {
                nativeCall.invoke(hybrid, json);
            } catch (Exception e) {
                // This throws on the JavaBridge thread, not on the test thread, so a failing
                // command shows up in the test only as the timeout in waitFor.
                throw new IllegalStateException(e);
            }
        });
        return callback(main, before);
    }

    /**
     * Static, so it is shared by all tests and all call invocations.
     */
    private static android.os.HandlerThread javaBridge;

    /** The page's callback after a screen's result is handed back to WebViewActivity. */
    static JSONObject resultCallback(WebViewActivity main, ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        // Marks the page before replaying the result, for the same reason as in call.
        String before = mark(main);
        // Replays the screen's own result code and intent into WebViewActivity under the intent it
        // started. The screen must have set its result before this point.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return callback(main, before);
    }

    /** Marks the page's last load, so that a callback equal to the one before is seen too. */
    static String mark(WebViewActivity main) {
        ((android.webkit.WebView) main.findViewById(R.id.webView)).loadUrl("about:blank");
        // Returns the same URL just loaded, which callback compares against to notice the next
        // load.
        return "about:blank";
    }

    static JSONObject callback(WebViewActivity main, String before) throws Exception {
        android.webkit.WebView webView = main.findViewById(R.id.webView);
        // Waits until the last loaded URL differs from the mark. String.valueOf turns a null URL
        // into "null", so it cannot throw.
        waitFor(() -> !String.valueOf(shadowOf(webView).getLastLoadedUrl()).equals(before));
        return parse(shadowOf(webView).getLastLoadedUrl());
    }

    static JSONObject parse(String url) throws Exception {
        // Requires the exact form javascript:cb(...);. The URL is the assertion message, so a
        // failure shows what was loaded.
        assertTrue(url, url.startsWith("javascript:cb(") && url.endsWith(");"));
        // Strips the prefix and the trailing ");". For example, javascript:cb('{"result":"S"}');
        // leaves '{"result":"S"}' in single quotes.
        String literal = url.substring("javascript:cb(".length(), url.length() - ");".length());
        // WebViewActivity passes a JSON string literal; webJSInterface a quoted object
        return new JSONObject(literal.startsWith("'") ? literal.substring(1, literal.length() - 1)
                : (String) new org.json.JSONTokener(literal).nextValue());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 750 times with a 20 ms sleep each, roughly 15 s plus looper time. Each round
        // idles the main looper so that posted callbacks run. A condition already true returns
        // without sleeping.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop; if the condition is still false, the test fails with
        // the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether the viewer holds a drawn image of the page: white paper with something drawn on it. */
    static boolean drawn(PDFView view, int page) {
        try {
            // Reads PDFView's private cacheManager field and the getThumbnails method of its type.
            // If either name changes in the library, this ends in the IllegalStateException below.
            java.lang.reflect.Field cache = PDFView.class.getDeclaredField("cacheManager");
            cache.setAccessible(true);
            java.lang.reflect.Method thumbnails = cache.getType().getMethod("getThumbnails");
            thumbnails.setAccessible(true);
            for (PagePart part : (java.util.List<PagePart>) thumbnails.invoke(cache.get(view))) {
                Bitmap image = part.getRenderedBitmap();
                // Copies every pixel of the part's bitmap for the two checks below.
                int[] pixels = new int[image.getWidth() * image.getHeight()];
                image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                // Counts only a part of the asked page that has both white and non-white pixels.
                // An all-white bitmap or one with no white at all does not count.
                if (part.getPage() == page && java.util.Arrays.stream(pixels).anyMatch(p -> p == android.graphics.Color.WHITE)
                        && java.util.Arrays.stream(pixels).anyMatch(p -> p != android.graphics.Color.WHITE)) {
                    return true;
                }
            }
            // No matching part yet; waitFor keeps calling until one appears.
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the chosen items in ClipData, the form in which a multi-select picker returns them.
     */
    static Intent picked(ClipData clip) {
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    static Uri page(int w, int h) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            // For w=320, h=240, a pixel is white when 40 < x < 280 and 30 < y < 210; every other
            // pixel is 0xff303030.
            pixels[i] = x > w / 8 && x < w * 7 / 8 && y > h / 8 && y < h * 7 / 8 ? 0xffffffff : 0xff303030;
        }
        // The file goes in the app's own files directory, where the app under test can open it.
        File file = File.createTempFile("page", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 95.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app
    public void documentPagesPickedOnTheCaptureScreenAreUploaded() throws Exception {
        // Each test launches its own WebViewActivity against the shared servers.
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // Asks for at most 5 pages, with a title for the capture screen.
        ShadowActivity.IntentForResult started = command(main, "selectImage", new JSONObject().put("max_count", 5).put("title", "서류 제출"));
        // Request code 1202 and the component name show which screen the command chose.
        assertEquals(1202, started.requestCode);
        assertEquals(IPPActivity.class.getName(), started.intent.getComponent().getClassName());

        // the capture screen: two pages from the gallery, then confirm
        IPPActivity ipp = Robolectric.buildActivity(IPPActivity.class, started.intent).setup().get();
        // The gallery button starts the picker registered in grantAndRegisterPicker for a result.
        ipp.findViewById(com.alladex.ipp.R.id.btn_gallery).performClick();
        // Its intent is kept only as the key for receiveResult below.
        Intent chooser = shadowOf(ipp).getNextStartedActivityForResult().intent;
        // Picks two pages at once, a 320×240 landscape page and a 240×320 portrait page.
        ClipData clip = ClipData.newRawUri("pages", page(320, 240));
        clip.addItem(new ClipData.Item(page(240, 320)));
        // Replays the picker's answer into the capture screen as RESULT_OK.
        shadowOf(ipp).receiveResult(chooser, Activity.RESULT_OK, picked(clip));
        TextView count = ipp.findViewById(com.alladex.ipp.R.id.txt_count);
        // The screen processes the pages asynchronously, so the test waits until the count text
        // begins with 2.
        waitFor(() -> count.getText().toString().startsWith("2"));
        // Confirm sets the screen's result, which resultCallback then hands to WebViewActivity.
        ipp.findViewById(com.alladex.ipp.R.id.btn_confirm).performClick();

        JSONObject picked = resultCallback(main, started, ipp);
        assertEquals("S", picked.getString("result"));
        // The page learns how many pages were kept: 2, matching the two picked.
        assertEquals(2, picked.getJSONObject("param").getInt("count"));

        // the upload: the bank server gets IMG1, IMG2 and COUNT 2
        JSONObject uploaded = call(main, "sendMultiFile", new JSONObject().put("showLoading", false));
        assertEquals("S", uploaded.getString("result"));
        JSONObject param = uploaded.getJSONObject("param");
        // The bank server's uploads are keyed by the FILE_UPL_NO that the reply carries, each
        // holding a map of parts to bytes.
        Map<String, byte[]> files = AppLauncher.bank.uploads.get(param.getString("FILE_UPL_NO"));
        assertEquals(2, files.size());
        assertEquals(2, param.getJSONArray("FILE_REC").length());
        // The first file record is named IMG1.
        assertEquals("IMG1", param.getJSONArray("FILE_REC").getJSONObject(0).getString("PART_NM"));

        // the files went with the upload: a second send has nothing
        JSONObject again = call(main, "sendMultiFile", new JSONObject());
        assertEquals("F", again.getString("result"));
        assertEquals("업로드할 파일이 없습니다.", again.getString("errorMessage"));
    }

    @Test
    public void captureLeftWithoutPagesAnswersF() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // An empty param still opens the capture screen.
        ShadowActivity.IntentForResult started = command(main, "selectImage", new JSONObject());
        IPPActivity ipp = Robolectric.buildActivity(IPPActivity.class, started.intent).setup().get();
        // Back with no pages picked sets a result that the page sees as F.
        ipp.findViewById(com.alladex.ipp.R.id.btn_back).performClick();
        assertEquals("F", resultCallback(main, started, ipp).getString("result"));
    }

    /** The reader's encrypted result for a card, as MainReaderActivity.processUploadData makes it. */
    static String readerResult(String type, String name, String rrn, String issueDate, String licence) {
        IdDataDto dto = new IdDataDto();
        dto.setIdName(name);
        dto.setIdNumber(rrn);
        dto.setIdIssuedDate(issueDate);
        dto.setIdType(type);
        dto.setIdLicenseNumber(licence);
        UploadParam upload = new UploadParam();
        // The log part is an empty LogDataDto; only the card fields are filled.
        upload.setInfoJson(DataManager.generateResultToJson(dto, new LogDataDto()));
        // Encrypts with the key MediaRoutes.publicKey returns. The string produced is what the
        // test stores under ENC_VRECOG_PARAM.
        return new DataProcessor(RuntimeEnvironment.getApplication()).generateEncryptedData(MediaRoutes.publicKey(), upload);
    }

    @Test
    public void idCardReadingStopsAtTheLicenceCheckAndTheResultScreenChecksTheCard() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // COMON_INPT_DATA is a JSON string; the test checks later that the 1216 screen receives it
        // unchanged.
        JSONObject param = new JSONObject().put("COMON_INPT_DATA", "{\"CHNL\":\"MOB\"}");
        ShadowActivity.IntentForResult reading = command(main, "getIdCardAuteInfo", param);
        // 1214 marks the reader screen.
        assertEquals(1214, reading.requestCode);
        assertEquals(MainReaderActivity.class.getName(), reading.intent.getComponent().getClassName());

        // the reader with the key the app ships: the engine refuses it
        MainReaderActivity reader = Robolectric.buildActivity(MainReaderActivity.class, reading.intent).setup().get();
        // The reader's licence check answers asynchronously, so the test waits for its dialog. Its
        // message must begin with License.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString(), shadowOf(refused).getMessage().toString().startsWith("License"));
        // the reader stays while its message shows; OK closes it
        assertTrue(!reader.isFinishing());
        // Pressing OK on the licence message is what finishes the reader.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reader::isFinishing);

        // past the licence (a result the reader would have stored): the result screen, 1216
        MediaRoutes.cards.put("9001011234567", new MediaRoutes.IdCard("홍길동", "9001011234567", "20200315", ""));
        // Stores the reader result directly. Its number 900101-1234567 and date 2020.03.15
        // correspond to the card registered with the server just before: 9001011234567, issued
        // 20200315.
        XApplication.getInstance().getPreference().setString("ENC_VRECOG_PARAM", readerResult("korId", "홍길동", "900101-1234567", "2020.03.15", null));
        // The reader screen is not used again: RESULT_OK with IDCARD_TYPE 1 goes straight to
        // WebViewActivity, which then starts the result screen.
        shadowOf(main).receiveResult(reading.intent, Activity.RESULT_OK, new Intent().putExtra("IDCARD_TYPE", 1));
        ShadowActivity.IntentForResult checking = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1216, checking.requestCode);
        // The common input passed to 1214 reaches 1216 unchanged.
        assertEquals("{\"CHNL\":\"MOB\"}", checking.intent.getStringExtra("COMON_INPT_DATA"));

        // the user asks to read the card again: the reader starts anew
        IDCardResultActivity retried = Robolectric.buildActivity(IDCardResultActivity.class, checking.intent).setup().get();
        // Retry sets a result that makes WebViewActivity start the reader again with 1214. The
        // result intent is null.
        retried.findViewById(R.id.btn_retry).performClick();
        shadowOf(main).receiveResult(checking.intent, shadowOf(retried).getResultCode(), null);
        assertEquals(1214, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The result screen built below reads this value, so it is stored again after the retry.
        XApplication.getInstance().getPreference().setString("ENC_VRECOG_PARAM", readerResult("korId", "홍길동", "900101-1234567", "2020.03.15", null));

        // A fresh result screen is built from the same 1216 intent.
        IDCardResultActivity result = Robolectric.buildActivity(IDCardResultActivity.class, checking.intent).setup().get();
        EditText name = result.findViewById(R.id.idName);
        // The fields are filled asynchronously; the name appears last to be waited on.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("홍길동", name.getText().toString());
        // Only the first six digits of 900101-1234567 appear in the number field.
        assertEquals("900101", ((EditText) result.findViewById(R.id.idNumber)).getText().toString());
        // The stored date 2020.03.15 is shown as 20200315.
        assertEquals("20200315", ((EditText) result.findViewById(R.id.idIssueDate)).getText().toString());

        // a wrong issue date: the server refuses, the screen says so and stays
        ((EditText) result.findViewById(R.id.idIssueDate)).setText("20200316");
        // A date one day off from the registered 20200315 makes the server refuse the check.
        result.findViewById(R.id.btn_confirm).performClick();
        // A new dialog, different from the licence one, shows the refusal, and the screen does not
        // finish.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertTrue(!result.isFinishing());

        ((EditText) result.findViewById(R.id.idIssueDate)).setText("20200315");
        // With the registered date, the check succeeds and the screen finishes.
        result.findViewById(R.id.btn_confirm).performClick();
        waitFor(result::isFinishing);
        JSONObject page = resultCallback(main, checking, result);
        assertEquals("S", page.getString("result"));
        // The page receives the checked name as RLNM.
        assertEquals("홍길동", page.getJSONObject("param").getString("RLNM"));
        // After success the stored reader result is emptied.
        assertEquals("", XApplication.getInstance().getPreference().getString("ENC_VRECOG_PARAM", ""));
    }

    /** A photo of the gallery (MediaStore): its row with the file path (or only its name), and its content. */
    static Uri galleryPhoto(File file, boolean withPath) {
        // A provider that answers every query with one row, whatever the URI, projection or
        // selection.
        android.content.ContentProvider media = new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            // The one column is _data holding the file path when withPath is true, otherwise only
            // the display name.
            public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{withPath ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
                cursor.addRow(new Object[]{withPath ? file.getPath() : file.getName()});
                return cursor;
            }
            // Serves the file's bytes read-only for any URI, so the app can still read the photo
            // when it has no path.
            public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            }
            // Every URI reports image/jpeg.
            public String getType(Uri uri) { return "image/jpeg"; }
            // Writes are not supported: insert returns null and delete and update return 0.
            public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        };
        // Installs the provider under MediaStore's authority. A later call in the same test
        // installs a new one in its place.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // The returned content URI is only a key; the provider answers the same row for any URI.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    }

    @Test
    public void profilePhotoFromTheGalleryComesBackAsBase64AndUploads() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // type 2 makes callProfile open the gallery with ACTION_PICK under 1213 rather than start
        // an app screen.
        ShadowActivity.IntentForResult gallery = command(main, "callProfile", new JSONObject().put("type", 2));
        assertEquals(1213, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        // No screen of the app is involved, so the test marks and replays the result by hand
        // instead of using resultCallback.
        String before = mark(main);
        // Picks a 512×384 photo, served with its file path.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto(new File(page(512, 384).getPath()), true)));
        JSONObject photo = callback(main, before);
        assertEquals("S", photo.getString("result"));
        byte[] jpeg = android.util.Base64.decode(photo.getJSONObject("param").getString("base64"), android.util.Base64.DEFAULT);
        Bitmap shown = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The base64 JPEG sent back is 256 wide, half of the 512-wide source.
        assertEquals(256, shown.getWidth());

        // type 2 uploads the profile photo: exactly one file reaches the bank server.
        JSONObject uploaded = call(main, "sendMultiFile", new JSONObject().put("type", "2").put("showLoading", false));
        assertEquals("S", uploaded.getString("result"));
        assertEquals(1, AppLauncher.bank.uploads.get(uploaded.getJSONObject("param").getString("FILE_UPL_NO")).size());

        // a gallery whose provider answers no _data column (no file path): the photo still comes back
        gallery = command(main, "callProfile", new JSONObject().put("type", 2));
        // The second pick goes through the provider that has no path column, to show the photo
        // still comes back without a file path.
        before = mark(main);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto(new File(page(512, 384).getPath()), false)));
        assertEquals("S", callback(main, before).getString("result"));
    }

    @Test
    public void reportViewerShowsTheReportsParametersAndAnswersThePage() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // Without a value the command answers at once, through call, with the
        // alert_viewer_file_empty message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_viewer_file_empty),
                call(main, "showOzViewer", new JSONObject()).getString("errorMessage"));

        // The value is newline-separated key=value lines: a server, a report name and one
        // argument.
        String value = "connection.servlet=/oz/server\nconnection.reportname=/cu/transfer.ozr\nconnection.args1=amount=10000";
        ShadowActivity.IntentForResult viewing = command(main, "showOzViewer", new JSONObject().put("value", value).put("title", "이체확인증"));
        // 1209 marks the report viewer.
        assertEquals(1209, viewing.requestCode);
        OZViewerActivity viewer = Robolectric.buildActivity(OZViewerActivity.class, viewing.intent).setup().get();
        android.view.ViewGroup parent = viewer.findViewById(R.id.ozviewer_parent_view);
        // The first child of the parent's first child is a TextView listing the parameters
        // received.
        TextView shown = (TextView) ((android.view.ViewGroup) parent.getChildAt(0)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("connection.reportname=/cu/transfer.ozr"));
        // btnRight closes the viewer with a result the page sees as S.
        viewer.findViewById(R.id.btnRight).performClick();
        assertEquals("S", resultCallback(main, viewing, viewer).getString("result"));

        // a report without a name: the viewer's error goes back to the page
        viewing = command(main, "showOzViewer", new JSONObject().put("value", "connection.servlet=/oz/server"));
        // Without connection.reportname the viewer fails on its own.
        viewer = Robolectric.buildActivity(OZViewerActivity.class, viewing.intent).setup().get();
        // Idles so the viewer's error result is set before it is handed back.
        ShadowLooper.idleMainLooper();
        JSONObject error = resultCallback(main, viewing, viewer);
        assertEquals("F", error.getString("result"));
        // The viewer's error code 1001 reaches the page in param.code.
        assertEquals("1001", error.getJSONObject("param").getString("code"));
    }

    @Test
    public void pdfViewerDownloadsTheDocumentAndShowsItsPages() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // Each form feed starts a new page: guide has two pages, terms three.
        AppLauncher.bank.documents.put("guide", "Product guide\fFees");
        AppLauncher.bank.documents.put("terms", "Terms\fRates\fRefunds");
        // The file name in the URL, guide.pdf, is what the title shows later.
        String url = AppLauncher.bank.getDomain() + "/mbmainpt/doc/guide.pdf";
        ShadowActivity.IntentForResult viewing = command(main, "showPdfViewer", new JSONObject().put("url", url).put("title", "상품설명서"));
        // 1210 marks the PDF viewer.
        assertEquals(1210, viewing.requestCode);
        PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, viewing.intent).setup().get();
        // downloaded and opened: its two A4 pages, the first drawn, then the second when moved to
        PDFView guide = pdf.findViewById(R.id.pdfView);
        // Rendering is asynchronous, so the test waits until page 0 is drawn before counting
        // pages.
        waitFor(() -> drawn(guide, 0));
        assertEquals(2, guide.getPageCount());
        // The title is the file name followed by current page / page count.
        assertEquals("guide.pdf 1 / 2", pdf.getTitle().toString());
        // Height over width is 842/595 ≈ 1.415, the A4 ratio in points, within 0.01.
        assertEquals(842f / 595f, guide.getPageSize(1).getHeight() / guide.getPageSize(1).getWidth(), 0.01f);
        // Moving to page 1 renders that page and changes the title to 2 / 2.
        guide.jumpTo(1);
        waitFor(() -> drawn(guide, 1));
        assertEquals("guide.pdf 2 / 2", pdf.getTitle().toString());
        // btnRight closes with F; in the next document btnBottomConfirm closes with S.
        pdf.findViewById(R.id.btnRight).performClick();
        assertEquals("F", resultCallback(main, viewing, pdf).getString("result"));

        // a document of three pages
        viewing = command(main, "showPdfViewer", new JSONObject().put("url", AppLauncher.bank.getDomain() + "/mbmainpt/doc/terms.pdf"));
        PDFViewActivity second = Robolectric.buildActivity(PDFViewActivity.class, viewing.intent).setup().get();
        PDFView terms = second.findViewById(R.id.pdfView);
        waitFor(() -> drawn(terms, 0));
        assertEquals(3, terms.getPageCount());
        assertEquals("terms.pdf 1 / 3", second.getTitle().toString());
        second.findViewById(R.id.btnBottomConfirm).performClick();
        assertEquals("S", resultCallback(main, viewing, second).getString("result"));

        // a document the server doesn't hold: the download fails, no document is opened
        ShadowLog.clear();
        viewing = command(main, "showPdfViewer", new JSONObject().put("url", AppLauncher.bank.getDomain() + "/mbmainpt/doc/none.pdf"));
        pdf = Robolectric.buildActivity(PDFViewActivity.class, viewing.intent).setup().get();
        PDFView view = pdf.findViewById(R.id.pdfView);
        // A fixed wait: a failed download offers nothing to wait for, so the test sleeps and then
        // idles the looper.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // No pages and no PDFView logs show that no document was opened.
        assertEquals(0, view.getPageCount());
        assertTrue(ShadowLog.getLogsForTag("PDFView").isEmpty());
        // Without a url the command answers F through call, with no screen.
        assertEquals("F", call(main, "showPdfViewer", new JSONObject()).getString("result"));
    }

    @Test
    public void videoCallDialsTheCounselNumberAndHangsUp() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // 1208 marks the video call screen.
        ShadowActivity.IntentForResult calling = command(main, "videoCall", new JSONObject().put("phoneno", "01012345678"));
        assertEquals(1208, calling.requestCode);
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, calling.intent).setup().get();
        // Idling lets the call screen register and dial before its session is read.
        ShadowLooper.idleMainLooper();
        assertTrue(!call.isFinishing());
        Session line = CallManager.Instance().getCurrentSession();
        // The remote party is AppDefine.VideoCallNum, not the phoneno passed in.
        assertEquals(AppDefine.VideoCallNum, line.remote);
        // The call is still TRYING, with video, so the hang-up below happens before it is
        // answered.
        assertEquals(Session.CALL_STATE_FLAG.TRYING, line.state);
        assertTrue(line.hasVideo);

        // the call screen (VideoCallFragment): the user hangs up before the counsellor answers
        call.findViewById(R.id.btnHangup).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
        assertTrue(line.IsIdle());
        assertEquals("F", resultCallback(main, calling, call).getString("result"));

        // the system destroys the call screen while the call is active: the call is hung up
        calling = command(main, "videoCall", new JSONObject().put("phoneno", "01012345678"));
        // The controller is kept so the test can drive the screen's lifecycle by hand.
        ActivityController<VideoCallActivity> screen = Robolectric.buildActivity(VideoCallActivity.class, calling.intent).setup();
        assertEquals(Session.CALL_STATE_FLAG.TRYING, CallManager.Instance().getCurrentSession().state);
        // Destroying the screen while the call is TRYING leaves the current session idle.
        screen.pause().stop().destroy();
        assertTrue(CallManager.Instance().getCurrentSession().IsIdle());

        // without a phone number the registration fails and the page gets F at once
        calling = command(main, "videoCall", new JSONObject());
        // With no phone number the screen finishes while it is being set up, and the page gets F.
        call = Robolectric.buildActivity(VideoCallActivity.class, calling.intent).setup().get();
        assertTrue(call.isFinishing());
        assertEquals("F", resultCallback(main, calling, call).getString("result"));
    }

    @Test
    public void textKeypadScreenHandsTheTypedTextToThePage() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        ShadowActivity.IntentForResult typing = command(main, "callKeyPad", new JSONObject());
        // 1223 marks the keypad screen.
        assertEquals(1223, typing.requestCode);
        // The command passes a non-empty byte array extra named background.
        assertTrue(typing.intent.getByteArrayExtra("background").length > 0);
        KeyPadActivity keypad = Robolectric.buildActivity(KeyPadActivity.class, typing.intent).setup().get();
        ((EditText) keypad.findViewById(R.id.customEditText)).setText("hong01");
        // Closing after typing hands the text back.
        keypad.findViewById(R.id.btnClose).performClick();
        // Idles the main looper for 200 ms, for tasks posted with a delay, before checking that
        // the screen has finished.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(keypad.isFinishing());
        JSONObject typed = resultCallback(main, typing, keypad);
        assertEquals("S", typed.getString("result"));
        // The page receives the typed text itself as param, not an object.
        assertEquals("hong01", typed.getString("param"));
    }
}
