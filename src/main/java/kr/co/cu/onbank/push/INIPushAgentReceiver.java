/*
 * Dispatches the push agent's broadcasts by action string. The device id action saves a new
 * non-empty dvcid and, when it differs from the stored one, asks INIPushAgentSender to register
 * the device again. The message action decodes the extras into an INIPushMessage, raises the
 * launcher badge, sets the pushFlag preference and posts a notification whose intent opens
 * StartUpActivity with the message data. The read, ready and error actions only parse and log.
 */
package kr.co.cu.onbank.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrira.pushagent.agent.NTPAgent;
import com.nortevia.xecure.XApplication;

import java.io.UnsupportedEncodingException;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.StartUpActivity;
import kr.co.cu.onbank.utils.NotificationUtil;
import kr.co.cu.onbank.utils.PreferenceUtil;

/**
 * Push Agent에서 보내는 브로드캐스트를 수신하는 receiver
 */
public class INIPushAgentReceiver extends BroadcastReceiver
{
	private static final String TAG = INIPushAgentReceiver.class.getSimpleName();

	/**
	 * Static, so it is shared by every receiver instance while the process lives; it starts at
	 * zero on each process start and is only ever increased here.
	 */
	public static int badgeCount = 0;

	/**
	 * Push Agent 브로드캐스트 수신 처리
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive : " + intent.toString());
		String action = intent.getAction();
		if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_DVCID"))
		{
			// dvcid 수신
			String dataString = intent.getDataString();
			Uri uri = Uri.parse(dataString);
			String dvcid = uri.getQueryParameter("dvcid");
			if (dvcid != null && !dvcid.isEmpty())
			{
				// The receipt is acknowledged to the agent only when a non-empty id arrived.
				NTPAgent.INTENT.onReceiveComplete(context, "com.zalrira.pushagent.cu.ACTION_SVC_DVCID");
			}

			PreferenceUtil preference = XApplication.getInstance().getPreference();
			String oriDvcid = preference.getString("DVCID");
			if (dvcid != null && !dvcid.isEmpty())
			{
				preference.setString("DVCID", dvcid);

				// oriDvcid was read before the new value was written, so this compares against the
				// previous id; an unchanged id skips the network registration.
				if (!oriDvcid.equals(dvcid))
				{
					//dvcid 갱신 시 서버에 신규 등록
					INIPushAgentSender.requestDvcInfoRegistration(context, true);
				}
			}

			LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_DVCID : " + dvcid + " // " + oriDvcid);

		}
		else if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_MSG_INFO"))
		{
			// push 메시지 수신 시 배지 갱신 및 알림 표시
			try {
				INIPushMessage message = new INIPushMessage();
				message.mSubTime = intent.getStringExtra("subtime");
				message.mReplyType = intent.getIntExtra("replytype", 0);
				message.mPushId = intent.getStringExtra("pushid");
				// msgid arrives as a long and is kept as its decimal string, so a missing extra
				// becomes "0".
				message.mMsgId = String.valueOf(intent.getLongExtra("msgid", 0L));
				message.mLegacyPort = intent.getIntExtra("legacyport", 0);
				byte[] ip = intent.getByteArrayExtra("legacyip");
				byte[] msg = intent.getByteArrayExtra("msg");
				byte[] data = intent.getByteArrayExtra("data");
				// Each byte-array extra is decoded as UTF-8; this String constructor is what
				// declares the UnsupportedEncodingException caught below.
				message.mLegacyIp = new String(ip, "UTF-8");
				message.mMessage = new String(msg, "UTF-8");
				message.mData = new String(data, "UTF-8");

				// Incrementing before the broadcast means the first message after a process start
				// shows a badge of 1.
				badgeCount++;
				updateBadge(context, badgeCount);

				XApplication.getInstance().getPreference().setString("pushFlag", "1");

				Intent i = new Intent(context, StartUpActivity.class);
				// NEW_TASK is required when an activity is started from a context that is not an
				// activity, as a receiver's context is.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("SCHEME_ACTION", "REQUEST_SCHEME_PUSH");
				i.putExtra("SCHEME_PARAM", message.mData);
				NotificationUtil.generateNotification(context, message.mPushId, "N", message.mData, i);

				LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_MSG_INFO : " + message.mPushId + " // " + message.mMessage + " // " + message.mData);

			}
			catch (UnsupportedEncodingException e) {
				LogUtil.e(TAG, "Exception ", e);
			}

		}
		else if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_READ_MSG"))
		{
			String dataString = intent.getDataString();
			Uri uri = Uri.parse(dataString);
			String pushid = uri.getQueryParameter("pushid");

			LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_READ_MSG : ");
		}
		else if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_READY"))
		{
			LogUtil.d(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_READY : ");
		}
		else if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_ERROR_PARAM"))
		{
			String dataString = intent.getDataString();
			Uri uri = Uri.parse(dataString);
			String errorcode = uri.getQueryParameter("errorcode");

			LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_ERROR_PARAM : " + errorcode);
		}
		else if (action.equals("com.zalrira.pushagent.cu.ACTION_SVC_ERROR_RESULT"))
		{
			String dataString = intent.getDataString();
			Uri uri = Uri.parse(dataString);
			String errorcode = uri.getQueryParameter("errorcode");

			LogUtil.e(TAG, "INIPushAgentReceiver >  onReceive > ACTION_SVC_ERROR_RESULT : " + errorcode);
		}
	}

	/**
	 * Announces the count through the android.intent.action.BADGE_COUNT_UPDATE broadcast, naming
	 * this package and, as the launcher class, the package name followed by ".StartUpActivity".
	 */
	void updateBadge(Context context, int count) {

		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count", count);
		badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
		badgeIntent.putExtra("badge_count_class_name", context.getPackageName() + ".StartUpActivity");
		context.sendBroadcast(badgeIntent);
	}
}
