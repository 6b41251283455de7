package oz.client.shape.ui;

import android.util.Log;

class ICImagePickerWnd$15 implements Runnable {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$15(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void run() {
		Log.d("OZViewer", "Got preview callback, but no handler or resolution available");
		// Hands the seal thread's handler the decode_failed id before the preview restarts.
		this.outer.setHandler(this.outer.sealThread.getHandler(), R.id.decode_failed);
		this.outer.startCameraPreview(true);
	}
}
