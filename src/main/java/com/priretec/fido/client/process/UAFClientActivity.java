/*
 * Runs one UAF client operation as an Android activity. onCreate keeps the caller's ResultReceiver
 * from the launch intent, sets the static clientstate flag and initializes ASMManager. onResume
 * runs only while that flag is set and ASMManager is both initialized and ready; it then clears
 * the flag and hands the intent to UAFProcessor.process. Results from activities started during
 * processing come back through onActivityResult. Every error path and user cancellation resets
 * ASMManager and UAFProcessor, then ends through sendResultAndFinish, which passes the result to
 * the receiver and finishes the activity.
 */
package com.priretec.fido.client.process;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.OPBaseActivity;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;

public class UAFClientActivity extends OPBaseActivity {

	private static final String CLASS_NAME = "UAFClientActivity";
	/**
	 * Receiver taken from the launch intent in onCreate; sendResultAndFinish sends through it and
	 * then sets it to null, and onDestroy also drops it.
	 */
	private ResultReceiver mResultReceiver = null;
	/**
	 * Read in onResume and echoed back under "UAFIntentType" in the error and cancel intents; it
	 * is still null if a result is sent before onResume runs.
	 */
	private String uafType = null;
	/**
	 * Static, so it is shared across instances: it is set in onCreate and cleared in onResume just
	 * before processing. A later resume, such as one after returning from a started activity,
	 * therefore does not start processing again.
	 */
	private static boolean clientstate = false;

	/**
	 * Builds a cancelable alert showing msg with one positive button that has no listener, so
	 * tapping the button only dismisses the dialog.
	 */
	public static void showMessageDialog(Context context, String msg) {
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton(CodeAccuracyDescriptor.decode(""), null);

		AlertDialog dialog = builder.create();
		dialog.show();

		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));

// On API level 19 and below, applyLegacyFix runs before the layout is set; the layout ID is looked
// up at runtime through RaonUtil.getResourceID rather than taken from R.
if (android.os.Build.VERSION.SDK_INT <= 19) applyLegacyFix();		setContentView(RaonUtil.getResourceID(CodeAccuracyDescriptor.decode(""), StatusCode.decode(""), this));

		// sendResultAndFinish dereferences this receiver, so any launcher of this activity must
		// put it in the intent.
		mResultReceiver = (ResultReceiver) getIntent().getParcelableExtra(CodeAccuracyDescriptor.decode(""));
		try{
			// The flag is set before initialization, and any exception from the steps below is
			// only logged, so the activity stays open and onResume's readiness check decides what
			// happens next.
			markClientActive();

			// Starts a timing measurement that onResume ends with checkTimeEnd right before
			// processing begins.
			RaonUtil.checkTimeStart(StatusCode.decode(""));
			
			ASMManager.initialize(this);
		} catch(Exception e) {
			OnePassLogger.e(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + e.getMessage());
		}
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));

		uafType = getIntent().getExtras().getString("UAFIntentType");
		OnePassLogger.i(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode("") + uafType);

		try {
			if(!isClientActive()) {
				OnePassLogger.w(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));
				OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));

				return;
			}

			// If ASMManager is not yet initialized and ready, this call only logs; the flag stays
			// set, so the next onResume checks again.
			if(ASMManager.isInitialized() && ASMManager.isReady()) {
				RaonUtil.checkTimeEnd(StatusCode.decode(""));
				// The flag is cleared before processing so that a resume caused by an activity
				// that process starts returns early instead of running the operation a second
				// time.
				markClientInactive();

				UAFProcessor.process(this, getIntent(), true);

			} else {
				OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + ASMManager.isInitialized());
				OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + ASMManager.isReady());
			}
		} catch (UAFException e) {
			OnePassLogger.e(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + e.getMessage());

			ASMManager.reset();
			UAFProcessor.reset();

			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", uafType);
			intent.putExtra("componentName", getComponentName().flattenToString());
			// The error code is narrowed to short; a failure that is not a UAFException reports
			// the fixed code 255 instead.
			intent.putExtra("errorCode", (short) e.getErrorCode());

			sendResultAndFinish(RESULT_CANCELED, intent);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + e.getMessage());

			ASMManager.reset();
			UAFProcessor.reset();

			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", uafType);
			intent.putExtra("componentName", getComponentName().flattenToString());
			intent.putExtra("errorCode", (short) 255);

			sendResultAndFinish(RESULT_CANCELED, intent);
		}
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}
	// Hook run before the layout is set on API level 19 and below; does nothing here.
public void applyLegacyFix(){}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode("") + requestCode);
		OnePassLogger.i(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode("") + resultCode);

		// Only a RESULT_OK child result is handed to UAFProcessor.processResult; any other result
		// code follows the cancel or failure handling below.
		if (resultCode == RESULT_OK) {
			try {
				UAFProcessor.processResult(this, requestCode, resultCode, data, true);
			} catch (UAFException e) {
				OnePassLogger.e(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode("") + e.getMessage());

				ASMManager.reset();
				UAFProcessor.reset();

				Intent intent = new Intent();
				intent.putExtra("UAFIntentType", uafType);
				intent.putExtra("componentName", getComponentName().flattenToString());
				intent.putExtra("errorCode", (short) e.getErrorCode());
				intent.putExtra("message", e.getErrorMessage());
				// Unlike the other error intents, this one also carries the exception message and
				// the AAID that resolveAuthenticatorAaid finds for the request code.
				intent.putExtra(StatusCode.decode(""), resolveAuthenticatorAaid(requestCode));

				sendResultAndFinish(RESULT_CANCELED, intent);
			} catch (Exception e) {
				OnePassLogger.e(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + e.getMessage());

				ASMManager.reset();
				UAFProcessor.reset();

				Intent intent = new Intent();
				intent.putExtra("UAFIntentType", uafType);
				intent.putExtra("componentName", getComponentName().flattenToString());
				intent.putExtra("errorCode", (short) 255);

				sendResultAndFinish(RESULT_CANCELED, intent);
			}
		} else {
			OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));

			// For request code 2056, the child's own result code and data are passed straight back
			// to the receiver after the reset.
			if(requestCode == 2056) {
				ASMManager.reset();
				UAFProcessor.reset();

				sendResultAndFinish(resultCode, data);

				OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
				OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));

				return;
			}

			// availableASMCount acts as a countdown of ASMs still to try. With a count of 3, the
			// first two failed results only lower it to 1, and the third failure finishes the
			// activity.
			if (ASMManager.availableASMCount == 1) {
				ASMManager.reset();
				UAFProcessor.reset();

				Intent intent = new Intent();
				// This path reports the fixed type "UAF_OPERATION_RESULT" rather than the uafType
				// read in onResume.
				intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
				intent.putExtra("componentName", getComponentName().flattenToString());
				if( data !=null){
					short errorCode = data.getShortExtra("errorCode", (short) 0);
					// An errorCode extra that is absent or 0 is replaced with 6046, and a null
					// data intent reports 255.
					intent.putExtra("errorCode", errorCode != 0 ? errorCode:(short)6046);
				}
				else
					intent.putExtra("errorCode", (short)255);
				sendResultAndFinish(RESULT_CANCELED, intent);
			} else {
				ASMManager.availableASMCount--;
			}
		}

		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}

	/**
	 * Only onResume reads this flag in this class; it is public and static so that code outside
	 * the activity can query it and set it.
	 */
	public static boolean isClientActive() {
		OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + clientstate);
		return clientstate;
	}

	public static void markClientActive() {
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		clientstate = true;
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}

	public static void markClientInactive() {
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		clientstate = false;
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));

		mResultReceiver = null;

		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));
	}

	@Override
	public void onUserCancel() {
		super.onUserCancel();
		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));

		ASMManager.reset();
		UAFProcessor.reset();

		Intent intent = new Intent();
		intent.putExtra("UAFIntentType", uafType);
		intent.putExtra("componentName", getComponentName().flattenToString());
		intent.putExtra("errorCode", (short) 3);

		sendResultAndFinish(RESULT_CANCELED, intent);

		OnePassLogger.d(CLASS_NAME, StatusCode.decode(""), CodeAccuracyDescriptor.decode(""));
	}

	private void sendResultAndFinish(int resultCode, Intent data) {
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + resultCode);

		// Only the intent's extras reach the receiver; a null intent sends a null Bundle.
		mResultReceiver.send(resultCode, data != null ? data.getExtras() : null);
		mResultReceiver = null;

		finish();

		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
	}

	/**
	 * Finds the AAID of the authenticator that a request code refers to, using the array from
	 * UAFClient. The code carries the array index above a flag bit: 0x4000 is tested first, then
	 * 0x2000. For example, 0x4003 gives index 3 and 0x2001 gives index 1.
	 */
	private String resolveAuthenticatorAaid(int requestCode) {
		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		OnePassLogger.i(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode("") + requestCode);

		AuthenticatorInfo[] authenticatorInfoArr = UAFClient.getInstance().getAuthenticatorInfos();
		String aaid = "";
		int index = -1;
		if ((requestCode & 0x4000) == 0x4000) index = requestCode - 0x4000;
		else if ((requestCode & 0x2000) == 0x2000) index = requestCode - 0x2000;

		// A code with neither bit set (index -1), or a null array, logs a warning and returns the
		// empty aaid. An index past the end of the array or a null entry also leaves aaid empty.
		if (index >= 0 && authenticatorInfoArr != null) {
			if (authenticatorInfoArr.length > index) {
				AuthenticatorInfo authenticatorInfo = authenticatorInfoArr[index];
				if (authenticatorInfo != null) {
					aaid = authenticatorInfo.getAaid();
				}
			}
		}
		else {
			OnePassLogger.w(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
			OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
			return aaid;
		}

		OnePassLogger.d(CLASS_NAME, CodeAccuracyDescriptor.decode(""), StatusCode.decode(""));
		return aaid;
	}
}
