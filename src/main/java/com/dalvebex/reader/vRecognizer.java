/*
 * Hosts the card-reading camera screen. The constructor puts a full-size SurfaceView in the frame.
 * initView then builds the vRecognizerImpl core, registers this view as its callback and, when
 * allowed, stacks the guide layer above the preview. The public controls forward to that core only
 * while mImpl is set, so each is a no-op before initView succeeds or after it fails. The core
 * reports back through the vRecognizerImplCallback methods: guide reports update the overlay
 * layer, and the rest pass unchanged to the app's callback when one is set.
 */
package com.dalvebex.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.exception.CameraOpenFailException;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.reader.RecognizerCode.CameraFacingEnum;
import com.dalvebex.reader.RecognizerCode.MessageCode;
import com.dalvebex.reader.callback.vRecognizerCallback;
import com.dalvebex.reader.callback.vRecognizerImplCallback;

import java.util.List;

/**
 * The reader's view: the camera preview (a SurfaceView) under the guide overlay. It drives
 * vRecognizerImpl and hands its reports on to the app's callback.
 */
public class vRecognizer extends FrameLayout implements vRecognizerImplCallback {

    /**
     * Fixed at construction and handed to the core inside initView, so changing the camera side
     * needs a new view.
     */
    private final CameraFacingEnum mFacing;
    private final SurfaceView mSurfaceView;
    /**
     * Null until initView builds it, and set back to null when the hardware check fails; every
     * forwarding method checks it.
     */
    private vRecognizerImpl mImpl;
    /**
     * May stay null; each report is then dropped, and onRequestPhotoFeature answers null.
     */
    private vRecognizerCallback mCallback;
    /**
     * Null before initView; configFullScreen writes into it and setOverlayViewGuide reads its
     * orientation.
     */
    private AndroidConfig mConfig;
    private RectViewLayer mRectView;

    public vRecognizer(Context context, CameraFacingEnum facing) {
        super(context);
        mFacing = facing;
        mSurfaceView = new SurfaceView(context);
        // Added first, so it is the bottom child and the guide layer added later draws above the
        // preview.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRecognizerCallback(vRecognizerCallback callback) {
        mCallback = callback;
    }

    /**
     * Sets up the scanning core for the config: camera, preview size and guide box from what the
     * camera supports. A camera that cannot serve is reported through onError.
     */
    public void initView(Activity activity, AndroidConfig config, RectViewLayer rectViewLayer) {
        mConfig = config;
        mRectView = rectViewLayer;
        // A construction failure goes to onError and leaves mImpl null, so the later controls do
        // nothing.
        try {
            mImpl = new vRecognizerImpl(activity, config);
        } catch (NotInitializedException | UnavailableException e) {
            onError(e);
            return;
        }
        mImpl.vRecognizerImpleCallback(this);
        mImpl.setFacing(mFacing);
        // On failure the core is dropped, so resume returns false and the other controls do
        // nothing.
        if (!mImpl.hardwareSupported(config)) {
            onError(new CameraOpenFailException("Camera not supported"));
            mImpl = null;
            return;
        }
        // The layer is attached only when one is given and the config has not switched the default
        // off; mRectView is kept either way, so guide updates still reach it.
        if (rectViewLayer != null && !config.disableDefaultRectView) {
            addView(rectViewLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void configFullScreen(boolean fullScreen) {
        // Throws NullPointerException if called before initView, because mConfig is set there.
        mConfig.enableFullScreen = fullScreen;
    }

    /**
     * Places the guide box: centre as ratios of the preview, size factor, card orientation
     * (0 horizontal, 1 vertical).
     */
    public void configGuideLayer(float centerXRatio, float centerYRatio, float resizeAspect, int cardOrientation) {
        if (mImpl == null) return;
        // Any value other than 1 counts as horizontal; for example, 0 and 2 both give HORIZONTAL.
        mImpl.changeGuideRect(centerXRatio, centerYRatio, resizeAspect,
                cardOrientation == 1 ? vRecognizerImpl.CardOrientation.VERTICAL : vRecognizerImpl.CardOrientation.HORIZONTAL);
    }

    /** Opens the camera and starts the preview and the scan thread; false when no camera. */
    public boolean resume() throws NotInitializedException, UnavailableException {
        // Returns false without touching the camera when initView left no core.
        return mImpl != null && mImpl.resumeScanning(mSurfaceView.getHolder());
    }

    public void startRecognizer() {
        if (mImpl != null) mImpl.startRecognizer();
    }

    public void stopRecognizer() {
        if (mImpl != null) mImpl.stopRecognizer();
    }

    public void pause() {
        if (mImpl != null) mImpl.pauseScanning();
    }

    public void endScan() {
        if (mImpl != null) mImpl.endScanning();
    }

    /** Clears what the last scan left in the engine's result. */
    public void clearAllData() {
        if (mImpl != null) mImpl.santizeData();
    }

    // ----- vRecognizerImplCallback

    @Override
    public void setOverlayViewGuide() {
        if (mRectView == null) {
            return;
        }
        // Runs on the view's UI thread, and the frame is computed from the view's size at that
        // moment.
        post(new Runnable() {
            @Override
            public void run() {
                // A null guide frame leaves the layer unchanged.
                Rect guide = mImpl.getGuideFrame(mConfig.orientation, getWidth(), getHeight());
                if (guide != null) {
                    mRectView.setCameraPreviewRect(new Rect(0, 0, getWidth(), getHeight()));
                    // Orientation steps become degrees; for example, orientation 1 gives 90 and 3
                    // gives 270.
                    mRectView.setGuideInfo(guide, mConfig.orientation * 90);
                }
            }
        });
    }

    @Override
    public void changeGuideInfo(boolean scannerStarted, boolean cardDetected) {
        if (mRectView != null) {
            // Runs on whatever thread the core calls from; nothing is posted here.
            mRectView.setRecognizerResult(scannerStarted, cardDetected);
        }
    }

    @Override
    public void onCameraStarted() {
        if (mCallback != null) mCallback.onCameraStarted();
    }

    @Override
    public void onTimeout() {
        if (mCallback != null) mCallback.onTimeout();
    }

    @Override
    public void onError(Throwable e) {
        if (mCallback != null) mCallback.onError(e);
    }

    @Override
    public void onSuccess(vRecognizerResult result) {
        if (mCallback != null) mCallback.onSuccess(result);
    }

    @Override
    public Object onRequestPhotoFeature(Bitmap photoBitmap) {
        // Without an app callback the core gets null as the photo feature.
        return mCallback != null ? mCallback.onRequestPhotoFeature(photoBitmap) : null;
    }

    @Override
    public void onUpdateGuideline(Rect guidelineRect) {
        if (mCallback != null) mCallback.onUpdateGuideline(guidelineRect);
    }

    @Override
    public void onMessage(MessageCode message) {
        if (mCallback != null) mCallback.onMessage(message);
    }

    @Override
    public void getLastFullFrameImage(Bitmap bitmap, List<com.dalvebex.idcr.data.Rect> extractedImageRectList) {
        if (mCallback != null) mCallback.getLastFullFrameImage(bitmap, extractedImageRectList);
    }
}
