/*
 * Collects static helpers used across the SDK: JSON sorting and JSON-to-Bundle conversion, font
 * application over view trees, dp conversion, foreground and process checks, reflective probes of
 * optional classes, hashing, HMAC and device identifier lookup. The identifier methods share one
 * cache in the default SharedPreferences through saveToPrefs and getFromPrefs. getDeviceID returns
 * its stored value first, and otherwise builds one from getDeviceIMEI, getSimSerial and the
 * Android ID, or from getDeviceUUID on newer API levels, then stores its Base64 form.
 * checkTimeStart and checkTimeEnd share the static mapTimeStamp and must be called in that order
 * with the same tag. Most methods log entry, exit and key values through OnePassLogger, with
 * message text produced by decode calls.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.OnePassManager;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.LogTags;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static except HMacSha256, so the other helpers are
 * called on the class itself.
 */
public class RaonUtil {
    /**
     * Substring that IsRaonAuthenticator searches for in the package text it is given.
     */
    private static final String VENDOR_RAON = "";
    /**
     * Network type codes; getNetworkState returns -1, which matches neither of them.
     */
    public static int NETWORKTYPE_MOBILEDATA = 1;
    public static int NETWORKTYPE_WIFI = 2;

    public static final int RES_LAYOUT = 1;
    public static final int RES_DRAWABLE = 2;
    public static final int RES_ID = 3;
    public static final int RES_STRING = 4;

    /**
     * Keys under which the cached device identifiers live in the default SharedPreferences;
     * renaming one, including the simserail spelling, leaves previously stored values unreachable,
     * so that identifier is derived again.
     */
    private static final String PREFS_DEVICEID = "onepass_sdk_deviceid";
    private static final String PREFS_ANDROIDID = "onepass_sdk_androidid";
    private static final String PREFS_IMEI = "onepass_sdk_imei";
    private static final String PREFS_SIMSERIAL = "onepass_sdk_simserail";
    private static final String UNKNOWN = "unknown";
    /**
     * Tag passed as the first argument to every OnePassLogger call in RaonUtil.
     */
    private static final String CLASS_NAME = "RaonUtil";

    /**
     * Start times in milliseconds keyed by caller tag; created on the first recorded
     * checkTimeStart and emptied per tag by checkTimeEnd, and shared by all callers because it is
     * static.
     */
    private static HashMap<String, Long> mapTimeStamp;

    /**
     * Copies the elements into a list, orders the list with a JsonObjectComparator built from key,
     * and wraps the result in a new JSONArray without modifying the input array. Collections.sort
     * is stable, so elements that compare equal keep their input order. An element that is not a
     * JSONObject makes getJSONObject throw, and the method then returns null rather than a partial
     * result. An empty input yields an empty array.
     */
    public static JSONArray sortJsonArray(JSONArray jsonArray, final String key) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + jsonArray);
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + key);

        JSONArray sortedJsonArray = null;

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonValues.add(jsonArray.getJSONObject(i));
            }
            Collections.sort(jsonValues, new JsonObjectComparator(key));
        } catch (JSONException e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return null;
        }

        sortedJsonArray = new JSONArray(jsonValues);

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return sortedJsonArray;
    }

    /**
     * Parses a numeric result code; a null or empty code gives 0, so the caller cannot tell it
     * apart from "0". Text that is not a plain decimal int, such as "12a" or " 7", makes
     * Integer.parseInt throw NumberFormatException, which is not caught here. Example: "-1" gives
     * -1.
     */
    public static int GetResultCodeFromString(String code) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + code);

        int ret = 0;

        if (code != null && !code.isEmpty()) {
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            ret = Integer.parseInt(code);
        } else {
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            ret = 0;
        }
        return ret;
    }

    /**
     * Probes optional classes by reflection, with every class and method name produced by decode
     * calls. It obtains an instance from a no-argument static method of the first class and calls
     * a Context-taking method on it, and it goes on only when that call returns 0. It then
     * instantiates a second class through its no-argument constructor and invokes one of its
     * Context-taking methods with the given context. Any reflection failure, such as a missing
     * class or method, is caught and logged, so the method returns normally whether or not the
     * final call ran.
     */
    public static void enableTLS12(Context context) {

        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        try {
            Class GoogleApiAvailability = Class.forName(LogTags.decode(""));
            if (null == GoogleApiAvailability) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return;
            }
            Method getInstance = GoogleApiAvailability.getMethod(MetadataTOCJwt.decode(""));
            if (null == getInstance) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return;
            }
            Object IGoogleApiAvailability = getInstance.invoke(GoogleApiAvailability);
            if (null == IGoogleApiAvailability) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return;
            }
            Method isGooglePlayServicesAvailable = IGoogleApiAvailability.getClass().getMethod(LogTags.decode(""), Context.class);
            if (null == isGooglePlayServicesAvailable) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return;
            }

            Integer resultCodeGMS = (Integer) isGooglePlayServicesAvailable.invoke(IGoogleApiAvailability, context);
            // A non-zero code stops the probe here; a null return would fail on unboxing, and that
            // exception is caught below.
            if (resultCodeGMS != 0) {
                OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + resultCodeGMS);
                OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return;
            }

            Class ServerSocketFactory = Class.forName(MetadataTOCJwt.decode(""));
            if (null == ServerSocketFactory) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return;
            }
            IGoogleApiAvailability = ServerSocketFactory.newInstance();
            if (null == IGoogleApiAvailability) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return;
            }
            isGooglePlayServicesAvailable = IGoogleApiAvailability.getClass().getMethod(LogTags.decode(""), Context.class);
            if (null == isGooglePlayServicesAvailable) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return;
            }
            isGooglePlayServicesAvailable.invoke(ServerSocketFactory, context);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
        } finally {
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        }
    }

    /**
     * Walks the view tree depth first, setting the typeface on each TextView child, including its
     * subclasses, and recursing into nested ViewGroups. A null typeface falls back to
     * OPDataManager.getFontBold(). The resolved font is passed down, so the fallback is looked up
     * only once, at the top. If no font can be found, no view is changed. The context is only
     * forwarded and is not read here.
     */
    public static void setGlobalFont(Context context, ViewGroup viewGroup, Typeface typeface) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        if (viewGroup == null) {
            OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return;
        }

        Typeface tf = typeface;
        if (typeface == null) {
            try {
                tf = OPDataManager.getFontBold();
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            }
        }

        if (tf == null) {
            OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // TextView is tested first; a TextView is not a ViewGroup, so the recursion descends
            // only through containers.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf);
            } else if (child instanceof ViewGroup) {
                setGlobalFont(context, (ViewGroup) child, tf);
            }
        }
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * Applies the bold or regular font from OPDataManager to one TextView. A failed lookup or a
     * null font leaves the view unchanged. A null text is also skipped, because instanceof is
     * false for null. Unlike the ViewGroup overload, no fallback font is tried.
     */
    public static void setGlobalFont(Context context, TextView text, boolean bBold) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        Typeface typeface = null;
        try {
            if (bBold) {
                typeface = OPDataManager.getFontBold();
            } else {
                typeface = OPDataManager.getFontRegular();
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
        }
        if (typeface == null) {
            OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return;
        }

        if (text instanceof TextView) {
            ((TextView) text).setTypeface(typeface);
        }
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
    }

    /**
     * Converts density-independent pixels with the display metrics and truncates toward zero. At
     * density 2.0, 16 dp gives 32 px; at density 1.5, 15 dp gives 22.5, which becomes 22.
     */
    public static int dpToPx(Context context, int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * 앱이 실행 중인지 확인 하기 위한 method.
     */
    public static boolean isRunning(Context context) {
        // Below API 21 it scans up to 30 running tasks and matches the package of each task's base
        // activity. From API 21 on it scans running processes and matches only those at foreground
        // importance whose package list contains this app's package. On the newer path, processes
        // of the app that are not in the foreground do not count.
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        ActivityManager actMng = (ActivityManager) context
                .getSystemService(MetadataTOCJwt.decode(""));
        String strPkgName = context.getPackageName();
        boolean isAppRunning = false;
        ApplicationInfo amInfo = new ApplicationInfo();

        if (android.os.Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> list = actMng.getRunningTasks(30);
            for (ActivityManager.RunningTaskInfo amTask : list) {
                String strPkg = amTask.baseActivity.getPackageName();
                if (strPkg.equals(strPkgName)) {
                    isAppRunning = true;
                    OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + strPkg);
                    break;
                }
            }
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return isAppRunning;
        }
        HashSet<String> runningPCk = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> procInfos = actMng.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : procInfos) {
            if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (int i = 0; i < runningAppProcess.pkgList.length; i++) {
                    if (runningAppProcess.pkgList[i].equals(strPkgName)) {
                        isAppRunning = true;
                        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + i + LogTags.decode("") + runningAppProcess.pkgList[i]);
                        break;
                    }
                }
            }
            // Stops the process scan once a match is found; the inner break only leaves the
            // package loop.
            if (isAppRunning) {
                break;
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return isAppRunning;
    }

    /***
     * layout 이나 drawable, id 값에 설정되어진 리소스 접근 method.
     *
     * @param strType
     *                리소스 타입 이름.
     * @param name
     *                하나의 리소스 이름을 지정하다.
     *
     * @return 리소스의 id 값을 리턴한다. 값이 없을 경우 '0' 을 리턴한다.
     */
    public static int getResourceID(String strType, String name, Context context) {
        // getIdentifier looks the name up under strType in the caller's own package and returns 0
        // when it is absent. strType is a type name string, so the int RES_ constants cannot be
        // passed here.
        int iResId = context.getResources().getIdentifier(name, strType, context.getPackageName());

        return iResId;
    }

    /**
     * SamsungPass를 사용할 수 있는지 확인하는 function
     *
     * @return SamsungPass 사용 가능 여부
     */
    public static boolean isSupportedSamsungPass(Context context) {
        // Loads a class by a decoded name, creates an instance through its no-argument constructor
        // and calls a Context-taking method, returning that method's boolean result. Every failure
        // ends in the catch block and yields false. That includes a missing class or method, a
        // constructor that throws, and a result that is null or not a Boolean, which makes the
        // cast to boolean throw.
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        try {
            Class SamsungPassManager = Class.forName(MetadataTOCJwt.decode(""));
            if (null == SamsungPassManager) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return false;
            }

            Object SamsungDefault = SamsungPassManager.newInstance();
            if (null == SamsungDefault) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return false;
            }

            Method isFeatureEnabled = SamsungDefault.getClass().getMethod(LogTags.decode(""), Context.class);
            if (null == isFeatureEnabled) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return false;
            }

            Object result = isFeatureEnabled.invoke(SamsungDefault, context);
            boolean resultBln = (boolean) result;

            if (resultBln == true) {
                OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            }

            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return resultBln;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return false;
        }
    }

    /**
     * 함수 시작시 시간을 할당.
     * 함수 시작 및 종료 시 시간을 체크하기 위한 코드
     *
     * @param tag 함수 이름 저장.
     */
    public static void checkTimeStart(String tag) {
        // Records a start time only when ServerEndpoints.isOffline() is true. Otherwise, and for a
        // null or empty tag, it returns without touching mapTimeStamp. A repeated start with the
        // same tag overwrites the earlier time, so checkTimeEnd measures from the latest start.
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        if (!ServerEndpoints.isOffline()) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return;
        }

        if (tag == null || tag.isEmpty()) {
            OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + tag);

        // Created lazily here; checkTimeEnd returns early while the map is still null.
        if (mapTimeStamp == null) {
            mapTimeStamp = new HashMap<String, Long>();
        }

        final String strFmt = MetadataTOCJwt.decode("");
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), String.format(strFmt, tag));
        long currentTime = System.currentTimeMillis();
        mapTimeStamp.put(tag, currentTime);

        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * 함수 종료시 시작시간 부터 걸린시간을 logcat 에 표시.
     * 함수 시작 및 종료 시 시간을 체크하기 위한 코드
     *
     * @param tag 함수 종료시 함수 이름. (함수 시작시와 동일 해야 함.)
     */
    public static void checkTimeEnd(String tag) {
        // Needs an earlier checkTimeStart with the same tag while the same offline condition held;
        // a missing entry is logged and ignored. Elapsed time is in seconds: a start at 1000 ms
        // and an end at 3500 ms give (3500 - 1000) / 1000.0 = 2.5. The entry is then removed, so a
        // second end call for the same tag finds nothing.
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        if (!ServerEndpoints.isOffline()) {
            OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return;
        }

        if (mapTimeStamp == null || tag == null || tag.isEmpty()) {
            OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return;
        }

        Object objTimeStamp = mapTimeStamp.get(tag);
        if (objTimeStamp == null) {
            OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The map value is cast to long, which unboxes the stored Long. The subtraction is done in
        // long before the division, so milliseconds are kept as the fractional part.
        double timeElapsed = (double) (currentTime - (long) objTimeStamp) / 1000.0;
        final String strElapsedFormat = MetadataTOCJwt.decode("");
        final String strElapsedTime = String.format(strElapsedFormat, timeElapsed);

        final String strFmt = MetadataTOCJwt.decode("");
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), String.format(strFmt, tag, strElapsedTime));

        mapTimeStamp.remove(tag);
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * Starts from true and clears the flag when this package is found. Above API 19 it looks only
     * at processes with foreground importance. The break leaves only the package loop, so the
     * remaining processes are still scanned, but none can set the flag back to true. On API 19 and
     * below it compares the package of the top activity of the single most recent task.
     */
    public static boolean IsAppBackground(Context context) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        boolean isInBackground = true;
        ActivityManager amActivityManager = (ActivityManager) (context.getSystemService(MetadataTOCJwt.decode("")));
        // The threshold differs from isRunning: on API 20 this method uses the process list while
        // isRunning uses the task list.
        if (Build.VERSION.SDK_INT > 19) {
            {
                List<ActivityManager.RunningAppProcessInfo> procList = amActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : procList) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] activeProcesses = processInfo.pkgList;
                        for (String activeProcess : activeProcesses) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = amActivityManager.getRunningTasks(1);
            if (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + isInBackground);

        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        return isInBackground;
    }

    /**
     * Has no effect; neither mapTimeStamp nor the preference cache is cleared by it.
     */
    public static void Release() {
    }

    /**
     * Compares Build.BRAND and Build.MANUFACTURER, ignoring case, with two decoded strings; a
     * match on either is enough. A null in either field gives false without any comparison.
     */
    public static boolean isSamsungDevice() {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        String brandName = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + brandName);
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + manufacturer);

        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        boolean isSamsung = false;
        if (brandName != null && manufacturer != null) {
            isSamsung = (brandName.compareToIgnoreCase(LogTags.decode("")) == 0)
                    || (manufacturer.compareToIgnoreCase(MetadataTOCJwt.decode(""))
                    == 0);
        }

        return isSamsung;
    }

    /**
     * Returns the 32-byte SHA-256 digest of txt, or null if the digest cannot be computed. The
     * exception is logged and not rethrown, so callers must check for null.
     */
    public static byte[] SHA256(byte[] txt) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        byte[] digest = null;

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            digest = mDigest.digest(txt);

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return digest;
    }

    /**
     * Returns -1 for any context, a value that matches neither NETWORKTYPE_MOBILEDATA nor
     * NETWORKTYPE_WIFI.
     */
    public static int getNetworkState(Context context) {
        return -1;
    }

    /**
     * Divides the calling UID by 100000, the Android per-user UID range, to get the user id.
     * Example: a calling UID of 19510057 gives 195, which is at least 195 and below 200, so the
     * result is true; a UID of 10057 gives 0 and false. Outside a binder transaction,
     * getCallingUid returns this process's own UID.
     */
    public static boolean CheckKEA() {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        boolean aosEnv = false;
        // 사용자 ID 가 100 ~ 199 범위이고 195 이상이면 true
        final int uid = Binder.getCallingUid() / 100000;
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + uid);
        if (uid >= 100 && uid < 200) {

            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            if (uid >= 195) {
                OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                aosEnv = true;
            }
        } else {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        return aosEnv;
    }

    /**
     * Returns a zero-length array for every value; the argument is not read.
     */
    public static byte[] intToByteArray(int value) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        byte[] byteRet = {};

        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        return byteRet;
    }

    /**
     * Returns an empty string unless OPDataManager.isAutoClose() is true. Otherwise a non-empty
     * cached value is returned as it is. On a miss it reads the SIM serial from TelephonyManager
     * and stores the result. A null serial becomes the text "null" through string concatenation
     * and is cached like any other value. An exception leaves an empty value, which is stored but
     * is not served from the cache, so the next call reads the telephony service again.
     */
    public static String getSimSerial(Context context) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        if (OPDataManager.isAutoClose() == false) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return "";
        }

        String simSerial = getFromPrefs(PREFS_SIMSERIAL, context);

        if (simSerial != null && !simSerial.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + simSerial);
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return simSerial;
        }
        simSerial = "";
        try {
            TelephonyManager mngr = (TelephonyManager) context.getSystemService(LogTags.decode(""));
            simSerial = "" + mngr.getSimSerialNumber();
            // The return value of OnePassManager.GetDeviceIDForAppToApp() is not used here; the
            // call runs only when the serial read did not throw.
            OnePassManager.GetDeviceIDForAppToApp();

            OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + simSerial);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
        }
        saveToPrefs(PREFS_SIMSERIAL, simSerial, context);

        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + simSerial);

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        return simSerial;
    }

    /**
     * Follows the same cache pattern as getSimSerial with the PREFS_IMEI key, but it is gated on
     * OPDataManager.isUpdateAvailable() and reads TelephonyManager.getDeviceId(). The service
     * lookup sits outside the try block, so a failure there reaches the caller. A failing
     * getDeviceId call leaves an empty value, which is read again on the next call.
     */
    public static String getDeviceIMEI(Context context) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        if (OPDataManager.isUpdateAvailable() == false) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return "";
        }

        String IMEI = getFromPrefs(PREFS_IMEI, context);

        if (IMEI != null && !IMEI.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + IMEI);
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return IMEI;
        }
        IMEI = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(LogTags.decode(""));

        try {
            IMEI = "" + telephonyManager.getDeviceId();
            OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + IMEI);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
        }
        saveToPrefs(PREFS_IMEI, IMEI, context);
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + IMEI);
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return IMEI;
    }

    /**
     * Reads the subscriber id on every call with no preference cache. The result is null when the
     * lookup throws or when the service returns null.
     */
    public static String getDeviceIMSI(Context context) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        String IMSI = null;
        try {
            OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(MetadataTOCJwt.decode(""));
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
        }

        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + IMSI);
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return IMSI;
    }

    /**
     * Overwrites the cached device id, so the next getDeviceID call returns deviceID as it is
     * instead of deriving one; an empty value lets getDeviceID derive a new one.
     */
    public static void SetDeviceID(String deviceID, Context context) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + deviceID);
        saveToPrefs(PREFS_DEVICEID, deviceID, context);
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
    }

    /**
     * A non-empty cached value is returned first. Otherwise, up to API 28 (P), it builds a UUID
     * whose high 64 bits come from the Android ID text's hashCode and whose low 64 bits combine
     * the IMEI hash shifted left by 32 with the SIM serial hash. Above API 28 it uses
     * getDeviceUUID. The 36-character UUID text is Base64-encoded without line breaks into 48
     * characters, then stored and returned, so callers receive the encoded form rather than a
     * UUID.
     */
    public static String getDeviceID(Context context) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));

        if (context == null) {
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return "";
        }

        String deviceID = getFromPrefs(PREFS_DEVICEID, context);
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + deviceID);
        if (deviceID != null && !deviceID.isEmpty()) {
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
            return deviceID;
        }

        try {
            // getDeviceIMEI and getSimSerial return empty strings when their OPDataManager gates
            // are off, and those empty strings still feed the hashes.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                String IMEI = getDeviceIMEI(context);
                String simSerialNumber = getSimSerial(context);

                // Concatenating with "" turns a null setting into the text "null", so hashCode is
                // not called on null.
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(), MetadataTOCJwt.decode(""));
                OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + androidId);
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) IMEI.hashCode() << 32) | simSerialNumber.hashCode());
                deviceID = deviceUuid.toString();
            } else {
                deviceID = getDeviceUUID(context);
            }

            // The UUID text is ASCII, so getBytes yields one byte per character under the common
            // default charsets.
            byte[] encoded = Base64.encode(deviceID.getBytes(), Base64.NO_WRAP);
            deviceID = new String(encoded);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
        }
        // When the try block throws before deviceID is reassigned, deviceID is still the empty
        // cached value; storing it means the next call derives an id again.
        saveToPrefs(PREFS_DEVICEID, deviceID, context);
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + deviceID);
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return deviceID;
    }

    /**
     * Returns a UUID string cached under PREFS_ANDROIDID. On a miss it reads a secure setting.
     * Unless the setting equals a decoded sentinel, its bytes give a name-based UUID; otherwise
     * the telephony device id does, or a random UUID is used when that id is null. Any exception,
     * including a null setting reaching getBytes, also yields a random UUID. The chosen UUID is
     * stored, so later calls reuse it even when it was random. A stored value that is not in UUID
     * form makes UUID.fromString throw IllegalArgumentException.
     */
    public static String getDeviceUUID(Context context) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        String androidId = getFromPrefs(PREFS_ANDROIDID, context);
        UUID deviceUuid = null;
        if (androidId != null && !androidId.isEmpty()) {
            deviceUuid = UUID.fromString(androidId);
        } else {
            androidId = Settings.Secure.getString(context.getContentResolver(), LogTags.decode(""));
            try {
                if (!MetadataTOCJwt.decode("").equals(androidId)) {
                    deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes(LogTags.decode("")));
                } else {
                    final String id = ((TelephonyManager) context.getSystemService(MetadataTOCJwt.decode(""))).getDeviceId();
                    deviceUuid = id != null ? UUID.nameUUIDFromBytes(id.getBytes(LogTags.decode("")))
                            : UUID.randomUUID();
                }
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode("") + e.getMessage());
                deviceUuid = UUID.randomUUID();
            }
            // 다음 호출에서 UUID.fromString 으로 읽으므로 UUID 문자열을 저장
            saveToPrefs(PREFS_ANDROIDID, deviceUuid.toString(), context);
        }
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return deviceUuid.toString();
    }

    /**
     * Writes the receiver into a Parcel and reads it back through ResultReceiver.CREATOR. The
     * result is a plain ResultReceiver that forwards to the same callback without the caller's
     * subclass type, so it can be handed to another process that cannot load that subclass.
     */
    public static ResultReceiver GetReceiverForSending(ResultReceiver receiver) {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads the data that was just written, not from
        // the end of the parcel.
        parcel.setDataPosition(0);
        ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the new receiver has been read out of it.
        parcel.recycle();

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
        return receiverForSending;
    }

    /**
     * Maps hash to one of three numeric codes by comparing it with fixed literals. Any unmatched
     * value falls back to 25858, the same code as the first branch. A null hash throws
     * NullPointerException at the first equals call.
     */
    public static int GetOID(String hash) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + hash);

        int oid = 0;

        if (hash.equals("") || hash.equals("")) {
            oid = 25858;
        } else if (hash.equals("") || hash.equals("")) {
            oid = 25865;
        } else if (hash.equals("")) {
            oid = 25866;
        } else {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            oid = 25858;
        }

        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + oid);
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return oid;
    }

    /**
     * Returns whether packageInfo contains VENDOR_RAON as a substring; a null argument throws
     * NullPointerException from contains.
     */
    public static boolean IsRaonAuthenticator(String packageInfo) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + packageInfo);
        if (packageInfo.contains(VENDOR_RAON)) {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return true;
        } else {
            OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return false;
        }
    }

    /**
     * Writes to the app's default SharedPreferences with commit, which writes synchronously, so
     * the value is in place before the caller continues. The boolean result of commit is ignored.
     */
    private static void saveToPrefs(String key, String value, Context context) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + key);
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + value);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
        sharedPrefEdit.putString(key, value);
        sharedPrefEdit.commit();
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * Returns an empty string for an absent key, which the identifier methods treat as a cache
     * miss; a stored empty string cannot be told apart from a missing key.
     */
    private static String getFromPrefs(String key, Context context) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + key);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String value = "";
        if (sharedPref.contains(key)) {
            value = sharedPref.getString(key, "");
        }
        OnePassLogger.i(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + value);
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return value;
    }

    /**
     * Overwrites every byte with zero in place, so the caller's own array loses its contents; a
     * null array is ignored.
     */
    public static void initByteArray(byte[] pin) {
        if (null != pin) {
            Arrays.fill(pin, (byte) 0);
        }
    }

    /**
     * Creates an instance of a class named by a decode call through its no-argument constructor.
     * It then invokes that class's method, also named by decode, which takes a byte array and an
     * int, passing certificateEncoded and the flag 4. The String result is returned. A missing
     * class or method, a failing call, or a non-String result is caught and gives null.
     */
    public static String encodeToPEM(byte[] certificateEncoded) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        String strPEM = null;

        try {
            Class Base64 = Class.forName(LogTags.decode(""));
            if (null == Base64) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return null;
            }
            Object objBase64 = Base64.newInstance();
            if (null == objBase64) {
                OnePassLogger.w(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), LogTags.decode(""));
                return null;
            }
            Method IBase64 = objBase64.getClass().getMethod(MetadataTOCJwt.decode(""), byte[].class, int.class);
            if (null == IBase64) {
                OnePassLogger.w(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
                return null;
            }

            Object resultBase64 = IBase64.invoke(objBase64, certificateEncoded, 4);
            strPEM = (String) resultBase64;

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return strPEM;
    }

    /**
     * Computes HMAC-SHA256 over the algorithms bytes, keyed with the UTF-8 bytes of secretKey, and
     * returns the 32-byte tag. Unlike the other helpers it is an instance method, so it needs a
     * RaonUtil object. Any failure is swallowed without logging and returns null. A null or empty
     * secretKey ends there, because getBytes or SecretKeySpec throws.
     */
    public byte[] HMacSha256(String secretKey, byte[] algorithms) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        Mac sha256_HMAC = null;
        byte[] data = null;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");

            byte[] secretByte = secretKey.getBytes("UTF-8");

            SecretKeySpec secret_key = new SecretKeySpec(secretByte, "HmacSHA256");
            sha256_HMAC.init(secret_key);
            data = sha256_HMAC.doFinal(algorithms);
        } catch (Exception ignore) {
        }
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return data;
    }

    /**
     * Parses object as a JSON object and copies each top-level key into a Bundle, choosing the
     * stored type from the value; invalid JSON returns null. Nested objects and scalars, including
     * numbers and booleans, are stored as strings through optString.
     */
    private static Bundle jsonToBundle(String object) {
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(object);
        } catch (JSONException e) {
            OnePassLogger.e(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
            return null;
        }
        Bundle bundle = new Bundle();

        Iterator iterator = jsonObj.keys();
        String key = null;

        while (iterator.hasNext()) {
            key = (String) iterator.next();
            JSONArray jsonArray = jsonObj.optJSONArray(key);
            String jsonValue = jsonObj.optString(key);

            // Branch order matters: an empty array is stored as an empty String array before the
            // numeric test, which would otherwise read a missing first element.
            if (jsonArray != null && jsonArray.length() <= 0) // Empty Array
            {
                bundle.putStringArray(key, new String[0]);
            } else if (jsonArray != null && !Double.isNaN(jsonArray.optDouble(0))) // Double Array
            {
                // Only the first element decides the array type. [2, "a"] becomes {2.0, NaN}, and
                // ["3", "x"] also becomes a double array, because optDouble converts numeric
                // strings.
                double[] doubleValues = new double[jsonArray.length()];

                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    doubleValues[idx] = jsonArray.optDouble(idx);
                }
                bundle.putDoubleArray(key, doubleValues);
            } else if (jsonArray != null && (jsonArray.optString(0) != null)) // String Array
            {
                // Reached by any non-empty array whose first element is not numeric; optString
                // turns elements that are not strings into their text.
                String[] stringValues = new String[jsonArray.length()];

                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    stringValues[idx] = jsonArray.optString(idx);
                }
                bundle.putStringArray(key, stringValues);
            } else if (jsonValue != null) {
                bundle.putString(key, jsonValue);
            } else {
                bundle = null;
            }
        }
        OnePassLogger.d(CLASS_NAME, LogTags.decode(""), MetadataTOCJwt.decode(""));
        return bundle;
    }
}
