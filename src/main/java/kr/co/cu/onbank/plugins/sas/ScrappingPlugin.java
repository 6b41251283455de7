/*
 * Drives one scraping request through the SAS engine. The constructor configures the shared
 * SASManager and registers this object as its completion and status listener. scrapSend resolves
 * the job list through ScrapJobDefine and runs the first job, and onSASRunCompleted starts the
 * rest once that job succeeds. Completed outputs collect in mResult, and the caller's
 * OnDoneListener receives either an "S" object with those outputs as a JSON string or an "F"
 * object with an error code and message. The context must be a BaseActivity for the progress
 * dialog.
 */
package kr.co.cu.onbank.plugins.sas;

import android.content.Context;

import java.util.Locale;

import kr.co.solledor.sasapi.SASManager;
import kr.co.solledor.sasapi.SASRunCompletedListener;
import kr.co.solledor.sasapi.SASRunStatusChangedListener;
import kr.co.solledor.sasapi.common.SASEnvironment;
import kr.co.solledor.sasapi.common.SASException;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.sas.crypto.SASCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrappingPlugin implements SASRunCompletedListener, SASRunStatusChangedListener {
	
	private static final String TAG = ScrappingPlugin.class.getSimpleName();
	private OnDoneListener mOnDoneListener;
	private SASManager sasManager = null;
	/**
	 * Job names for the current request; the run ids passed to the engine are indexes into this
	 * array.
	 */
	private String[] arrJobs;
	private JSONArray mResult;
	private Context mContext;
	private String mJobKey;
	/**
	 * jobCount is the total number of jobs and mCompletedCount counts successful completions; when
	 * the two are equal the request is finished.
	 */
	private int jobCount = 0;
	private int mCompletedCount = 0;
	
	private SASCrypto sasCrypto;
	private JSONObject mParam;
	
	public interface OnDoneListener{
		void callback(JSONObject result);
	}
	
	public ScrappingPlugin(Context context) {
		mContext = context;
		try {
			SASManager.initInstance();
			SASManager.setContext(context);

			String value = SASEnvironment.getString("_SAS_CONFIG_LOCATION_OF_CERTIFICATE");
			// Appends the app's NPKI directory to the engine's certificate search path, using ";"
			// as the separator.
			SASEnvironment.setString("_SAS_CONFIG_LOCATION_OF_CERTIFICATE",	value + ";/data/data/kr.co.cu.onbank/files/NPKI/");

			// **********************************
			// SDK 설정
			// **********************************
			SASManager.setDebugMode(false);				// 스크래핑 과정 중 로그 발생 여부
			SASManager.setCryptoMode(true);				// 스크래핑 과정 중 암호화 설정 overwrite 시 true
			SASManager.setV8Mode(false); 				// V8 Engine 구동 여부

			// **********************************
			// SAS 실행
			// **********************************
			sasManager = SASManager.getInstance();
	
			sasCrypto = new SASCrypto();
			// The engine reaches the encryptor under the name "Crypto"; the same instance encrypts
			// the values placed into job scripts.
			sasManager.setObject(sasCrypto, "Crypto");
			
			sasManager.addSASRunCompletedListener(this);
			sasManager.addSASRunStatusChangedListener(this);
		}catch (SASException e) {
			LogUtil.e(TAG,e.getMessage());
			failcallback(e.getCode(),"SASManager 연결 실패");
		} catch (Exception e){
			LogUtil.e(TAG,e.getMessage());
			failcallback("","SASManager 연결 실패");
		} 
	}
	
	/**
	 * Sets the listener and a fresh result array before starting, so outputs from an earlier
	 * request are not carried over.
	 */
	public void scrapSend(JSONObject params, OnDoneListener onDoneListener){
		mOnDoneListener = onDoneListener;
		mResult = new JSONArray();
		scrapSend(params);
	}
	
	private void scrapSend(JSONObject params){
		mParam = params;
		mJobKey = params.optString("jobKey");
		String authType = params.optString("authType", "cert");
		String preLogin = params.optString("preLogin", "N");
		arrJobs = ScrapJobDefine.getScrapJob(mJobKey, authType, preLogin);
		jobCount = 0;
		mCompletedCount = 0;
		try {
			((BaseActivity) mContext).showProgressDialog();
			jobCount  = arrJobs.length;
			// Only job 0, the login step, starts here; the remaining jobs wait for its completion
			// callback.
			run(0,ScrapJobDefine.getScrapJobInString(mContext, sasCrypto, arrJobs[0].trim(), mParam));
		}catch (Exception e) {
			LogUtil.e(TAG,e.getMessage());
			failcallback("", e.getMessage());
		}
	}

	private void nextScrapSend(){
		try {
			// Starts every remaining job at once. Run ids equal list positions.
			for(int i =1; i<arrJobs.length; i++){
				run(i,ScrapJobDefine.getScrapJobInString(mContext, sasCrypto, arrJobs[i].trim(), mParam));
			}
		}catch (Exception e) {
			LogUtil.e(TAG,e.getMessage());
			failcallback("", e.getMessage());
		}
	}

	public void run(int _index, String _job) throws SASException {
		LogUtil.i(TAG, "YJMYJMYJMYJMYJMYJMYJMYJMYJMYJMYJMYJMYJM"+ _job);
		sasManager.run(_index, _job);
	}
	
	@Override
	public void onSASRunCompleted(int id, String outString) {
		
		LogUtil.i(TAG, String.format (Locale.KOREA, "index = %d, outString = %s" , id , outString) );
		
		boolean isTotalCompleted = false;
		boolean isCallback = false;
		try {
			// Single quotes are removed before parsing. A missing Job, Output or error field
			// throws JSONException, which is reported as a failure.
			outString = outString.replaceAll("'", "");
			JSONObject obj = new JSONObject(outString);
			String strJob = obj.getString("Job");
			JSONObject output = obj.getJSONObject("Output");
			// error에 대한 처리
			String strCode = output.getString("ErrorCode");
			String strMsg = output.getString("ErrorMessage");
			// Any code other than eight zeros ends handling: the failing output is kept and a
			// failure is reported instead of the success callback.
			if(!"00000000".equals(strCode)){
				mResult.put(obj);
				fileSave();
				failcallback(strCode, strMsg);
				return;
				
			}
			mCompletedCount++;
			
			// A login job's output is returned alone when preLogin is "Y"; otherwise it is not
			// stored and only triggers the remaining jobs.
			if((strJob.equals("로그인")) || (strJob.equals("FIN_CERT"))){
				if("Y".equals(mParam.optString("preLogin", "N"))){
					mResult.put(obj);
					isTotalCompleted = true;
					isCallback = false;
				}else{
					//로그인후 바로 2차 스크래핑 처리
					nextScrapSend();
					isCallback = false;
				}
			}else{
				mResult.put(obj);
				isCallback = true;
				// The run ends when every job has completed, whatever order they finish in.
				if(mCompletedCount == jobCount){
					isTotalCompleted = true;
				}else{
					// If job 0 is not reported as a login, its plain completion starts the
					// remaining jobs instead. Example: three NHIS jobs give counts 1, 2 and 3; at
					// 3, which equals jobCount, the request ends with two stored outputs, because
					// the login output was not kept.
					if(id == 0){
						//로그인 성공하면 2차 실행
						nextScrapSend();
					}
				}
			}
			LogUtil.i(TAG, String.format(Locale.KOREA, "strJob = %s, isTotalCompleted = %s, isCallback = %s", strJob, isTotalCompleted, isCallback));
			
			if(isTotalCompleted){
				LogUtil.i(TAG,"mResult : "+mResult.toString());
				fileSave();
				((BaseActivity) mContext).dismissProgressDialog();
				JSONObject _return = new JSONObject();
				_return.put("result", "S");
				_return.put("param", mResult.toString());
				mOnDoneListener.callback(_return);
			}
			
		} catch (JSONException e) {
			failcallback("", e.getMessage());
		}
	}
	
	@Override
	public void onSASRunStatusChanged(int id, int status) {
		LogUtil.i(TAG, String.format("onSASRunStatusChanged : %s, %s", id, status));
	}
	
	/**
	 * Releases the engine and clears the reference, so a second call does nothing.
	 */
	public void release(){
		if(sasManager != null ) {
			try {
				sasManager.release();
				sasManager = null;
			}
			catch (SASException e) {
				LogUtil.e(TAG, "Exception ", e);
			}
		}
	}
	
	/**
	 * Builds the "F" result, with the message placed under param.
	 */
	private void failcallback(String errCode, String msg) {
		JSONObject result = new JSONObject();
		try {
			result.put("result", "F");
			result.put("errCode", errCode);
			result.put("param", msg);
		} catch (JSONException e) {
			LogUtil.e(TAG, "Exception ", e);
		}
		// the constructor may report a failure before any listener is set
		if(mOnDoneListener != null){
			mOnDoneListener.callback(result);
		}
	}
	
	private void fileSave() {
	}
}
