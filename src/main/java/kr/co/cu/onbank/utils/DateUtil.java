/*
 * Formats and parses timestamps with the Korean locale and turns the gap between two instants into
 * a compact digit string. String inputs in "yyyyMMddHHmm" are parsed to epoch milliseconds and
 * passed to the long overloads, which do the work. Parse failures come back as an empty string
 * instead of an exception.
 */
package kr.co.cu.onbank.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.cu.commonmodule.utils.LogUtil;

public class DateUtil {
	private static Context mContext;
	public static final String TAG = DateUtil.class.getName();
	private static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd" ,java.util.Locale.KOREA);
	private static final String defaultFormat = "yyyy-MM-dd HH:mm";
	/**
	 * 86,400,000 and 3,600,000 both fit in an int, so the int multiplication does not overflow
	 * before it is widened.
	 */
	private static final long dayTimeMillis = (1000 * 60 * 60 * 24);
	private static final long hourTimeMillis = (1000 * 60 * 60);

	public DateUtil(Context context){
		mContext = context;
	}


	/**
	 * 과거 시간 기준 현재 시간까지 Return
	 */
	public static String getDifferenceDate(String beforeDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
			Date date = sdf.parse(beforeDate);
			return getDifferenceTimes(date.getTime(), System.currentTimeMillis());
		} catch (ParseException e) {
			return "";
		}
	}

	public static String getDifferenceDate(long date) {
		return getDifferenceTimes(date, System.currentTimeMillis());
	}

	public static String getDifferenceTimes(long date1, long date2) {
		LogUtil.d(TAG, "getDifferenceTimes : "+date1 + " // " + date2);
		String returnString = "";
		try {
			// If date1 is after date2, diff is negative. That falls into the minutes branch and
			// yields a negative count such as "-5".
			long diff = date2 - date1;
			long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

			// Applies up to one day inclusive. Above one hour, it prints hours and then the
			// remaining minutes with no separator, so 7,500,000 ms (2h 5m) gives "25". One hour or
			// less prints total minutes, so exactly one hour gives "60".
			if((dayTimeMillis - diff) >= 0){

				if((hourTimeMillis - diff) < 0){
					long rtsMinus = diff-(TimeUnit.MILLISECONDS.toHours(diff)*(60*60*1000));
					returnString = TimeUnit.MILLISECONDS.toHours(diff) + "" + TimeUnit.MILLISECONDS.toMinutes(rtsMinus) ;
				}else{
					returnString = TimeUnit.MILLISECONDS.toMinutes(diff) + "";
				}

			}else{
				// Beyond a day, it joins the days, the hours left in the day and the minutes left
				// in the hour: 98,400,000 ms (1d 3h 20m) gives "1320".
				long rtsDays = diffDays;
				long rtsHours = diff-(diffDays*dayTimeMillis);
				long rtsMinus = diff-(TimeUnit.MILLISECONDS.toHours(diff)*(60*60*1000));
				returnString = TimeUnit.MILLISECONDS.toDays(diff) + "" + TimeUnit.MILLISECONDS.toHours(rtsHours) + TimeUnit.MILLISECONDS.toMinutes(rtsMinus);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
			return  "";
		}

		return returnString;
	}

	public static Long getDifferenceMinutes(long date1) {
		// Truncates toward zero, and the result is negative when date1 is in the future.
		long returnLong = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - date1);
		LogUtil.d(TAG, "getDifferenceMinutes : "+ returnLong);
		return returnLong;
	}

	public static String getDate(String longFormat, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
			Date date = sdf.parse(longFormat);
			return getDate(date.getTime(), format);
		} catch (ParseException e) {
			return "";
		}
	}

	public static String getDate(long longFormat, String format) {
		try {
			Calendar cal = Calendar.getInstance(Locale.KOREA);
			cal.setTimeInMillis(longFormat);

			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, and the catch below turns that into an empty string.
			SimpleDateFormat sdf = new SimpleDateFormat(format, java.util.Locale.KOREA);
			return sdf.format(cal.getTime());
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
			return  "";
		}
	}

	public static String getDateCertTo(String stringFormat, String iFormat, String oFormat) {
		try {
			// Only ParseException is caught here, so an invalid iFormat pattern still throws
			// IllegalArgumentException to the caller.
			SimpleDateFormat sdf = new SimpleDateFormat(iFormat, Locale.KOREA);
			Date date = sdf.parse(stringFormat);
			return getDate(date.getTime(), oFormat);
		} catch (ParseException e) {
			return "";
		}
	}

	public static Long getNowDate() {
		return System.currentTimeMillis();
	}

	public static String getNowDate(String format) {
		return (new SimpleDateFormat(format, java.util.Locale.KOREA)).format(new Date());
	}
}
