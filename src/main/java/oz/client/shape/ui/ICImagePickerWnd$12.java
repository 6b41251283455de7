package oz.client.shape.ui;

import android.widget.PopupWindow;

class ICImagePickerWnd$12 implements PopupWindow.OnDismissListener {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$12(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void onDismiss() {

		// Button click flag
		this.outer.isClicked = false;
		this.outer.sendImageBitmap();

		if (ICImagePickerWnd.isStartGallayForNotClosePopup) {
			this.outer.setNotInvalidate(true);
			this.outer.animation(this.outer.isFlushAnimation, true, false);
		} else {
			// The second animation flag is false only when the input renders and confirm was
			// clicked; any other dismissal passes true.
			if (!this.outer.isInputRender() || !this.outer.isClickedComfirm) {
				this.outer.animation(this.outer.isFlushAnimation, true, false);
			} else {
				this.outer.animation(this.outer.isFlushAnimation, false, false);
			}
		}
		// The flush request is used once by the branches above, then cleared.
		this.outer.isFlushAnimation = false;

		if (!ICImagePickerWnd.isStartGallayForNotClosePopup) {
			this.outer.nativeOnFocus(false);
		}

		// Invalidate
		this.outer.postDelayed(new Runnable() {
			public void run() {
				outer.repaint();
			}
		}, 300);

		this.outer.closeInputComponentDialog();
	}

}
