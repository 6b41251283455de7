/*
 * Tests IPPActivity's gallery path together with CropActivity. The setup grants the permissions
 * and registers a photo picker, so the gallery button resolves. Each test builds the screen with
 * start(), feeds picked URIs through pick(), and reads the page count label. The first test picks
 * two generated pages, cancels one crop, and then moves one corner in the crop editor. It then
 * confirms and checks the returned JPEG paths against the multi-page TIFF. The other tests cover
 * the page limit, deleting a page, and picked items that yield no image or no path.
 */
package com.alladex.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alladex.crop.CropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Document capture as the web page starts it (selectIppImage): pages picked from the gallery,
 * corners found, cropped (CropActivity), and returned as crop paths and a multi-page TIFF.
 */
@RunWith(RobolectricTestRunner.class)
public class IPPActivityTest {
    /**
     * Size of every picture page() generates; the crop test also uses it to map image coordinates
     * onto the editor view.
     */
    private static final int W = 320, H = 240;

    @Before
    public void grantAndRegisterPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // the system photo picker that ACTION_PICK_IMAGES resolves to
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_PICK_IMAGES);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName picker = new ComponentName("com.android.photopicker", "PhotoPicker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(picker, filter);
    }

    @Test
    public void pickedPagesAreCroppedAndReturnedWithTheirTiff() throws Exception {
        IPPActivity ipp = start(5);
        // Two pages: the first is white from (60,40) to (260,200), 200x160; the second from
        // (20,30) to (300,220), 280x190.
        pick(ipp, page(60, 40, 260, 200), page(20, 30, 300, 220));
        assertEquals("2장 첨부", text(ipp, R.id.txt_count));

        // the user opens the first page and cancels the crop screen: the page stays
        GridView grid = ipp.findViewById(R.id.grid_view);
        ((ViewHolder) grid.getAdapter().getView(0, null, grid).getTag()).imageview.performClick();
        // A cancelled crop comes back with an empty intent and leaves the page and the count
        // unchanged.
        shadowOf(ipp).receiveResult(shadowOf(ipp).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("2장 첨부", text(ipp, R.id.txt_count));

        // the user opens the first page: CropActivity gets the corners found on it
        ((ViewHolder) grid.getAdapter().getView(0, null, grid).getTag()).imageview.performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(ipp).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        int[] corners = ((IPPImage) toCrop.intent.getSerializableExtra(IPPActivity.GRID_VIEW_IMAGE)).getCorners();
        // Corners as x,y pairs, clockwise from top-left; right and bottom are the last white
        // pixels, 260-1=259 and 200-1=199. Each may be off by 3 because of JPEG blur.
        int[] expected = {60, 40, 259, 40, 259, 199, 60, 199};
        for (int i = 0; i < 8; i++) {
            assertTrue("corner value " + i + ": " + corners[i], Math.abs(corners[i] - expected[i]) <= 3);
        }

        // the user drags the top-left corner 20 px inwards, then confirms
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        // The crop editor is the first child of crop_frame, and the touches go to that view.
        View editor = ((ViewGroup) crop.findViewById(R.id.crop_frame)).getChildAt(0);
        // Fits the 320x240 image inside the editor while keeping its aspect ratio and centres it.
        // For example, a 640x600 editor gives scale min(2, 2.5)=2, x0=0 and y0=(600-480)/2=60.
        float scale = Math.min(editor.getWidth() / (float) W, editor.getHeight() / (float) H);
        float x0 = (editor.getWidth() - W * scale) / 2, y0 = (editor.getHeight() - H * scale) / 2;
        // Presses on the top-left corner, mapped into view coordinates, so that the editor grabs
        // that corner.
        touch(editor, MotionEvent.ACTION_DOWN, x0 + corners[0] * scale, y0 + corners[1] * scale);
        // Moves the corner 20 image pixels right and 20 down; the release below happens at the
        // same point.
        touch(editor, MotionEvent.ACTION_MOVE, x0 + (corners[0] + 20) * scale, y0 + (corners[1] + 20) * scale);
        touch(editor, MotionEvent.ACTION_UP, x0 + (corners[0] + 20) * scale, y0 + (corners[1] + 20) * scale);
        crop.findViewById(R.id.btn_crop_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        // Index 0 tells IPPActivity that the edited page is the first one.
        assertEquals(0, cropped.getIntExtra(IPPActivity.GRID_VIEW_INDEX, -1));
        int[] edited = ((IPPImage) cropped.getSerializableExtra(IPPActivity.RECOG_RESULT_IMAGE)).getCorners();
        // Compared within 1 pixel, since the move passes through float view coordinates and back.
        assertEquals(corners[0] + 20, edited[0], 1);
        assertEquals(corners[1] + 20, edited[1], 1);
        // The bottom-right x is unchanged; only the dragged corner moved.
        assertEquals(corners[4], edited[4]);
        // Hands the edited page back to IPPActivity, so the first result path is this crop.
        shadowOf(ipp).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);

        ipp.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ipp).getResultCode());
        Intent result = shadowOf(ipp).getResultIntent();
        ArrayList<String> paths = result.getStringArrayListExtra(IPPActivity.IPP_RESULT_IMAGE);
        assertEquals(2, paths.size());
        assertEquals(((IPPImage) cropped.getSerializableExtra(IPPActivity.RECOG_RESULT_IMAGE)).getCrop(), paths.get(0));

        // each crop holds only its page (white to its corners); the TIFF has one page per crop
        ImageReader tiff = ImageIO.getImageReadersByFormatName("tiff").next();
        tiff.setInput(ImageIO.createImageInputStream(new File(result.getStringExtra(IPPActivity.IPP_RESULT_TIFF))));
        // getNumImages(true) reads through the whole file; there must be one TIFF page for each
        // returned JPEG.
        assertEquals(2, tiff.getNumImages(true));
        for (int i = 0; i < 2; i++) {
            Bitmap jpeg = BitmapFactory.decodeFile(paths.get(i));
            BufferedImage tiffPage = tiff.read(i);
            assertEquals(jpeg.getWidth(), tiffPage.getWidth());
            assertEquals(jpeg.getHeight(), tiffPage.getHeight());
            // & 0xff takes the blue channel; above 200 counts as white. Points 2 px in from the
            // top-left and 3 px in from the bottom-right must lie on the page, so no dark table is
            // left around it.
            assertTrue((jpeg.getPixel(2, 2) & 0xff) > 200);
            assertTrue((tiffPage.getRGB(tiffPage.getWidth() - 3, tiffPage.getHeight() - 3) & 0xff) > 200);
        }
        // The second page kept its detected corners, so its crop is the full 280x190 white area.
        assertEquals(280, BitmapFactory.decodeFile(paths.get(1)).getWidth(), 3);
        assertEquals(190, BitmapFactory.decodeFile(paths.get(1)).getHeight(), 3);
    }

    @Test
    public void pagesStopAtMaxCountAndCanBeDeleted() throws Exception {
        // With a limit of 1, only the first of the two picked pages is kept.
        IPPActivity ipp = start(1);
        pick(ipp, page(60, 40, 260, 200), page(20, 30, 300, 220));
        assertEquals("1장 첨부", text(ipp, R.id.txt_count));

        ipp.findViewById(R.id.btn_camera).performClick();
        ipp.findViewById(R.id.btn_gallery).performClick();
        // With the limit reached, neither the camera button nor the gallery button records a
        // start; a dialog is shown instead.
        assertNull(shadowOf(ipp).getNextStartedActivityForResult());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The dialog's message names the limit.
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("최대  1개"));

        // deleting the page empties the list and leaves nothing to confirm
        GridView grid = ipp.findViewById(R.id.grid_view);
        ((ViewHolder) grid.getAdapter().getView(0, null, grid).getTag()).imagebutton.performClick();
        assertEquals("0장 첨부", text(ipp, R.id.txt_count));
        // Confirm stays disabled while the list is empty.
        assertFalse(ipp.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as the device does: no bitmap for a non-image
    public void pickedItemsWithoutAnImageOrAPathAreSkippedAndTheGoodPageKept() throws Exception {
        // Three items are picked: a .jpg file that holds text, a downloads document with a
        // non-numeric id, and one real page; only the real page may be counted.
        IPPActivity ipp = start(5);
        File notes = File.createTempFile("notes", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        java.nio.file.Files.write(notes.toPath(), "not an image".getBytes());
        // a download as newer versions name it (a non-numeric document id), whose path can't be had
        ProviderInfo downloads = new ProviderInfo();
        // Registers the downloads documents provider under its authority, with the provider
        // interface filter, so the picked URI counts as a document from it.
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        pick(ipp, Uri.fromFile(notes), DocumentsContract.buildDocumentUri(downloads.authority, "msf:12"), page(60, 40, 260, 200));
        assertEquals("1장 첨부", text(ipp, R.id.txt_count));
    }

    /**
     * Builds the screen with the given page limit; the other extras stay fixed across the tests.
     */
    private static IPPActivity start(int maxCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPPActivity.class)
                .putExtra(IPPActivity.IMAGE_QUALITY, 90)
                .putExtra(IPPActivity.IMAGE_MAX_WIDTH, 1000)
                .putExtra(IPPActivity.IMAGE_MAX_HEIGHT, 1000)
                .putExtra(IPPActivity.IMAGE_MAX_COUNT, maxCount)
                .putExtra(IPPActivity.TITLE_TEXT, "서류 제출")
                .putExtra(IPPActivity.STEP_INDICATOR, true)
                .putExtra(IPPActivity.GUIDE_TEXT, true)
                .putExtra(IPPActivity.USE_CROP, true);
        return Robolectric.buildActivity(IPPActivity.class, intent).setup().get();
    }

    /** The gallery button, then the picker's answer; waits until the pages are processed. */
    private static void pick(IPPActivity ipp, Uri... pages) throws InterruptedException {
        // Presses the gallery button, answers the recorded chooser intent with every URI in one
        // ClipData as a multiple selection, and then waits. The wait tries up to 250 times at 20
        // ms, about 5 s, and idles the main looper each time so the posted update of the count
        // label can run. If the label never changes, the method returns anyway.
        ipp.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(ipp).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("pages", pages[0]);
        for (int i = 1; i < pages.length; i++) {
            clip.addItem(new ClipData.Item(pages[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(ipp).receiveResult(chooser, Activity.RESULT_OK, picked);
        String before = text(ipp, R.id.txt_count);
        for (int i = 0; i < 250 && before.equals(text(ipp, R.id.txt_count)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to the editor.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A photo of a white page (left, top, right, bottom exclusive) on a dark table. */
    private static Uri page(int left, int top, int right, int bottom) throws Exception {
        // Fills row by row; left and top are inclusive, right and bottom exclusive. The JPEG is
        // written to the files directory at quality 95 and returned as a file URI.
        int[] pixels = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                pixels[y * W + x] = x >= left && x < right && y >= top && y < bottom ? 0xffffffff : 0xff303030;
            }
        }
        File file = File.createTempFile("page", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }
}
