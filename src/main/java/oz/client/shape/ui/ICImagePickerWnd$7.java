package oz.client.shape.ui;

import android.content.DialogInterface;

class ICImagePickerWnd$7 implements android.content.DialogInterface.OnCancelListener {
	
	final ICImagePickerWnd outer;

	ICImagePickerWnd$7(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void onCancel(DialogInterface dialog) {
		// 二重クリック防止フラグ
		this.outer.isClicked = false;
		// Cancel resets only the click guard, the choice flag and focus. The paper lists stay as
		// they are.
		this.outer.m_isChoiced = false;
		this.outer.nativeOnFocus(false);
		this.outer.closeInputComponentDialog();
	}
}
