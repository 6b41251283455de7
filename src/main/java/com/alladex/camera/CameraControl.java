/*
 * Shares one rear camera through the static camControl: OpenCamera opens it and starts a preview
 * on a surface, with the picture size set to the largest supported and the preview size to the
 * largest up to 1920x1080 in area, and CloseCamera releases it. The setup, focus, zoom and preview
 * methods are synchronized on the instance and skip their work while mCamera is null, so calls
 * before OpenCamera or after CloseCamera change nothing. requestPreviewFrame hands a single frame
 * to a Handler per call.
 */
package com.alladex.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 후면 카메라 하나를 여닫고 설정한다(android.hardware.Camera). CameraActivity 와 MessageHandler 가
 * camControl 하나를 함께 쓴다.
 */
public class CameraControl {
    /**
     * Set only by init; code reaching it before init sees null.
     */
    public static CameraControl camControl;

    public Camera mCamera;
    /**
     * Keeps the request even while no camera is open; SetContinuousFocus applies it only to an
     * open camera.
     */
    private boolean continuousFocus = false;

    public static void init(Application application) {
        // Repeated calls keep the first instance.
        if (camControl == null) {
            camControl = new CameraControl();
        }
    }

    /** 후면 카메라를 열어 holder 에 미리보기를 시작한다. 후면 카메라가 없으면 false. */
    public synchronized boolean OpenCamera(SurfaceHolder holder, int degree) throws IOException {
        if (mCamera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop stops at the first back-facing camera, so on a device with several rear
            // cameras the lowest index is used.
            for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera = Camera.open(i);
                }
            }
            if (mCamera == null) {
                return false;
            }
        }
        // If the camera was already open, this attaches the preview to the new holder and resizes
        // without reopening it.
        mCamera.setPreviewDisplay(holder);
        CaptureResolution();
        ChgPreviewResolution(degree);
        mCamera.startPreview();
        return true;
    }

    public synchronized void CloseCamera() {
        if (mCamera != null) {
            // The frame callback is cleared before release so no callback arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera ManagerCamera() {
        return mCamera;
    }

    /** 연속 초점(사진용)을 켜거나 끈다. 지원하지 않는 카메라는 자동 초점으로 둔다. */
    public synchronized void SetContinuousFocus(boolean on) {
        continuousFocus = on;
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            String mode = on ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
            // When the requested mode is not supported, the parameters stay unchanged and the
            // camera keeps whatever focus mode it had.
            if (modes != null && modes.contains(mode)) {
                params.setFocusMode(mode);
                mCamera.setParameters(params);
            }
        } catch (RuntimeException e) {
            // 설정을 받지 않는 카메라는 지금 초점 모드로 찍는다.
        }
    }

    /** 연속 초점이 요청되어 있으면 1, 아니면 0. */
    public int isFocus_ContinuousMode() {
        // Reports the request and an open camera, not the mode actually set: it is 1 even on a
        // camera without continuous focus.
        return continuousFocus && mCamera != null ? 1 : 0;
    }

    /** 촬영 크기를 지원하는 가장 큰 크기로 둔다. */
    public synchronized void CaptureResolution() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // Integer.MAX_VALUE as the bound admits every size, so the largest area wins.
        Camera.Size best = largest(params.getSupportedPictureSizes(), Integer.MAX_VALUE);
        if (best != null) {
            params.setPictureSize(best.width, best.height);
            mCamera.setParameters(params);
        }
    }

    /**
     * 화면 방향(ScreenDirection, 도)에 맞춰 미리보기를 돌리고, 미리보기 크기를 1920x1080 이하에서 가장
     * 큰 것으로 둔다.
     */
    public synchronized void ChgPreviewResolution(int degree) {
        if (mCamera == null) {
            return;
        }
        // Brings any angle into 0..359, e.g. -90 becomes 270 and 450 becomes 90.
        mCamera.setDisplayOrientation(((degree % 360) + 360) % 360);
        Camera.Parameters params = mCamera.getParameters();
        // The bound is an area of 2 073 600 pixels: 1920x1080 passes and 2560x1440 does not, and a
        // wide size such as 2400x800 (1 920 000) also passes.
        Camera.Size best = largest(params.getSupportedPreviewSizes(), 1920 * 1080);
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
            mCamera.setParameters(params);
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public synchronized void stopPreview(boolean systemKey) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /** 배율 zv(1 = 원래 크기)를 카메라의 확대 단계로 둔다. */
    public synchronized void mCameraZoom(int zv) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (params.isZoomSupported()) {
            // zv 1 maps to zoom index 0, and the index is clamped to 0..getMaxZoom, e.g. zv 0
            // gives 0 and zv 100 with a maximum of 30 gives 30.
            params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zv - 1)));
            mCamera.setParameters(params);
        }
    }

    /** 다음 미리보기 한 장을 handler 에 what(arg1 폭, arg2 높이, obj 데이터)으로 보낸다. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera == null) {
            return;
        }
        // A one-shot callback delivers at most one frame per call, so the caller asks again for
        // each further frame.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The preview size is read when the frame arrives and travels in arg1 and arg2
                // beside the raw bytes in obj.
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * Returns the size with the largest width*height not above maxArea, or null when the list is
     * null, empty or all sizes are too large; on equal areas the earlier size stays.
     */
    private static Camera.Size largest(List<Camera.Size> sizes, int maxArea) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                int area = s.width * s.height;
                if (area <= maxArea && (best == null || area > best.width * best.height)) {
                    best = s;
                }
            }
        }
        return best;
    }
}
