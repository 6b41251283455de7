/*
 * Static helpers for the keypad: hex and byte conversion, dp and pixel conversion, vibration, and
 * storage of integer index lists in a private SharedPreferences file. A list is saved as one
 * string of numbers, each followed by a separator, and is parsed back by splitting on that
 * separator, so the save and load methods for the same key work as pairs. The symbol list is
 * stored with an id beside it and is returned only when the caller's id matches.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {
	/**
	 * Each entry becomes a two-element row of key then value, in the map's insertion order; a null
	 * map yields an empty array.
	 */
	public static int[][] convertMapToArray (LinkedHashMap<Integer, Integer> map) {
		if (map == null) {
			return new int[0][0];
		}
		
		int[][] ret = new int[map.size()][2];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			ret[i][0] = entry.getKey();
			ret[i][1] = entry.getValue();
			i++;
		}
		
		return ret;
	}

	public static void saveDummyTextIndexList(Context context, List<Integer> keyseq) {
		saveIntListPrefs(DeviceChecker.decode(""), context, keyseq);
	}

	public static byte[] hexToByteArray(String value) {
		if ((value == null) || (value.length() == 0)) {
			return null;
		}
		// Two hex characters make one byte, e.g. "0aff" gives {10, -1}; with an odd length the
		// last character is ignored, and a non-hex pair throws NumberFormatException.
		byte[] byteArray = new byte[value.length() / 2];
		for (int nBufferCounter = 0; nBufferCounter < byteArray.length; nBufferCounter++) {
			byteArray[nBufferCounter] = ((byte) Integer.parseInt(value.substring(nBufferCounter * 2, nBufferCounter * 2 + 2), 16));
		}
		return byteArray;
	}

	public static void saveIntListPrefs(String key, Context context, List<Integer> idx) {
		SharedPreferences pref = context.getSharedPreferences(DeviceChecker.decode(""), Context.MODE_PRIVATE);
		String strIdx = "";
		for (Integer item : idx) {
			// Each pass rebuilds the string as the previous text, then the item, then the
			// separator, so {3, 7} is stored as 3, separator, 7, separator.
			strIdx = new StringBuilder().insert(0, strIdx).append(item).append(CipherConfig.decode("")).toString();
		}
		pref.edit();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, strIdx);
		// commit writes synchronously, so a load made right after this sees the new value.
		editor.commit();
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		String key = CipherConfig.decode("");
		ArrayList<Integer> keyseq = readIntArrayPrefs(key, context);
		if (keyseq == null) {
			keyseq = new ArrayList<Integer>();
		}
		return keyseq;
	}

	public static void saveIntPrefs(String key, Context context, int idx) {
		SharedPreferences pref = context.getSharedPreferences(DeviceChecker.decode(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, idx);
		editor.commit();
	}

	public static ArrayList<Integer> readIntArrayPrefs(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(DeviceChecker.decode(""), Context.MODE_PRIVATE);
		// A missing key reads as an empty string, which tokenizes to an empty list;
		// StringTokenizer also skips empty tokens between adjacent separators.
		String strIdx = pref.getString(key, "");
		StringTokenizer tokenizer = new StringTokenizer(strIdx, CipherConfig.decode(""));
		ArrayList<Integer> idx = new ArrayList<Integer>();
		while (tokenizer.hasMoreTokens()) {
			idx.add(Integer.parseInt(tokenizer.nextToken()));
		}
		return idx;
	}

	public static String byteArrayToHex(byte[] ba) {
		if ((ba == null) || (ba.length == 0)) {
			return null;
		}
		StringBuffer sb = new StringBuffer(ba.length * 2);
		int szCnt = 0;
		while (szCnt < ba.length) {
			// Masking with 0xFF stops negative bytes from sign-extending, so (byte)-1 yields "ff"
			// rather than "ffffffff"; the last two characters of the prefixed string are kept as
			// that byte's pair.
			String hexNumber = new StringBuilder().insert(0, CipherConfig.decode("")).append(Integer.toHexString(0xFF & ba[szCnt])).toString();
			sb.append(hexNumber.substring(hexNumber.length() - 2));
			szCnt++;
		}
		return sb.toString();
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi divided by 160 is the scale factor; at 480 dpi it is 3, so 90 px becomes 30
		// dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		String key = CipherConfig.decode("");
		ArrayList<Integer> keyseq = readIntArrayPrefs(key, context);
		if (keyseq == null) {
			keyseq = new ArrayList<Integer>();
		}
		return keyseq;
	}

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static byte[] copyOfRange(byte[] original, int from, int to) {
		// Copies from index from, inclusive, up to index to, exclusive; to below from throws
		// NegativeArraySizeException, and a range outside original makes System.arraycopy throw.
		int newLength = to - from;
		byte[] copy = new byte[newLength];
		System.arraycopy(original, from, copy, 0, newLength);
		return copy;
	}

	public static ArrayList<Integer> loadDummySymbolIndexList(Context context, int tid) {
		int savedTid = readIntPref(DeviceChecker.decode(""), context);
		ArrayList<Integer> keyseq = null;
		// The stored list is returned only for the id that saveDummySymbolIndexList saved with it;
		// any other id gets an empty list.
		if (tid == savedTid) {
			keyseq = readIntArrayPrefs(CipherConfig.decode(""), context);
		}
		if (keyseq == null) {
			keyseq = new ArrayList<Integer>();
		}
		return keyseq;
	}

	public static void saveDummyNumberIndexList(Context context, List<Integer> keyseq) {
		saveIntListPrefs(CipherConfig.decode(""), context, keyseq);
	}

	public static void saveDummySymbolIndexList(Context context, List<Integer> keyseq, int tid) {
		saveIntListPrefs(DeviceChecker.decode(""), context, keyseq);
		// The id is stored beside the list so that loadDummySymbolIndexList can compare the
		// caller's id with it.
		saveIntPrefs(CipherConfig.decode(""), context, tid);
	}

	private static int readIntPref(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(DeviceChecker.decode(""), Context.MODE_PRIVATE);
		return pref.getInt(key, -1);
	}

	public static void vibrate(Context context, int amplitude, int time) {
		// Amplitude is clamped to the range -1 to 255, where -1 is
		// VibrationEffect.DEFAULT_AMPLITUDE, and a negative duration becomes 0.
		if (amplitude < -1) {
			amplitude = -1;
		}
		if (amplitude > 255) {
			amplitude = 255;
		}
		if (time < 0) {
			time = 0;
		}
		Vibrator vibrator = (Vibrator)context.getSystemService(DeviceChecker.decode(""));
		if (vibrator == null) {
			return;
		}
		// VibrationEffect exists only from API 26; older devices use the duration-only call, which
		// ignores amplitude.
		boolean isApiLevelOreoOrHigher = Build.VERSION.SDK_INT >= 26;
		if (isApiLevelOreoOrHigher) {
			vibrator.vibrate(VibrationEffect.createOneShot(time, amplitude));
		} else {
			vibrator.vibrate(time);
		}
	}

}
