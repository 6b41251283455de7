/*
 * Adapts a BackWork_Type task to BackWorkBase by passing the background and GUI steps to the
 * wrapped task, which must be set by the constructor or setWork before the work runs.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BackWorkBase {

	BackWork_Type work = null;
	public Boolean busy = false;

	@Override
	public void doWork() {

		// busy is cleared as the task starts, not when it finishes.
		busy = false;
		work.doWork();

		// handler message should be sent after the work.
		// work가 끝난후 handler 이벤트를 얻어야 한다.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void StartWork(boolean showWaitDialog) {
		super.StartWork(showWaitDialog);
	}

	public CMVPWork(Context context) {
		super(context);
	}

	public CMVPWork(Context context, BackWork_Type work) {
		super(context);
		this.work = work;
	}

	@Override
	public void updateGUI() {
		work.updateGUI();
	}

	@Override
	public void doHandleMsg(Message msg) {
		if (msg.what == 0) {
		}

	}

	public void setWork(BackWork_Type work) {
		this.work = work;
	}

}
