package oz.client.shape.ui;

class ICImagePickerWnd$31 implements Runnable {

	final ICImagePickerWnd outer;
	final int val$callFocus;
	final int val$isFound;

	ICImagePickerWnd$31(ICImagePickerWnd imagePickerWnd, int isfound, int callfocus) {
		this.outer = imagePickerWnd;
		this.val$isFound = isfound;
		this.val$callFocus = callfocus;
	}

	public void run() {

		// Found is latched only on the first detection and never during a user shutter press.
		// Focus is requested only when nothing new was found.
		if (!this.outer.m_isFound && this.val$isFound == 1 && !this.outer.isUserShutterClicking) {
			this.outer.m_isFound = true;

			if (this.outer.startPreview) {
				System.out.println("SetFound method call.");
				this.outer.action();
			}

		} else if (this.val$callFocus == 1) {

			if (this.outer.startPreview) {
				System.out.println("callFocus============" + this.val$callFocus);
				this.outer.autoFocus();
			}
		}
	}
}
