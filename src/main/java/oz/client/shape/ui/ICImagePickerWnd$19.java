package oz.client.shape.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;

class ICImagePickerWnd$19 implements Camera.PictureCallback {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$19(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void onPictureTaken(byte[] data, Camera camera) {

		// Preview stops first for every camera type.
		this.outer.stopPreview();

		if (this.outer.getCameraType() == 0) {
			if (data != null) {
				if (this.outer.mPreview == null) {
					Log.d("OZViewer", "camera main thread is busy.");
					return;
				}

				// The component size is read before computeAllSize and is passed to the native
				// call unchanged.
				float width = this.outer.m_right - this.outer.m_left;
				float height = this.outer.m_bottom - this.outer.m_top;
				this.outer.computeAllSize();

				// Facing mode 1 is mirrored left to right and re-encoded as JPEG at quality 100,
				// replacing data.
				if (this.outer.m_facingMode == 1) {
					Matrix mat = new Matrix();
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					Matrix m = new Matrix();
					// Row-major 3x3 matrix that maps x to -x and leaves y unchanged.
					float[] mValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
					m.setValues(mValues);
					mat.postConcat(m);
					Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, w, h, mat, true); // 左右反転
					bmp.recycle();

					ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
					flipped.compress(Bitmap.CompressFormat.JPEG, 100, byteArr);

					data = byteArr.toByteArray();

				}

				Log.d("OZViewer",
						String.format(
								"img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)",
								(int)this.outer.bmpWidth, (int)this.outer.bmpHeight, (int)(this.outer.m_right - this.outer.m_left), (int)(this.outer.m_bottom - this.outer.m_top),
								this.outer.mPreview.rotationResult, this.outer.__x, this.outer.__y, this.outer.__finalWidth, this.outer.__finalHeight));

				// Focusの初期化
				int focused = this.outer.m_isOnceFocused;
				// The value is read before it is cleared, so the native call sees whether focus
				// happened since the last shot.
				if (focused == 1) {
					this.outer.m_isOnceFocused = 0;
				}

				// Android固有のnativeメソッド
				if (this.outer.__finalWidth != 0 && this.outer.__finalHeight != 0) {
					// Skipped when the computed final size is zero. Type 0 always passes true for
					// the user-click argument.
					this.outer.nativeCameraPicture(
							data, 
							(int)this.outer.bmpWidth, (int)this.outer.bmpHeight,
							this.outer.__x, this.outer.__y, this.outer.__finalWidth, this.outer.__finalHeight, (int)width,
							(int)height,
							this.outer.mPreview.rotationResult, this.outer.getCameraType(), this.outer.m_isFocused, focused, true);
				} else {
					Log.e("OZViewer", "component size is zero");
				}

				this.outer.repaint();
			}
		}

		else if (this.outer.getCameraType() == 99 || this.outer.getCameraType() == 4
				|| this.outer.getCameraType() == 7) {

			if (data != null) {
				// This early return also skips postCameraPicture.
				if (this.outer.mPreview == null) {
					Log.d("OZViewer", "camera main thread is busy.");
					return;
				}

				float width = this.outer.m_right - this.outer.m_left;
				float height = this.outer.m_bottom - this.outer.m_top;
				if (this.outer.bitmap != null)
					this.outer.bitmap.recycle();
				this.outer.bitmap = null;

				// Type 4 uses a square of the shorter side, e.g. 300x200 becomes 200x200.
				if (this.outer.getCameraType() == 4) {
					if (width > height) {
						width = height;
					} else if (width < height) {
						height = width;
					}
				}

				this.outer.computeCenterSize();

				Log.d("OZViewer",
						String.format(
								"img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)",
								(int)this.outer.bmpWidth, (int)this.outer.bmpHeight, (int)(this.outer.m_right - this.outer.m_left), (int)(this.outer.m_bottom - this.outer.m_top),
								this.outer.mPreview.rotationResult, this.outer.__x, this.outer.__y, this.outer.__finalWidth, this.outer.__finalHeight));

				// Focusの初期化
				int focused = this.outer.m_isOnceFocused;
				if (focused == 1) {
					this.outer.m_isOnceFocused = 0;
				}
				// The user-click flag is consumed once per picture.
				boolean realClick = this.outer.isUserShutterClicking;
				if (realClick) {
					this.outer.isUserShutterClicking = false;
				}

				// Android固有のnativeメソッド
				if (this.outer.__finalWidth != 0 && this.outer.__finalHeight != 0) {
					this.outer.nativeCameraPicture(data, (int)this.outer.bmpWidth, (int)this.outer.bmpHeight, this.outer.__x, this.outer.__y,
							this.outer.__finalWidth, this.outer.__finalHeight, (int)width, (int)height,
							this.outer.mPreview.rotationResult, this.outer.getCameraType(), this.outer.m_isFocused, focused, realClick);
				} else {
					Log.e("OZViewer", "component size is zero");
				}

				// 一時使われているビットマップを削除
				if (this.outer.preview_bitmap != null)
					this.outer.preview_bitmap.recycle();
				this.outer.preview_bitmap = null;

				// The first shot that is not a user press restarts the preview and returns,
				// skipping the repaint, the found reset and postCameraPicture. Later ones beep.
				if (!realClick && !this.outer.m_pictureSuccess) {
					this.outer.startCameraPreview(false);
					this.outer.m_pictureSuccess = true;
					this.outer.isClickFlag = true;
					this.outer.onShutter = false;
					return;
				} else if (!realClick && this.outer.m_pictureSuccess) {
					if (this.outer.beepManager != null) {
						this.outer.beepManager.playBeepSoundAndVibrate();
					}
				}

				this.outer.m_isFound = false;

				this.outer.repaint();
			}
		}

		// Also reached when data is null or the camera type matches no branch.
		this.outer.postCameraPicture();

	}
}
