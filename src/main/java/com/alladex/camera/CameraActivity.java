/*
 * Runs a portrait camera screen that analyses live preview frames for a four-cornered document
 * outline, takes a picture on the shutter button or by auto-capture, and returns the saved image
 * path as the activity result. onCreate requires a "quality" extra. onStart builds the views and
 * registers the surface callback. onResume, or a later screen unlock, calls Do_Resume.
 * surfaceCreated posts MSG_INIT_CAMERA, and initCamera then opens the camera through
 * CameraControl.camControl and creates a MessageHandler that receives preview_raw and chkMessage
 * requests. Shared fields link the stages: OnCapture_status (0 idle, 10 picture requested, 20 JPEG
 * received), IppStatus, Quit_flg, Iamhere, and whether handler is null. The JPEG callback decodes
 * and rotates the picture, caches it with Utill, and finishes the activity; onPause quits the
 * handler and closes the camera after a delay.
 */
package com.alladex.camera;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cardcam.eris.HSPrep;
import com.alladex.ipp.R;
import com.alladex.utill.Utill;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity and SurfaceHolder callback in one class, so the surface lifecycle can drive camera open
 * and close directly through hasSurface and the MSG_INIT_CAMERA message.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static final int VIEW_INVISIBLE = 100;
    public static final int VIEW_MINIMUM = 101;
    public static final int VIEW_SIMPLE = 102;
    public static final int VIEW_FULL = 103;
    public static final int VIEW_REFRESH = 104;
    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Static foreground flag: set true in Do_Resume and false in onPause. raw2BitMap and
     * CameraOpenTry check it and give up when the activity has left the foreground.
     */
    public static boolean Iamhere = false;

    /**
     * Both paths are relative to the external storage root; mPathDirectory creates them and the
     * BitmapSave overloads write beneath them.
     */
    private static final String Image_path = "/HSPrep/imgdata/";
    private static final String Debug_path = "/HSPrep/rawdata/";

    public static final int CAPTURE_START = 10;
    public static final int CAPTURE_GotImage = 20;
    public static final int CAPTURE_GotTargetData = 40;
    public static final int CAPTURE_DoneTranslate = 50;

    /**
     * Values stored in IppStatus: 1 while previewing, 2 once a JPEG arrives, 3 after
     * setCaptureImgbitmap has shown a screen-sized copy, and 10 asks check_MsgHandle to restart
     * the camera.
     */
    public static final int IPP_PREVIEW = 1;
    public static final int IPP_IMAGEGOT = 2;
    public static final int IPP_IMAGEDONE = 3;
    public static final int IPP_RESTART = 10;

    /**
     * Values stored in detProcessStatus: the picture callback sets 20, HSPrep_BitmapProcessing
     * sets 10, and the animation sets 40.
     */
    public static final int DET_CAPTURE_Start = 10;
    public static final int DET_CAPTURE_Ready = 20;
    public static final int DET_CAPTURE_GetInf = 30;
    public static final int DET_PERSPECT_OnANI = 40;
    public static final int DET_PERSPECT_Doing = 50;
    public static final int DET_PERSPECT_Done = 60;

    /**
     * Message codes for cHandler and mHandler; each value is distinct, so removeMessages on one
     * code cancels only that kind of request.
     */
    private static final int MSG_FOCUS_TRUE = 10001;
    private static final int MSG_FOCUS_FALSE = 10002;
    public static final int MSG_ReleaseWAKELOCK = 10003;
    private static final int MSG_INIT_CAMERA = 10004;

    private static final int MSG_Close_CAMERA = 10015;
    private static final int MSG_CAPTURE_READY = 10030;
    private static final int MSG_RetryGuide = 10032;
    private static final int MSG_RetryGuideOff = 10033;

    private static final int MSG_ReqCaptureFrame = 10010;
    private static final int MSG_CaptureREQ = 10028;

    private static final int MSG_CAPTURE_BitmapProc = 10110;
    private static final int MSG_SetViewImage = 10120;
    private static final int MSG_SetTransImage = 10130;
    private static final int MSG_CAPTURE_PerspectTrans = 10111;
    private static final int MSG_CAPTURE_PerspectIPP = 10112;

    private static final int MSG_finish = 10021;
    private static final int MSG_EndProcess = 10140;


    private static final int MSG_IPPNoti = 100016;

    /**
     * Status text rebuilt for each analysed frame: the detection confidence when four corners were
     * found, plus the analysis time in milliseconds.
     */
    public static String IppNoti;
    /**
     * Static dialog created in onStart. Message 999 shows it when the shutter is pressed, and
     * message 888 dismisses it once the captured picture has been cached or has failed.
     */
    private static ProgressDialog progressDialog;
    /**
     * Command codes for captureCommand_OnOff; only Capture_CmdCancelBtn (2) makes it do any work.
     */
    public static int Capture_CmdReady = 0;
    public static int Capture_CmdGotData = 1;
    public static int Capture_CmdCancelBtn = 2;
    public RelativeLayout mIntro_layout;
    public RelativeLayout checkboxs_Layout;
    public int PreviewResMode = 0;
    //-----------------------
    public int selectWordIndex = -1;
    public int OccupiedArea = 0;
    public int IppBitmap_AccuracyMode = 0;
    public int IppPreviewDet = 0;
    public int detProcessStatus = 0;
    /**
     * Decoded captured picture. It is recycled before each new decode and by
     * clearCaptureImgbitmap, and it is the source for setCaptureImgbitmap and
     * HSPrep_BitmapProcessing.
     */
    public Bitmap ipp_image = null;
    /**
     * Zoom level passed to mCameraZoom on every successful camera open; onStart resets it to 1.
     */
    public int Touch_zv;
    public int maxZoom;
    public int svTouch_zv;
    public String mtype_QPATH;
    float dpiscale;
    private int quality;
    /**
     * Placeholder size until getScreenSizeDirection overwrites it from display metrics and orders
     * the sides to match ScreenDirection.
     */
    public Point ScreenSize = new Point(1600, 1200);
    //----------

    public Typeface mFace = Typeface.DEFAULT;
    SurfaceView camView = null;
    CheckBox ChkAnimation;
    CheckBox ChkAutoCapture;
    CheckBox ChkPerspective;
    int langItemHeight = 40;
    ByteBuffer CaptureImg32 = null;
    Intent intent = new Intent();
    MediaController mediaController = null;
    Handler mHander = new Handler();
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    /**
     * Runs the captured-image corner search on a fresh thread when MSG_CAPTURE_BitmapProc arrives,
     * so the bitmap work stays off the handler's thread.
     */
    private Runnable RunBitmapProcessing = new Runnable() {
        public void run() {
            HSPrep_BitmapProcessing();
        }
    };

    private ArrayList<String> ippimages;

    //--- 버튼처리 -------
    View.OnClickListener mToolClickListener = new View.OnClickListener() {
        // Routes every tool button click by view id to mToolButton, which tells the shutter and
        // exit buttons apart.
        public void onClick(View v) {
            int vID = v.getId();
            mToolButton(vID);
        }
    };
    public RelativeLayout CaptureImgLay = null;
    public ImageView CaptureImgView = null;
    public TextView mText_RetryGuide = null;
    public TextView mText_MsgView = null;
    public TextView version_Msg = null;
    /**
     * Starts at IPP_PREVIEW (1).
     */
    int IppStatus = 1;
    private SurfaceView mSurfaceView;
    /**
     * 1 once MSG_INIT_CAMERA has been handled and 0 after surfaceDestroyed. surfaceCreated posts
     * an init only at 0, and Do_Resume reopens the camera directly only at 1.
     */
    private int hasSurface = 0;
    /**
     * Becomes true inside the UI-thread runnable that hides the intro layout on the first
     * processed frame.
     */
    private boolean View_introLay = false;
    public int IPP_animateMode = 1;
    long intsall_tm = 0;
    /**
     * True when onResume found the keyguard unlocked; initCamera combines it with Camera_initOK
     * and Camara_resume.
     */
    private boolean ScreenLockPass = false;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Set by the system UI visibility listener. DisplayCornerMark uses it to choose between
     * ScreenSize and the real full-screen size when scaling corners.
     */
    private boolean navigationBar = false;
    private Context context = this;
    //-----
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() { // raw 데이터 콜백
        // Raw callback that ignores its data; takePicture is called with null for the raw slot
        // anyway.
        public void onPictureTaken(byte[] _data, Camera _camera) {
            return;
        }
    };
    /**
     * Turns continuous focus on or off in CameraControl when MSG_FOCUS_TRUE or MSG_FOCUS_FALSE is
     * dispatched.
     */
    public Handler cHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_FOCUS_TRUE:
                    CameraControl.camControl.SetContinuousFocus(true);
                    return;

                case MSG_FOCUS_FALSE: // 자동 초점을 중단한다.
                    CameraControl.camControl.SetContinuousFocus(false);
                    return;

            }
        }
    };
    /**
     * Main UI handler for camera open and close, capture requests, the bitmap-processing thread,
     * the progress dialog and finishing. dispatchMessage runs super first and then switches on the
     * code.
     */
    public Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_INIT_CAMERA:
                    // Marking the surface as present before opening lets a later Do_Resume reopen
                    // the camera without waiting for another surfaceCreated.
                    hasSurface = 1;
                    CameraActivity.this.initCamera(mSurfaceView.getHolder());
                    // Drops the holder that surfaceCreated attached; initCamera reads the holder
                    // from mSurfaceView instead.
                    msg.obj = null;

                    break;
                case MSG_Close_CAMERA:
                    CameraControl.camControl.CloseCamera();
                    break;

                case MSG_ReqCaptureFrame:
                    // A capture is requested only while a camera object exists and no capture is
                    // pending (OnCapture_status below 10). Until continuous focus reports mode 1,
                    // the message re-posts itself every 1000 ms, so a shutter press waits for
                    // focus.
                    if (CameraControl.camControl.ManagerCamera() != null)
                        if (OnCapture_status < 10) {
                            if (CameraControl.camControl.isFocus_ContinuousMode() == 1) {
                                RequestCaptureFrame();
                            } else
                                mHandler.sendEmptyMessageDelayed(MSG_ReqCaptureFrame, 1000);
                        }
                    break;

                // Passes Capture_CmdReady (0), which captureCommand_OnOff leaves without action.
                case MSG_CAPTURE_READY: //Capture상태 완료
                    captureCommand_OnOff(0);
                    break;
                case MSG_CAPTURE_BitmapProc:
                    new Thread(RunBitmapProcessing).start();
                    break;
                case MSG_CaptureREQ:
                    // Returns a requested-but-unanswered capture (10) to idle; a received picture
                    // (20) is left unchanged.
                    if (OnCapture_status == 10)
                        OnCapture_status = 0;
                    break;
                case 888:
                    progressDialog.dismiss();
                    break;
                case 999:
                    progressDialog.show();
                    break;
                case MSG_finish:
                    // Setting Quit_flg before finish makes previewProc, raw2BitMap and initCamera
                    // stop if they run again before the activity is gone.
                    Quit_flg = true;
                    finish();
                    break;
            }
        }
    };

    /**
     * Count of consecutive frames with four corners. DisplayCornerMark uses it to keep drawing the
     * last outline for one frame after detection drops out.
     */
    int conti_flag = 0;
    public boolean DnSetting = false;
    public int cProcessStatus = 0;
    public int ProcessStatus = 0;
    //----------- 카메라 ---------------
    public long zoom_sm;
    public long Ready_tm;
    public int zoom_point;
    public int BtMode_touch;
    public int Touchzoom_mode = 0;
    public int DicTextSize = 24;
    private SoundPool mSound_pool;
    private SoundPool mSound_effect;
    private AudioManager mAudioManager;
    private int mSoundID;
    private boolean KeepScreenOn = true;
    /**
     * Camera-oriented angle from getScreenDirection, not the raw display rotation: rotation 0
     * gives 90, 90 gives 0, 180 gives 270 and 270 gives 180.
     */
    public int ScreenDirection = 90;
    /**
     * Last direction the preview resolution was set for; the initial 360 matches no real
     * direction, so the first comparison always sees a change.
     */
    public int t1_ScreenDirection = 360;
    /**
     * Capture state shared by the shutter, auto-capture and JPEG callback: 0 idle, 10 takePicture
     * issued, 20 JPEG received.
     */
    public int OnCapture_status = 0;
    /**
     * Set by surfaceChanged and initCamera and cleared by Do_surfaceChange once the preview
     * resolution has been reapplied for the current direction.
     */
    public boolean SurfaceChanged_tag = false;
    //-------------------------------------


    public boolean Quit_flg = false;

    /**
     * JPEG callback: it records the capture angle, marks the picture received, stops the preview
     * and closes the camera, cancels pending capture messages, then decodes, rotates and caches
     * the image and finishes with the result.
     */
    Camera.PictureCallback mPictureCallbackJpeg1 = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera) {
            Resources res = getResources();
            Configuration config = res.getConfiguration();

            try {
                ExifInterface exifInterface;

                // ExifInterface's InputStream constructor exists only from API 24, hence the
                // version check.
                if (Integer.valueOf(Build.VERSION.SDK) >= 24) {
                    exifInterface = new ExifInterface(new ByteArrayInputStream(_data));
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //--------------------------------

            CameraControl.camControl.CaptureResolution();

            //------------------------
            getScreenSizeDirection();
            // The direction at the moment of capture decides the rotation applied to the decoded
            // picture below.
            captured_angle = ScreenDirection;
            OnCapture_status = 20;
            //------------------------
            if (ipp_image != null && ipp_image.isRecycled() == false)
                ipp_image.recycle();

            StopPreview(false);
            //----
            IppStatus = IPP_IMAGEGOT;
            cornerPtNum = 0;
            // handler is null once ExPause has run. Otherwise the pending preview_raw request is
            // dropped and chkMessage is queued instead, because IppStatus is now IPP_IMAGEGOT.
            if (handler != null) {
                handler.removeMessages(R.id.preview_raw);
                handler.sendEmptyMessage(R.id.chkMessage);
            }

            CameraControl.camControl.CloseCamera();
            // Removing queued capture messages keeps a delayed retry or auto-capture from
            // requesting another picture after this one.
            mHandler.removeMessages(MSG_ReqCaptureFrame);
            mHandler.removeMessages(MSG_CaptureREQ);
            detProcessStatus = 20;
            // Each branch requests portrait, so the activity returns to portrait whatever angle
            // the picture was taken at.
            if (captured_angle == 0) {
                CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (captured_angle == 180) {
                CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (captured_angle == 90) {
                CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ipp_image = BitmapFactory.decodeByteArray(_data, 0, _data.length);

            // Rotates by the recorded angle when it is non-zero; a phone held in natural portrait
            // (rotation 0, direction 90) gets a 90-degree turn.
            if (captured_angle != 0) {
                ipp_image = HSPrep.GetDegRotateBitmap(ipp_image, captured_angle);
            }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ipp_image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                try {

                    // Caches the picture with the JPEG quality taken from the launching intent and
                    // returns its path under "camera_result_path" with RESULT_OK. On an exception
                    // the result is RESULT_CANCELED. Both paths dismiss the dialog through message
                    // 888 and finish.
                    String imageUrl = new Utill().cacheImage(getApplicationContext(), ipp_image, "pic", quality);
                    Intent intent1 = new Intent();
                    intent1.putExtra("camera_result_path", imageUrl);
                    setResult(RESULT_OK, intent1);
                    mHandler.sendEmptyMessage(888);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    mHandler.sendEmptyMessage(888);
                    finish();
                }

        }
    };
    /**
     * Preview loop handler created in initCamera and quit and nulled in ExPause; a null value
     * tells previewProc and check_MsgHandle to stop.
     */
    private MessageHandler handler;
    private String characterSet;
    /**
     * Bit 128 in Tch_captureMode enables corner detection in raw2BitMap; Do_Resume and onCreate
     * restore it.
     */
    public int TchVal_Capture = 128;
    public int Tch_captureMode = TchVal_Capture;

    /**
     * Creates HSPrep, then imgdata and rawdata under external storage, parent first because
     * File.mkdir makes only one level. canWrite is false for a missing folder, so each folder is
     * created when absent. Returns the rawdata path for HSPrep.SetExternalStorage.
     */
    private String mPathDirectory() {
        String mHSPathdefault = Environment.getExternalStorageDirectory().getPath() + "/HSPrep";
        String mHSPathdefault1 = Environment.getExternalStorageDirectory().getPath() + Image_path;
        String mHSPathdefault2 = Environment.getExternalStorageDirectory().getPath() + Debug_path;

        File dirHSPdefault = new File(mHSPathdefault);
        if (!dirHSPdefault.canWrite())
            dirHSPdefault.mkdir();

        File dirHSPdefault1 = new File(mHSPathdefault1);
        if (!dirHSPdefault1.canWrite())
            dirHSPdefault1.mkdir();

        File dirHSPdefault2 = new File(mHSPathdefault2);
        if (!dirHSPdefault2.canWrite())
            dirHSPdefault2.mkdir();

        return mHSPathdefault2;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.ipp_camera);

        // The launching intent must carry an Integer extra named "quality"; it is unboxed here and
        // later used as the compression quality for cacheImage.
        quality = (int)getIntent().getExtras().get("quality");

        //-- Introduction layout
        mIntro_layout = (RelativeLayout) findViewById(R.id.intro_lay);
        mIntro_layout.setVisibility(View.VISIBLE);//Visible
        // Clears accessibility focus from the intro overlay that stays visible until the first
        // preview frame.
        mIntro_layout.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        hasSurface = 0;
        HSPrep.SetActivity(this);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        // 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, so only that exact flag value
                        // counts as a hidden bar; any other combination marks the bar as shown.
                        if (visibility == 2) {

                            navigationBar = false;

                        } else {

                            navigationBar = true;

                        }

                    }
                });


        Tch_captureMode = TchVal_Capture;
        ippimages = new ArrayList<>();

    }

    /**
     * Returns the application context rather than this activity.
     */
    public Context TransCamCtx() {
        return getApplicationContext();
    }

    @Override
    protected void onStart() {
        // Runs before the surface callback is added, because initializeUI creates the storage
        // folders and binds the buttons that later callbacks use.
        initializeUI();
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Fixes the surface buffer at 300x200 regardless of the view's laid-out size.
        surfaceHolder.setFixedSize(300, 200);

        CheckScreenDirection(0);

        dpiscale = getResources().getDisplayMetrics().density;

        // Clearing handler here means a new preview loop is created only by the next initCamera.
        handler = null;
        if (ScreenSize.x < ScreenSize.y) {
            int z = ScreenSize.y;
            int x = ScreenSize.x;
        }
        CaptureImgLay = (RelativeLayout) findViewById(R.id.imgView_Lay);
        CaptureImgView = (ImageView) findViewById(R.id.imgView);
        version_Msg = (TextView) findViewById(R.id.version_msg);
        version_Msg.setText(HSPrep.GetVersion());
        mediaController = new MediaController(this);

        long tm = System.currentTimeMillis();
        // Touch and detection timers start now. End_tm is set 100 s in the past, and the zoom
        // times below are set 10 s back.
        TouchMenuTime = decodeTm = End_tm = tm;
        End_tm -= 100 * 1000;

        Ready_tm = tm;

        zoom_tm = zoom_sm = tm - 10000;

        // Must run before any camControl call made by later lifecycle or surface callbacks.
        CameraControl.init(getApplication());

        Touch_zv = Touch_zv0 = 1;
        svTouch_zv = Touch_zv;

        init_Layout();

        // Releases SoundPools left from an earlier onStart before new ones are made; onDestroy
        // releases the final pair.
        if (mSound_pool != null) mSound_pool.release();
        if (mSound_effect != null) mSound_effect.release();
        mSound_pool = new SoundPool(6, AudioManager.STREAM_SYSTEM, 0);
        mSound_effect = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundID = -1;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("잠시만 기다려 주세요.");

        super.onStart();
    }

    /**
     * Recycles and drops the captured picture only if it is still live; a bitmap already recycled
     * elsewhere stays referenced.
     */
    public void clearCaptureImgbitmap() {
        if (ipp_image != null && ipp_image.isRecycled() == false) {
            ipp_image.recycle();
            ipp_image = null;
        }
    }

    /**
     * Draws bmp2, stretched to bmp1's size, onto bmp1 itself and returns that same object; a
     * Canvas on a bitmap requires it to be mutable.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = bmp1;
        Canvas canvas = new Canvas(bmOverlay);
        bmp2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);

        canvas.drawBitmap(bmp2, 0, 0, null);

        return bmOverlay;

    }

    private Bitmap imgv = null;

    /**
     * With m false it hides the captured image and resets to preview status, returning null. With
     * m true it builds a screen-sized copy of ipp_image only when the direction changed or nothing
     * has been shown yet, and returns that copy.
     */
    public Bitmap setCaptureImgbitmap(boolean m) {
        if (m == false) {
            if (imgv != null) {
                imgv.recycle();
                CaptureImgLay.setVisibility(View.INVISIBLE);
            }
            // At preview status (1 or below) nothing has been displayed, so it returns after
            // hiding the layout.
            if (IppStatus <= 1) return null;
            CaptureImgLay.setVisibility(View.INVISIBLE);

            if (imgv != null) {
                imgv.recycle();
            }
            imgv = null;
            IppStatus = 1;
            t_ScreenDirection = ScreenDirection;
            return null;
        }
        getScreenSizeDirection();


        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) CaptureImgView.getLayoutParams();
        // Adding 720 keeps the difference non-negative before the modulo; direction 0 with
        // captured angle 90 gives (0 - 90 + 720) % 360 = 270.
        int idir = (ScreenDirection - captured_angle + 360 * 2) % 360;
        int rw, rh;
        // The copy is rebuilt only after a rotation or before the first display; otherwise null is
        // returned and the current image stays.
        if (t_ScreenDirection != ScreenDirection || IppStatus < IPP_IMAGEDONE) {
            int w, h;

            w = ipp_image.getWidth();
            h = ipp_image.getHeight();

            IppStatus = IPP_IMAGEDONE;
            t_ScreenDirection = ScreenDirection;

            rw = ScreenSize.x;
            rh = ScreenSize.y;

            params1.leftMargin = 0;
            params1.topMargin = 0;
            params1.topMargin = 0;
            params1.bottomMargin = 0;
            params1.width = ScreenSize.x;
            params1.height = ScreenSize.y;
            CaptureImgView.setLayoutParams(params1);
        } else return null;

        params1 = (RelativeLayout.LayoutParams) CaptureImgView.getLayoutParams();
        if (imgv != null) imgv.recycle();

        try {
            // Stretches the picture to exactly the screen size, without keeping its aspect ratio.
            imgv = Bitmap.createScaledBitmap(ipp_image, rw, rh, true);
            BitmapDrawable ob = new BitmapDrawable(getResources(), imgv);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16)
                CaptureImgView.setBackgroundDrawable(ob);
            else
                CaptureImgView.setBackground(ob);
        } catch (Exception e1) {
            // Both failure paths hide the view and set IppStatus back to IPP_IMAGEGOT, so the next
            // call tries again; out of memory also drops the reference to ipp_image.
            imgv = null;
            CaptureImgLay.setVisibility(View.INVISIBLE);
            IppStatus = IPP_IMAGEGOT;
            return null;
        } catch (OutOfMemoryError o1) {
            ipp_image = null;
            CaptureImgLay.setVisibility(View.INVISIBLE);
            IppStatus = IPP_IMAGEGOT;
            return null;
        }


        CaptureImgView.setVisibility(View.VISIBLE);
        CaptureImgLay.setVisibility(View.VISIBLE);
        return imgv;

    }

    /**
     * Converts dp to pixels by density and truncates; 25 dp at density 2.0 gives 50 px.
     */
    public int Getdp(float dp) {
        int pixels = (int) (dp * getResources().getDisplayMetrics().density);
        return pixels;
    }

    private int getScreenDirection() {
        // Maps display rotation to the camera-oriented angle used throughout; any unexpected value
        // falls back to 0.
        int dir = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (dir == Surface.ROTATION_0)
            return 90;
        else if (dir == Surface.ROTATION_90)
            return 0;
        if (dir == Surface.ROTATION_180)
            return 270;
        if (dir == Surface.ROTATION_270)
            return 180;
        else return 0;
    }

    /**
     * Reads the window metrics, then swaps them so the width is the longer side for directions 0
     * and 180 and the shorter side for 90 and 270. Metrics of 1080x2340 stay as they are at
     * direction 90 but become 2340x1080 at direction 0.
     */
    public void getScreenSizeDirection() {
        ScreenDirection = getScreenDirection();
        ScreenSize.x = getResources().getDisplayMetrics().widthPixels;
        ScreenSize.y = getResources().getDisplayMetrics().heightPixels;

        if (ScreenDirection == 0 || ScreenDirection == 180) {
            if (ScreenSize.x < ScreenSize.y) {
                int m = ScreenSize.x;
                ScreenSize.x = ScreenSize.y;
                ScreenSize.y = m;
            }
        } else {
            if (ScreenSize.x > ScreenSize.y) {
                int m = ScreenSize.x;
                ScreenSize.x = ScreenSize.y;
                ScreenSize.y = m;
            }
        }
    }

    /**
     * Applies a pending surface change if flagged. Otherwise it changes the preview resolution
     * only on a direct flip between 0 and 180, then records the direction. It returns 1 in every
     * case.
     */
    public int CheckScreenDirection(int m) {
        getScreenSizeDirection();
        if (SurfaceChanged_tag) {
            Do_surfaceChange();
        } else {
            if ((ScreenDirection == 0 && t1_ScreenDirection == 180) || (ScreenDirection == 180 && t1_ScreenDirection == 0))
                CameraControl.camControl.ChgPreviewResolution(ScreenDirection);
        }
        t1_ScreenDirection = ScreenDirection;
        return 1;
    }

    /**
     * Returns 1 when a surface change or a 0↔180 flip was handled, having queued the next frame
     * itself; returns 1 without queueing for other direction changes; returns 0 when nothing
     * changed, the only case where previewProc goes on to analyse the frame.
     */
    public int CheckScreenDirection_byPreview() {
        int oldScreenDirection = ScreenDirection;
        getScreenSizeDirection();
        if (SurfaceChanged_tag) {
            Do_surfaceChange();
            t1_ScreenDirection = ScreenDirection;
            if (handler != null) handler.sendEmptyMessage(R.id.preview_raw);
            return 1;
        }

        if ((ScreenDirection == 0 && t1_ScreenDirection == 180) || (ScreenDirection == 180 && t1_ScreenDirection == 0)) {
            CameraControl.camControl.ChgPreviewResolution(ScreenDirection);
            t1_ScreenDirection = ScreenDirection;
            if (handler != null) handler.sendEmptyMessage(R.id.preview_raw);
            return 1;
        }
        if (oldScreenDirection != ScreenDirection)
            t1_ScreenDirection = ScreenDirection;
        else
            return 0;

        return 1;
    }

    public boolean mIsLandscapemode = false;
    /**
     * Landscape means the current metrics are strictly wider than tall; a square screen counts as
     * portrait.
     */
    private boolean checkLandscapeMode() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (screenWidth > screenHeight)
            mIsLandscapemode = true;
        else
            mIsLandscapemode = false;

        return mIsLandscapemode;
    }

    /**
     * Sleeps for the given value in milliseconds, as Thread.sleep takes it; an interrupt ends the
     * wait early without notice.
     */
    public static void sleepdelay(int numSecs) {
        try {
            Thread.sleep(numSecs);
        } catch (InterruptedException e) {
        }
    }

    private int code_Backspace = KeyEvent.KEYCODE_DEL;
    private int this_Backspace = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        long tm2 = System.currentTimeMillis();
        if ((tm2 - Resume_tm) >= 0 && (tm2 - Resume_tm) <= 1000)
            return false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((tm2 - dialog_tm) >= 0 && (tm2 - dialog_tm) <= 200)
                return false;
            Quit_flg = true;
            finish();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindowManager();
    }

    @Override
    protected void onPause() {
        menu_drawable = 0;
        Iamhere = false;
        if (CameraControl.camControl.mCamera != null) {
            if (wakeLock != null) {
            }
        }
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        }
        ExPause(200);
        SetKeepScreenOnOff(false);
        //WakeLock화면켜짐을 해제한다.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //화면유지유무.
    public void SetKeepScreenOnOff(boolean opt) {
        if (opt == true) {
            KeepScreenOn = true;
        } else {
            KeepScreenOn = false;
        }
    }

    /**
     * Quits and nulls the MessageHandler so previewProc and check_MsgHandle return early, then
     * closes the camera after the given delay in milliseconds through MSG_Close_CAMERA.
     */
    protected void ExPause(int delaymsecs) {
        menu_drawable = 0;

        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        mHandler.sendEmptyMessageDelayed(MSG_Close_CAMERA, delaymsecs);
        System.gc();
    }

    /**
     * Deletes files recursively under dir, or under the app cache when dir is null, keeping the
     * folders themselves. listFiles returns null for a path that cannot be listed; the resulting
     * exception is caught and the walk ends quietly.
     */
    private void clearApplicationCache(File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;
        File[] children = dir.listFiles();
        int i = 0;
        try {
            for (; i < children.length; i++) {
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
            }
        } catch (Exception e) {
        }
    }

    public boolean StatusBarEnable = false;
    public int StatusBarHeight = 0;

    /**
     * Once a positive top inset has been measured it is kept and never re-measured. Until then the
     * height falls back to 25 dp through Getdp.
     */
    public void GetStatusBarSize() {   //상태바 얻기
        if (StatusBarEnable) return;
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int StatusBarHeightP = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        //StatusBarHeight 결정.
        if (StatusBarHeightP > 0) {
            StatusBarEnable = true;
            StatusBarHeight = StatusBarHeightP;
        } else {
            StatusBarHeight = Getdp(25.0f);
        }

    }

    /**
     * Looks up the platform's navigation_bar_height dimension and returns 0 when the resource id
     * is not found.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // Get Correct Size Real Screen
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    private int Screen_width = 0;
    private int Screen_height = 0;
    private float adjSbarRat = 0;

    /**
     * Corner count plus four x,y pairs in camera-frame pixels (indexes 0 to 7). cornerPt_t holds
     * the previous frame's corners and stateout[0] the detection confidence.
     */
    public int cornerPtNum = 0;
    public int[] cornerPt = new int[8];
    public int[] cornerPt_t = new int[8];
    public long IppTime = 0;
    public float[] stateout = new float[4];
    /**
     * Size of the last analysed frame or captured image; both stay 0 until the first frame, and
     * DisplayCornerMark draws nothing until then.
     */
    private int CAM_width = 0;
    private int CAM_height = 0;

    public void DisplayCornerMark(Canvas cv, Paint p1) {
        // Draws the detected outline over the preview only before a picture is received; from
        // IPP_IMAGEGOT onward it returns at once.
        if (IppStatus >= IPP_IMAGEGOT) {

            return;
        }
        p1.setColor(Color.WHITE);

        int i, j, k;
        int ptNum = cornerPtNum;
        // After at least two consecutive four-corner frames, one missed frame is bridged by
        // drawing the saved corners semi-transparent. conti_flag then drops to 1, so a second miss
        // in a row ends the drawing.
        if (ptNum >= 4)
            conti_flag++;
        else if (ptNum < 4) {
            if (conti_flag < 2) {
                conti_flag = 0;
                return;
            } else {
                p1.setColor(0xA0FFFFFF);
                for (i = 0; i < 4; i++) {
                    cornerPt[i * 2] = cornerPt_t[i * 2];
                    cornerPt[i * 2 + 1] = cornerPt_t[i * 2 + 1];
                }
                conti_flag = 1;
                ptNum = 4;
            }
        }

        int navigationBarHeight = getNavigationBarHeight();

        boolean nav = navigationBar;

        if (CAM_width == 0 || CAM_height == 0) {
            return;
        }

        int w, h;
        float wh_res, wh;

        // With the navigation-bar flag set it scales to ScreenSize; otherwise to the real display
        // size including system bars.
        Point sz = (nav ? ScreenSize : getRealScreenSize(this));

        Screen_width = sz.x;
        Screen_height = sz.y;

        w = CAM_width;
        h = CAM_height;

        // 카메라 종횡 선정에 맞춰준다.
        if (Screen_width > Screen_height) {        // 가로화면
            if (w < h) {
                w = CAM_height;
                h = CAM_width;
            }
        } else if (Screen_width < Screen_height) {
            if (CAM_width > CAM_height) {
                w = CAM_height;
                h = CAM_width;
            }
        }

        // The x scale is screen width over frame width. The y scale is divided by height/(height -
        // status bar), so it equals (height - status bar)/frame height: 2000 px high with a 100 px
        // bar and a 1000 px frame gives 1.9.
        wh_res = (float) Screen_width / w;

        adjSbarRat = ((float) Screen_height / (Screen_height - StatusBarHeight));  //상태바 빼주는 거
        wh = (float) Screen_height / h / adjSbarRat;

        //--------------
        if (stateout[0] > 0.0f) {
            p1.setStyle(Paint.Style.FILL);
            {
                int mv_sta = 0;

                // If no corner moved more than 10 px on either axis since the last frame, the
                // previous positions are kept so small jitter does not shake the outline; any
                // larger move takes all the new positions.
                if (stateout[0] > 0) {
                    for (i = 0; i < ptNum; i++) {
                        k = Math.abs(cornerPt_t[i * 2] - cornerPt[i * 2]);
                        j = Math.abs(cornerPt_t[i * 2 + 1] - cornerPt[i * 2 + 1]);

                        if (k > 10 || j > 10)
                            mv_sta = 1;
                    }

                    if (mv_sta == 0)
                        for (i = 0; i < ptNum; i++) {
                            cornerPt[i * 2] = cornerPt_t[i * 2];
                            cornerPt[i * 2 + 1] = cornerPt_t[i * 2 + 1];
                        }
                }

                // Saves the drawn positions as the previous frame's corners and marks each corner
                // with a 4 px dot.
                for (i = 0; i < ptNum; i++) {
                    int px, py;
                    cornerPt_t[i * 2] = cornerPt[i * 2];
                    cornerPt_t[i * 2 + 1] = cornerPt[i * 2 + 1];

                    px = (int) (cornerPt[i * 2] * wh_res);
                    py = (int) (cornerPt[i * 2 + 1] * wh);
                    cv.drawCircle(px, py, 4, p1);
                }

                // 마지막 점과 첫 점을 이어 외곽선을 그린다.
                p1.setStrokeWidth(8);
                // Joins each corner to the next and the last back to the first; y2 is scaled by wh
                // in the drawLine call.
                for (i = 0; i < ptNum; i++) {
                    int x1, y1, x2, y2;
                    x1 = (int) (cornerPt[i * 2] * wh_res);
                    y1 = (int) (cornerPt[i * 2 + 1] * wh);

                    if (i < ptNum - 1) {
                        x2 = (int) (cornerPt[i * 2 + 2] * wh_res);
                        y2 = cornerPt[i * 2 + 3];
                    } else {
                        x2 = (int) (cornerPt[0] * wh_res);
                        y2 = cornerPt[1];
                    }

                    cv.drawLine(x1, y1, x2, (int) (y2 * wh), p1);
                }
            }
        }

        p1.setTextSize(100);
        p1.setColor(0xA0E20040);
        String s = "" + stateout[0] + "%";
        // Places the confidence text around the midpoint of corners 0 and 2 (indexes 0,1 and 4,5),
        // shifted by 100 px to allow for the 100 px text size.
        cv.drawText(s, (((cornerPt[0] + cornerPt[4]) * wh_res) - 100) / 2, (((cornerPt[1] + cornerPt[5]) * wh) + 100) / 2, p1);


    }

    // -------------------------
    public long CalenderTime = 0;

    public int IndexConnectChk_NO = 1;

    /**
     * Analyses one preview frame and returns null on every path. It refuses frames taller than
     * wide, null data, a quitting activity and a backgrounded one. It measures a focus value at
     * the frame centre, keeps the maximum, and runs corner detection only when the capture bit is
     * set and focus is at least 1000.
     */
    private Bitmap raw2BitMap(byte[] raw, int rw, int rh, boolean ocr) {

        if (rw < rh) return null;

        if (raw == null)
            return null;
        if (Quit_flg)
            return null;
        if (!Iamhere) return null;

        Screen_width = ScreenSize.x;
        Screen_height = ScreenSize.y;

        adjSbarRat = ((float) ScreenSize.y / (ScreenSize.y - StatusBarHeight));  //상태바 빼주는 거

        CAM_width = rw;
        CAM_height = rh;
        long tm1 = System.currentTimeMillis();

        FocusValue = HSPrep.GetFocusValueYuv420(raw, rw, rh, rw / 2, rh / 2, 0);
        if (FocusValue > MaxFocusValue) MaxFocusValue = FocusValue;
        focus_tm = System.currentTimeMillis() - tm1;

        if ((Tch_captureMode & TchVal_Capture) == 0) {
            cornerPtNum = 0;
            IppPreviewDet = 0;
        } else {
            cornerPtNum = 0;
            if (FocusValue >= 1000) {
                cornerPtNum = HSPrep.PreviewPerspectiveDetect(raw, rw, rh, ScreenDirection, 2, cornerPt, stateout);

                prevTm = System.currentTimeMillis() - tm1;

                // IppPreviewDet counts consecutive frames with four or more corners at confidence
                // 80 or above and resets on a weaker detection; frames with focus below 1000 leave
                // the count unchanged.
                if (cornerPtNum >= 4 && (stateout[0] >= 80)) {
                    decodeTm = System.currentTimeMillis();
                    IppPreviewDet++;
                } else
                    IppPreviewDet = 0;
            }
        }

        // -----------------
        return null;
    }



    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
     * stacking a new one.
     */
    private void mStartActivityNoResult(Intent shortcutIntent, int requestCode) {
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(shortcutIntent);
    }

    /**
     * Only the cancel code does anything. On the UI thread it returns to idle capture state, frees
     * the captured picture, and swaps a pending chkMessage for a preview_raw request so frame
     * analysis resumes.
     */
    private void captureCommand_OnOff(int OnOff) {

        if (OnOff == Capture_CmdCancelBtn) {
            runOnUiThread(new Runnable() {
                public void run() {

                    CameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    OnCapture_status = 0;
                    clearCaptureImgbitmap();
                    ViewInvalid();
                    if (handler != null) {
                        handler.removeMessages(R.id.chkMessage);
                        handler.sendEmptyMessage(R.id.preview_raw);
                    }
                }
            });
        }

    }

    private void StopPreview(boolean System_onoffkey) {
        CameraControl.camControl.stopPreview(System_onoffkey);
    }

    private void startPreview() {
        CameraControl.camControl.startPreview();
    }

    /**
     * Volatile so the value written during pause is visible to code running on other threads; 0
     * while paused and 1 once the camera is ready.
     */
    public volatile int menu_drawable = 1;

    /**
     * Status poll run while the loop is not analysing frames. On IPP_RESTART it resets the UI,
     * reopens the camera after 200 ms and queues a frame 1000 ms later instead of polling again.
     * Otherwise it lets the screen-on flag lapse after 120 s with neither a detection nor a touch,
     * and re-queues chkMessage.
     */
    public void check_MsgHandle() {
        long tm = System.currentTimeMillis();
        if (handler == null) return;
        if (IppStatus == IPP_RESTART) {   //------- IPP_RESTART
            clearCaptureImgbitmap();
            IppStatus = IPP_PREVIEW;
            OnCapture_status = 0;
            mHandler.sendEmptyMessageDelayed(MSG_INIT_CAMERA, 200);
            runOnUiThread(new Runnable() {
                public void run() {
                    mText_RetryGuide.setVisibility(View.GONE);
                    checkboxs_Layout.setVisibility(View.GONE);
                    mShutterBtn.setVisibility(View.VISIBLE);

                    CaptureImgView.setBackground(null);
                }
            });
            if (handler != null) {
                handler.removeMessages(R.id.chkMessage);
                handler.sendEmptyMessageDelayed(R.id.preview_raw, 1000);
                return;
            }
        }

        {
            long tm1, tm2;

            tm1 = tm;
            tm2 = tm1 - decodeTm;
            if (tm2 >= 120000) {
                long tblTime = tm1 - TouchMenuTime;
                if (tblTime > 120000 && KeepScreenOn) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SetKeepScreenOnOff(false);
                        }
                    });
                }
            }
        }

        if (handler != null)
            handler.sendEmptyMessage(R.id.chkMessage);

    }


    private void Disable_introLay() {
        // View changes are posted to the UI thread. View_introLay is set inside the runnable, so
        // frames arriving before it runs may post it again, which is harmless.
        runOnUiThread(new Runnable() {
            public void run() {
                mIntro_layout.setVisibility(View.GONE);
                View_introLay = true;
            }
        });
    }

    private boolean para_Onechk = false;

    private void InitPara() {
        // para_Onechk limits the package lookup to one call per activity instance.
        if (para_Onechk) return;
        para_Onechk = true;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            String ss = info.packageName;//패케지명
            int m = info.applicationInfo.flags;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private long entry_decode = 0;

    boolean isFirst = false;
    long tm2 = 0;

    /**
     * Handles one preview frame. After capture it only forwards a status check. Null frames count
     * toward a camera reopen, and a pending capture skips analysis. Analysis runs only when
     * direction and surface are stable, and a strong detection can trigger auto-capture.
     */
    public void previewProc(byte[] data, int width, int height)
    {
        long tm3 = System.currentTimeMillis();
        if (tm2 == 0) tm2 = tm3;
        entry_decode++;

        if (Quit_flg) {
            finish();
            return;
        }

        if (handler == null) return;
        InitPara();
        if (!View_introLay)
            Disable_introLay();
        //-------------------------------------------
        if (IppStatus == IPP_IMAGEGOT) {
            if (handler != null) handler.sendEmptyMessage(R.id.chkMessage);
            return;
        } else {
            //-------------------------------------------
            if (data == null) {                        // 정상적인 프리뷰 이미지가 아닐경우?
                PreviewUnvalid++;
                if (PreviewUnvalid >= 2) {
                    CameraControl.camControl.CloseCamera();            //카메라를 다시 설정한다.
                    {
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_CAMERA, 200);
                    }
                } else {
                    this.handler.sendEmptyMessage(R.id.preview_raw);  //프리뷰를 보이게 한다.
                }
                return;
            }
            PreviewUnvalid = 0;

            // While a picture is pending the loop keeps requesting frames but analyses none, so
            // detection state does not change mid-capture.
            if (OnCapture_status >= 10) {
                this.handler.sendEmptyMessage(R.id.preview_raw);
                return;
            }
            if (CameraControl.camControl.mCamera == null) {
                return;
            }
            //-------------------------------------------
            //세로, 가로 검색
            int cb = CheckScreenDirection_byPreview();
            if (cb <= 0 && !SurfaceChanged_tag) {
                if (handler != null && Request_Activity <= 0) {
                    menu_drawable = 1;

                    // Frames within 100 ms after a touch are passed over without analysis.
                    if ((tm3 - Touch_tm) >= 0 && (tm3 - Touch_tm) <= 100) {
                        if (handler != null) handler.sendEmptyMessage(R.id.preview_raw);
                        return;
                    } else if (OnCapture_status >= 10)
                        OnCapture_status = 0;

                    if (CaptureImg32 != null) {
                        ((Buffer) CaptureImg32).clear();
                        CaptureImg32 = null;
                    }

                    if (OnCapture_status == 0)
                        clearCaptureImgbitmap();

                    // Analysis waits 400 ms after TouchMenuTime, which Do_Resume sets, so the
                    // first frames after a resume are not analysed.
                    if (tm3 - TouchMenuTime > 400) {
                        long tm = System.currentTimeMillis();
                        IppNoti = "IPP: ";
                        Bitmap bm = raw2BitMap(data, width, height, false);
                        tm = System.currentTimeMillis() - tm;
                        IppTime = tm;
                        if (cornerPtNum >= 4)
                            IppNoti = IppNoti + "\n det:Confidence= " + (int) stateout[0];
                        IppNoti = IppNoti + ", Ipp-Time= " + tm;
                        if (bm != null)
                            ipp_image = bm;
                    }

                    //--- 자동캡쳐부분.

                    if (IppPreviewDet >= 2) {
                        if (ChkAutoCapture.isChecked()) {
                            mHandler.sendEmptyMessageDelayed(MSG_ReqCaptureFrame, 1000);
                        }
                    }
                    if (Quit_flg) return;
                    if (handler != null) handler.sendEmptyMessage(R.id.preview_raw);
                    return;
                }
            }
        }
    }

    /**
     * Consecutive null-frame count used by previewProc to decide when to reopen the camera.
     */
    int PreviewUnvalid = 0;
    int check_OcrReadyDim = 0;

    public long Occupied_tm = 0;

    /**
     * TouchMenuTime is the last resume or menu touch, decodeTm the last strong detection or camera
     * open, and Resume_tm the last resume, which onKeyUp uses for its 1 s guard.
     */
    public long TouchMenuTime;
    public long decodeTm;
    public long End_tm;
    public long Touch_tm;
    public long Resume_tm;
    public long CamOpenTm = 0;

    private int Touch_x0 = 0, Touch_y0 = 0, Touch_x1 = 0, Touch_y1 = 0;
    private int Touch_zv0;

    public void ViewInvalid() {
    }

    public long zoom_tm = 0;
    public int vfdrawing = 0;
    private long dialog_tm = 0;

    /**
     * Highest focus value seen since the activity was created, updated for each analysed frame.
     */
    public int MaxFocusValue = 0;
    public int FocusValue = 0;
    public long focus_tm = 0;
    public long prevTm = 0;

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            // Plays mSoundID at full left and right volume, priority 0, no loop, normal rate.
            mSound_pool.play(mSoundID, 1, 1, 0, 0, 1);
        }
    };

    //----------------- Capture ----------------
    int captured_angle = 0;
    public int Focus_Mode = 0;


    /**
     * Writes a full-quality JPEG with a timestamp name under imgdata. If the folder is missing,
     * FileOutputStream throws FileNotFoundException, which is swallowed, and nothing is written.
     */
    private void BitmapSave(Bitmap bitmap) {
        String extStorage = Environment.getExternalStorageDirectory().getPath();
        String fname = GetCurrentFileName(".jpg");

        try {
            fname = extStorage + Image_path + fname;
            FileOutputStream fout = new FileOutputStream(fname);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);

        } catch (FileNotFoundException e) {

        }
    }

    /**
     * Zero-padded YYYYMMDD_HHMMSS followed by ext; Calendar.MONTH counts from 0, so March (2) is
     * written as 03.
     */
    public static String GetCurrentFileName(String ext) {
        Calendar cal = Calendar.getInstance();
        return String.format("%04d%02d%02d_%02d%02d%02d" + ext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    public boolean Zooming_flg = false;
    /**
     * Non-null only while onResume is waiting for the keyguard to be dismissed.
     */
    UnlockReceiver unlockReceiver = null;


    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On unlock it resumes once and unregisters itself. The null check skips a late
            // broadcast after onPause has already unregistered it.
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                if (unlockReceiver != null) {
                    Do_Resume();

                    unregisterReceiver(unlockReceiver);
                    unlockReceiver = null;
                }
            }
        }
    }

    /**
     * Marks the activity as foreground, restores the capture bit and shows the surface. It reopens
     * the camera only if a surface already exists; otherwise surfaceCreated does so. It stamps the
     * resume and touch times that gate key handling and frame analysis.
     */
    private void Do_Resume() {
        CamOpenTm = 0;
        Iamhere = true;

        {
            SetKeepScreenOnOff(true);
            OnCapture_status = 0;
            Tch_captureMode = TchVal_Capture;
            ((SurfaceView) findViewById(R.id.preview_view)).setVisibility(View.VISIBLE);
            if (hasSurface == 1) initCamera(mSurfaceView.getHolder());
            Resume_tm = TouchMenuTime = System.currentTimeMillis();
        }

        if (OnCapture_status == 0)
            clearCaptureImgbitmap();

        ViewInvalid();
        checkLandscapeMode();
    }

    @Override
    protected void onResume() {
        // If the keyguard is locked, Do_Resume waits for the unlock broadcast; only the unlocked
        // branch resets Quit_flg.
        super.onResume();

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (km.inKeyguardRestrictedInputMode()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);

            unlockReceiver = new UnlockReceiver();
            registerReceiver(unlockReceiver, filter);
            ScreenLockPass = false;
        } else {
            ScreenLockPass = true;
            Quit_flg = false;

            Do_Resume();
        }
    }

    /**
     * Becomes true after the first successful camera open, then stays true.
     */
    public boolean Camera_initOK = false;
    private boolean Camara_resume = false;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Posts an init only when no surface has been flagged, so a repeated create does not open
        // the camera twice.
        if (hasSurface == 0) {
            Message m = mHandler.obtainMessage(MSG_INIT_CAMERA, holder);
            mHandler.sendMessage(m);
        }
    }

    public void Do_surfaceChange() {
        // Does nothing unless a surface change is pending. It reapplies the preview resolution for
        // the current direction, queues a frame, and clears the flag.
        if (!SurfaceChanged_tag) return;
        getScreenSizeDirection();
        CameraControl.camControl.ChgPreviewResolution(ScreenDirection);
        if (handler != null) handler.sendEmptyMessage(R.id.preview_raw);
        t1_ScreenDirection = ScreenDirection;

        SurfaceChanged_tag = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The flag is set even when the handler is null. The message is sent only when a handler
        // exists, since sendToTarget needs a target, and a later initCamera or direction check
        // applies the flag.
        SurfaceChanged_tag = true;
        Message msg = Message.obtain(handler, R.id.surface_change);
        if (handler != null) if (msg != null) msg.sendToTarget();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing hasSurface makes the next surfaceCreated post a fresh init.
        hasSurface = 0;
        CameraControl.camControl.CloseCamera();
    }

    /**
     * Tries OpenCamera up to twice, waiting 1 s after an IOException or RuntimeException; an
     * attempt that just returns false retries at once. A third attempt returns false on any
     * exception. Each step first returns false if the activity has left the foreground.
     */
    private boolean CameraOpenTry(SurfaceHolder surfaceHolder) {
        int wrotation = -1;
        int srotation = -1;

        if (ScreenSize.x > ScreenSize.y)
            wrotation = ScreenDirection;
        if (ScreenSize.x < ScreenSize.y)
            srotation = ScreenDirection;

        int opentry, opencnt = 2;
        for (opentry = 0; opentry < opencnt; opentry++) try {
            if (!Iamhere) return false;
            if (CameraControl.camControl.OpenCamera(surfaceHolder, ScreenDirection)) return true;
        } catch (IOException ioe) {
            if (!Iamhere) return false;
            sleepdelay(1000);
        } catch (RuntimeException rt) {
            if (!Iamhere) return false;
            sleepdelay(1000);
        }
        if (!Iamhere) return false;

        if (Iamhere)
            try {
                if (CameraControl.camControl.OpenCamera(surfaceHolder, ScreenDirection))
                    return true;
            } catch (IOException ioe) {
                return false;
            } catch (RuntimeException rt) {
                return false;
            }
        return false;
    }

    /**
     * Opens the camera, applies zoom, creates the MessageHandler if needed, flags a surface change
     * so the first direction check sets the preview resolution, and queues the first frame. A
     * failed open clears the camera reference.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if(Camera_initOK && Camara_resume && ScreenLockPass) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getScreenSizeDirection();
        if (!CameraOpenTry(surfaceHolder)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
           CameraControl.camControl.mCamera= null;

            return;
        }

        // If the activity began quitting or left the foreground during the open, the camera is
        // closed again and the reference cleared.
        if (!Quit_flg) {
            if (Iamhere) {
                CameraControl.camControl.mCameraZoom(Touch_zv);
            } else {
                CameraControl.camControl.CloseCamera();
                CameraControl.camControl.mCamera=null;
                return;
            }
            Camera_initOK = true;
        } else {
            CameraControl.camControl.CloseCamera();
            CameraControl.camControl.mCamera=null;
            return;
        }

        // One MessageHandler per resume cycle, since ExPause nulls it; statusWatch is the first
        // message sent to it.
        if (handler == null) {
            handler = new MessageHandler(this, characterSet);
            handler.sendEmptyMessage(R.id.statusWatch);
        }

        t1_ScreenDirection = ScreenDirection;
        Request_Activity = 0;
        SurfaceChanged_tag = true;
        menu_drawable = 1;

        if (OnCapture_status == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            clearCaptureImgbitmap();
        }

        handler.sendEmptyMessage(R.id.preview_raw);

        // Resetting decodeTm makes the 120 s screen-on timeout in check_MsgHandle count from this
        // open.
        CamOpenTm = decodeTm = System.currentTimeMillis();
    }

    private void init_Layout() {
        getScreenSizeDirection();

    }

    /**
     * Binds the checkboxes and buttons, with animation checked by default. The storage folders are
     * created before their path is handed to HSPrep.
     */
    private void initializeUI()
    {
        ChkAnimation = (CheckBox)findViewById(R.id.AnimateBox);
        ChkAutoCapture = (CheckBox)findViewById(R.id.AutoCapBox);
        ChkAnimation.setChecked(true);

        mShutterBtn = (ImageButton) findViewById(R.id.shutter_btn);
        mShutterBtn.setOnClickListener(mToolClickListener);

        mExitBtn = (ImageButton) findViewById(R.id.exit_btn);
        mExitBtn.setOnClickListener(mToolClickListener);

        mShutterBtn.setVisibility(View.VISIBLE);

        mText_RetryGuide = (TextView) findViewById(R.id.retry_msg);
        mText_RetryGuide.setVisibility(View.GONE);

        mText_MsgView = (TextView) findViewById(R.id.text_msg_noti);
        mText_MsgView.setVisibility(View.GONE);

        String ext_path = mPathDirectory();

        HSPrep.SetExternalStorage(ext_path);
    }

    private ImageButton mShutterBtn, mExitBtn;

    /**
     * The shutter is ignored while a capture is pending. Otherwise it turns on continuous focus,
     * requests a capture (which waits for focus), and shows the progress dialog. Exit returns
     * RESULT_CANCELED.
     */
    private void mToolButton(int nViewID) { //Capture 버튼
        if (nViewID == R.id.shutter_btn) {
            if(OnCapture_status>=10) return;
            CameraControl.camControl.SetContinuousFocus(true);
            mHandler.sendEmptyMessage(MSG_ReqCaptureFrame);
            mHandler.sendEmptyMessage(999);
        } else if (nViewID == R.id.exit_btn) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

    }

    /**
     * Writes under rawdata using the name as given: type 1 as PNG, anything else as full-quality
     * JPEG followed by an EXIF rewrite of the saved file. A missing folder silently writes
     * nothing.
     */
    private void BitmapSave(String fname,String ext_path,Bitmap bitmap,int type) {
        String extStorage = Environment.getExternalStorageDirectory().getPath();

        try {
            fname = extStorage + Debug_path + fname;
            FileOutputStream fout = new FileOutputStream(fname);

            if (type == 1) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                try {
                    ExifInterface exif = new ExifInterface(fname);
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Makes sure rawdata exists before saving into it.
     */
    private void IppBitmapSave(String fname, Bitmap bitmap, int type) {
        String s1 = Environment.getExternalStorageDirectory().getPath() + Debug_path;
        File dir = new File(s1);
        if (!dir.canWrite())
            dir.mkdir();
        BitmapSave(fname, Debug_path, bitmap, type);
    }

    /**
     * Half-size working copy of the captured picture and the latest animation frame; each is
     * recycled before it is replaced.
     */
    private Bitmap ipp2_image=null;
    private Bitmap trans_image=null;
    private Bitmap dipl_image=null;

    /**
     * Runs after HSPrep_BitmapProcessing has set full-size corners. It aborts if GetCorrectCorner
     * is negative or scaling fails, then renders 9 frames at scales (i+1)*100/9 (about 11.1, 22.2
     * … 100) and posts MSG_SetTransImage for each, followed by MSG_CAPTURE_PerspectIPP.
     */
    private void HSPrep_PerspectiveAnimation() {
        int i,step_no,w,h;
        float scl;

        int[] inPt=new int[16];
        int imgW1[]=new int[2];
        long tm2;
        Bitmap overlayImg01=null;

        w=ipp_image.getWidth();
        h=ipp_image.getHeight();
        if(HSPrep.GetCorrectCorner(cornerPt)<0) return;

        if(ipp2_image!=null && ipp2_image.isRecycled()==false) ipp2_image.recycle();
        ipp2_image=null;
        detProcessStatus=DET_PERSPECT_OnANI;
        try {
            ipp2_image = Bitmap.createScaledBitmap(ipp_image, (int) (w * 0.5f), (int) (h * 0.5f), true);
        } catch (Exception e) {
            ipp2_image=null;
            return;
        } catch (OutOfMemoryError o) {
            ipp2_image=null;
            return;
        }
        if(ipp2_image==null) return;
        imgW1[0]=ipp_image.getWidth();
        imgW1[1]=ipp_image.getHeight();
        detProcessStatus=DET_PERSPECT_OnANI;

        // Halves the corners to match the half-size copy; x 1200 becomes 600.
        for(i=0;i<8;i++){
            inPt[i]=(int)(cornerPt[i]*0.5f);
        }

        step_no=9;
        for(i=0;i<step_no;i++){
            scl=(float)((i+1)*100)/step_no;
            try {
                overlayImg01= HSPrep.PerspectiveMatrixTransFillColor(ipp2_image,inPt,scl,2,0,0);
                // A frame that fails or returns null is skipped, so fewer than 9 frames may be
                // posted.
                if(overlayImg01==null) continue;
            } catch (Exception e) { continue;
            } catch (OutOfMemoryError o) { continue; }
            if(trans_image!=null&& trans_image.isRecycled()==false){
                trans_image.recycle();
                trans_image=null;
            }
            trans_image=overlayImg01;

            mHandler.sendEmptyMessage(MSG_SetTransImage);
        }

        tm2=System.currentTimeMillis();

        if(ipp2_image!=null){
            if(ipp2_image!=null&&ipp2_image.isRecycled()==false) ipp2_image.recycle();
            ipp2_image=null;
        }

        mHandler.sendEmptyMessage(MSG_CAPTURE_PerspectIPP);
    }

    /**
     * onIppBitmap keeps a second thread out while one is running. It finds corners on the captured
     * picture with the confidence in cd[0], and only at four or more corners and confidence 80 or
     * above does it animate, or post MSG_CAPTURE_PerspectIPP directly when animation is off.
     */
    private void HSPrep_BitmapProcessing() {
        int[] cd = new int[4];
        if(onIppBitmap) return;
        if(ipp_image==null||ipp_image.isRecycled()) return;
        long tm1, tm2;
        onIppBitmap=true;

        CAM_width = ipp_image.getWidth();
        CAM_height = ipp_image.getHeight();
        int w = ipp_image.getWidth();
        int h = ipp_image.getHeight();
        Screen_width = ScreenSize.x;
        Screen_height = ScreenSize.y;
        adjSbarRat = ((float) ScreenSize.y / (ScreenSize.y - StatusBarHeight));  //상태바 빼주는 거

        int dir = getScreenDirection();

        tm1 = System.currentTimeMillis();
        tm2 = System.currentTimeMillis();

        cornerPtNum = HSPrep.GetPerspectiveCorner(ipp_image, cornerPt,cd);
        detProcessStatus=DET_CAPTURE_Start;
        if(ipp2_image!=null) ipp2_image.recycle();

        if(cornerPtNum>=4&&cd[0]>=80){

            if(ChkAnimation.isChecked()) {
                HSPrep_PerspectiveAnimation();
            } else mHandler.sendEmptyMessage(MSG_CAPTURE_PerspectIPP);
        }

        // Reached after every path past the guard, including early returns inside the animation,
        // so the guard is always released.
        onIppBitmap=false;
    }

    /**
     * Plain display rotation in degrees, unlike getScreenDirection's camera-oriented mapping.
     */
    private int surfaceDirection() {
        int dir = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (dir == Surface.ROTATION_0)
            return 0;
        else if (dir == Surface.ROTATION_90)
            return 90;
        if (dir == Surface.ROTATION_180)
            return 180;
        if (dir == Surface.ROTATION_270)
            return 270;
        else
            return 0;
    }

    // rotate the image in degrees 
    private Bitmap GetRotatedBitmap(Bitmap bmi, float degrees) {
        if ((degrees != 0) && bmi != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bmi.getWidth() / 2, (float) bmi.getHeight() / 2);
            try {
                Bitmap b2_tmp = Bitmap.createBitmap(bmi, 0, 0, bmi.getWidth(), bmi.getHeight(), m, true);
                if (bmi != b2_tmp) {
                    bmi.recycle();
                    bmi = b2_tmp;
                }
            } catch (OutOfMemoryError o) {
            }
        }
        return bmi;
    }


    //----------------------------------
    public boolean RequestCaptureFrame() {
        if(OnCapture_status>=10) return true;

        OnCapture_status = 10;
        cornerPtNum=0;

        try {
            CameraControl.camControl.ManagerCamera().takePicture(mShutterCallback, null, mPictureCallbackJpeg1);
        }catch(Exception e) {
            OnCapture_status = 0;
            mHandler.sendEmptyMessageDelayed(MSG_ReqCaptureFrame,1000);
        }

        return true;

    }


    /**
     * Re-entry guard for HSPrep_BitmapProcessing across threads.
     */
    private boolean onIppBitmap = false;
    /**
     * Direction the displayed capture copy was built for; setCaptureImgbitmap rebuilds when it
     * differs.
     */
    int t_ScreenDirection = 0;

    /**
     * Reset to 0 in initCamera; previewProc analyses frames only while it is 0 or below.
     */
    private int Request_Activity = 0;

     @Override
    protected void onDestroy() {
        // Releases both sound pools made in onStart.
        if (mSound_pool != null) mSound_pool.release();
        if (mSound_effect != null) mSound_effect.release();
        super.onDestroy();
    }

    /**
     * Reads the ringer mode when att_vib is 0 and returns true in every case.
     */
    private boolean MyBeep(int att_vib, int att_beep, int no_beep) {

        if (att_vib == 0) {

            AudioManager a = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            int objeto = a.getRingerMode();

        }

        return true;
    }

}
