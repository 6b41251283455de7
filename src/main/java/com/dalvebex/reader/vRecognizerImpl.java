/*
 * Drives a legacy Android camera and a native card scanner: prepareScanner opens and configures
 * the camera, resumeScanning loads the scanner, sizes two frame buffers and registers for surface
 * events, and once the surface exists makePreviewGo starts the preview and one detector thread.
 * onPreviewFrame copies a frame into nativeBuffer only while that thread waits on it. The thread
 * scans the copy, turns native images into bitmaps, filters them by configured score thresholds
 * and reports guide, message, timeout, error and success events through the callback. Shared flags
 * coordinate the threads: recogStarted gates scanning, requestStop ends the loop, and the static
 * taskInProgress stays true until the loop's cleanup has zeroed the buffers and released the
 * camera, which restartScan waits for before reopening. The remaining helpers pick camera sizes
 * and display orientation, and place the guide rectangle in preview pixels or scale it to the
 * view.
 */
package com.dalvebex.reader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.IDCRScanner;
import com.dalvebex.idcr.data.ExtraImages;
import com.dalvebex.idcr.data.FrameConfig;
import com.dalvebex.idcr.data.Image;
import com.dalvebex.idcr.data.ScanConfig;
import com.dalvebex.idcr.exception.AlreadyInUseException;
import com.dalvebex.idcr.exception.CameraOpenFailException;
import com.dalvebex.idcr.exception.CocException;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.IDCRScanResult;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.result.ResultCode;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.EdgeType;
import com.dalvebex.idcr.types.ScannerType;
import com.dalvebex.reader.RecognizerCode.CameraFacingEnum;
import com.dalvebex.reader.RecognizerCode.MessageCode;
import com.dalvebex.reader.callback.vRecognizerImplCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is registered both as the camera's preview and autofocus callback and as the
 * SurfaceHolder callback, so camera events, surface events and the detector thread all act on the
 * same fields.
 */
class vRecognizerImpl implements Camera.PreviewCallback, Camera.AutoFocusCallback, SurfaceHolder.Callback {

    private static final String TAG = vRecognizerImpl.class.getSimpleName();

    //  카메라서비스에 접속 대기를 위해 무한루프를 반복하는 시간 ( 50 ms )
    private static final int CAMERA_CONNECT_RETRY_INTERVAL = 50; //ms

    //  카메라서비스에 접속할 수 없음.
    private static final int CAMERA_CONNECT_TIMEOUT = 5000; //ms

    /**
     * Static, so every instance shares it and it outlives any one instance; setFacing and
     * swapCamera write it, and resumeScanning copies it into mConfig.cameraIdx, where openCamera
     * only distinguishes zero (back) from nonzero (front).
     */
    private static int vRecognizerImplCameraIdx = 0;  // 카메라 번호 설정 0=BACK, 1=FRONT

    /**
     * Static facing value returned by getCurrentFacing; swapCamera keeps it in step with
     * vRecognizerImplCameraIdx, and setFacing stores whatever it is given.
     */
    private static CameraFacingEnum cameraFacingMode = CameraFacingEnum.CAMERA_FACING_BACK;

    // -------------------------------------------------------------------------------------------
    //  Callback
    vRecognizerImplCallback mImplCallback;

    // -------------------------------------------------------------------------------------------
    //   스캐너
    IDCRScanner idcrScanner;
    /**
     * Result of the most recent getScanner call; resumeScanning and switchCaptureMode refresh it.
     */
    LoadResult loadResult;
    /**
     * Holds the last raw scan result only until the next frame: santizeData clears its privacy,
     * text and image data before the new result is stored here.
     */
    IDCRScanResult mIdcrResult;

    // -------------------------------------------------------------------------------------------
    //  보관용

    private Camera mCamera; //   카메라
    /**
     * The result that rawCallback hands to onSuccess; the detector thread builds and reports its
     * own local result of the same type instead.
     */
    private vRecognizerResult vRecognizerResult;    // 최종 결과정보

    /**
     * Uptime of the last accepted preview frame; onPreviewFrame drops any frame that arrives less
     * than 3 ms after it.
     */
    private long mLastPreviewTime;                          //  마지막 프리뷰 프레임 시간
    /**
     * Zero means not started: the first active pass of the detector loop stamps both, and each
     * card detection restamps only the detect start.
     */
    private long mCamDetectStartTime,mCamRecogStartTime;    //  시작 시간
    /**
     * Created only by RecognizerTimerStart while timeout images are enabled; RecognizerTimerStop
     * cancels it and sets it back to null.
     */
    private Timer mRecogTimer;                              //  타이머
    /**
     * True until the first frame after a prepare or preview start; that frame draws the overlay
     * guide and becomes the throttle reference instead of being checked against it.
     */
    private boolean mFirstPreviewFrame = true;              //  첫 프리뷰 프레임 여부
    /**
     * mPreviewBuffer receives camera frames and nativeBuffer holds the copy the scanner reads.
     * They are always allocated together with the same capacity, because copying one into the
     * other needs room for every remaining byte.
     */
    private ByteBuffer mPreviewBuffer = null;       //  카메라버퍼
    private ByteBuffer nativeBuffer = null;          //  네이티브 버퍼

    // -------------------------------------------------------------------------------------------
    //   상태정보 및 상태값들
    private boolean isSurfaceValid;                         //  서피스가 유효한 상테인지 확인, 오류 상태처리용으로 추가
    /**
     * Static and volatile so other threads see it at once: true while a detector thread runs.
     * makePreviewGo will not start a second loop while it is set, and restartScan polls it until
     * cleanup has finished.
     */
    private static volatile boolean taskInProgress = false;          //   스레드가 실행중인지 여부에 대한 플래그
    /**
     * Handshake with onPreviewFrame: the detector sets it just before waiting on nativeBuffer, so
     * frames are copied only when the scanner is ready to take one.
     */
    private static boolean cameraBufferWaiting = false;     //   인식 스레드가 카메라 버퍼를 기다리는지 여부 플래그
    /**
     * Checked with isAlive, so a thread that has finished is replaced by a new one rather than
     * reused.
     */
    private Thread recognizerThread = null;                 //  스레드내 인스턴스 할당

    // -------------------------------------------------------------------------------------------
    //   설정정보를 복사한 최종 설정변수들
    Context mContext;
    /**
     * Caller's config object; several methods write back into it, including the camera index,
     * preview, picture and guide sizes, capture settings and the display size.
     */
    AndroidConfig mConfig;
    ScanConfig scanConfig;
    FrameConfig frameConfig;

    // -------------------------------------------------------------------------------------------
    //  사용자 사용설정
    protected boolean useCamera = true;

    // -------------------------------------------------------------------------------------------
    //  플래그들
    private boolean mReversed = false;
    /**
     * While false the detector thread keeps looping but never waits for, or scans, a frame;
     * startRecognizer and stopRecognizer toggle it.
     */
    private boolean recogStarted = false;
    /**
     * Detection edge state: -1 before any report, 0 after reporting no card, 1 after reporting a
     * card. IDMSG001 and IDMSG002 are sent only when this value changes.
     */
    private int detectionState = -1;
    /**
     * Last rectangle passed to onUpdateGuideline, so an equal rectangle is not sent again.
     */
    private Rect currentRect = new Rect();
    /**
     * Seconds counted by the recognition timer, capped at 59; the loop also treats a count above
     * recogTimeout as a recognition timeout.
     */
    private int recogTimerCount = 0;
    /**
     * Orientation value passed to the previous changeGuideRect call. It starts at 0, so the first
     * call with VERTICAL swaps the box's width and height.
     */
    public int changeGuideRectOrientation;
    /**
     * Polled by the detector loop; whichever way the loop ends, it runs the same cleanup that
     * zeroes the buffers and releases the camera.
     */
    boolean requestStop = false;
    /**
     * Besides carrying a pending change, this object is the lock the detector loop holds while
     * checking and clearing that change.
     */
    RequestChangeScannerType requestChangeScannerType;

    // Passport, ID  이미지 처리 조건을 충족하지 않았지만 OCR 결과를 획득한 경우 처리여부
    private boolean isRecog = false;
    /**
     * Mirrors the flash mode last applied; setFlashState updates it only after setParameters
     * succeeds, so a failed change can be retried with the same value.
     */
    private boolean isFlashOn = false;
    /**
     * 백그라운드 스레드에서 카메라 프레임을 받아 OCR 인식을 수행한다.
     */
    Runnable DetectorTaskRunner = new Runnable() {
        @Override
        public void run() {

            // makePreviewGo already sets this before starting the thread; cleanup at the end of
            // run clears it, and restartScan waits for that.
            taskInProgress = true;
            // Reset to zero so the first active pass stamps fresh start times; detectionState -1
            // lets the very first scanned frame report either IDMSG001 or IDMSG002.
            mCamDetectStartTime = 0;
            mCamRecogStartTime = 0;
            detectionState = -1;

            if(mImplCallback != null) {
                mImplCallback.onCameraStarted();
            }

            // The one-second counter starts before the loop and keeps running while recogStarted
            // is false, so paused time still adds to recogTimerCount, which the recognition
            // timeout checks.
            RecognizerTimerStart();
            // Lives for the whole run, so images such as validCroppedFrames accumulate across
            // frames; engine info and license are read once here rather than per frame.
            vRecognizerResult vRecognizerResult = new vRecognizerResult();
            vRecognizerResult.engineInfo = getEngineInfo();
            vRecognizerResult.engineLicense = getEngineLicense();

            // Whole seconds since the detect and recognition starts; both stay 0 when timeouts are
            // disabled. passportRetryUse counts found passport frames and timerCheckFlag becomes
            // true at the first detection.
            long elapsedSeconds = 0;
            long recogElapsedSeconds = 0;
            int passportRetryUse = 0;
            boolean timerCheckFlag = false;

            while (!requestStop) {

                // Holding the lock keeps the check and the clear together. A pending change only
                // makes the loop announce onCameraStarted again; the stored scanner type is not
                // read here.
                synchronized (requestChangeScannerType){
                    if(requestChangeScannerType.needChange()){
                        requestChangeScannerType.changeComplete();
                        if(mImplCallback != null) {
                            mImplCallback.onCameraStarted();
                        }
                    }
                }

                // With recogStarted false nothing below runs; the loop only rechecks the stop flag
                // and the change request, then yields.
                if (recogStarted) {

                    if (mCamDetectStartTime == 0){
                        mCamDetectStartTime  = SystemClock.uptimeMillis();
                    }
                    if (mCamRecogStartTime == 0) {
                        mCamRecogStartTime = SystemClock.uptimeMillis();
                    }

                    // nativeBuffer가 갱신되기를 기다린다.
                    cameraBufferWaiting = true;
                    // Waits at most 300 ms for onPreviewFrame to copy a frame and notify. After a
                    // timeout the scanner runs on whatever nativeBuffer still holds. An interrupt
                    // from surfaceDestroyed ends the wait early and is reported through onError.
                    synchronized (nativeBuffer) {
                        try {
                            nativeBuffer.wait(300);
                        } catch (InterruptedException e) {
                            if(mImplCallback != null) {
                                mImplCallback.onError(e);
                            }
                        }
                    }
                    cameraBufferWaiting = false;
                    // Checked right after waking, so a stop issued during the wait skips the scan
                    // entirely.
                    if (requestStop) {
                        break;
                    }

                    IDCRScanResult result = null;

                    try {

                            // 네이티브 설정 적용
                            setNativeConfigs(nativeBuffer);
                            // setNativeConfigs refreshes the frame and scan settings and points
                            // scanConfig at nativeBuffer's bytes before every scan.
                            result = idcrScanner.scanBuffer(mConfig.id, scanConfig);
                            // A stop that arrives during the scan discards the new result after
                            // clearing its private, text and image data, so nothing from it
                            // reaches the callback.
                            if (requestStop) {
                                if (result != null) {
                                    result.clearPrivacyData();
                                    result.clearAllData();
                                    result.clearAllImageData();
                                }
                                break;
                            }

                            // Clears the previous frame's result before replacing it; the new one
                            // is kept so the next pass can clear it the same way.
                            santizeData();
                            mIdcrResult = result;   //  결과 담기

                            if ( result != null) {

                                //  1. 결과 데이터 셋팅
                                setImageData(vRecognizerResult,  result);
                                // setImageData has already turned the native images into bitmaps
                                // and cleared them from result, so the steps below read images
                                // only from vRecognizerResult.
                                ResultCode ocrResult = result.getCode();

                                /**
                                 *   OCR 라이브러리에서 반한하는 결과코드중 아래와 같이 에러에 해당하는 오류코드가 발생하면
                                 *   오류를 전달한다.
                                 *   오류발생시 중지처리를 한다.
                                 */
                                if (isEngineError(ocrResult)) {
                                    // Any code listed in isEngineError ends the run: the error
                                    // goes to onError, the timer stops, and the loop breaks into
                                    // cleanup.
                                    String errorMessage = "OCREngine Exception (" + ocrResult + ")";
                                    CocException cocError = new CocException(errorMessage);
                                    if(mImplCallback != null) {
                                        mImplCallback.onError(cocError);
                                    }
                                    RecognizerTimerStop();
                                    requestStop = true;
                                    break;
                                }

                                // 타임아웃검사
                                // 타임아웃을 체크하고 탐지시작시간과 인식시작시간을 계산한다.
                                // 1.탐지
                                // 2.인식
                                //  3.타임아웃체크 Steps 에서는 다음과 같은 일을 수행 합니다.
                                //
                                //    1.Timer Enable/Disable 여부를 체크하여 계산하기.
                                //    2.TimerEnable 상태에 따른 탐지/인식 타임아웃을 계산하기.
                                //    3.타임아웃의 완결여부 계산하기.
                                // --------------------------------------------------------
                                boolean timeoutDisableFlag = mConfig.timeoutDisabled;
                                // Detection time is measured only until the first card detection.
                                // After that timerCheckFlag freezes it and the detect timeout can
                                // no longer fire. A whole-second count past its limit is held at
                                // the limit, so a timeout is recognized on the first frame at or
                                // past it. For example, with detectTimeout 10, a count of 10
                                // fires and a count of 11 is held at 10.
                                if (!timeoutDisableFlag) {
                                    if (!timerCheckFlag) {
                                        elapsedSeconds = (SystemClock.uptimeMillis() - mCamDetectStartTime) / 1000;
                                    }
                                    // mCamRecogStartTime is stamped once per run and never
                                    // restamped, so this counts from the first active pass
                                    // regardless of detections.
                                    recogElapsedSeconds = (SystemClock.uptimeMillis() - mCamRecogStartTime) / 1000;

                                    elapsedSeconds = (elapsedSeconds > mConfig.detectTimeout) ? mConfig.detectTimeout : elapsedSeconds;
                                    recogElapsedSeconds = (recogElapsedSeconds > mConfig.recogTimeout) ? mConfig.recogTimeout : recogElapsedSeconds;
                                }

                                // 카드가 인식되지 않았거나 과정진행중이면 해당 메시지를 보낸다.
                                boolean receiveMessageFlag = sendMessage(vRecognizerResult.fullImageData, result);
                                //  가이드 라인 변경
                                updateGuideLine(vRecognizerResult, result.isCardDetected());

                                // 카드가 탐지되지 않은 경우
                                if (!result.isCardDetected() && !result.useGuideRectImage()) {
                                    // 아직 탐지되지 않았음을 알린다.
                                    if (ocrResult != ResultCode.OK && (detectionState == 1 || detectionState == -1)) {
                                        detectionState = 0;
                                        if (vRecognizerResult.fullImageData != null) {
                                            mImplCallback.getLastFullFrameImage(vRecognizerResult.fullImageData, result.getFullFrameMasks());
                                        }
                                        mImplCallback.onMessage(MessageCode.IDMSG001);
                                    }
                                }else {
                                    // When debug saving is on, each found frame writes one JPEG of
                                    // the full frame through MediaStore.
                                    if(Utils.getSaveImageFlag()) {
                                        //  디버깅 이미지로 저장한다.
                                        saveDebugImages(vRecognizerResult);
                                    }

                                    isRecog = true;

                                    if (mConfig.scannerType == ScannerType.PASSPORT) {

                                        //  3회째 인식이 완료되지 않으면 메시지를 보낸다.
                                        passportRetryUse++;

                                        // Every found passport frame adds one. On the third, if
                                        // the result is not completed, PPMSG007 is sent and
                                        // counting restarts; for example found, found,
                                        // found-but-incomplete sends exactly one message.
                                        if (!result.isCompleted() && passportRetryUse == 3) {
                                            passportRetryUse = 0;
                                            mImplCallback.onMessage(MessageCode.PPMSG007);
                                        }
                                    }

                                    // 탐지 타이머를 다시 시작한다.
                                    if (!mConfig.timeoutDisabled) {
                                        // A detection sets timerCheckFlag and restamps the detect
                                        // start, which freezes the detect clock, so the detect
                                        // timeout can no longer fire in this run.
                                        timerCheckFlag = true;
                                        elapsedSeconds = 0;
                                        mCamDetectStartTime = SystemClock.uptimeMillis();
                                    }

                                    // 처음 탐지된 경우 처리
                                    if (detectionState == 0 || detectionState == -1) {
                                        // Mirrors the not-found case: the change to found sends
                                        // IDMSG002 once, together with the last full frame when
                                        // one exists.
                                        detectionState = 1;
                                        if (vRecognizerResult.fullImageData != null) {
                                            mImplCallback.getLastFullFrameImage(vRecognizerResult.fullImageData, result.getFullFrameMasks());
                                        }
                                        mImplCallback.onMessage(MessageCode.IDMSG002);
                                    }
                                }

                                //  레이어뷰에 전달
                                if (!mConfig.disableDefaultRectView) {
                                    // cardDetected was set for this frame by updateGuideLine just
                                    // above.
                                    mImplCallback.changeGuideInfo(true, vRecognizerResult.cardDetected);
                                }

                                if (!mConfig.timeoutDisabled) {
                                    // The detect timeout fires only while no card has been
                                    // detected in this run; the timer is stopped and onTimeout
                                    // sent before the loop breaks.
                                    if (elapsedSeconds == mConfig.detectTimeout && !timerCheckFlag) {
                                        RecognizerTimerStop();
                                        mImplCallback.onTimeout();
                                        requestStop = true;
                                        break;
                                    } else if (recogElapsedSeconds == mConfig.recogTimeout
                                            || recogTimerCount > mConfig.recogTimeout) {
                                        // 인식 타임아웃전 이미지
                                        if (!mConfig.disableTimeoutImage && vRecognizerResult.fullImageData != null) {
                                            // Recognition timeout: either its clock reaches
                                            // recogTimeout or the timer count exceeds it. With
                                            // recogTimeout 20 the count, which is 1 at start,
                                            // passes 20 about 20 seconds in; as it is capped at
                                            // 59, that condition cannot fire for 59 or more. The
                                            // last full frame is sent first unless timeout images
                                            // are disabled.
                                            mImplCallback.getLastFullFrameImage(vRecognizerResult.fullImageData , vRecognizerResult.fullFrameMasks );
                                        }

                                        RecognizerTimerStop();
                                        mImplCallback.onTimeout();
                                        requestStop = true;
                                        break;
                                    }
                                }

                                // Catches a stop requested from another thread during this pass
                                // before success handling.
                                if (requestStop) {
                                    break;
                                }

                                // Only an OK code together with a completed result is a success
                                // candidate; anything else goes on to the next frame.
                                if(ocrResult == ResultCode.OK && result.isCompleted()) {
                                    if (requestStop) {
                                        break;
                                    }
                                    // Fills the run's result from the scan result before the face
                                    // feature and the final message are produced.
                                    vRecognizerResult.setDetailScanResult(result);
                                    if (vRecognizerResult.photoData != null) {
                                        // The callback derives a feature from the face photo;
                                        // sendFinalMessage rejects success while it is null and
                                        // checkPhotoFeature is set.
                                        vRecognizerResult.photoFeature = mImplCallback.onRequestPhotoFeature(vRecognizerResult.photoData);
                                    }

                                    // A true return means success was reported and requestStop
                                    // set, so the loop breaks; otherwise scanning continues and
                                    // isRecog is cleared.
                                    if (sendFinalMessage(vRecognizerResult, receiveMessageFlag)) {
                                        break;
                                    }
                                    isRecog = false;
                                }
                            }
                    } catch (UnavailableException | NotInitializedException | AlreadyInUseException e) {
                        String errorMessage = "OCREngine Exception (" + e + ")";
                        if(mImplCallback != null) {
                            mImplCallback.onError(e);
                        }
                        // Scanner exceptions end the run: after the error is reported and the
                        // timer stopped, the set flag makes the while condition fail right after
                        // the yield.
                        RecognizerTimerStop();
                        requestStop = true;
                    }

                }
                Thread.yield();
            }

            // Cleanup runs on every exit path: both frame buffers are zeroed so no frame stays in
            // them, the scanner is reset, the camera released, and taskInProgress cleared last so
            // that restartScan only proceeds once the camera is gone.
            zeroFillByteBuffer(mPreviewBuffer);
            zeroFillByteBuffer(nativeBuffer);
            idcrScanner.resetScanner(mConfig.id);
            releaseCamera();
            RecognizerTimerStop();
            taskInProgress = false;
        }
    };


    //  ----------------------------------------
    //
    //  카메라 함수 및 카메라 콜백정보
    //
    //  ----------------------------------------
    private final ShutterCallback shutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    /**
     * Decodes the picture bytes as ARGB_8888, then releases the camera, stops the timer and hands
     * the stored vRecognizerResult to onSuccess.
     */
    private final PictureCallback rawCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            int width = camera.getParameters().getPictureSize().width;
            int height = camera.getParameters().getPictureSize().height;

            // 1st. decode to Bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;

            android.graphics.Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            releaseCamera();
            RecognizerTimerStop();
            mImplCallback.onSuccess(vRecognizerResult);
        }
    };

    /**
     * Stores the listener. Many paths test it for null, but several calls in the detector loop and
     * onPreviewFrame use it directly, so it has to be set before scanning starts.
     */
    public void vRecognizerImpleCallback(vRecognizerImplCallback callback){
        this.mImplCallback  = callback;
    }

    /**
     * Builds the native scanner from config.assetMap and config; its exceptions propagate to the
     * caller. Frame settings are filled later, by resumeScanning and per frame by
     * setNativeConfigs.
     */
    vRecognizerImpl(Context context, AndroidConfig config) throws NotInitializedException, UnavailableException {
        mContext = context;
        mConfig = config;

        idcrScanner = new IDCRScanner(config.assetMap, config);
        scanConfig = new ScanConfig();
        scanConfig.edgeType = mConfig.captureType;

        frameConfig = new FrameConfig();
        requestChangeScannerType = new RequestChangeScannerType();
    }

    /**
     * This retries openCamera every retryDelay ms until maxTimeout ms have passed since start.
     * With the defaults of 50 and 5000 that is about 100 attempts. Each failed attempt is reported
     * through onError. An unexpected exception stops the retries at once. A null from openCamera
     * is retried after the same delay. When useCamera is false the result is always null.
     */
    private Camera connectToCamera(int retryDelay, int maxTimeout) {
        long start = System.currentTimeMillis();

        // 카메라 사용 최종 유무 결정
        boolean isUseCamera = useCamera;
        if (isUseCamera) {
            do {
                try {
                    Camera camera = openCamera(mConfig);
                    if (camera != null) {
                        return camera;
                    }
                    Log.w(TAG, "Wasn't able to connect to camera service. Waiting and trying again...");
                    try {
                        // An interrupt during this sleep is only logged; the loop keeps retrying
                        // until the deadline.
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException ie) {
                        Log.e(TAG, "Interrupted while waiting for camera", ie);
                    }
                } catch (CameraOpenFailException e) {
                    try {
                        Log.w(TAG, "Wasn't able to connect to camera service. Waiting and trying again...");
                        if(mImplCallback != null) {
                            mImplCallback.onError(e);
                        }
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException ie) {
                        Log.e(TAG, "Interrupted while waiting for camera", ie);
                        if(mImplCallback != null) {
                            mImplCallback.onError(ie);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected exception. Please report it", e);
                    if(mImplCallback != null) {
                        mImplCallback.onError(e);
                    }
                    break;
                }
            } while (System.currentTimeMillis() - start < maxTimeout);
        }

        // Reached on timeout, after an unexpected exception, and immediately when useCamera is
        // false, so this log line appears in all three cases.
        Log.e(TAG, "camera connect timeout");
        return null;
    }


    /**
     * 카메라 연결을 시도 및 관련작업을 설정및 실행하기
     * --------------------------------------------------------
     * 생성한 카메라를 사용자가 지정한 사이즈와 로테이션에 맞게 설정한다.
     */
    synchronized void prepareScanner() throws RuntimeException {
        // Reset on every prepare so the next first frame redraws the overlay guide; isRecog is
        // cleared for the new session.
        mFirstPreviewFrame = true;
        isRecog = false;

        // A camera is opened only when none is held; an existing one is kept and none of its
        // settings are changed.
        if (useCamera && mCamera == null) {
            // 카메라 연결을 시도한다.
            mCamera = connectToCamera(CAMERA_CONNECT_RETRY_INTERVAL, CAMERA_CONNECT_TIMEOUT);
            // On failure the method returns with mCamera still null; resumeScanning then returns
            // false.
            if (mCamera == null) {
                Log.e(TAG, "prepare scanner couldn't connect to camera!");
                return;
            }

            Log.v(TAG,"camera is connected");

            // 카메라 방향을 설정한다.
            setCameraDisplayOrientation(mCamera);
            // 카메라 밝기 설정
            setCameraBrightness(mCamera, 0);

            // 카메라 파라미터 셋팅
            Parameters params = mCamera.getParameters();
            // setParameters at the end throws a RuntimeException if the camera rejects this size;
            // hardwareSupportCheck is what picks it from the camera's supported list.
            params.setPreviewSize(mConfig.cameraPreviewWidth, mConfig.cameraPreviewHeight);

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                // Continuous video focus is used only when offered; after the first autoFocus,
                // onAutoFocus switches to continuous picture focus if that is supported.
                if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }

            params.setZoom(0);

            // Picks the supported picture size whose area is nearest the configured one; strict
            // less-than keeps the first of equal candidates, and 1920x1080 stays when the list is
            // empty. Example: a 1920x1080 target (2073600) prefers 1600x1200 (off by 153600) over
            // 2048x1536 (off by 1072128).
            List<Size> psizes = params.getSupportedPictureSizes();
            int dx, dy;
            int disErr = 100000000;
            dx = 1920;
            dy = 1080;
            int fitWidth = mConfig.cameraPictureWidth;
            int fitHeight = mConfig.cameraPictureHeight;
            int maxFitSize = fitWidth * fitHeight;

            for (Size size : psizes) {
                int tmpErr;
                int tmpSize = size.width * size.height;
                tmpErr = Math.abs(maxFitSize - tmpSize);

                if (tmpErr < disErr) {
                    disErr = tmpErr;
                    dx = size.width;
                    dy = size.height;
                }
            }
            params.setPictureSize(dx, dy);

            // 카메라 셔터 사운드 제거
            if (Build.VERSION.SDK_INT > 17) {
                // Only above API 17, and only if the camera reports it can, is the shutter sound
                // turned off; the info is read for mConfig.cameraIdx, which openCamera set to the
                // index it opened.
                CameraInfo currentCameraInfo = new CameraInfo();
                Camera.getCameraInfo(mConfig.cameraIdx, currentCameraInfo);
                boolean canDisableShutterSound = currentCameraInfo.canDisableShutterSound;
                if (canDisableShutterSound) {
                    mCamera.enableShutterSound(false);
                }
            }

            // The parameters were read after setCameraBrightness applied its own, so this single
            // call keeps that exposure value while applying size, focus and zoom.
            mCamera.setParameters(params);
        } else {
            if(!useCamera){
                Log.w(TAG, "useCamera is false!");
            } else if(mCamera != null) {
                Log.d(TAG, "we already have a camera instance: " + mCamera);
            }
        }
    }

    /**
     * 실질적으로 카메라가 사용가능한 상태이면 카메라를 켜는 작업이다.
     * 카메라를 미리 실행한 경우도 있기 때문에 사용자가 지정한 Targer View 가 Surface의 유무에 따라 카메라가 OFF가 되었또면서 다시 실행이 가능하다.
     *
     * @param holder
     * @return
     */
    synchronized boolean resumeScanning(SurfaceHolder holder) throws RuntimeException, NotInitializedException, UnavailableException {
        // Marks a camera opened in this call; only then are the callback buffer and preview
        // callback registered, and makePreviewGo only starts the preview when it is true.
        boolean justPrepared = false;
        // 카메라가 사용가능한 경우
        if (mCamera == null) {
            prepareScanner();
            justPrepared = true;
        }

        if(useCamera && mCamera == null) {
            Log.e(TAG, "null camera. failure");
            return false;
        }

        if (idcrScanner == null) {
            return false;
        }

        try {
            // 인식기 초기화
            loadResult = idcrScanner.getScanner(mConfig.id);
        } catch (NotInitializedException e) {
            if(mImplCallback != null) {
                mImplCallback.onError(e);
            }
        }

        // 카메라 구성 설정
        mConfig.cameraIdx = vRecognizerImplCameraIdx;
        // setNativeConfigs refreshes orientation and guide rect before every scan; the distance
        // limit and the focus, verification and accumulation counts are set only here.
        frameConfig.orientation = mConfig.orientation;  // 방향 설정
        frameConfig.distanceLimit = mConfig.guide_rect_distance_limit;
        frameConfig.guideRect = mConfig.guideRect;

        // 이미지 획득 모드
        if (mConfig.scannerType == ScannerType.CAPTURE) {
            // For CAPTURE the focus check count is 3; other scanner types leave it as it was.
            frameConfig.checkFocusCnt = 3;
        }

        frameConfig.verificationCnt = mConfig.idVerificationCnt;
        frameConfig.maxAccumulationCnt = mConfig.maxAccumulationCnt;

        if (useCamera) {
            Camera.Parameters params = mCamera.getParameters();
            // Bytes per pixel come from the preview format's bit count by integer division, then
            // times 3/2. If the format reports 12 bits, bpp is 1, so 1280x720 gives 1280*720*3/2 =
            // 1382400 bytes.
            int bpp = ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8;

            int size = mConfig.cameraPreviewWidth * mConfig.cameraPreviewHeight * bpp * 3 / 2;
            if (mPreviewBuffer != null) {
                Log.d(TAG, "surface buffer size : " + mPreviewBuffer.capacity() + ", " + size);
                // A size change drops both buffers, so they are reallocated together and keep
                // equal capacity.
                if (mPreviewBuffer.capacity() != size) {
                    mPreviewBuffer = null;
                    nativeBuffer = null;
                }
            }

            if (mPreviewBuffer == null) {
                mPreviewBuffer = ByteBuffer.allocateDirect(size);
                nativeBuffer = ByteBuffer.allocateDirect(size);
            }
        }

        if (useCamera && justPrepared) {
            //make preview callback
            mCamera.addCallbackBuffer(mPreviewBuffer.array());
        }

        // Registers for surface events; if the surface is already valid, the check below starts
        // the preview now instead of waiting for surfaceCreated.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (useCamera && justPrepared) {
            mCamera.setPreviewCallbackWithBuffer(vRecognizerImpl.this);
        }

        if (isSurfaceValid) {
            makePreviewGo(holder, justPrepared);
        }

        return true;
    }

    // 외부 제어함수
    void startRecognizer() {
        // Clearing requestStop only affects a thread that is still running; a thread that has
        // already exited is replaced only through makePreviewGo.
        requestStop = false;
        recogStarted = true;
    }

    void stopRecognizer() {
        // Keeps the thread, camera and timer alive; the loop just stops scanning until
        // startRecognizer is called again.
        recogStarted = false;
    }

    String getEngineInfo(){
        String version = "";
        try {
            // Read once per run into the result; on UnavailableException the stack trace is
            // printed and the initial value is returned.
            version = idcrScanner.getEngineInfo(mConfig.id);
        } catch (UnavailableException e) {
            e.printStackTrace();
        }
        return version;
    }

    String getEngineLicense(){
        String license = "";
        try {
            // Same pattern as getEngineInfo: the initial value is returned when the scanner throws
            // UnavailableException.
            license = idcrScanner.getEngineLicense(mConfig.id);
        } catch (UnavailableException e) {
            e.printStackTrace();
        }
        return license;
    }

    /**
     * 스캔 중지를 요청한다.
     */
    public void pauseScanning(){
        // Only sets the flag; the detector loop sees it at its next check, then zeroes the
        // buffers, resets the scanner and releases the camera.
        requestStop = true;
    }


    /**
     * 스캔을 종료한다.
     */
    public void endScanning(){
        // Behaves exactly like pauseScanning.
        pauseScanning();
    }

    /**
     *   이전 검사 결과의 데이터를 삭제한다.
     */
    public void santizeData(){
        // Does nothing before the first scan; afterwards it clears privacy, text and image data of
        // the last stored result.
        if (mIdcrResult != null){
            mIdcrResult.clearPrivacyData();
            mIdcrResult.clearAllData();
            mIdcrResult.clearAllImageData();
        }
    }

    private synchronized boolean makePreviewGo(SurfaceHolder holder, boolean slowWay) {
        // Refuses while a detector thread is running, so repeated resume or surface calls cannot
        // start a second loop.
        if (taskInProgress) {
            return false;
        }
        mFirstPreviewFrame = true;

        /**
         * 카메라가 사용가능한 경우에 간단하게 실행하는 경우
         */
        if (useCamera && slowWay) {
            try {
                // The display surface has to be attached before startPreview; an IOException ends
                // the start and is reported.
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "can't set preview display", e);
                if(mImplCallback != null) {
                    mImplCallback.onError(e);
                }
                return false;
            }
            try {
                //Task-Thread
                if(recognizerThread != null) {
                    Log.e(TAG,", task  = "+recognizerThread.isAlive());
                }
                // A missing or finished thread is replaced; requestStop is cleared and
                // taskInProgress set before start, so the new loop runs and any later call sees it
                // busy.
                if (recognizerThread == null || !recognizerThread.isAlive()) {
                    requestStop = false;
                    taskInProgress = true;

                    recognizerThread = new Thread(vRecognizerImpl.this.DetectorTaskRunner);
                    recognizerThread.start();
                }

                if (slowWay) {
                    mCamera.startPreview();
                    // autoFocus reports to onAutoFocus, which then moves the camera to continuous
                    // picture focus when supported.
                    mCamera.autoFocus(vRecognizerImpl.this);
                }
            } catch (RuntimeException e) {
                if(mImplCallback != null) {
                    mImplCallback.onError(e);
                }

                Log.e(TAG, "startRecognizer failed on camera. Error: ", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "RecognizerImpl.surfaceCreated()");

        //  카메라가 실행되는 서피스화면의 상태값을 변수에 대입하여 처리한다.
        if (mCamera != null || !useCamera) {
            isSurfaceValid = true;
            //  카메라 실행은 서피스가 준비된 상태에서 미리보기가 호출
            makePreviewGo(holder, true);
            Log.d(TAG, "RecognizerImpl.surfaceCreated(), surface is valid");
        } else {
            Log.e(TAG, "RecognizerImpl.surfaceCreated() - camera is null!");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, String.format("RecognizerImpl.surfaceChanged(holder?:%b, f:%d, w:%d, h:%d )",
                holder != null, format, width, height));
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                // Stops and interrupts the loop, which also ends its wait on nativeBuffer, then
                // stops the preview; the camera itself is released later by the loop's cleanup,
                // not here.
                requestStop = true;
                if(recognizerThread != null){
                    recognizerThread.interrupt();
                }
                recognizerThread = null;
                mCamera.stopPreview();
            } catch (Exception e) {
                if(mImplCallback != null) {
                    mImplCallback.onError(e);
                }
                Log.e(TAG, "error stopping camera", e);
            }
        }
        isSurfaceValid = false;
    }

    /**
     * 카메라 프리뷰 프레임을 받아 인식 스레드가 기다리고 있으면 네이티브 버퍼로 복사한다.
     *
     * @param data
     * @param camera
     */
    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // A null frame is ignored without returning any buffer to the camera.
        if (data == null) {
            return;
        }

        if (mCamera != null && mPreviewBuffer != null) {
            // The buffer is given back to the camera at once so it can deliver the next frame.
            mPreviewBuffer.rewind();
            mCamera.addCallbackBuffer(mPreviewBuffer.array());
        }
        if (mFirstPreviewFrame) {
            // The first frame sets the throttle reference and draws the overlay guide, and is not
            // throttled.
            mLastPreviewTime = SystemClock.uptimeMillis();
            mFirstPreviewFrame = false;

            //  오버레이 그리기
            mImplCallback.setOverlayViewGuide();
        } else {

            long now = SystemClock.uptimeMillis();
            // Frames arriving less than 3 ms after the last accepted one are dropped.
            if (now - mLastPreviewTime < 3) {
                return;
            }
            mLastPreviewTime = now;

        }

        // 인식 스레드가 버퍼를 기다리지 않으면 건너뛴다.
        if (!cameraBufferWaiting) {
            return;
        }

        // Copies the frame under the same lock the detector waits on, then wakes it. Both are
        // rewound so the put copies from position 0 into position 0, which needs the equal
        // capacities set in resumeScanning.
        synchronized (nativeBuffer) {
            mPreviewBuffer.rewind();
            nativeBuffer.rewind();
            nativeBuffer.put(mPreviewBuffer);
            nativeBuffer.notify();
        }
    }


    private Bitmap createBitmapFromARGBByteBuffer(Image image) {
        // A null image gives a null bitmap, so callers get null for missing images.
        if (image == null) {
            return null;
        }

        byte[] buffer = image.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();

        return createBitmapFromARGBByteBuffer(buffer, width, height);
    }

    private Bitmap createBitmapFromARGBByteBuffer(byte[] buffer, int width, int height) {

        // Empty buffers or non-positive sizes give null instead of a bitmap.
        if (buffer == null || buffer.length == 0 || width <= 0 || height <= 0)
            return null;

        try {
            // The scanner library reorders the channels before the bytes are packed into ints; on
            // failure the error is reported and the bytes are used unchanged.
            buffer = IDCRScanner.reverseImageChannelOrder(buffer, width, height, BufferType.BGRA);
        } catch (UnavailableException e) {
            if(mImplCallback != null) {
                mImplCallback.onError(e);
            }
        }

        // Four bytes per pixel are read as big-endian ints, so the buffer must hold at least
        // width*height*4 bytes or get throws BufferUnderflowException; a 2x2 image needs 16 bytes.
        int[] pixels = new int[width * height];
        ByteBuffer.wrap(buffer).asIntBuffer().get(pixels);

        // The bitmap gets its own pixel copy, so the source buffer can be cleared afterwards.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

        return bitmap;
    }

    void RecognizerTimerStart() {
        // Runs only while timeout images are enabled; otherwise recogTimerCount keeps whatever
        // value it last had.
        if (!mConfig.disableTimeoutImage) {
            recogTimerCount = 0;
            mRecogTimer = new Timer();
            // The first tick runs immediately on the Timer's own thread, so the count is 1 at
            // start and n+1 after n seconds; at 60 it is pulled back to 59 and the timer cancels
            // itself.
            mRecogTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recogTimerCount++;
                    if (recogTimerCount > 59) {
                        recogTimerCount = 59;
                        RecognizerTimerStop();
                    }
                }
            }, 0, 1000);
        }
    }

    void RecognizerTimerStop() {
        // Does nothing while timeout images are disabled, matching RecognizerTimerStart; calling
        // it twice is harmless because the timer is nulled.
        if (!mConfig.disableTimeoutImage) {
            if (mRecogTimer != null) {
                mRecogTimer.cancel();
                mRecogTimer = null;
            }
        }
    }

    /**
     * OCR 엔진의 오류를 체크하는 변수이다.
     * */
    private boolean isEngineError(ResultCode ocrResult) {
        // Codes that end the run in the detector loop; any other code, OK or not, lets scanning
        // continue with the next frame.
        return
                ocrResult == ResultCode.ERR_FAILED_WITH_UNKNOWN
                        || ocrResult == ResultCode.ERR_EXPIRED
                        || ocrResult == ResultCode.ERR_NO_MODEL_FILES
                        || ocrResult == ResultCode.ERR_NO_IMAGE
                        || ocrResult == ResultCode.ERR_FAILED_TO_LOAD_MODELS
                        || ocrResult == ResultCode.ERR_LICENSED
                        || ocrResult == ResultCode.ERR_LICENSE_CORVERAGE;
    }

    private boolean isScannerTypeUseCheckMetaInfo() {
        // Scanner types whose results carry meta scores: they get threshold filtering in
        // sendMessage and sendFinalMessage and extra image options in setNativeConfigs.
        return mConfig.scannerType == ScannerType.ID
                || mConfig.scannerType == ScannerType.ID_EXPANSION
                || mConfig.scannerType == ScannerType.RESIDENCE
                || mConfig.scannerType == ScannerType.PASSPORT
                || mConfig.scannerType == ScannerType.VID;
    }

    /**
     *  보내는 메시지 정보를 Threshold 값을 적용해서 비교하여 필터링 한다.
     * */
    private boolean sendMessage(Bitmap fullImageBitmap, IDCRScanResult result) {
        // 메타 정보 검사 대상이 아니면 통과
        boolean sendMsg = true;

        // Other scanner types skip all filtering and count as passing.
        if(!isScannerTypeUseCheckMetaInfo()) {
            return true;
        }

        // 정보 수집
        float specularRatio = result.getSpecularRatio();
        // A value of -1 means the engine gave no score; such a score never fails its check.
        float faceDetectScore = result.getFaceInfo().getScore();
        float colorContrastThreshold = result.getColorScore();
        float fakeScore = result.getFakeScore();

        // 실제 분석 정보 (특정 정보가 정상으로 전달되지 않은 경우 사전 차단한다.)
        boolean specularCheck = specularRatio != -1 && specularRatio > mConfig.specularRatioThreshold;
        // Specular fails above its threshold, face and colour fail below theirs, and fake fails at
        // or above its threshold.
        boolean faceDetectCheck = faceDetectScore != -1 && faceDetectScore < mConfig.faceScoreThreshold;
        boolean colorContrastCheck = colorContrastThreshold != -1 && colorContrastThreshold < mConfig.colorScoreThreshold;
        boolean fakeDetectionCheck = fakeScore != -1 && fakeScore >= mConfig.fakeDetectionThreshold;  //  threshold 보다 크면 실패

       //  분석 정보가 전달된 존재할 경우 처리한다.
        if (mImplCallback != null && (specularRatio != -1 || faceDetectScore != -1 || colorContrastThreshold != -1 || fakeScore != -1) ) {     // meta info

            // Each failed check sends its own message, so one frame can send several, and any
            // failure makes the result false. Example: specular 0.4 with threshold 0.3 sends the
            // full frame and IDMSG003 and returns false.
            if (specularCheck) {// 1
                if (fullImageBitmap != null) {
                    mImplCallback.getLastFullFrameImage(fullImageBitmap , result.getFullFrameMasks());
                }

                sendMsg = false;
                mImplCallback.onMessage(MessageCode.IDMSG003);
            }
            if (faceDetectCheck) {// 2
                if (fullImageBitmap != null) {
                    mImplCallback.getLastFullFrameImage(fullImageBitmap , result.getFullFrameMasks());
                }

                sendMsg = false;
                mImplCallback.onMessage(MessageCode.IDMSG004);
            }

            // Colour and fake checks apply only to completed results; a fake failure sends no
            // frame image.
            if (result.isCompleted()) {
                if (colorContrastCheck) {// 3
                    if (fullImageBitmap != null) {
                        mImplCallback.getLastFullFrameImage(fullImageBitmap , result.getFullFrameMasks());
                    }

                    sendMsg = false;
                    mImplCallback.onMessage(MessageCode.IDMSG005);
                }

                if (fakeDetectionCheck) {// 4
                    sendMsg = false;
                    mImplCallback.onMessage(MessageCode.IDMSG008);
                }
            }
        }else {
            // Without a callback, or when every score is -1, the frame is not accepted although no
            // message is sent.
            return false;
        }

        return sendMsg;
    }

    private void setImageData(vRecognizerResult result, IDCRScanResult scanResult) {
        // Without a scan result nothing changes; otherwise the full frame is converted on every
        // call, even when no card was found.
        if (scanResult == null) {
            return;
        }

        //  ------------------------------------------
        // 전체 프레이임
        result.fullImageData = createBitmapFromARGBByteBuffer(scanResult.getFullImage());
        //  ------------------------------------------

        //  카드가 인식되거나 가이드박스안의 데이터가 확인되면 가져오도록 한다.
        if (scanResult.isCardDetected() || scanResult.useGuideRectImage()) {

            //  ------------------------------------------
            // 1차 크롭 된 이미지
            // 1차 크롭된 이미지는 카드가 인식되거나 가이드박스안의 데이터가 확인되면 가져오도록 한다.
            result.cropImageData = createBitmapFromARGBByteBuffer(scanResult.getCropImage());
            // ------------------------------------------




            if(result.cropImageData != null && mConfig.saveValidCroppedFrameCnt > 0 ) {
                // Keeps the newest crops as a FIFO of at most saveValidCroppedFrameCnt independent
                // copies: with a limit of 3, a fourth crop drops the oldest first.
                if (result.validCroppedFrames.size() >= mConfig.saveValidCroppedFrameCnt) {
                    result.validCroppedFrames.remove(0);
                }
                result.validCroppedFrames.add(result.cropImageData.copy(result.cropImageData.getConfig(), result.cropImageData.isMutable()));


            }
        }

        /***
         * 최종결과가 완료되는 경우에는 아래의 이미지를 가져옵니다.
         */
        if (scanResult.isCompleted()) {


            //  ------------------------------------------
            // 얼굴사진
            result.photoData = createBitmapFromARGBByteBuffer(scanResult.getFaceImage());
            // ------------------------------------------

            //  ------------------------------------------
            // 얼굴사진
            result.face400Data = createBitmapFromARGBByteBuffer(scanResult.getFace400Image());
            // ------------------------------------------


            //  ------------------------------------------
            //  최종 크롭 이미지
            result.maskedCropImageData = createBitmapFromARGBByteBuffer(scanResult.getCropMaskedImage());
            // ------------------------------------------


            //  ------------------------------------------
            //  2차 크롭 마진이미지 ( ocr engine 내부에서 생성된 이미지 usage )
            result.cropMarginImageData = createBitmapFromARGBByteBuffer(scanResult.getExtraImage("crop_margin_image"));
            // ------------------------------------------

            //  ------------------------------------------
            //  전체 프래임 마스킹 이미지 ( full frame 마스킹 처리 )
            result.maskedFullFrameImageData = createBitmapFromARGBByteBuffer(scanResult.getExtraImage("full_frame_mask_image"));
            // ------------------------------------------

        }

        // The native images are cleared once converted; the bitmaps hold their own pixel copies.
        scanResult.clearAllImageData();
    }

    /**
     * 현재 설정을 프레임/스캔 설정에 반영하고 스캔할 버퍼를 지정한다.
     */
    private void setNativeConfigs(ByteBuffer scanBuffer) throws NotInitializedException, UnavailableException {
        // Runs before every scan, so guide, orientation and mode changes made between frames apply
        // to the next frame.
        int previewWidth = mConfig.cameraPreviewWidth;
        int previewHeight = mConfig.cameraPreviewHeight;

        //  프레임 세팅
        frameConfig.guideRect = mConfig.guideRect;

        // 이미지 방향설정
        if (mReversed) {
            // Reversed cameras rotate by two quarter steps: 1 becomes 3, 3 becomes 1, 0 becomes 2.
            frameConfig.orientation = (mConfig.orientation + 2) % 4;
        } else {
            frameConfig.orientation = mConfig.orientation;
        }

        //스캔모드 설정
        if (Utils.isMinimalScanMode()) {
            // The scan mode is read from Utils on every frame and passed as 1 or 0.
            frameConfig.minimalScanMode = 1;
        } else {
            frameConfig.minimalScanMode = 0;
        }
        idcrScanner.setFrameConfig(mConfig.id, frameConfig);
        // For CAPTURE, edge type and auto-capture mode are reapplied from config every frame, so
        // switchCaptureMode's changes take effect here.
        if (mConfig.scannerType == ScannerType.CAPTURE) {
            scanConfig.setEdgeType(mConfig.captureType);
            idcrScanner.setAutoCaptureMode(mConfig.id, mConfig.isCaptureAutoMode);
        }

        // ----------------------------------------------------------------------------
        //  저장용 이미지 추가
        // ----------------------------------------------------------------------------
        if (isScannerTypeUseCheckMetaInfo()) {
            // Extra image requests apply only to meta-info scanner types; they produce the crop
            // margin and full frame mask images read by setImageData.
            if (mConfig.reqCropMarginImage) {
                String option = ExtraImages.getCropMarginImageOption(
                        mConfig.cropWidth, mConfig.cropHeight,
                        mConfig.extendRatio, mConfig.applyMask);

                scanConfig.addExtraOption(option);
            }
            if (mConfig.reqFullMaskImage) {
                // Extra image option for saving mask image of full frame
                String option = ExtraImages.getFullFrameMaskImageOption();

                scanConfig.addExtraOption(option);
            }
        }


        // 스캔설정 버퍼설정 및 스캐너타입
        scanConfig.set(scanBuffer.array(), previewWidth, previewHeight, BufferType.NV21, true, false);
    }

    /**
     *
     * 레이어뷰에 가이드 설정하기
     *
     */
    private void updateGuideLine(vRecognizerResult result, boolean detected) {
        // Without a listener nothing is updated, not even cardDetected.
        if (mImplCallback == null) {
            return;
        }

        //  카드 검출 상태값을 변수에 전달하여 처리한다.
        result.cardDetected = detected;

        // getGuideFrame also writes the same display size back into mConfig before mapping the
        // guide into view coordinates.
        Rect guideRect = getGuideFrame(mConfig.orientation, mConfig.displayPreviewWidth, mConfig.displayPreviewHeight);
        // The listener is updated only when the new rect has non-zero top and left, and it
        // differs from the current one.
        if (guideRect.top!= 0 && guideRect.left != 0) {
            if (!guideRect.equals(currentRect)) {
                currentRect = guideRect;
                mImplCallback.onUpdateGuideline(guideRect);
            }
        }
    }

    private void saveDebugImages(vRecognizerResult result) {
        String timestamp;
        // Names the file by local time from ICU's SimpleDateFormat on API 24 and later; older
        // versions use a fixed name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            timestamp =
                    new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date());
        }else{
            timestamp = "20230207_122210";
        }

        /***
         * OCR 디버깅용이미지 출력
         */
            ContentValues contentValues = new ContentValues();

            // The image is inserted through MediaStore under DCIM/OCR as a JPEG, so the resolver
            // returns a content URI rather than a file path.
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, timestamp + "_full.jpg");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "OCR");
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri uri = null;
            try {
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // A failed insert or stream open is turned into an IOException so the cleanup
                // below handles it.
                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }

                try (OutputStream stream = contentResolver.openOutputStream(uri)) {
                    if (stream == null) {
                        throw new IOException("Failed to open output stream.");
                    }

                    if(result.fullImageData != null) {
                    // Written at JPEG quality 90; a failed compress also goes through the
                    // delete-and-report path.
                    if (!result.fullImageData.compress(Bitmap.CompressFormat.JPEG, 90, stream)  ) {
                        throw new IOException("Failed to save bitmap.");
                    }
                    }

                }
            } catch (IOException e) {
                if (uri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    contentResolver.delete(uri, null, null);
                }
                if(mImplCallback != null) {
                    mImplCallback.onError(e);
                }
            }
    }

    /**
     *
     * 결과 메시지를 전송처리한다.
     *
     * ---------------------
     * Recognize 에 대한 결과가 성공하면 호출이 되는 부분
     * 이부분은 반드시 인식된 결과가 성공이고 사용자가 옵션으로 전달한 이미지전달 종류에 따라서 이부분이 결정되어진다.
     *
     * @param result
     * @param sendMsg
     */
    private boolean sendFinalMessage(vRecognizerResult result, boolean sendMsg) {
        // 신분증 조건 타지 않음 (인식 성공 대기 또는 guide box 무시 조건을 타지 않았을 때에만 메시지 전달)
        if (!isScannerTypeUseCheckMetaInfo() || mConfig.bypassThresholdInfo || sendMsg) {
            // Accepts success for non-meta types, when thresholds are bypassed, or when
            // sendMessage passed. A missing photo feature with checkPhotoFeature set sends
            // IDMSG006 and returns false, so the loop keeps scanning.
            if( result.photoFeature == null && mConfig.checkPhotoFeature ) {
                mImplCallback.onMessage(MessageCode.IDMSG006);
                return false;
            }

            // The last full frame goes out before onSuccess; setting requestStop ends the loop,
            // and returning true makes it break at once.
            mImplCallback.getLastFullFrameImage(result.fullImageData , result.fullFrameMasks);

            RecognizerTimerStop();
            mImplCallback.onSuccess(result);
            requestStop = true;
            return true;
        }

        return false;
    }

    /**
     *   영역을 초기로 채우기
     *  ------------------------------------------------------
     *  메모리의 모든 내용을 0으로 채운다.
     *  메모리 버퍼 자체를 0으로 Clear 하기
     *
     * @param buffer
     */
    public static void zeroFillByteBuffer(ByteBuffer buffer) {
        // clear resets position and limit so a zero array of full capacity fits; rewind leaves the
        // buffer ready to be read or filled from the start.
        int capacity = buffer.capacity();
        buffer.clear();
        buffer.put(new byte[capacity]);
        buffer.rewind();
    }

    /**
     *  이 메소드가 수행되는 부분에서 미리보기가 중지 처리되고, 카메라 핸들러 설정이 Null로 처리된다.
     */
    private synchronized void releaseCamera() {
        // The field is nulled first, so later callers see no camera even if stopping fails;
        // stopPreview and setPreviewDisplay run before the callback is removed and the camera
        // released.
        Camera ref_camera = mCamera;
        mCamera = null;

        if (ref_camera != null) {
            try {
                ref_camera.stopPreview();
                ref_camera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.e(TAG, "can't stop preview display", e);
                if(mImplCallback != null) {
                    mImplCallback.onError(e);
                }
            }
            ref_camera.setPreviewCallback(null);
            ref_camera.release();
            Log.d(TAG, "- released camera");
        }
    }

    /**
     * This stores w and h into the config as display size. Guide coordinates are preview pixels
     * scaled by the smaller ratio. In portrait, preview width pairs with view height because the
     * preview is landscape. For example, a view of 540x1200 with a 1280x720 preview gives ratios 0.75 and
     * 0.9375, so fitRatio is 0.75 and a guide_x of 100 becomes 75. Portrait (1) swaps x and y. Any
     * other orientation than 0, 1 or 2 returns null.
     */
    Rect getGuideFrame(int orientation, int w, int h) {

        mConfig.displayPreviewWidth = w;
        mConfig.displayPreviewHeight = h;

        Rect viewSize = null;

        // 세로방향
        if (orientation == 1) {
            float widthRatio = (float) w / mConfig.cameraPreviewHeight;
            float heightRatio = (float) h / mConfig.cameraPreviewWidth;

            float fitRatio = Math.min(widthRatio, heightRatio);

            viewSize = new Rect((int) (mConfig.guide_y * fitRatio)
                    , (int) (mConfig.guide_x * fitRatio)
                    , (int) ((mConfig.guide_y + mConfig.guide_h) * fitRatio)
                    , (int) ((mConfig.guide_x + mConfig.guide_w) * fitRatio));
        }
        // 가로방향
        else if (orientation == 0 || orientation == 2) {
            float widthRatio = (float) w / mConfig.cameraPreviewWidth;
            float heightRatio = (float) h / mConfig.cameraPreviewHeight;

            float fitRatio = Math.min(widthRatio, heightRatio);

            viewSize = new Rect((int) (mConfig.guide_x * fitRatio)
                    , (int) (mConfig.guide_y * fitRatio)
                    , (int) ((mConfig.guide_x + mConfig.guide_w) * fitRatio)
                    , (int) ((mConfig.guide_y + mConfig.guide_h) * fitRatio));
        }

        return viewSize;
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Ignored once the camera has been released; otherwise the reporting camera is moved to
        // continuous picture focus when supported.
        if (mCamera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        if (isCameraSupportAutoFocus(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            if(mImplCallback != null) {
                mImplCallback.onError(e);
            }
        }
    }

    private boolean isCameraSupportAutoFocus(Camera.Parameters params, String mode) {
        // True only when the camera lists the given focus mode.
        List<String> modes = params.getSupportedFocusModes();

        if (modes.contains(mode)) {
            return true;
        }


        return false;
    }

    /**
     * 카메라화면의 방향을 설정한다.
     *
     * @param camera
     */
    private void setCameraDisplayOrientation(Camera camera) {

        //  카메라 정보획득
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The display rotation comes from the sensor's orientation and a per-orientation angle.
        // Back camera with sensor 90: orientation 1 (0°) gives 90, orientation 0 (270°) gives
        // (90-270+360)%360 = 180. Front camera with sensor 270 and orientation 1 gives
        // (360-270)%360 = 90, compensating the mirror.
        Camera.getCameraInfo(mConfig.cameraIdx, info);

        //  회전 시킬 카메라의 각도를 체크한다.
        int rotation;
        switch (mConfig.orientation) {
            case 0:
                rotation = 270;
                break;
            case 2:
                rotation = 90;
                break;
            case 1:
            default:
                rotation = 0;
                break;
        }
        int degrees = rotation;

        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        // Reversed when the sensor is mounted at 270 or camera index 1 is in use; setNativeConfigs
        // then turns the frame orientation by two steps.
        mReversed = info.orientation == 270;
        if (mConfig.cameraIdx == 1) {
            mReversed = true;
        }
        camera.setDisplayOrientation(result);
    }

    public int doManualCapture() {
        // In auto mode nothing is requested and -1 is returned; otherwise auto-capture is switched
        // off and one capture requested, and 0 is returned even if that fails.
        if (!mConfig.isCaptureAutoMode) {
            try {
                idcrScanner.setAutoCaptureMode(mConfig.id, false);
                idcrScanner.requestManualCapture(mConfig.id);
            } catch (UnavailableException | NotInitializedException e) {
                CocException cocError = e;
                if (mImplCallback != null) {
                    mImplCallback.onError(cocError);
                }
            }
        } else {
            return -1;
        }

        return 0;
    }

    public int switchCaptureMode(EdgeType captureType, boolean autoMode) {
        if(idcrScanner == null) {
            return -1;
        }

        try {
            // Reloads the scanner and stores the new capture type and mode; setNativeConfigs
            // applies them on the next frame. Returns -1 only when no scanner exists, otherwise 0.
            loadResult = idcrScanner.getScanner(mConfig.id);
            mConfig.captureType = captureType;
            frameConfig.guideRect = mConfig.guideRect;
            frameConfig.orientation = mConfig.orientation;  // 방향 설정
            scanConfig.setEdgeType(mConfig.captureType);
            mConfig.isCaptureAutoMode = autoMode;
        }
        catch (NotInitializedException | UnavailableException e) {
            CocException cocError = e;
            if (mImplCallback != null) {
                mImplCallback.onError(cocError);
            }
        }

        return 0;
    }

    public int setCaptureView(int type, float captureWidthRatio, float captureHeightRatio, float resizeAspect, CardOrientation cardOrientation) {

        if (type == 0) { // ID Card type
            // Type 0 centres a fixed-ratio box in the preview. With 1280x720: nHeight =
            // 720*960/1080 = 640, nWidth = 640*604/960 = 402, startX = (720-640)/2 = 40, startY =
            // (1280-402)/2 = 439; odd orientations pass 439, 40, 402, 640.
            int nHeight = mConfig.cameraPreviewHeight * 960 / 1080;
            int nWidth = nHeight * 604 / 960;
            
            int startX = (mConfig.cameraPreviewHeight - nHeight) / 2;
            int startY = (mConfig.cameraPreviewWidth - nWidth) / 2;
            if( mConfig.orientation % 2 == 1 ) {
                mConfig.setGuideLine(startY, startX, nWidth, nHeight);
            } else {
                mConfig.setGuideLine(startX, startY, nHeight, nWidth);
            }

            switchCaptureMode(EdgeType.CARD, mConfig.isCaptureAutoMode);
        } else if (type == 1) {
            // Type 1 with 1280x720: transformedHeight = (int)(1280*0.62916) = 805,
            // transformedWidth = (int)(805*0.71192) = 573, startX = (1280-805)/2 = 237, startY =
            // (720-573)/2 = 73.
            int transformedHeight = (int)((float)mConfig.cameraPreviewWidth * (float)0.62916);
            int transformedWidth = (int)((float)transformedHeight * (float)0.71192);

            int startX = (mConfig.cameraPreviewWidth - transformedHeight) / 2;
            int startY = (mConfig.cameraPreviewHeight - transformedWidth) / 2;
            if( mConfig.orientation % 2 == 1 ) {
                mConfig.setGuideLine(startX, startY, transformedHeight, transformedWidth);
            } else {
                mConfig.setGuideLine(startY, startX, transformedWidth, transformedHeight);
            }

            switchCaptureMode(EdgeType.A4, mConfig.isCaptureAutoMode);
        }

        // The centred box is then moved and resized by changeGuideRect, and that call's bitmask is
        // returned; other types skip the setup and only call it.
        return this.changeGuideRect(captureWidthRatio, captureHeightRatio, resizeAspect, cardOrientation);
    }

    public int changeGuideRect(float captureWidthRatio, float captureHeightRatio, float resizeAspect, CardOrientation cardOrientation) {
        // ex.
        // captureWidthRatio: 카메라 프리뷰의 width에서 가이드 박스의 중심 좌표의 x위치
        // captureHeightRatio: 카메라 프리뷰의 height에서 가이드 박스의 중심 좌표의 y위치
        // resizeAspect : 가이드 박스를 resize할 때 center 좌표 기준으로 box의 (width, height)에 곱해지는 값
        // 가이드 박스의 크기를 변경하고자 한다면, 가로, 세로 각 방향의 resize 기준이 필요하고, 현재 ID Card를 촬영하는 가이드 박스의 방향에 따라 resize 기준이 달라진다.
        // ID Card를 가로 방향으로 스캔하고자 할 때,
        // 물체의 높이:(세로) = 원래 가이드 박스의 중심 좌표로부터 가이드 박스의 가로(width)방향으로 resizeAspect만큼 resize (resizeAspect=1.5일 때, 가이드 박스의 width가 1.5배가 됨)
        // 물체의 폭:(가로) = 원래 가이드 박스의 중심 좌표로부터 가이드 박스의 세로(height)방향으로 resizeAspect만큼 resize (resizeAspect=1.5일 때, 가이드 박스의 height가 1.5배가 됨)
        // ID Card를 세로 방향으로 스캔하고자 할 때,
        // 물체의 높이:(세로) = 원래 가이드 박스의 중심 좌표로부터 가이드 박스의 세로(height)방향으로 resizeAspect만큼 resize (resizeAspect=1.5일 때, 가이드 박스의 height가 1.5배가 됨)
        // 물체의 폭:(가로) = 원래 가이드 박스의 중심 좌표로부터 가이드 박스의 가로(width)방향으로 resizeAspect만큼 resize (resizeAspect=1.5일 때, 가이드 박스의 width가 1.5배가 됨)
        // 여권인 경우 width 배율에 해당 비율을 더한다.
        // 반환값: 화면을 벗어나 보정된 변의 비트값 (left=1, top=2, right=4, bottom=8)

        // cameraPreview width/height
        if(mConfig == null)
            return -1;

        // Without config this returns -1, and -2 when either preview dimension is zero, before any
        // division or rounding.
        if(mConfig.cameraPreviewHeight == 0 || mConfig.cameraPreviewWidth == 0)
            return -2;

        // 여권일 때만 비율을 반영
        float passport_crop_weight = 0;
        // Only passports widen the box, adding 0.113 to the width factor: guide_w 400 with
        // resizeAspect 1.0 gives width round(400*1.113) = 445, while height stays guide_h.
        if(mConfig.scannerType == ScannerType.PASSPORT) {
            passport_crop_weight = 0.113f;
        }

        // Card의 중심 좌표
        int ecg;
        int scg;
        int width;
        int height;
        // 가이드 박스의 꼭짓점 좌표
        int left;
        int top;
        int right;
        int bottom;

        // Card의 중심 좌표 계산
        if (mConfig.orientation % 2 == 0) {
            // The centre is in preview pixels; odd orientations swap which ratio goes with which
            // axis. Landscape 1280x720 with ratios 0.5 and 0.5 gives ecg 640 and scg 360.
            ecg = Math.round(mConfig.cameraPreviewWidth * captureWidthRatio);
            scg = Math.round(mConfig.cameraPreviewHeight * captureHeightRatio);
        }
        else {
            ecg = Math.round(mConfig.cameraPreviewWidth * captureHeightRatio);
            scg = Math.round(mConfig.cameraPreviewHeight * captureWidthRatio);
        }

        // 가이드 박스의 실제 width, height
        width = Math.round(mConfig.guide_w * (passport_crop_weight + resizeAspect));
        height = Math.round(mConfig.guide_h * (resizeAspect));
        // 가이드 박스의 꼭짓점 좌표 계산
        if(changeGuideRectOrientation != cardOrientation.getInt()) {
            // When the card orientation differs from the previous call, width and height swap
            // roles around the same centre.
            left = ecg - height / 2;
            top = scg - width / 2;
            right = left + height;
            bottom = top + width;
        } else {
            left = ecg - width / 2;
            top = scg - height / 2;
            right = left + width;
            bottom = top + height;
        }

        // The margin is ceil of the shorter preview side times 0.055: for 1280x720 that is
        // ceil(39.6) = 40, so the box is kept within 40..1240 by 40..680.
        float outOfGuideRatio = 0.055f;


        int returnKey = 0x00;

        int margin = 0;
        // 가이드 박스가 화면을 벗어나는 경우 되돌리기
        if(left < (margin = (int)Math.ceil(Math.min(mConfig.cameraPreviewWidth,mConfig.cameraPreviewHeight) * outOfGuideRatio))) {
            // Each clamped edge adds its bit (left 1, top 2, right 4, bottom 8); a box clamped on
            // left and bottom returns 9.
            left = margin;
            returnKey += 1;
        }

        if(top < (margin = (int)Math.ceil(Math.min(mConfig.cameraPreviewWidth,mConfig.cameraPreviewHeight) * outOfGuideRatio))) {
            top = margin;
            returnKey += 2;
        }

        if(right > mConfig.cameraPreviewWidth-(margin = (int)Math.ceil( Math.min(mConfig.cameraPreviewWidth,mConfig.cameraPreviewHeight) * outOfGuideRatio))) {
            right = mConfig.cameraPreviewWidth-margin;
            returnKey += 4;
        }

        if(bottom > mConfig.cameraPreviewHeight-(margin = (int)Math.ceil(Math.min(mConfig.cameraPreviewWidth,mConfig.cameraPreviewHeight) * outOfGuideRatio))) {
            bottom = mConfig.cameraPreviewHeight-margin;
            returnKey += 8;
        }
        // Stored as position plus size, so a clamped edge shrinks the box instead of shifting it.
        mConfig.setGuideLine(left, top, right-left, bottom-top);


        // Remembered so the next call can tell whether the card orientation changed and swap width
        // and height.
        changeGuideRectOrientation = cardOrientation.getInt();

        return returnKey;
    }

    /**
     * Values compared through getInt with changeGuideRectOrientation: HORIZONTAL is 0 and VERTICAL
     * is 1.
     */
    public static enum CardOrientation {
        HORIZONTAL(0), VERTICAL(1);

        private final int value;

        private CardOrientation(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    // 카메라 밝기 조절
    private void setCameraBrightness(Camera camera, int brightnessExp) throws RuntimeException {
        // Adds brightnessExp to the current exposure compensation and applies it at once;
        // prepareScanner passes 0, which reapplies the current value.
        Camera.Parameters params = camera.getParameters();
        int compensation = params.getExposureCompensation();
        compensation += brightnessExp;
        if (compensation > params.getMaxExposureCompensation()) {
            compensation = params.getMinExposureCompensation();
        }
        params.setExposureCompensation(compensation);

        camera.setParameters(params);
    }

    public boolean hardwareSupported(AndroidConfig config) {
        return hardwareSupportCheck(config);
    }

    // 인식엔진 하드웨어 지원 자원확인
    // 접속되여 잇는 카메라의 정보가 속해진 넓이정보와 넓이 정보를 체크하여
    private boolean hardwareSupportCheck(AndroidConfig config) {
        // processorSupported always returns true, so this check never rejects a device.
        if (!processorSupported()) {
            Log.w(TAG, "- Processor type is not supported");
            return false;
        }

        Camera camera = null;
        try {
            // openCamera may return null; the camera is released right after its preview and
            // picture size lists are read.
            camera = openCamera(config);
        } catch (RuntimeException e) {
            Log.w(TAG, "- Error opening camera: " + e);
            if(mImplCallback != null) {
                mImplCallback.onError(e);
            }
        }

        if (camera == null) {
            Log.w(TAG, "- No camera found");
            return false;
        }

        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();
        camera.release();

        Camera.Size maxSize = null;

        int wErr = 10000;
        int hErr = 10000;

        // Picks the preview size nearest the configured width, then nearest height on a width tie;
        // a 1280x720 target prefers 1280x720 over 1280x960 since both match in width.
        for (Camera.Size size : previewSizes) {
            int wTmpErr = Math.abs(size.width - config.cameraPreviewWidth);
            int hTmpErr = Math.abs(size.height - config.cameraPreviewHeight);

            // Sizes below 307200 pixels are never chosen.
            if (size.width * size.height < 307200) {
                continue;
            }

            if (wErr > wTmpErr || (wErr == wTmpErr && hErr > hTmpErr)) {
                wErr = wTmpErr;
                hErr = hTmpErr;
                maxSize = size;
            }
        }

        // With no size large enough, fixed sizes are tried in the order 1920x1080, 1280x720,
        // 640x480; if none is listed the device is rejected.
        if (maxSize == null) {
            boolean pass1080 = false;
            boolean pass720 = false;
            boolean pass640 = false;
            for (Camera.Size size : previewSizes) {
                if (size.width == 1920 && size.height == 1080) {
                    pass1080 = true;
                    break;
                }
                if (size.width == 1280 && size.height == 720) {
                    pass720 = true;
                }
                if (size.width == 640 && size.height == 480) {
                    pass640 = true;
                }
            }

            if (pass1080) {
                config.cameraPreviewWidth = 1920;
                config.cameraPreviewHeight = 1080;
            } else if (pass720) {
                config.cameraPreviewWidth = 1280;
                config.cameraPreviewHeight = 720;
            } else if (pass640) {
                config.cameraPreviewWidth = 640;
                config.cameraPreviewHeight = 480;
            } else {
                Log.w(TAG, "- Camera not Support");
                return false;
            }
        } else {
            config.cameraPreviewWidth = maxSize.width;
            config.cameraPreviewHeight = maxSize.height;
        }

        // Sets a centred default guide. With 1920x1080: nHeight = 960, nWidth = 604; portrait
        // gives x 60, y 658, w 604, h 960, and other orientations give x 480, y 238, w 960, h 604.
        int nHeight = config.cameraPreviewHeight * 960 / 1080;
        int nWidth = nHeight * 604 / 960;

        if (config.orientation == 1) {
            int x = (config.cameraPreviewHeight - nHeight) / 2;
            int y = (config.cameraPreviewWidth - nWidth) / 2;
            config.guide_x = x;
            config.guide_y = y;
            config.guide_w = nWidth;
            config.guide_h = nHeight;
        } else {
            int x = (config.cameraPreviewWidth - nHeight) / 2;
            int y = (config.cameraPreviewHeight - nWidth) / 2;
            config.guide_x = x;
            config.guide_y = y;
            config.guide_w = nHeight;
            config.guide_h = nWidth;
        }

        float aspectRatio;
        aspectRatio = (float) config.cameraPreviewWidth / (float) config.cameraPreviewHeight;

        // Takes the first picture size whose float aspect ratio equals the preview's exactly; when
        // none matches, the picture size in config is left unchanged.
        for (Camera.Size size : pictureSizes) {
            float tmp = (float) size.width / (float) size.height;

            if (aspectRatio == tmp) {
                config.cameraPictureWidth = size.width;
                config.cameraPictureHeight = size.height;
                break;
            }
        }

        return true;
    }

    // 카메라 정보획득
    // 카메라 장치정보를 획득합니다.
    private static Camera openCamera(AndroidConfig config) {
        // Only the facing is derived from cameraIdx (0 back, anything else front); the first
        // matching camera that opens is returned, and its real index is written back into config.
        Camera c = null;
        int numberOfCameras = Camera.getNumberOfCameras();

        int facing = CameraInfo.CAMERA_FACING_BACK;
        boolean isFront = config.cameraIdx == 0 ? false : true;
        if (isFront) {
            facing = CameraInfo.CAMERA_FACING_FRONT;
        }

        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                try {
                    c = Camera.open(i);
                    config.cameraIdx = i;
                    return c;
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return c; // null
    }

    // 현재 페이스 모드 획득
    public CameraFacingEnum getCurrentFacing(){
        // Reports the stored static facing; any other value maps to CAMERA_FACING_NONE.
        if(cameraFacingMode == CameraFacingEnum.CAMERA_FACING_BACK){
            return CameraFacingEnum.CAMERA_FACING_BACK;
        }
        if(cameraFacingMode == CameraFacingEnum.CAMERA_FACING_FRONT){
            return CameraFacingEnum.CAMERA_FACING_FRONT;
        }

        return CameraFacingEnum.CAMERA_FACING_NONE;
    }

    // 페이스 모드 설정
    public void setFacing(CameraFacingEnum cameraFacingMode){
        // CAMERA_FACING_NONE leaves the index unchanged but is still stored as the facing mode.
        if (cameraFacingMode == CameraFacingEnum.CAMERA_FACING_BACK) {
            vRecognizerImplCameraIdx = 0;
        } else if (cameraFacingMode == CameraFacingEnum.CAMERA_FACING_FRONT) {
            vRecognizerImplCameraIdx = 1;
        }
        this.cameraFacingMode = cameraFacingMode;
        this.mConfig.cameraIdx = vRecognizerImplCameraIdx;
    }


    // 전면 카메라 검색
    // front: 전면 / back: 후면
    public boolean isAvailableFrontCamera() {
        // Reads the platform's front camera feature flag; it says nothing about whether the camera
        // can be opened.
        boolean useFrontCamera = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if (!useFrontCamera) {
            return false;
        }

        return true;
    }

    // 0: 후면 ,  1: 전면
    public boolean swapCamera(SurfaceHolder holder) {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(vRecognizerImplCameraIdx, cameraInfo);
        // Flips index and facing between 0 and 1, then restartScan stops the running loop and
        // reopens with the new index; true is returned whatever the restart gives.
        if (vRecognizerImplCameraIdx == 1) {
            vRecognizerImplCameraIdx = 0;
            mConfig.cameraIdx = 0;
            cameraFacingMode = CameraFacingEnum.CAMERA_FACING_BACK;
        } else {
            vRecognizerImplCameraIdx = 1;
            mConfig.cameraIdx = 1;
            cameraFacingMode = CameraFacingEnum.CAMERA_FACING_FRONT;
        }

        restartScan(holder);

        return true;
    }


    /**
     * 카메라 끄기
     * */
    private void closeCamera() {
        // Stops the preview, releases and forgets the camera; mCamera must be non-null here.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public boolean restartScan(SurfaceHolder holder) {

        // Asks the loop to stop, then polls every 1 ms until its cleanup has released the camera,
        // so resumeScanning opens a fresh camera; with no thread running the wait is skipped.
        requestStop = true;

        while (taskInProgress) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        try {
            // Any failure while resuming is reported through onError and turned into false.
            if (!resumeScanning(holder)) return false;
        } catch (Exception e) {
            if(mImplCallback != null) {
                mImplCallback.onError(e);
            }
            return false;
        }

        return true;
    }


    // 카메라 장치에 플래시를 On/Off 설정한다.
    public void setFlashState(boolean isFlashOn) {

        // Only acts when a camera is held and the state changes. The stored state is updated
        // after the parameters are applied.
        if ((mCamera != null) && (this.isFlashOn != isFlashOn)) {

            try {
                // Torch mode keeps the flash lit continuously while the preview runs; failures are
                // only logged.
                Camera.Parameters p = mCamera.getParameters();
                if (isFlashOn) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                mCamera.setParameters(p);
                this.isFlashOn = isFlashOn;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     *  프로세서 지원 여부 (항상 지원)
     */
    static boolean processorSupported() {
        // Always true, so hardwareSupportCheck depends only on the camera.
        return true;
    }

    // 요청타입
    class RequestChangeScannerType{
        /**
         * change_type stays true from requestChangeScanner until the detector loop calls
         * changeComplete under this object's lock.
         */
        boolean change_type = false;
        int scannerType = 0;

        /**
         * @see ScannerType
         */
        void requestChangeScanner(int scannerType){
            // The type is stored as its int value and the pending flag set; the loop reacts on its
            // next pass.
            this.scannerType = scannerType;
            change_type = true;
        }

        void changeComplete(){
            change_type = false;
        }

        boolean needChange(){
            return change_type;
        }

        int getScannerType(){
            return this.scannerType;
        }
    }
}
