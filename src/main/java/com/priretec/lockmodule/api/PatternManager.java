/*
 * Starts a pattern-change dialog and passes TOPS server URL calls through to BioServerManager. The
 * constructor keeps a Context and a Handler. change() uses the Handler to build a
 * PatternDlgHelper, and getDeviceId() uses the Context. Before handing the caller's bundle to the
 * helper, change() adds a fresh transaction id, an empty aaid and this device's id to it. The
 * static URL methods use no instance state, so the URL they set or read lives in BioServerManager.
 */
package com.priretec.lockmodule.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.auth.sw.sdk.PatternDlgHelper;
import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.bioserver.BioServerManager;

public class PatternManager {
	private final static String TAG = "PatternManager";
	private Context context = null;
	private Handler handler = null;

	public PatternManager(Context context, Handler handler) {
		OnePassLogger.d(TAG, "PatternManager", PatternSvrResultCode.decrypt(""));
		this.context = context;
		this.handler = handler;
		OnePassLogger.d(TAG, "PatternManager", PatternProcessor.unscramble(""));
	}

	/**
	 * TOPS 서버의 static url을 입력한다.
	 */
	@Deprecated
	public static void SetTopsUrl(String TopsUrl) {
		OnePassLogger.d(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble(""));
		OnePassLogger.i(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble("") + TopsUrl);
		// The URL is kept by BioServerManager, not here, so a value set through any
		// PatternManager, or none, is what GetTopsUrl returns.
		BioServerManager.SetTopsUrl(TopsUrl);
		OnePassLogger.d(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble(""));
	}

	/**
	 * TOPS 서버의 static url을 읽어온다.
	 */
	@Deprecated
	public static String GetTopsUrl() {
		return BioServerManager.GetTopsUrl();
	}

	/**
	 * 패턴 변경 화면을 보여준다.
	 * 
	 * @param userBundle
	 *            사용자로 부터 입력받은 인자값을 담은 bundle
	 * @param activity
	 *            패턴입력 UI를 표시할 Activity
	 * @param eType
	 *            dialog helper에 전달되는 type
	 */
	public void change(Bundle userBundle, Context activity, int eType) {
		OnePassLogger.d(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble(""));
		OnePassLogger.i(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble("") + userBundle);
		OnePassLogger.i(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble("") + eType);

		// The dialog is built on the activity passed to this call, while results go to the Handler
		// given to the constructor.
		final PatternDlgHelper dlgHelper = new PatternDlgHelper(activity, handler, 7);

		RandomKeyGenerator random = new RandomKeyGenerator();
		// These puts change the caller's own bundle and overwrite any values it already had under
		// these three keys. A null bundle fails here with a NullPointerException.
		userBundle.putString("transaction_id", random.nextSeqNumberKey());
		userBundle.putString("aaid", "");
		userBundle.putString("device_id", PatternManager.this.getDeviceId());
		dlgHelper.innerAsyncChangeDlg(userBundle, activity, eType);
		OnePassLogger.d(TAG, PatternSvrResultCode.decrypt(""), PatternProcessor.unscramble(""));
	}

	private String getDeviceId() {
		// Reads the id through the Context stored by the constructor, not the activity passed to
		// change().
		return new String(ASMUtility.getDeviceID(context));
	}
}
