package oz.client.shape.ui;

import android.util.Log;

class ICImagePickerWnd$9 implements Runnable {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$9(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

    public void run() {
        // Exceptions from dismiss are ignored, and pw is cleared either way.
        if (this.outer.pw != null && this.outer.pw.isShowing()) {
        	// 解除時例外処理
            try {
            	this.outer.pw.dismiss();
			} catch (Exception e) {
			}
        }
        this.outer.pw = null;
        if (this.outer.mCamera != null) {
            // The camera is detached from the preview before it is released.
            this.outer.mPreview.setCamera(null);
            this.outer.releaseCamera();
        }

        if ( this.outer.mPreview != null ) {
			// The preview is removed, and all objects cleared, only when the view has children.
			if ( this.outer.getChildCount() > 0 ) {
				this.outer.callPostPageViewRequestFocus();
				this.outer.removeView(this.outer.mPreview);
				// 全部空にする
				this.outer.removeAllObject();
			}
        }

        // Unpausing waits 200 ms after teardown.
        this.outer.postDelayed(new Runnable() {
            public void run() {
            	outer.setPaused(false);
            }
        }, 200);

        // Both bitmaps are recycled and then nulled, so a later recycle cannot hit a freed bitmap.
        if (this.outer.bitmap != null) {
            this.outer.bitmap.recycle();
            this.outer.bitmap = null;
            Log.d("OZViewer", "bitmap is null init...");
        }

        // ビットマップ削除
        if (this.outer.preview_bitmap != null) {
            this.outer.preview_bitmap.recycle();
            this.outer.preview_bitmap = null;
        }
    }
}
