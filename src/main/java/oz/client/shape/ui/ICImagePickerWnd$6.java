package oz.client.shape.ui;

import android.content.DialogInterface;

class ICImagePickerWnd$6 implements DialogInterface.OnClickListener {
	
	final ICImagePickerWnd outer;
	final int val$lastStatus;

	ICImagePickerWnd$6(ICImagePickerWnd imagePickerWnd, int lastStatus) {
		this.outer = imagePickerWnd;
		this.val$lastStatus = lastStatus;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen row index, used directly as an index into paperIds.
		int paperId = this.outer.paperIds.get(which);
		this.outer.nativeOnSelectePaperIds(paperId);


		// IDSelect Events
		// 二重click防止Flag
		this.outer.isClicked = false;

		// Lists are cleared, not dropped; the dismiss listener drops them.
		this.outer.mIDPopupDlg = null;
		if (this.outer.paperIds != null) {
			this.outer.paperIds.clear();
		}
		if (this.outer.paperNames != null) {
			this.outer.paperNames.clear();
		}
		this.outer.closeInputComponentDialog();

		// Statusを戻す
		this.outer.setStatus(this.val$lastStatus);

		this.outer.realOnClick();
	}
}
