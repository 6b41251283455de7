/*
 * Runs an ID-card scan screen built on the vRecognizer camera reader. onCreate fills the scanner
 * config with its type, timeouts and quality thresholds, then initCameraLayout either builds the
 * preview at once or requests permissions and continues in onRequestPermissionsResult.
 * setSurfaceViewLayout creates the recognizer, wires its callback, attaches a CustomRectViewLayer
 * overlay and adds the preview to the layout; onResume resumes and starts it, and onPause stops
 * and pauses it. Callbacks are posted to the UI thread: a success stores an encrypted result in
 * preferences and returns the card type to the caller, and an error shows a dialog that closes the
 * screen. The recognizer lives in a static field shared across instances, with a per-instance copy
 * used for release.
 */
package kr.co.cu.onbank.view.mlrecognew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.data.Rect;
import com.dalvebex.idcr.exception.AlreadyInUseException;
import com.dalvebex.idcr.exception.CameraOpenFailException;
import com.dalvebex.idcr.exception.CocException;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.types.ScannerType;
import com.dalvebex.reader.DataManager;
import com.dalvebex.reader.DataProcessor;
import com.dalvebex.reader.RecognizerCode;
import com.dalvebex.reader.RecognizerCode.MessageCode;
import com.dalvebex.reader.callback.vRecognizerCallback;
import com.dalvebex.reader.model.IdDataDto;
import com.dalvebex.reader.model.LogDataDto;
import com.dalvebex.reader.model.UploadParam;
import com.dalvebex.reader.vRecognizer;
import com.dalvebex.reader.vRecognizerResult;
import com.nortevia.xecure.XApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainReaderActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult checks to recognise its own permission request.
     */
    private static final int PERMISSION_REQUEST_ID = 11;
    private static final String TAG = "RobiVMainActivityLOG";

    private boolean requestPermissionGranted = false;
    private AndroidConfig mConfig = new AndroidConfig();
    /**
     * Static, so onPause, restartPreview and onSuccessResultForIdcard act on whichever recognizer
     * was created most recently, by any instance.
     */
    private static vRecognizer mVRecognizer;
    private vRecognizer mOwnRecognizer;
    vRecognizerResult mResult = null;
    /**
     * Filled by the getLastFullFrameImage callback only when a bitmap arrives, so the image and
     * its rect list always come from the same frame.
     */
    private Bitmap mLastFullFrameImage = null;
    private List<com.dalvebex.idcr.data.Rect> mRectList = null;
    private static final int MAX_RETRY = 10;

    /**
     * Generated once when the class loads, so every instance in the process sees the same value.
     */
    private static String mUserUUID = UUID.randomUUID().toString();

    private static boolean mDataUpoad = false;

    /**
     * Set in onCreate to the most recently created instance.
     */
    static Activity activity_context;

    Bitmap inCompleteImage;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in setUiOverlay; it is handled exactly like
        // the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
                    return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity_context = this;
        // setSurfaceViewLayout sets this same layout again before adding the preview, so this view
        // tree is replaced once permissions are granted.
        setContentView(R.layout.activity_idcard_main);

        XApplication app = XApplication.getInstance();
        PreferenceUtil pref = app.getPreference();

        Intent intent = getIntent();

        mConfig.scannerType = ScannerType.ID;

        // The thresholds are put into the JSON object as strings and parsed back into numbers
        // below.
        JSONObject eventInfo = new JSONObject();
        try {
            eventInfo.put("GUIDELINE_TIME_OUT", "30");
            eventInfo.put("COMPLETE_TIME_OUT", "60");
            eventInfo.put("LIGHT_REFLECTION", "0.015");
            eventInfo.put("GRAY_SCALE", "0.38");
            eventInfo.put("FACE_PHOTO_CLARITY", "0.915");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mConfig.licenseKey = "YOUR_LICENSE_KEY";
        mConfig.enableFullScreen = false;
        mConfig.timeoutDisabled = false;

        {
            try {
                mConfig.thresholdPreset = true;
                // With the values above, detectTimeout becomes 30 and recogTimeout 60; specular,
                // colour and face thresholds become 0.015, 0.38 and 0.915.
                mConfig.detectTimeout = Integer.parseInt(eventInfo.getString("GUIDELINE_TIME_OUT"));
                mConfig.recogTimeout = Integer.parseInt(eventInfo.getString("COMPLETE_TIME_OUT"));

                mConfig.specularRatioThreshold = Float.parseFloat(eventInfo.getString("LIGHT_REFLECTION"));
                mConfig.colorScoreThreshold = Float.parseFloat(eventInfo.getString("GRAY_SCALE"));
                mConfig.faceScoreThreshold = Float.parseFloat(eventInfo.getString("FACE_PHOTO_CLARITY"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This has to follow the config setup, because setUiOverlay reads enableFullScreen and
        // setSurfaceViewLayout hands mConfig to both the recognizer and the overlay.
        initCameraLayout();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // Don't do anything until we have permissions.
        if (requestPermissionGranted) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide Status Bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // screen stay on
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // restartPreview returns false when there is no recognizer, when resume reports false
            // or when it throws; the failure is only logged.
            if (!restartPreview()) {
                Log.e(TAG, "can not support camera.");
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();

        if (mVRecognizer != null) {
            // Recognition is stopped before the camera is paused; restartPreview undoes both in
            // the reverse order.
            mVRecognizer.stopRecognizer();
            mVRecognizer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, " onDestroy");

        if (mOwnRecognizer != null) {
            // The static field may already hold a newer instance's recognizer, so only the one
            // this instance created is released.
            mOwnRecognizer.endScan();  //Free vRecognizer Memory
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "requestCode = " + requestCode);
        if (requestCode == PERMISSION_REQUEST_ID) {
            // The loop is bounded by both arrays, and only a granted CAMERA entry sets the flag;
            // the storage result is not checked here, unlike in initCameraLayout.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionGranted = true;
                }
            }
        }

        // On a grant the preview is built and onResume is called directly so the new recognizer
        // resumes and starts at once; on a denial initCameraLayout checks again and, with the
        // camera still missing, issues another request.
        if (requestPermissionGranted)
        {
            setSurfaceViewLayout();
            onResume();
        }else {
            initCameraLayout();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initCameraLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermissionC = checkSelfPermission(Manifest.permission.CAMERA);
            int hasPermissionE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // -1 is PackageManager.PERMISSION_DENIED, so this branch needs both camera and storage
            // access.
            if (hasPermissionC != -1 && hasPermissionE != -1) {
                requestPermissionGranted = true;
                setUiOverlay();
                setSurfaceViewLayout();
            } else { // 카메라 권한 없으면 요청
                // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_ID.
                String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, PERMISSION_REQUEST_ID);
            }
        } else {
            // Below API 23, permissions are granted at install time, so the preview is built
            // directly.
            Log.e(TAG, "PermissionGrant run with old way");
            requestPermissionGranted = true;
            setUiOverlay();
            setSurfaceViewLayout();
        }
    }

    private void setUiOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();

            // With enableFullScreen false, as onCreate sets it, only SYSTEM_UI_FLAG_FULLSCREEN is
            // added; the full-screen path also adds immersive sticky mode on KitKat and later.
            if (mConfig.enableFullScreen) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Hide the status bar
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            } else {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            decorView.setSystemUiVisibility(uiOptions);

            // Use the action bar to display the back button
            ActionBar actionBar = getSupportActionBar();
            if (mConfig.enableFullScreen)
                actionBar.hide();
            // Shows the Up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void onSuccessResult(vRecognizerResult pResult) {
        // Results are handled only for the ID scanner type; any other type drops them.
        if (mConfig.scannerType == ScannerType.ID) {
            onSuccessResultForIdcard(pResult);
        }
    }

    private void onSuccessResultForIdcard(vRecognizerResult pResult) {
        vRecognizerResult detectedCard;

        if (pResult != null)
        {
            detectedCard = pResult;

                XApplication app = XApplication.getInstance();
                PreferenceUtil pref = app.getPreference();

                pref.remove("ENC_VRECOG_PARAM");
                // Replaces any earlier entry with the result encrypted by the result's own
                // encryptionKey, taken as a string; the third argument is passed as true but
                // processUploadData never reads it.
                pref.setString("ENC_VRECOG_PARAM", processUploadData(pResult, String.valueOf(pResult.encryptionKey), true));


                Intent data = new Intent();
                // The caller gets only the card type in the intent; the scanned data itself is
                // passed through the preference entry above.
                data.putExtra("IDCARD_TYPE", detectedCard.idType);
                setResult(Activity.RESULT_OK, data);

                finish();

        } else {
            Log.d(TAG, "mDetectedCard is null");
        }

        // finish does not end this method, so the recognizer data is cleared and the result
        // bitmaps erased after the result is set, and the clear also runs for a null result.
        mVRecognizer.clearAllData();
        if (pResult != null) {
            pResult.eraseAllReusltBitmp();
        }
    }

    /**
     * Holds a box as position plus size, so a list of them prints as "[(x, y, w, h), ...]" via
     * toString.
     */
    private class RectXYWH {
        public RectXYWH(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int x;
        public int y;
        public int w;

        public int h;

        @Override
        public String toString() {
            return String.format("(%d, %d, %d, %d)", x, y, w, h);
        }
    }

    private String changeRect(List<com.dalvebex.idcr.data.Rect> list) {
        if (list != null) {
            List<RectXYWH> rectList = new ArrayList<RectXYWH>();

            for (com.dalvebex.idcr.data.Rect r : list) {
                int x = (int) r.lt.x;
                int y = (int) r.lt.y;
                // Each corner is truncated before subtracting: lt (10.7, 5.2) and rb (50.9, 30.1)
                // give x 10, y 5, w 40, h 25.
                int w = (int) r.rb.x - (int) r.lt.x;
                int h = (int) r.rb.y - (int) r.lt.y;
                rectList.add(new RectXYWH(x, y, w, h));
            }

            String fullFrameMaskXYWHString = rectList.toString();
            Log.e(TAG, "changeRect fullFrameMaskXYWHString : " + fullFrameMaskXYWHString);
            return fullFrameMaskXYWHString;
        }

        // A null list yields "[]", the same text an empty list produces.
        return "[]";
    }

    private boolean restartPreview() {
        if (mVRecognizer != null) {
            try {
                // startRecognizer runs even when resume returns false; that resume result is what
                // is returned.
                boolean tf = mVRecognizer.resume();
                mVRecognizer.startRecognizer();

                return tf;
            } catch (RuntimeException | NotInitializedException | UnavailableException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void onError(final Throwable pThrowable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("EXCEPTION");

        // Matching uses the exact class, so subclasses are not recognised: a
        // FileNotFoundException, for instance, keeps code 0 rather than the IOException code.
        int errorCode = 0;
        if (CocException.class.equals(pThrowable.getClass())) {
            errorCode = -0x10;
        } else if (CameraOpenFailException.class.equals(pThrowable.getClass())) {
            errorCode = -0x20;
        } else if (InterruptedException.class.equals(pThrowable.getClass())) {
            errorCode = -0x40;
        } else if (NotInitializedException.class.equals(pThrowable.getClass())) {
            errorCode = -0x80;
        } else if (UnavailableException.class.equals(pThrowable.getClass())) {
            errorCode = -0x100;
        } else if (AlreadyInUseException.class.equals(pThrowable.getClass())) {
            errorCode = -0x200;
        } else if (RuntimeException.class.equals(pThrowable.getClass())) {
            errorCode = -0x400;
        } else if (IOException.class.equals(pThrowable.getClass())) {
            errorCode = -0x800;
        } else if (Exception.class.equals(pThrowable.getClass())) {
            errorCode = -0x1000;
        }

        // The dialog shows the message with the code in brackets, and pressing OK closes the
        // activity.
        builder.setMessage(pThrowable.getMessage() + "(" + errorCode + ")");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    private void onMessage(final MessageCode pMessage) {
        // Every code is only logged; nothing on screen changes in response.
        switch (pMessage) {
            case IDMSG001:  //Detect Retry
                Log.d(TAG, "onMessage IDMSG001 detectRetry : ");
                break;
            case IDMSG002:  //Recog Retry
                Log.d(TAG, "onMessage IDMSG002 recogRetry : ");
                break;
            case IDMSG003:
                Log.d(TAG, "onMessage IDMSG003 specRetry : ");
                break;
            case IDMSG004:
                Log.d(TAG, "onMessage IDMSG004 faceRetry : ");
                break;
            case IDMSG005:
                Log.d(TAG, "onMessage IDMSG005 colorRetry : ");
                break;
            default:
                Log.d(TAG, "onMessage : default ");
        }
    }

    private void setSurfaceViewLayout() {
        setContentView(R.layout.activity_idcard_main);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.viewmainlayout);

        // A fresh back-facing recognizer is created on every call and also stored per instance, so
        // onDestroy releases the one this instance made.
        mVRecognizer = new vRecognizer(this, RecognizerCode.CameraFacingEnum.CAMERA_FACING_BACK);
        mOwnRecognizer = mVRecognizer;

        // The close button shows a toast, reports RESULT_CANCELED and then leaves through the back
        // action.
        frameLayout.findViewById(R.id.preViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainReaderActivity.this, "카메라 촬영을 종료합니다.", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                onBackPressed();
            }
        });

        mVRecognizer.setRecognizerCallback(new vRecognizerCallback() {
            @Override
            public void onCameraStarted() {
                Log.d(TAG, "onCameraStarted");

            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onError(final Throwable e) {
                // Posted to the UI thread because onError builds a dialog and onSuccessResult
                // finishes the activity.
                MainReaderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainReaderActivity.this.onError(e);
                    }
                });
            }

            @Override
            public void onSuccess(final vRecognizerResult pResult) {
                MainReaderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainReaderActivity.this.onSuccessResult(pResult);
                    }
                });
            }

            @Override
            public Object onRequestPhotoFeature(Bitmap photoBitmap) {
                // Returns an empty Object as the photo feature; the bitmap is not used.
                Object photoFeature = new Object();
                Log.d(TAG, "onRequestPhotoFeature_with Bitmap");

                return photoFeature;
            }

            @Override
            public void onUpdateGuideline(android.graphics.Rect pGuidelineRect) {
                Log.d(TAG, "onUpdateGuideline");
            }


            @Override
            public void onMessage(final MessageCode pMessage) {
                MainReaderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainReaderActivity.this.onMessage(pMessage);
                    }
                });
            }

            @Override
            public void getLastFullFrameImage(Bitmap bitmap, List<com.dalvebex.idcr.data.Rect> extractedImageRectList) {
                // Null bitmaps are ignored so the last valid frame and its rect list are kept.
                if (bitmap != null) {
                    mLastFullFrameImage = bitmap;
                    mRectList = extractedImageRectList;
                }
            }

        });

        // Initialize Camera Preview layer
        CustomRectViewLayer customRectView = new CustomRectViewLayer(this, null, mConfig);
        // The overlay is built with the same AndroidConfig as the recognizer, so both see the same
        // settings.
        mVRecognizer.initView(this, mConfig, customRectView);
        FrameLayout.LayoutParams cameraPreviewLayer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVRecognizer.setLayoutParams(cameraPreviewLayer);

        mVRecognizer.configFullScreen(mConfig.enableFullScreen);
        // position and size of guideline
        mVRecognizer.configGuideLayer(0.5f, 0.5f, 1.0f, 0);

        frameLayout.addView(mVRecognizer);
    }

    private String processUploadData(vRecognizerResult result, String key, boolean isMasked) {
        // A null result is replaced by an empty one with idType -1, which produces an "unknown"
        // record with unset fields.
        if (result == null) {
            result = new vRecognizerResult();
            result.idType = -1;
        }

        IdDataDto dto = new IdDataDto();
        dto.setIdName(result.name);
        dto.setIdNumber(result.rrn);
        dto.setIdIssuedDate(result.issueDate);
        dto.setIdIssueRegion(result.issueRegion);
        // Only types 1 and 2 add their own fields, and -1 is marked unknown; any other type leaves
        // the type unset but still fills the common fields above.
        if (result.idType == 1) { //신분증
            dto.setIdType("korId");
            dto.setIdOverSeas(String.valueOf(result.idOverSeasResident));
        } else if (result.idType == 2) {       //면허증
            dto.setIdType("drvId");
            dto.setIdLicenseNumber(result.dln);
            dto.setIdSerialNo(result.serial);
        } else if (result.idType == -1) {       //재촬영
            dto.setIdType("unknown");
        }

        // The DTO is serialised with an empty LogDataDto, then bundled with the masked crop, photo
        // and full-frame images and encrypted with the given key into the returned string.
        byte[] infoJson = DataManager.generateResultToJson(dto, new LogDataDto());
        DataProcessor pro = new DataProcessor(getApplicationContext());
        UploadParam uploadParam = new UploadParam();
        uploadParam.setMaskedCropImage(result.maskedCropImageData);
        uploadParam.setPhotoImage(result.photoData);
        uploadParam.setFullFrameImage(result.fullImageData);
        uploadParam.setInfoJson(infoJson);
        String param = pro.generateEncryptedData(key, uploadParam);

        return param;
    }
}
