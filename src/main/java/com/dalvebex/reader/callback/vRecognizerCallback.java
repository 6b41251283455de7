/*
 * Lets the app follow a scan from camera start to success, timeout or error, and receive bitmaps
 * along the way. onRequestPhotoFeature is the only call that returns a value to the reader.
 */
package com.dalvebex.reader.callback;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dalvebex.reader.RecognizerCode.MessageCode;
import com.dalvebex.reader.vRecognizerResult;

import java.util.List;

/**
 * What the reader reports to the app. Called on the scan thread.
 */
public interface vRecognizerCallback {
    void onCameraStarted();

    void onTimeout();

    void onError(Throwable e);

    void onSuccess(vRecognizerResult result);

    Object onRequestPhotoFeature(Bitmap photoBitmap);

    void onUpdateGuideline(Rect guidelineRect);

    void onMessage(MessageCode message);

    void getLastFullFrameImage(Bitmap bitmap, List<com.dalvebex.idcr.data.Rect> extractedImageRectList);
}
