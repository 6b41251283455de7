package oz.client.shape.ui;

import android.content.DialogInterface;

class ICImagePickerWnd$8 implements android.content.DialogInterface.OnDismissListener {
	
	final ICImagePickerWnd outer;

	ICImagePickerWnd$8(ICImagePickerWnd imagePickerWnd) {
		this.outer = imagePickerWnd;
	}

	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including after a selection. The lists are emptied, then the
		// references are dropped.
		if (this.outer.paperIds != null) {
			this.outer.paperIds.clear();
		}
		if (this.outer.paperNames != null) {
			this.outer.paperNames.clear();
		}
		this.outer.paperIds = null;
		this.outer.paperNames = null;
		this.outer.mIDPopupDlg = null;

		this.outer.m_isChoiced = false;
	}
}
