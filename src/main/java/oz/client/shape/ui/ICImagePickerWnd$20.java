package oz.client.shape.ui;

import oz.util.OZButton;

class ICImagePickerWnd$20 implements Runnable {
	
	final ICImagePickerWnd outer;

	ICImagePickerWnd$20(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void run() {
		this.outer.setClipping(false);
		this.outer.repaint();
		this.outer.isClickFlag = true;
		this.outer.onShutter = false;
		// Resets the shutter state so another shot can start.
		this.outer.m_isForceShutter = 0;
		this.outer.setAutoFocusCallBackFlag(false);

		// button状態変更
		OZButton [] btn = { this.outer.OZButton1, this.outer.OZButton2, this.outer.OZButton3, this.outer.OZButton4 };
		// Only buttons whose action is 1 get the reshutter description and icon 11.
		for(int i=0; i<btn.length; i++) {
			if (btn[i].getAction() == 1) {
				btn[i].setContentDescription("reshutter");
				this.outer.getIconButton(btn[i], 11, true);
			}
		}
	}
}
