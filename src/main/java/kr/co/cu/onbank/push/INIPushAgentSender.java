package kr.co.cu.onbank.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalrira.pushagent.helper.http.IPHHttpSender;
import com.zalrira.pushagent.helper.http.task.TaskPHHttp;
import com.zalrira.pushagent.helper.http.task.TaskPostDvcInfoRegistration;
import com.nortevia.xecure.XApplication;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.utils.AppVersion;
import kr.co.cu.onbank.utils.NotificationUtil;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;

import org.webrtc.ContextUtils;

public class INIPushAgentSender {
    private static final String TAG = INIPushAgentSender.class.getSimpleName();

    private INIPushAgentSender() {}

    /**
     * FCM 토큰을 저장하고 Push Agent를 시작하는 메소드
     * @param context
     */
    public static void sendToInit(Context context) {

        // Firebase has to be initialised before the instance id lookup; the token read next can be
        // null when none has been issued yet, and that null is what gets stored.
        FirebaseApp.initializeApp(ContextUtils.getApplicationContext());
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        XApplication.getInstance().getPreference().setString("FCMToken", fcmToken);
        LogUtil.e(TAG, "FCMToken : " + fcmToken);
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createChannel(context);
        }
        // Uses the same "service" channel that FCMMessagingService passes to wakeup.
        sendToStart(context, "service");
    }

    /**
     * Push Agent Start Intent Sender
     * @param context
     */
    public static void sendToStart(Context context, String channel)
    {
        Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_START");
        intent.setPackage(context.getPackageName());
        // Lets the broadcast reach receivers of this package even while it is in the stopped
        // state, such as after a fresh install or a force stop.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", PUSH_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_cu");
        if (channel != null)    intent.putExtra("channelId", channel);
        // PUSH_SERVER_IP is declared null below, so no serverIp extra is added; giving it a value
        // adds the extra here and in wakeup.
        if (PUSH_SERVER_IP != null)    intent.putExtra("serverIp", PUSH_SERVER_IP);
        context.sendBroadcast(intent);
    }

    /**
     * Push Agent Pause Intent Sender
     * @param context
     */
    public static void sendToPause(Context context)
    {
        Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_PAUSE");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * Push Agent Resume Intent Sender
     * @param context
     */
    public static void sendToResume(Context context)
    {
        Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_RESUME");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * FCMMessagingService onMessageReceived Call Push Agent Service Wakeup
     * @param context
     */
    public static void sendToWakeup(Context context, String channel, String remoteData)
    {
        LogUtil.e(TAG, "sendToWakeup()");
        LogUtil.e(TAG, "=====PUSH_SERVER_IP======" + PUSH_SERVER_IP);
        Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("appId", PUSH_APP_ID);
        intent.putExtra("uriHost", "zalrira_uri_cu");
        if (PUSH_SERVER_IP != null)    intent.putExtra("serverIp", PUSH_SERVER_IP);
        if (channel != null)    intent.putExtra("channelId", channel);
        // remoteData is the FCM data map already converted to JSON by FCMMessagingService.
        if (remoteData != null)    intent.putExtra("remoteData", remoteData);
        context.sendBroadcast(intent);
    }

    /**
     * 특정 메시지에 대한 메시지 번호 전달 메소드
     * @param context
     * @param pkgName
     * @param deviceId
     * @param msg
     */
    public static void sendToReadMsg(Context context, String pkgName, String deviceId, INIPushMessage msg)
    {
        try
        {
            // A read report is sent only for an unread message whose reply type is 2 or 3; any
            // other message returns without a broadcast.
            if (!msg.mIsRead)
            {
                if ((msg.mReplyType == 2) || (msg.mReplyType == 3))
                {
                    // Current local time as 14 digits: four-digit year, then month, day, 24-hour
                    // hour, minute and second with no separators.
                    String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                    // Every value is URL-encoded so characters such as & or = cannot break the
                    // query string; a null field throws here, is caught below, and nothing is
                    // sent.
                    String pname = URLEncoder.encode(pkgName, "UTF-8");
                    String hname = URLEncoder.encode("zalrira_uri_cu", "UTF-8");
                    String pushid = URLEncoder.encode(msg.mPushId, "UTF-8");
                    String devid = URLEncoder.encode(deviceId, "UTF-8");
                    String readTime = URLEncoder.encode(dateString, "UTF-8");
                    String ip = URLEncoder.encode(msg.mLegacyIp, "UTF-8");
                    String port = URLEncoder.encode(String.valueOf(msg.mLegacyPort),"UTF-8");

                    // The host "zalrira_uri_cu" matches the uriHost extra sent with start and
                    // wakeup.
                    Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_READ_MSG",
                            Uri.parse("zalrira_cu://" + "zalrira_uri_cu" +
                                    "?pname=" + pname +
                                    "&hname=" + hname +
                                    "&pushid=" + pushid +
                                    "&deviceid=" + devid +
                                    "&readtime=" + readTime +
                                    "&legacyip=" + ip +
                                    "&legacyport=" + port));
                    intent.setPackage(context.getPackageName());
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.sendBroadcast(intent);
                }
            }
        }
        catch (Exception e) {
            // Any failure is only logged, so the caller gets no sign that the report was not sent.
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Public Service 메시지에 대한 메시지 번호 전달 메소드
     * @param context
     * @param pkgName
     * @param publicMessage
     */
    public static void sendToReadMsg(Context context, String pkgName, String publicMessage)
    {
        // Builds the same read-report URI as the other overload, but carries a single publicMsg
        // value instead of message and device fields, and has no read-state or reply-type check.
        try
        {
            String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            String pname = URLEncoder.encode(pkgName, "UTF-8");
            String hname = URLEncoder.encode("zalrira_uri_cu", "UTF-8");
            String publicMsg = URLEncoder.encode(publicMessage, "UTF-8");

            Intent intent = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_READ_MSG",
                    Uri.parse("zalrira_cu://" + "zalrira_uri_cu" +
                            "?pname=" + pname +
                            "&hname=" + hname +
                            "&publicMsg=" + publicMsg));
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        }
        catch (Exception e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * 저장된 dvcid 확인
     * @param context
     * @param isOn
     */
    public static void registerDeviceInfo(Context context, boolean isOn){
        LogUtil.i(TAG, "registerDeviceInfo(context, "+isOn+")");
        String custIdntfNo = XApplication.getInstance().getPreference().getString("DVCID");
        if (StringUtil.isEmpty(custIdntfNo)) {
        }
    }

    public static void searchDeviceInfo(Context context){
        LogUtil.i(TAG, "searchDeviceInfo(context)");
    }
    
    public static final String PUSH_SERVER_IP = null;

    /**
     * Sent as the appId extra with start and wakeup and as appId in device registration.
     */
    public static final String PUSH_APP_ID = "0020";

    /**
     * 단말 정보를 push server에 등록 요청
     * @param mContext
     * @param isOn
     */
    public static void requestDvcInfoRegistration(Context mContext, boolean isOn) {
    	LogUtil.i(TAG, "requestDvcInfoRegistration ");

    	TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	PreferenceUtil preference = XApplication.getInstance().getPreference();
    	// The MOBIL_MEMB_UNQNO preference is sent both as custIdntfNo and as uuid.
    	String uuid = preference.getString("MOBIL_MEMB_UNQNO");
        String dvcId = preference.getString("DVCID");
        String fcmToken = preference.getString("FCMToken");

    	LogUtil.e(TAG, "requestDvcInfoRegistration : " + uuid + " // " + dvcId + " // " + fcmToken);

    	String mAppId = PUSH_APP_ID;
    	String mCustIdntfNo = uuid; //고객 식별 번호
    	String mUuid = uuid;
    	String mOsTp = "1";			//OS 구분(1:안드로이드)
    	String mDvcId = dvcId;// DvcId
    	String mPublicToken = fcmToken; // fcm token

    	String mAppPkg = mContext.getPackageName();// 어플 패키지ID
		String mAppVer = "";// 어플 버전
		try {
			mAppVer = AppVersion.getAppVersion(mContext);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.getMessage(), e);
			// If the package version cannot be read, "1.0.0" is reported instead.
			mAppVer = "1.0.0";
		}

		String mOsVer = Build.VERSION.RELEASE;
		String simCompanyName = telephonyManager.getNetworkOperatorName();
		String mUsimTp = simCompanyName;// USIM 구분: 통신사명 첫 글자
		// The USIM type is the operator name's first character, for example "K" for a name
		// beginning with K; when isEmptyString holds, the name is sent unchanged.
		if(!StringUtil.isEmptyString(simCompanyName)){
			mUsimTp = simCompanyName.substring(0,1);
		}
		
		String mModel = android.os.Build.MODEL;// Model
		String mSerialNo = android.os.Build.SERIAL;// 단말 Serial

		// Only the first consent flag follows isOn, "1" when true and "0" otherwise; flags 2 to 5
		// and optVal are always "0".
		String rcvYn1 = "0";//수신동의 여부1 - 수신동의 On/Off
        if(isOn)
        		rcvYn1 = "1";
        
		String rcvYn2= "0";//수신동의 여부2
        String rcvYn3 = "0";//수신동의 여부3
        String rcvYn4 = "0";//수신동의 여부4
        String rcvYn5 = "0";//수신동의 여부5
		String mOptVal = "0";

		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("custIdntfNo", mCustIdntfNo);
		reqParams.put("appId", mAppId);
		reqParams.put("uuid", mUuid);
		reqParams.put("osTp", mOsTp);
		reqParams.put("dvcId", mDvcId);
		reqParams.put("publicToken", mPublicToken);
		reqParams.put("appPkg", mAppPkg);
		reqParams.put("appVer", mAppVer);
		reqParams.put("osVer", mOsVer);
		reqParams.put("model", mModel);
		reqParams.put("serialNo", mSerialNo);
		reqParams.put("usimTp", mUsimTp);
		reqParams.put("rcvYn1", rcvYn1);
		reqParams.put("rcvYn2", rcvYn2);
		reqParams.put("rcvYn3", rcvYn3);
		reqParams.put("rcvYn4", rcvYn4);
		reqParams.put("rcvYn5", rcvYn5);
		reqParams.put("optVal", mOptVal);

		// The task gets the AppDefine.PushServer address and the application context from
		// ContextUtils rather than mContext.
		TaskPostDvcInfoRegistration postTask = new TaskPostDvcInfoRegistration(true, AppDefine.PushServer, ContextUtils.getApplicationContext());

		postTask.clearData();
		postTask.setupParams(null);
		postTask.setupBody(reqParams);
		
		// The server's code and desc only reach the log; nothing here retries or reports the
		// outcome to the caller.
		postTask.setListener(new TaskPHHttp.OnResultListener() {
			@Override
			public void onResult(HashMap<String, String> resultMap) {
				String code = resultMap.get("code");
				String desc = resultMap.get("desc");
				LogUtil.e(TAG, "onResult : " + code + " // " + desc);
			}
		});
		// Hands the request to the IPHHttpSender singleton; the result comes back only through the
		// listener above.
		IPHHttpSender.getInstance().sendTask(postTask);
	}
}
