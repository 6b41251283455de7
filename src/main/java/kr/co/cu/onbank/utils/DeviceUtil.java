/*
 * Reads device identifiers and network details through Android system services. getDevicesUUID
 * combines hashes of the telephony device ID, the SIM serial and ANDROID_ID into one UUID string.
 * The other methods return the raw device ID, the line-1 number in a leading-zero form, and the
 * first non-loopback IPv4 address. Each method is static and independent, and all but the IP
 * lookup need a Context.
 */
package kr.co.cu.onbank.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import kr.co.cu.commonmodule.utils.LogUtil;

public class DeviceUtil {
	private static final String TAG = DeviceUtil.class.getSimpleName();

	/**
	 * Needs the phone-state permission, because TelephonyManager throws SecurityException without
	 * it; the same three inputs always give the same UUID string.
	 */
	public static String getDevicesUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below never meet null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the ANDROID_ID hash; the low 64 bits carry the device-ID hash
		// shifted into the upper 32 bits, ORed with the serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		return deviceId;
	}

	/**
	 * 디바이스 아이디
	 */
	public static String getDeviceID(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();

		return imei;
	}

	/**
	 * 전화번호 가져오기
	 */
	public static String getMyPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneNumber = telephonyManager.getLine1Number();

		// When StringUtil.isEmpty accepts the value, callers get "" rather than null.
		if (StringUtil.isEmpty(phoneNumber)) {
			return "";
		} else {
			// Keeps the last ten characters and prefixes "0", so "+821012345678" becomes
			// "01012345678"; a value shorter than ten characters makes substring throw
			// StringIndexOutOfBoundsException.
			return "0" + phoneNumber.substring(phoneNumber.length() - 10);
		}
	}


	/**
	 * 단말 ip 정보 가져오기
	 */
	public static String getLocalIpAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first IPv4
			// address that is not loopback; if none matches, or if enumeration throws, it logs and
			// returns null.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					LogUtil.d(TAG, "ip1--:" + inetAddress);
					LogUtil.d(TAG, "ip2--:" + inetAddress.getHostAddress());

					// for getting IPV4 format
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {

						String ip = inetAddress.getHostAddress();
						LogUtil.d(TAG, "ip---::" + ip);
						return ip;
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.toString());

		}
		return null;
	}
}
