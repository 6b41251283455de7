/*
 * Gathers the push agent's shared constants and small helpers in nested static classes. DEVICE
 * builds device identifiers and persists them in PrefsStore, generating a value once and returning
 * the stored one afterwards. PREFERENCES wraps PrefsStore and IdentityStore for typed settings,
 * the device id, the push server address and the push token. INTENT holds broadcast action names,
 * extra keys, type codes and URI parts, and records acknowledgement flags when a service action
 * completes. The outer class converts between flat JSON objects and string maps, while TRACE and
 * CRYPTO forward calls to DebugToast and Crypto.
 */
package com.zalrira.pushagent.agent;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import util.Logger;
import util.StringUtils;
import util.DebugToast;

import crypto.Crypto;

import app.agent.IdentityStore;
import app.agent.PrefsStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/*
* 	Device Id, Intent Uri, Intent and Intent Extra Data Key are defined here.
*
* 		Device Id - DEV
*/

public class NTPAgent {
	/**
	 * Every action name in INTENT is this package name plus a suffix, so changing it renames all
	 * of those actions at once.
	 */
	public static final String AGENT_PACKAGE_NAME	= "com.zalrira.pushagent.cu";
	public static final String AGENT_APP_ID			= "0001";
	public static final String AGENT_ENCODING		= "UTF-8";

	private static final String TAG	= NTPAgent.class.getSimpleName();

	/**
	 * All values live in PrefsStore under fixed keys; getters that generate a value also store it,
	 * so later calls read back the same identifier.
	 */
	public static final class DEVICE
	{

		/**
		 * 디바이스의 IMEI값을 저장하는키
		 */
		private static final String KEY_IMEI = "PUSH_DEVICE_ID";

		/**
		 * 디바이스의 MSIN값을 저장하는키
		 */
		private static final String KEY_MSIN = "PUSH_CTN";

		/**
		 * 디바이스의 IMSI값을 저장하는키
		 */
		private static final String KEY_IMSI = "PUSH_DEVICE_SERIAL";

		/**
		 * Writes only when nothing is stored yet, so a saved identifier, whether given or
		 * generated, is never overwritten here.
		 */
		private static void setIMEI(Context context, String imei) {

			String values = PrefsStore.getInstance(context).getString(KEY_IMEI,"");
			if (StringUtils.isEmpty(values)) {
				Logger.log(TAG, "setIMEI(context, "+imei+")");
				PrefsStore.getInstance(context).putString(KEY_IMEI, imei);
			}

		}

		public static String getIMEI(Context context)
		{

			// A stored value skips generation entirely, so the identifier stays the same until
			// that preference is cleared.
			String imei = PrefsStore.getInstance(context).getString(KEY_IMEI,"");
			if (StringUtils.isEmpty(imei) == true) {

				String ANDROID_ID = "";
				String uuid = "";

				ANDROID_ID = ANDROID_ID + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				try {
					// The telephony identifier is read only up to Android 9: getImei from API 26
					// on, getDeviceId below it. On later versions, or when the permission is
					// missing and SecurityException is caught, uuid stays empty.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
						uuid = "";
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							uuid = uuid + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
						} else {
							uuid = uuid + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						}
					}
				} catch(SecurityException e) {
					Logger.log(e);
				}

				// The high 64 bits come from the ANDROID_ID hash, or from the current time when it
				// is empty; hashCode is an int, so a negative hash is sign-extended into the long.
				long l1;
				if (!StringUtils.isEmpty(ANDROID_ID))
					l1 = ANDROID_ID.hashCode();
				else
					l1 = System.currentTimeMillis();

				// The low 64 bits come from the telephony id hash, or half of l1 when no telephony
				// id was read.
				long l2;
				if (!StringUtils.isEmpty(uuid))
					l2 = uuid.hashCode();
				else
					l2 = l1 / 2L;

				// Example: ANDROID_ID "abc" hashes to 96354, and with no telephony id l2 is 48177,
				// giving "00000000-0001-7862-0000-00000000bc31". The result is a formatted UUID
				// string, not a hardware IMEI.
				imei = (new UUID(l1, l2)).toString();

				// Saved so the next call returns this value instead of rebuilding it, which
				// matters most when l1 came from the clock.
				PrefsStore.getInstance(context).putString(KEY_IMEI, imei);

			}

			Logger.log(TAG, "getIMEI(context) return "+imei);
			return imei;

		}


		/**
		 * 디바이스의 IMSI값을 설정한다.
		 * 기존에 저장된 데이터가 있을 경우 무시함.
		 */
		public static  void setIMSI(Context context , String imsi) {

			String values = PrefsStore.getInstance(context).getString(KEY_IMSI, "");
			if (StringUtils.isEmpty(values) == true) {

				PrefsStore.getInstance(context).putString(KEY_IMSI, imsi);
			}
		}

		/**
		 * 디바이스의 IMSI값을 리턴한다.
		 * 만약 MDN이 아직 확정되지 않은 경우 S로 시작하는 MDN형식의 임시값이 생성되어 리턴됩니다.
		 */
		public static String getIMSI(Context context) {

			String imsi = PrefsStore.getInstance(context).getString(KEY_IMSI, "");

			if (StringUtils.isEmpty(imsi) == true) {

				long crap = System.currentTimeMillis();

				// Doubling the millisecond string guarantees at least 14 characters to cut. For a
				// count of 1234567890123 the prefix is "S1234567890123", and the first hex digit
				// of that count, 1, is appended, giving 15 characters.
				imsi = ("S" + crap + crap).substring(0, 14)
						+ Long.toString(crap, 16).charAt(0);

				// Only the appended hex digit can change here, a to f becoming A to F.
				imsi = imsi.toUpperCase();

				// Once this temporary value is stored, setIMSI no longer writes, because it stores
				// only while the key is empty.
				PrefsStore.getInstance(context).putString( KEY_IMSI, imsi);
			}
			Logger.log(TAG, "getIMSI(...) return "+imsi );
			return imsi;
		}


		/**
		 * 디바이스의 MSIN값을 설정한다.
		 * 빈 값은 저장하지 않는다.
		 */
		public static void setMSIN(Context context, String msin) {
			Logger.log(TAG, "setMSIN(..., "+msin+")");

			if (StringUtils.isEmpty(msin)==false) {
				PrefsStore.getInstance(context).putString(KEY_MSIN, msin);
			}
		}

		/**
		 * 디바이스의 MSIN값을 리턴한다.
		 */
		public static String getMSIN(Context context)
		{
			// Returns "" when nothing was stored; unlike getIMEI and getIMSI, no value is
			// generated.
			String msin =PrefsStore.getInstance(context).getString( KEY_MSIN, "");
			Logger.log(TAG, "getMSIN(...) return "+msin);
			return msin;
		}

	}

	/**
	 * Each typed accessor resolves PrefsStore through the application context; when getInstance
	 * returns null, reads fall back to the default and writes do nothing.
	 */
	public static final class PREFERENCES
	{
		public static final String KEY_STR_DVCID = "DVCID";
		public static final String KEY_STR_FCMToken = "FCMToken";

		public static boolean getBoolean(Context context, String key, boolean defaultValue)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			return ctx != null ? ctx.getBoolean(key, defaultValue) : defaultValue;
		}

		public static int getInt(Context context, String key, int defaultValue)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			return ctx != null ? ctx.getInt(key, defaultValue) : defaultValue;
		}

		public static long getLong(Context context, String key, long defaultValue)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			return ctx != null ? ctx.getLong(key, defaultValue) : defaultValue;
		}

		public static String getString(Context context, String key, String defaultValue)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			return ctx != null ? ctx.getString(key, defaultValue) : defaultValue;
		}

		public static void putBoolean(Context context, String key, boolean value)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			if (ctx != null) ctx.putBoolean(key, value);
		}

		public static void putInt(Context context, String key, int value)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			if (ctx != null) ctx.putInt(key, value);
		}

		public static void putLong(Context context, String key, long value)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			if (ctx != null) ctx.putLong(key, value);
		}

		public static void putString(Context context, String key, String value)
		{
			PrefsStore ctx = PrefsStore.getInstance(context.getApplicationContext());
			if (ctx != null) ctx.putString(key, value);
		}

		/**
		 * Delegates to IdentityStore through the application context; nothing is read from
		 * PrefsStore here.
		 */
		public static String getDVCID(Context context)
		{
			return IdentityStore.getInstance(context.getApplicationContext()).getDID();
		}

		public static String getPushServerAddress(Context context)
		{
			return IdentityStore.getInstance(context.getApplicationContext()).getDefaultMID();
		}

		public static String getPushToken(Context context)
		{
			// Returns "" until setPushToken has stored a token.
			return PrefsStore.getInstance(context.getApplicationContext()).getString(KEY_STR_FCMToken, "");
		}

		public static void setPushToken(Context context, String value)
		{
			PrefsStore.getInstance(context.getApplicationContext()).putString(KEY_STR_FCMToken, value);
		}

		/**
		 * These log getters return "none" when the key is unset and use the given context rather
		 * than the application context; their keys match INTENT's URI_PARAM_lstSvcSucTime,
		 * URI_PARAM_lstSvcReqTime and URI_PARAM_lstTskErrCode strings.
		 */
		public static String getLOG_lstSvcSucTime(Context context){

			return PrefsStore.getInstance(context).getString( "lstSvcSucTime", "none");

		}

		public static String getLOG_lstSvcReqTime(Context context){

			return PrefsStore.getInstance(context).getString( "lstSvcReqTime", "none");

		}

		public static String getLOG_lstTskErrCode(Context context){

			return PrefsStore.getInstance(context).getString( "lstTskErrCode", "none");

		}

		@Deprecated public static void setUserInformation(Context context, JSONObject value) {
			if ( value != null ) {
				// Stored as JSON text; a null object is ignored rather than clearing the saved
				// value.
				String safe = value.toString();
				PrefsStore.getInstance(context.getApplicationContext()).putString("fet_2005", safe);
			}

		}

		@Deprecated public static JSONObject getUserInformation(Context context) {

			String safe = PrefsStore.getInstance(context.getApplicationContext()).getString("fet_2005", "");
			JSONObject value = null;
			// Returns null both when nothing is saved and when the saved text fails to parse; the
			// parse error is only logged.
			if( StringUtils.isEmpty(safe) == false ) {

				try {
					value = new JSONObject(safe);
				}catch ( Exception e ) {
					Logger.log( e );
				}
			}

			return value;
		}
	}

	/**
	 * Action names, extra keys, numeric codes and URI parts are all compared as exact strings or
	 * numbers, so a broadcast only matches when both sides use the same constant.
	 */
	public static final class INTENT
	{
		//========================================================================
		// Broadcast Intent Actions
		//========================================================================
		public static final String INTENT_PERMISSION = ".permission.CU";	//	INTENT_PERMISSION

		/**
		 * Each action is the agent package name plus a suffix, for example
		 * "com.zalrira.pushagent.cu.ACTION_AGENT_START".
		 */
		public static final String ACTION_AGENT_START		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_START";
		public static final String ACTION_AGENT_DESTROY		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_DESTROY";
		public static final String ACTION_AGENT_WAKEUP		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_WAKEUP";
		public static final String ACTION_AGENT_INI_DATA	= AGENT_PACKAGE_NAME + ".ACTION_AGENT_INI_DATA";			//	Initial Data
		public static final String ACTION_AGENT_REGISTRATION= AGENT_PACKAGE_NAME + ".ACTION_AGENT_REGISTRATION";		//	Registration
		public static final String ACTION_AGENT_READY		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_READY";
		public static final String ACTION_AGENT_PAUSE		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_PAUSE";
		public static final String ACTION_AGENT_RESUME		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_RESUME";
		public static final String ACTION_AGENT_RECEIVE_MSG	= AGENT_PACKAGE_NAME + ".ACTION_AGENT_RECEIVE_MSG";
		public static final String ACTION_AGENT_READ_MSG	= AGENT_PACKAGE_NAME + ".ACTION_AGENT_READ_MSG";
		public static final String ACTION_AGENT_REQ_DVCID	= AGENT_PACKAGE_NAME + ".ACTION_AGENT_REQ_DVCID";
		public static final String ACTION_AGENT_UNKNOWN		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_UNKNOWN";
		public static final String ACTION_AGENT_ALARM		= AGENT_PACKAGE_NAME + ".ACTION_AGENT_ALARM";

		public static final String ACTION_SVC_MID		    = AGENT_PACKAGE_NAME + ".ACTION_SVC_MID";			//	Push Server Address
		public static final String ACTION_SVC_DVCID		    = AGENT_PACKAGE_NAME + ".ACTION_SVC_DVCID";			//	Device Id
		public static final String ACTION_SVC_MSG_INFO	    = AGENT_PACKAGE_NAME + ".ACTION_SVC_MSG_INFO";
		public static final String ACTION_SVC_MSG_INFO_CANCEL = AGENT_PACKAGE_NAME + ".ACTION_SVC_MSG_INFO_CANCEL";
		public static final String ACTION_SVC_READY			= AGENT_PACKAGE_NAME + ".ACTION_SVC_READY";
		public static final String ACTION_SVC_RECEIVE_MSG	= AGENT_PACKAGE_NAME + ".ACTION_SVC_RECEIVE_MSG";
		public static final String ACTION_SVC_READ_MSG		= AGENT_PACKAGE_NAME + ".ACTION_SVC_READ_MSG";
		public static final String ACTION_SVC_ERROR			= AGENT_PACKAGE_NAME + ".ACTION_SVC_ERROR";
		public static final String ACTION_SVC_ERROR_PARAM	= AGENT_PACKAGE_NAME + ".ACTION_SVC_ERROR_PARAM";
		public static final String ACTION_SVC_ERROR_RESULT	= AGENT_PACKAGE_NAME + ".ACTION_SVC_ERROR_RESULT";
		public static final String ACTION_SVC_NOTIFICATION	= AGENT_PACKAGE_NAME + ".ACTION_SVC_NOTIFICATION";
		//========================================================================
		// Broadcast Intent Extra Data Keys
		//========================================================================
		public static final String EXTRA_BYTES_data			= "data";							//	Device Id, Push Server Address
		public static final String EXTRA_BYTES_msg			= "msg";							//	Message Data
		public static final String EXTRA_BYTES_msgAck		= "msgAck";							//	Message Data Ack.
		public static final String EXTRA_BYTES_legacyip		= "legacyip";						//	TCP Session Ip
		public static final String EXTRA_BOOL_wakeUpExpire	= "wakeUpExpire";
		public static final String EXTRA_BOOL_serverInit	= "serverInit";
		public static final String EXTRA_BOOL_serverChange	= "serverChange";
		public static final String EXTRA_BOOL_wakeUp		= "wakeUp";
		public static final String EXTRA_INT_changetype		= "changetype";
		public static final String EXTRA_INT_legacyport		= "legacyport";						//	TCP Session Port
		public static final String EXTRA_INT_replyType		= "replyType";						//	Ack Data Flag. 0(Idle), 1(Receive), 2(Read)
		public static final String EXTRA_INT_pushType		= "pushType";
		public static final String EXTRA_INT_ackType		= "ackType";
		public static final String EXTRA_INT_replyPort		= "replyPort";						//	Push Server TCP Socket Port
		/**
		 * Differs from EXTRA_INT_replyType only by letter case; extra keys are case-sensitive, so
		 * these name two separate extras.
		 */
		public static final String EXTRA_INT_replytype		= "replytype";
		public static final String EXTRA_LONG_messageId		= "messageId";						//	Message Id
		public static final String EXTRA_LONG_msgid			= "msgid";
		public static final String EXTRA_STR_action			= "action";
		public static final String EXTRA_STR_hName			= "uriHost";						//	Message Host Name. cm, vm, push, bill, om and so on.
		public static final String EXTRA_STR_mid			= "mid";							//	Push Server Address
		public static final String EXTRA_STR_did			= "did";							//	Device Id
		public static final String EXTRA_STR_pushid			= "pushid";
		/**
		 * Like the pair above, pushid and pushId are distinct keys because of their case.
		 */
		public static final String EXTRA_STR_pushId         = "pushId";
		public static final String EXTRA_STR_packageName	= "package_name";
		public static final String EXTRA_STR_serverIp		= "serverIp";						//	Push Server IP
		//	Service Error Intent
		public static final String EXTRA_STR_errorType		= "errorType";
		public static final String EXTRA_STR_errorCode		= "errorCode";
		public static final String EXTRA_STR_message		= "message";
		public static final String EXTRA_STR_appId			= "appId";
		/**
		 * Shares the key "appId" with EXTRA_STR_appId, so both constants read and write one and
		 * the same extra.
		 */
		public static final String EXTRA_STR_appName		= "appId";

		//	Rich Message 처리
		public static final String EXTRA_STR_remoteData		= "remoteData";
		/**
		 * Same key as EXTRA_STR_remoteData, so either constant reaches the same extra.
		 */
		public static final String EXTRA_STR_msgData		= "remoteData";						//	Message sample json data

		public static final String EXTRA_STR_channelId		= "channelId";
		/**
		 * Same key "data" as EXTRA_BYTES_data; only the constant names differ.
		 */
		public static final String EXTRA_STR_data			= "data";
		public static final String EXTRA_STR_subtime	    = "subtime";
		public static final String EXTRA_STR_timestamp	    = "timestamp";
		public static final String EXTRA_STR_replyIp		= "replyIp";
		/**
		 * Same key as EXTRA_STR_hName.
		 */
		public static final String EXTRA_STR_uriHost		= "uriHost";
		//========================================================================
		// Message Type
		//========================================================================
		public static final int PUSH_TYPE_IDLE			= 0;								//	Push 수신한 적이 없고, Ack 객체로만 쓰일 때.
		public static final int PUSH_TYPE_PUBLIC		= 1;								//	공용채널 번호로 받은 Push
		public static final int PUSH_TYPE_PRIVATE		= 2;								//	개별채널 번호로 받은 Push

		public static final int CHANGE_TYPE_NORMAL		= 0;
		public static final int CHANGE_TYPE_COM			= 1;
		public static final int CHANGE_TYPE_DEV			= 2;

		/*
		 *  Ack 객체로 쓰일 때, 자주 쓰는 타입
		 */
		public static final int ACK_TYPE_IDLE		= 0;
		/**
		 * These codes 0, 1 and 2 follow the same Idle, Receive and Read meaning given for
		 * EXTRA_INT_replyType.
		 */
		public static final int ACK_TYPE_RECEIVE    = 1;
		public static final int ACK_TYPE_READ		= 2;
		
		
		//========================================================================
		// URI Host
		//========================================================================
		public static final String URI_HOST                = "zalrira_uri_cu";

		//========================================================================
		// URI Scheme
		//========================================================================
		public static final String URI_SCHEME              = "zalrira_cu";
		//========================================================================
		// URI Scheme
		//========================================================================
		public static final String URI_SCHEME_HOST         = "zalrira_cu://zalrira_uri_cu";

		//========================================================================
		// URI PARAM
		//========================================================================
		public static final String URI_PARAM_pushtype		= "pushtype";
		public static final String URI_PARAM_hname			= "hname";
		public static final String URI_PARAM_pushid			= "pushid";
		public static final String URI_PARAM_pushId	 		= "pushId";
		public static final String URI_PARAM_readtime		= "readtime";
		public static final String URI_PARAM_acktype		= "acktype";
		public static final String URI_PARAM_publicMsg		= "publicMsg";
		public static final String URI_PARAM_nrTp 			= "nrTp";
		public static final String URI_PARAM_pname			= "pname";
		public static final String URI_PARAM_appname		= "appname";
		public static final String URI_PARAM_deviceid		= "deviceid";
		public static final String URI_PARAM_dvcid			= "dvcid";
		public static final String URI_PARAM_fcmid			= "fcmid";
		public static final String URI_PARAM_legacyip		= "legacyip";
		public static final String URI_PARAM_legacyport		= "legacyport";

		public static final String URI_PARAM_lstSvcReqTime	= "lstSvcReqTime";
		public static final String URI_PARAM_lstSvcSucTime	= "lstSvcSucTime";
		public static final String URI_PARAM_lstTskErrCode	= "lstTskErrCode";
		public static final String URI_PARAM_errortype		= "errortype";
		public static final String URI_PARAM_errorcode		= "errorcode";

		//========================================================================
		// static method
		//========================================================================

		public static final void onReceiveComplete(Context context, String action) {
			// Matching is case-insensitive; any other action sets no flag, and a null action
			// throws NullPointerException. This method only ever sets flags to true.
			if ( action.equalsIgnoreCase(ACTION_SVC_DVCID) ) {
				PrefsStore.getInstance(context).putBoolean("_ack_svc_dvcid",  true);
			}else if ( action.equalsIgnoreCase(ACTION_SVC_MSG_INFO) ) {
				PrefsStore.getInstance(context).putBoolean("_ack_svc_msg_info",  true);
			}else if ( action.equalsIgnoreCase(ACTION_SVC_READ_MSG) ) {
				PrefsStore.getInstance(context).putBoolean("_ack_svc_read_msg",  true);
			}else if ( action.equalsIgnoreCase(ACTION_SVC_READY) ) {
				PrefsStore.getInstance(context).putBoolean("_ack_svc_ready",  true);
			}
		}
	}

	
	/**
	 * Each value goes through optString, so numbers, booleans and nested objects arrive as text.
	 * If the input is not valid JSON, the error is logged and an empty map is returned.
	 */
	public static Map<String, String> convertJson2Map(String json)
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			JSONObject jObject = new JSONObject(json);
			Iterator<?> keys = jObject.keys();

			while (keys.hasNext())
			{
				String key = (String) keys.next();
				map.put(key, jObject.optString(key, ""));
			}
		}
		catch (Exception e)
		{
			Logger.log(e);
		}
		return map;
	}

	/**
	 * Each entry becomes a string property; on an exception the error is logged and the object
	 * built so far is returned, "{}" for an empty map.
	 */
	public static String convertMap2Json(Map<String, String> map)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> m = iter.next();
				jsonObj.put(m.getKey(), m.getValue());
			}
		}
		catch (Exception e)
		{
			Logger.log(e);
		}
		return jsonObj.toString();
	}

	/**
	 * Only forwards to DebugToast; each method passes its arguments through unchanged.
	 */
	@Deprecated
	public static final class TRACE
	{
		public static boolean getEnable(Context context) {
			return DebugToast.getEnable(context);
		}
		
		public static void setEnable(Context context, boolean value) {
			DebugToast.setEnable(context, value);
		}

		public static void write(Context context, String msg) {
			DebugToast.write(context, msg);
		}

	}

	@Deprecated
	public static final class CRYPTO {

		/**
		 * Any exception from Crypto is logged and "" is returned, so callers cannot tell a failure
		 * from an empty result.
		 */
		public static String decrypt(String ciphertext) {
			String ret = "";
			try
			{
				ret = Crypto.decrypt(ciphertext);
			}
			catch (Exception e)
			{
				Logger.log(e);
			}
			return ret;
		}
		// end of function decrypt( String ciphertext )

		public static String encrypt(String plaintext) {
			// Same failure rule as decrypt: "" on any exception.
			String ret = "";
			try
			{
				ret = Crypto.encrypt(plaintext);
			}
			catch (Exception e)
			{
				Logger.log(e);
			}
			return ret;
		}
		// end of function encrypt( String plaintext )

	}
}
