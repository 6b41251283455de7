/*
 * Keeps process-wide static state for the KFTC SSC card SDK (server manager, server session, card
 * manager, last auth number, last transaction info, keypad cipher key). It wraps each SDK server
 * call in an AsyncTask that reports a CallbackInfo through SSCTaskCallback. A TaskConnect must be
 * constructed first, because its constructor creates the shared mKftcServerManager that the other
 * tasks call. Most tasks give the SDK a listener that only records the result and SSCException,
 * and onPostExecute turns those fields into a CallbackInfo, so only what was stored before
 * doInBackground returned is reported.
 */
package kr.co.cu.onbank.plugins.ssccard;

import android.content.Context;
import android.os.AsyncTask;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.or.kftc.ssc.SSCException;
import kr.or.kftc.ssc.callback.OnCompleteListener;
import kr.or.kftc.ssc.manager.SSCCardManager;
import kr.or.kftc.ssc.manager.SSCKftcServerManager;
import kr.or.kftc.ssc.vo.SSCCardStatus;
import kr.or.kftc.ssc.vo.SSCKftcServerSession;
import kr.or.kftc.ssc.vo.SSCTranAuthNum;
import kr.or.kftc.ssc.vo.SSCTranInfo;

/**
 * KFTC Ymobile Task Manager가 가지고 있는 전역 변수
 *
 */
public class SSCTaskManager {

	/**
	 * Replaced on each successful TaskRequestTranAuthNum run and read through getTranAuthNum.
	 */
	private static SSCTranAuthNum mSSCTranAuthNum;
	/**
	 * Assigned in TaskRequestTranInfo.onPostExecute whenever no SDK exception was recorded, so it
	 * can become null.
	 */
	private static SSCTranInfo mSSCTranInfo;
	/**
	 * Created lazily by getSscCardManager and reused afterwards.
	 */
	private static SSCCardManager mSscCardManager;
	/**
	 * Created once by the TaskConnect constructor. The other tasks call it without a null check,
	 * so a TaskConnect must have been constructed successfully before them.
	 */
	private static SSCKftcServerManager mKftcServerManager;// KFTC_Ymobile_API
	/**
	 * Set by TaskConnect's listener when connect completes without an SDK exception.
	 */
	private static SSCKftcServerSession mKftcServerSession; // KFTC_Ymobile_API

	private static final String TAG = SSCTaskManager.class.getSimpleName();

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Set only through setKeyPadCipherKey and null until then.
	 */
	private static byte[] keyPadCipherKey;

	/**
	 * Both values go to the SSCKftcServerManager constructor in TaskConnect.
	 */
	private static final String corpCode = "048"; // Ssc Request 기관
	private static final String apiKey = "YOUR_API_KEY"; // Ssc Request API

	private OnCompleteListener<Object> mCompleteListener;

	public static byte[] getKeyPadCipherKey() {
		return keyPadCipherKey;
	}

	public static void setKeyPadCipherKey(byte[] keyPadCipherKey) {
		SSCTaskManager.keyPadCipherKey = keyPadCipherKey;
	}

	public static SSCTranAuthNum getTranAuthNum() {
		return mSSCTranAuthNum;
	}

	public static SSCTranInfo getSSCTranInfo() {
		return mSSCTranInfo;
	}

	public static SSCKftcServerSession getSSCLftcServerSession() {
		return mKftcServerSession;
	}

	public static SSCKftcServerManager getmKftcServerManager() {
		return mKftcServerManager;
	}

	/**
	 * Builds the manager on the first call and reuses it afterwards. If construction throws
	 * SSCException, the error is logged and null is returned. The field stays null, so the next
	 * call tries again, and callers must handle a null result.
	 */
	public static SSCCardManager getSscCardManager(Context context) {
		try {
			if (mSscCardManager == null)
				mSscCardManager = new SSCCardManager(context);

		} catch (SSCException e) {
			logSSCException(context, e);

		}

		return mSscCardManager;
	}

	/**
	 * Failures while building the log line are caught and logged instead of reaching the caller.
	 */
	private static void logSSCException(Context context, SSCException e) {
		try {
			LogUtil.e(TAG, "logSSCException code: " + e.getCode() + " ,message: " + e.getMessage());
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first. Masking with 0xff keeps
	 * negative bytes from sign-extending, so byte -1 becomes 255 and "FF", and {0x0A, 0x3C} gives
	 * "0A3C"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int value = bytes[i] & 0xff;
			hexChars[i * 2] = hexArray[value >>> 4];
			hexChars[i * 2 + 1] = hexArray[value & 0xf];
		}
		return new String(hexChars);
	}

	/**
	 * Result carrier for SSCTaskCallback: resultObj starts null and the three string fields start
	 * empty, so a field left "" was never set.
	 */
	public static class CallbackInfo {
		public Object resultObj = null;
		public String errCode = "";
		public String errMsg = "";
		public String failCount = "";

		public String getFailCount() {
			return failCount;
		}

		public void setFailCount(String failCount) {
			this.failCount = failCount;
		}

		public Object getResultObj() {
			return resultObj;
		}

		public void setResultObj(Object resultObj) {
			this.resultObj = resultObj;
		}

		public String getErrCode() {
			return errCode;
		}

		public void setErrCode(String errCode) {
			this.errCode = errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}

		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		/**
		 * Concatenating with "" turns code, message and fail count into strings whatever their
		 * types, so a null message is stored as "null".
		 */
		public void setSSCException(SSCException sscException) {
			setErrCode(sscException.getCode() + ""); // SSCException Code
			setErrMsg(sscException.getMessage() + ""); // SSCException Msg
			setFailCount(sscException.getFailCount() + ""); // SSCException FailCount

		}
	}

	public interface SSCTaskCallback {
		void callback(CallbackInfo callbackInfo);
	}

	/******************** KFTC SERVER MANAGER ****************/

	/**
	 * KFTC SERVER 구간 connect한다.(KFTC Ymobile 최초 필수 실행 함수)
	 *
	 */

	public static class TaskConnect extends AsyncTask<String, Void, Throwable> {

		Context context;
		SSCKftcServerManager sscKftcServerManager;
		Object result;
		SSCException sscException;

		SSCTaskCallback SSCTaskCallback;

		/**
		 * Creates the shared server manager only if none was created earlier. An SSCException here
		 * is stored and logged but not sent to the callback. If no manager exists afterwards,
		 * connect in doInBackground throws, and that exception reaches the callback as errMsg with
		 * resultObj false.
		 */
		public TaskConnect(Context context, SSCTaskCallback SSCTaskCallback) {
			this.SSCTaskCallback = SSCTaskCallback;
			this.context = context;

			try {
				if (mKftcServerManager == null) {
					mKftcServerManager = new SSCKftcServerManager(context, corpCode, apiKey);
				}
			} catch (SSCException e) {
				if (this.sscException == null) {
					this.sscException = e;
				}
				LogUtil.e(TAG,
						"sscException 96" + sscException.getCode() + " " + sscException.getMessage());
			}

		}

		@Override
		protected Throwable doInBackground(String... strings) {
			try {
				// Unlike the other tasks, this listener builds the CallbackInfo and calls back
				// itself, so the callback runs on whichever thread the SDK completes connect on;
				// TaskConnect has no onPostExecute.
				OnCompleteListener<Object> completeListener = new OnCompleteListener<Object>() {
					@Override
					public void onComplete(Object result, Exception paramException) {
						TaskConnect.this.result = result;
						TaskConnect.this.sscException = (SSCException) paramException;
						boolean isSuccess = false;

						CallbackInfo callbackInfo = new CallbackInfo();

						// An SDK error fills errCode and errMsg but not failCount, and resultObj
						// becomes false.
						if (TaskConnect.this.sscException != null) {
							logSSCException(context, TaskConnect.this.sscException);
							callbackInfo.setErrCode(TaskConnect.this.sscException.getCode() + ""); // SSCException Code
							callbackInfo.setErrMsg(TaskConnect.this.sscException.getMessage() + ""); // SSCException Msg
							isSuccess = false;
						} else {
							isSuccess = true;
							// The successful result is the server session, kept statically for
							// getSSCLftcServerSession.
							mKftcServerSession = (SSCKftcServerSession) TaskConnect.this.result;
							LogUtil.d("exSSCGetKeypadCipherKey",

									">>>>>>>>>>>>>>>>>>>>>4 : " + mKftcServerSession + " #######");

							LogUtil.d("exSSCGetKeypadCipherKey",

									">>>>>>>>>>>>>>>>>>>>>5 : " + TaskConnect.this.result + " #######");

						}
						// Here resultObj is always a Boolean, never the SDK result object.
						callbackInfo.setResultObj(isSuccess);
						SSCTaskCallback.callback(callbackInfo);
					}
				};
				mKftcServerManager.connect((OnCompleteListener) completeListener);

			} catch (Exception e) {
				// A thrown exception yields only errMsg and false, and errCode stays "".
				LogUtil.e(TAG, "Exception" + e.getMessage());
				CallbackInfo callbackInfo = new CallbackInfo();
				callbackInfo.setErrMsg(e.getMessage() + "");
				callbackInfo.setResultObj(false);
				SSCTaskCallback.callback(callbackInfo);
			}

			// This always returns null. Errors thrown by connect are reported through the
			// callback from the catch above.
			return null;
		}

	}

	/**
	 * KFTC SERVER 구간 - 카드상태를 조회한다.
	 *
	 */

	public static class TaskRequestCardStatus extends AsyncTask<String, Void, Throwable> {
		/**
		 * The SDK listener writes these fields during doInBackground, and onPostExecute reads
		 * them.
		 */
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestCardStatus(Context context, SSCTaskCallback sscTaskCallback) {
			this.context = context;
			this.sscTaskCallback = sscTaskCallback;
		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<SSCCardStatus> completeListener = new OnCompleteListener<SSCCardStatus>() {
				@Override
				public void onComplete(SSCCardStatus result, Exception paramException) {
					TaskRequestCardStatus.this.result = result;
					TaskRequestCardStatus.this.sscException = (SSCException) paramException;

				}
			};

			Throwable mThrowable = null;
			try {
				mKftcServerManager.requestCardStatus(completeListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;
			}
			// onPostExecute reports this value as an error when no SSCException was stored.
			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			// An SDK exception (code, message and fail count) takes precedence. Next comes the
			// thrown exception's message, then the SSCCardStatus result, which is null if the
			// listener had not fired.
			if (sscException != null) {
				callbackInfo.setSSCException(sscException);
				logSSCException(context, sscException);

			} else if (throwable != null) {
				callbackInfo.setErrMsg(throwable.getMessage() + "");
			} else {
				callbackInfo.setResultObj(result);
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 유효성을 검사하고 검사완료시 SDK 내부에서 안전 저장소에 등록한다.
	 */

	public static class TaskRequestRegCodeConfirm extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestRegCodeConfirm(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;

		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<Void> completeListener = new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Void result, Exception paramException) {
					TaskRequestRegCodeConfirm.this.result = result;
					TaskRequestRegCodeConfirm.this.sscException = (SSCException) paramException;
				}
			};

			Throwable mThrowable = null;
			try {
				// strings[0] must be present. Without it an index exception is thrown inside the
				// try and reported as an error.
				mKftcServerManager.requestRegCodeConfirm(strings[0], completeListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			if (sscException != null) {
				callbackInfo.setSSCException(sscException);
				logSSCException(context, sscException);

			} else if (throwable != null) {
				callbackInfo.setErrMsg(throwable.getMessage() + "");
			} else {
				// The listener's result type is Void, so result is always null here and success is
				// reported as Boolean true.
				if (result == null) {
					callbackInfo.setResultObj(true);
				} else {
					callbackInfo.setResultObj(result);
				}
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 결제 비밀번호를 등록한다.
	 *
	 */

	public static class TaskRequestPinReg extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestPinReg(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;
		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<String> completeListener = new OnCompleteListener<String>() {
				@Override
				public void onComplete(String result, Exception paramException) {
					TaskRequestPinReg.this.result = result;
					TaskRequestPinReg.this.sscException = (SSCException) paramException;
				}
			};
			Throwable mThrowable = null;

			try {
				LogUtil.e(TAG, "requestPinReg");
				// Needs strings[0] and strings[1]; a shorter array throws inside the try, and that
				// exception is logged and returned.
				mKftcServerManager.requestPinReg(strings[0], strings[1], completeListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			// Only an SDK exception becomes an error here. Otherwise resultObj carries the
			// listener's String, null if nothing was stored, and the returned throwable is not
			// copied into errMsg.
			if (sscException != null) {

				logSSCException(context, sscException);
				callbackInfo.setSSCException(sscException);
			} else {
				callbackInfo.setResultObj(result);
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 결제 비밀번호를 본인확인 후 새 결제 비밀번호로 변경한다.
	 *
	 */

	public static class TaskRequestPinConfirm extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestPinConfirm(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;
		}

		@Override
		protected Throwable doInBackground(String... strings) {

			OnCompleteListener<String> completeListener = new OnCompleteListener<String>() {
				@Override
				public void onComplete(String result, Exception paramException) {
					TaskRequestPinConfirm.this.result = result;
					TaskRequestPinConfirm.this.sscException = (SSCException) paramException;
				}
			};
			Throwable mThrowable = null;
			try {
				mKftcServerManager.requestPinConfirm(strings[0], completeListener);
				// strings[0] = sKey : 접속키 연결에 필요한 임시토큰값(Null X)

			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			// Reports the same way as TaskRequestPinReg: an SDK exception fills the error fields,
			// otherwise the listener's String goes to resultObj.
			if (sscException != null) {
				callbackInfo.setSSCException(sscException);
				logSSCException(context, sscException);
			} else {
				callbackInfo.setResultObj(result);
				callbackInfo.setResultObj(result);
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 결제 비밀번호를 변경한다.
	 */

	public static class TaskRequestPinChg extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result = null;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestPinChg(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;
		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<String> completeListener = new OnCompleteListener<String>() {
				@Override
				public void onComplete(String result, Exception paramException) {
					TaskRequestPinChg.this.result = result;
					TaskRequestPinChg.this.sscException = (SSCException) paramException;
				}
			};
			Throwable mThrowable = null;

			try {
				// strings[0] and strings[1] are both required and passed to requestPinChg in that
				// order.
				mKftcServerManager.requestPinChg(strings[0], strings[1], completeListener);
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			// Reports the SDK exception if one was recorded, otherwise the listener's String
			// result.
			if (sscException != null) {
				callbackInfo.setSSCException(sscException);
				logSSCException(context, sscException);
			} else {
				callbackInfo.setResultObj(result);
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 앱의 위변조 유무 등 앱의 보안성 여부를 획득한다.
	 *
	 */

	public static class TaskGetHashAppUniq extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskGetHashAppUniq(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;
		}

		@Override
		protected Throwable doInBackground(String... strings) {
			Throwable mThrowable = null;
			try {
				// Calls the SDK synchronously with no listener and no arguments. Only SSCException
				// is caught. It is kept both as the return value and as sscException, so
				// onPostExecute reports it through setSSCException.
				result = mKftcServerManager.getHashAppUniq();

			} catch (SSCException e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;
				sscException = e;
			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			if (sscException != null) {
				callbackInfo.setSSCException(sscException);
				logSSCException(context, sscException);

			} else {
				callbackInfo.setResultObj(result);
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 인증코드를 발급한다.
	 *
	 */

	public static class TaskRequestTranAuthNum extends AsyncTask<String, Void, Throwable> {
		Context context;
		Object result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestTranAuthNum(Context context, SSCTaskCallback sscTaskCallback) {

			this.context = context;
			this.sscTaskCallback = sscTaskCallback;

		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<SSCTranAuthNum> completeListener = new OnCompleteListener<SSCTranAuthNum>() {
				@Override
				public void onComplete(SSCTranAuthNum result, Exception paramException) {
					TaskRequestTranAuthNum.this.result = result;
					TaskRequestTranAuthNum.this.sscException = (SSCException) paramException;
				}
			};
			Throwable mThrowable = null;
			try {
				// The listener stores the whole SSCTranAuthNum object, and onPostExecute unwraps
				// it.
				mKftcServerManager.requestTranAuthNum(strings[0], strings[1], completeListener);
				// strings[0] : serviceInfo: 서비스 정보 [사업자등록번호및 ACQR_CODE,
				// \n","(,)로 구분] ex) 1234567890(string),1234(string)
				// strings[1] : szPayment : 결제 정보[결제금액(integer, String 형태) : 결제타입(string,
				// [01])] ex) 35000:01
			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			if (sscException != null) {
				logSSCException(context, sscException);
				callbackInfo.setSSCException(sscException);
			} else if (result != null) {
				mSSCTranAuthNum = (SSCTranAuthNum) result;
				callbackInfo.setResultObj(mSSCTranAuthNum.getAuthNumStr()); // mSSCTranAuthNum.getAuthNumStr():
																			// KFTC
																			// SERVER 인증코드

			} else {
				// With no SDK exception and no result, errMsg is the thrown exception's message,
				// or "" if nothing was thrown, and resultObj stays null.
				callbackInfo.setErrMsg(throwable != null ? throwable.getMessage() + "" : "");
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}

	/**
	 * KFTC SERVER 구간 - 결제 내역을 위변조 방지된 형태의 전문으로 구성하여 서명과 함께 전달한다.
	 */

	public static class TaskRequestTranInfo extends AsyncTask<String, Void, Throwable> {
		Context context;
		SSCTranInfo result;
		SSCException sscException;
		SSCTaskCallback sscTaskCallback;

		public TaskRequestTranInfo(Context context, SSCTaskCallback sscTaskCallback) {
			this.context = context;
			this.sscTaskCallback = sscTaskCallback;

		}

		@Override
		protected Throwable doInBackground(String... strings) {
			OnCompleteListener<SSCTranInfo> completeListener = new OnCompleteListener<SSCTranInfo>() {
				@Override
				public void onComplete(SSCTranInfo result, Exception paramException) {
					TaskRequestTranInfo.this.result = result;
					TaskRequestTranInfo.this.sscException = (SSCException) paramException;
				}
			};
			Throwable mThrowable = null;
			try {
				// Both strings[0] and strings[1] are required; a shorter array throws inside the
				// try.
				mKftcServerManager.requestTranInfo(strings[0], strings[1], completeListener);
				// strings[0] =서비스 정보 [사업자등록번호및 ACQR_CODE,"\n","(,)로 구분] ex)
				// 1234567890(string),1234(string)
				// strings[1] =결제 정보[결제금액(integer, String 형태) : 결제타입(string, [01])] ex)
				// 35000:01

			} catch (Exception e) {
				LogUtil.e(TAG, "Exception ", e);
				mThrowable = e;

			}

			return mThrowable;

		}

		@Override
		protected void onPostExecute(Throwable throwable) {
			super.onPostExecute(throwable);
			CallbackInfo callbackInfo = new CallbackInfo();
			if (sscException != null) {
				logSSCException(context, sscException);
				callbackInfo.setSSCException(sscException);
			} else {
				// Overwrites mSSCTranInfo even when result is null, and a thrown exception is not
				// reported here. So after a run that reported no error, getSSCTranInfo can still
				// return null.
				mSSCTranInfo = result;
				callbackInfo.setResultObj(result); 
			}
			sscTaskCallback.callback(callbackInfo);
		}
	}
}
