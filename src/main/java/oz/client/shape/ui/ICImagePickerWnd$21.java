package oz.client.shape.ui;

class ICImagePickerWnd$21 implements Runnable {

	final ICImagePickerWnd outer;

	ICImagePickerWnd$21(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void run() {
        // Dismisses the popup once it exists; otherwise postDelayedDismiss schedules another
        // attempt.
        if (this.outer.pw != null) {
        	this.outer.pw.dismiss();
        	this.outer.pw = null;
        	this.outer.postCount = 0;

        } else {
        	this.outer.postDelayedDismiss();
        }
	}
}
