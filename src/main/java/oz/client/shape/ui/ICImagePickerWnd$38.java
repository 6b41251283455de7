package oz.client.shape.ui;

class ICImagePickerWnd$38 implements Runnable {
	
	final ICImagePickerWnd outer;
	final int val$trycount;

	ICImagePickerWnd$38(ICImagePickerWnd imagePickerWnd, int trycount) {
		this.outer = imagePickerWnd;
		this.val$trycount = trycount;
	}

	public void run() {
		// Retries while the keyboard is open, up to 20 times, then clicks after 200 ms anyway.
		if (this.outer.isOpenKeyboard() && this.val$trycount < 20) {
			this.outer.OpenReTry(this.val$trycount + 1);
		} else {
			this.outer.postDelayed(new Runnable() {
				public void run() {
					outer.realOnClick();
				}
			}, 200);
		}
	}
}
