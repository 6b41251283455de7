package oz.client.shape.ui;

import android.hardware.Camera;
import android.util.Log;

class ICImagePickerWnd$17 implements Camera.AutoFocusCallback {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$17(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	// Auto-focus callback
	public void onAutoFocus(boolean success, Camera camera) {

		Log.d("OZViewer", "Camera onAutoFocus==" + success);

		// Set on every callback, even a failed focus; the picture callback clears it.
		this.outer.m_isOnceFocused = 1;

		// Camera types 4 and 7 record focus only while no user shutter press is in progress.
		if ((this.outer.getCameraType() == 4 || this.outer.getCameraType() == 7)
				&& !this.outer.isUserShutterClicking) {
			synchronized (this.outer) {
				this.outer.m_isFocused = 1;
			}
		}

		// Automatic shutter
		if (this.outer.autoFocus && this.outer.onShutter && this.outer.mCamera != null) {

			try {
				// Waits 200 ms after focusing before the automatic shot.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 自动快门时发生异常的情况,取消自动快门模式
			try {

				this.outer.mCamera.takePicture(this.outer.mShutterListener, null,
						null, this.outer.mPictureListener);
				// A successful shot returns here and skips the preview restart; the picture
				// callback takes over.
				return;
			} catch(Throwable e) {
				// If the shot throws, the code falls through to restart the preview.
				this.outer.setAutoFocusCallBackFlag(false);
			}

		}
		if ( camera != null ) {
			this.outer.startPreview(camera);
		}
		this.outer.setAutoFocusCallBackFlag(false);

		this.outer.post(new Runnable() {

			public void run() {
				outer.repaint();
			}
		});
	}
}
