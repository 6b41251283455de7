/*
 * Tests one photo's path from IPPActivity through CameraActivity and back into cropping. A shadow
 * replaces Camera.takePicture, so the shutter hands the JPEG built in the test straight to the
 * picture callback. The picture is a 320x240 landscape image with a white 240x180 rectangle on a
 * dark background. The saved shot must come back turned to 240x320, and the crop that IPPActivity
 * opens must hold only the white page, about 180x240. Robolectric only records activity starts, so
 * the test moves results between screens by hand with receiveResult.
 */
package com.alladex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alladex.crop.CropActivity;
import com.alladex.ipp.IPPActivity;
import com.alladex.ipp.IPPImage;
import com.alladex.ipp.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/**
 * Shooting a page: IPPActivity's camera button, CameraActivity's shutter, the picture back to
 * IPPActivity, which opens the crop screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.PictureCamera.class)
public class CameraActivityTest {
    /**
     * Static so that the shadow, which Robolectric creates itself, can read the bytes the test
     * sets.
     */
    static byte[] picture;

    /** The host's camera, whose pictures are the JPEG the test sets. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * The Camera being shadowed; it is passed to the callback as the real camera would pass
         * itself.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the shutter callback and then the JPEG callback synchronously; the raw
            // callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Test
    public void shotPageGoesBackToTheListAndOnToCropping() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        int[] pixels = new int[320 * 240];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 320, y = i / 320;
            // White for x 40..279 and y 30..209, which is a 240x180 page; every other pixel is
            // dark grey.
            pixels[i] = x >= 40 && x < 280 && y >= 30 && y < 210 ? 0xffffffff : 0xff303030;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        picture = jpeg.toByteArray();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), IPPActivity.class)
                .putExtra(IPPActivity.IMAGE_QUALITY, 90).putExtra(IPPActivity.IMAGE_MAX_WIDTH, 1000)
                .putExtra(IPPActivity.IMAGE_MAX_HEIGHT, 1000).putExtra(IPPActivity.IMAGE_MAX_COUNT, 3)
                .putExtra(IPPActivity.TITLE_TEXT, "서류 제출").putExtra(IPPActivity.STEP_INDICATOR, false)
                .putExtra(IPPActivity.GUIDE_TEXT, false).putExtra(IPPActivity.USE_CROP, true);
        IPPActivity ipp = Robolectric.buildActivity(IPPActivity.class, start).setup().get();
        ipp.findViewById(R.id.btn_camera).performClick();
        // The camera button starts CameraActivity for a result with CAMERA_REQUEST_CODE; that
        // intent then builds the camera screen.
        ShadowActivity.IntentForResult toCamera = shadowOf(ipp).getNextStartedActivityForResult();
        assertEquals(IPPActivity.CAMERA_REQUEST_CODE, toCamera.requestCode);

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup();
        CameraActivity camera = controller.get();
        SurfaceView preview = camera.findViewById(R.id.preview_view);
        // Sends surfaceCreated to every registered callback, as a device does once the preview
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Runs the work posted to the main looper, both before the shutter tap and after it.
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.shutter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent shot = shadowOf(camera).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(shot.getStringExtra(IPPActivity.CAMERA_RESULT_IMAGE));
        // The 320x240 shot is saved with its sides swapped: 240 wide and 320 tall.
        assertEquals("turned upright for the portrait screen", 240, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // The static CameraControl instance must have let go of its camera once the picture was
        // taken.
        assertNull("camera closed after the shot", CameraControl.camControl.mCamera);
        // Takes the camera screen through the rest of its lifecycle before the result goes back to
        // IPPActivity.
        controller.pause().stop().destroy();

        // Gives the shot to IPPActivity as the camera's answer; with USE_CROP set, it then starts
        // CropActivity for the new page.
        shadowOf(ipp).receiveResult(toCamera.intent, Activity.RESULT_OK, shot);
        ShadowActivity.IntentForResult toCrop = shadowOf(ipp).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        IPPImage page = (IPPImage) toCrop.intent.getSerializableExtra(IPPActivity.GRID_VIEW_IMAGE);
        Bitmap crop = BitmapFactory.decodeFile(page.getCrop());
        // Once turned, the 240x180 white area is 180 wide and 240 tall; the tolerance of 3 covers
        // JPEG blur at the edges.
        assertEquals("the page, 180 x 240 once turned", 180, crop.getWidth(), 3);
        assertEquals(240, crop.getHeight(), 3);
    }
}
