/*
 * Static helper layer over the SmartMedic engine that runs rooting scans, checks for emulators and
 * remote-control apps, manages one background periodic check thread, and toggles a window flag on
 * activities. The public checkRooting variants first write the static SmartMedicJni.checkSUFile
 * (and sometimes SmartMedic.inRealtime). They then call one of three private scan routines that
 * share checkRootLock. The asynchronous variants hand the same arguments to task objects run on
 * new threads, which report through CListener or CkEmListener. Static state such as the check
 * thread and the registered lifecycle callbacks is shared across calls, so each start or register
 * call must come before its matching stop or unregister call.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.BuildStamp;
import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds only static members and is final, so it is used without instances and all its state is
 * process-wide.
 */
public final class CommonUtil {
    
    /**
     * Receives the result string of an asynchronous rooting check together with the info array the
     * caller passed in.
     */
    public interface CListener {
        void onFinished(String result, String[] rootingInfo);
    }
    
    /**
     * Receives the boolean outcome of the apk-path emulator and scan tasks started by
     * isEmulator(Context, String, CkEmListener) and isem.
     */
    public interface CkEmListener {
        void OnFinished(boolean flag);
    }
    
    public static final int ROOTING_EXIT_APP = 0;
    public static final int ROOTING_YES = 2;
    public static final int ROOTING_YES_OR_NO = 1;
    
    /**
     * Keeps only the most recent instance from registerCkRmOnResume, which is the one
     * unregisterCkRmOnResume removes, so unregister before registering again.
     */
    private static Application.ActivityLifecycleCallbacks ckRmLifecycleCallbacks = null;
    public static boolean isRun = false;
    public static boolean isRunFgOrBg = false;
    public static boolean isRunFromBackgroundScanActivity = false;
    public static boolean isRunFromScanActivity = false;
    public static boolean isRunFromUiScanActivity = false;
    
    /**
     * Used by all three private scan routines. scanRootingWithNames and scanRootingSimple return a
     * fixed result at once when it is held, while scanRootingOnce waits for it.
     */
    public static ReentrantLock checkRootLock = new ReentrantLock();
    
    static String logTag = "";
    /**
     * Read together with rootingSecureFlag only by the two rooting variants that take a
     * checkSUFile bitmask with bit 2 set.
     */
    static IMvcIsolService mvcIsolService = null;
    static boolean rootingSecureFlag = false;
    /**
     * At most one check thread is kept; null means none, and every start overload does nothing
     * while one exists.
     */
    private static RootingCheckThread rootingCheckThread = null;
    
    static boolean validFlag = false;

    /**
     * Runs a detailed scan that also fills checkRootingInfo, then maps certain results: a package
     * name the scanner leaves in checkRootingInfo[0] is replaced by its display label, and the
     * result is downgraded if that package is not installed. The array must have at least one
     * element.
     */
    private static String scanRootingWithNames(Context context, boolean isDeep, String[] checkRootingInfo) {
        String rootingInfo;
        // Returns without blocking when another scan already holds the lock, instead of queueing
        // behind it.
        if (checkRootLock.isLocked()) {
            VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
            return DeviceIdStore.decodeString("");
        }
        VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
        VLog.log(logTag, DeviceIdStore.decodeString(""));
        // There is no finally block, so every return path below unlocks explicitly before
        // returning.
        checkRootLock.lock();
        try {
            // The engine is initialised before availability is tested, because isAvailable is only
            // asked after init.
            SmartMedic.init(context);
            if (SmartMedic.isAvailable(context, true)) {
                rootingInfo = new SmartMedicScannerImpl(context).checkRootingDetail(isDeep, checkRootingInfo);
                if (Global.debug) {
                    Log.d(logTag, RootingCheckThread.decodeString((Object)"") + rootingInfo);
                }
                if (Global.debug) {
                    Log.d(logTag, DeviceIdStore.decodeString("") + checkRootingInfo[0]);
                }
                // When Global.checkRootProcess is off, one specific scanner result is rewritten to
                // a different value before the name lookup below.
                if (!Global.checkRootProcess) {
                    if (RootingCheckThread.decodeString((Object)"").equals(rootingInfo)) {
                        rootingInfo = DeviceIdStore.decodeString("");
                    }
                }
                // Only for this result is checkRootingInfo[0] treated as a package name. A null
                // from findRootingAppName (package not installed) downgrades the result; otherwise
                // the slot is overwritten with the label.
                if (RootingCheckThread.decodeString((Object)"").equals(rootingInfo)) {
                    String rootingAppName = CommonUtil.findRootingAppName(context, checkRootingInfo[0]);
                    if (rootingAppName == null) {
                        rootingInfo = DeviceIdStore.decodeString("");
                    } else {
                        checkRootingInfo[0] = rootingAppName;
                    }
                }
            } else {
                VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
                // Unlocks before returning because this early return skips the unlock at the end
                // of the method.
                checkRootLock.unlock();
                return DeviceIdStore.decodeString("");
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // Reassigns only the local reference, so the caller's array keeps whatever the scanner
            // wrote before the exception.
            checkRootingInfo = new String[2];
            rootingInfo = RootingCheckThread.decodeString((Object)"");
            // After a failure, an engine that is unavailable yields its own result; otherwise
            // execution falls through with the fallback result set just above.
            if (!SmartMedic.isAvailable(context, true)) {
                VLog.log(logTag, DeviceIdStore.decodeString(""));
                checkRootLock.unlock();
                return RootingCheckThread.decodeString((Object)"");
            }
        }
        VLog.log(logTag, DeviceIdStore.decodeString("") + rootingInfo + RootingCheckThread.decodeString((Object)"") + checkRootingInfo);
        VLog.log(logTag, DeviceIdStore.decodeString(""));
        checkRootLock.unlock();
        return rootingInfo;
    }

    /**
     * Returns the updater's local path string.
     */
    public static String getLocalPatternVersion(Context context) {
        return new SmartMedicUpdaterImpl(context).getLocalPath();
    }

    /**
     * Returns false below API 18; otherwise true when checkRm finds at least one entry. The
     * boolean is passed on as checkRm's getUserApp argument, which adds internal results.
     */
    public static boolean ckRmControl(Context context, boolean isDeviceProtectedStorage) {
        VLog.log(logTag, DeviceIdStore.decodeString(""));
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        boolean bl = false;
        if (CommonUtil.checkRm(context, isDeviceProtectedStorage).size() > 0) {
            VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
            bl = true;
        }
        VLog.log(logTag, DeviceIdStore.decodeString("") + bl);
        return bl;
    }


    /**
     * Unlike the other two scan routines, this one waits for checkRootLock instead of returning
     * early, and it fills no name array.
     */
    private static String scanRootingOnce(Context context, boolean isDeep) {
        String rootingCheck;
        VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
        VLog.log(logTag, DeviceIdStore.decodeString(""));
        checkRootLock.lock();
        try {
            SmartMedic.init(context);
            if (SmartMedic.isAvailable(context, true)) {
                rootingCheck = new SmartMedicScannerImpl(context).checkRooting(isDeep);
            } else {
                VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
                checkRootLock.unlock();
                return DeviceIdStore.decodeString("");
            }
        }
        catch (Exception exception) {
            rootingCheck = RootingCheckThread.decodeString((Object)"");
            if (!SmartMedic.isAvailable(context, true)) {
                VLog.log(logTag, DeviceIdStore.decodeString(""));
                checkRootLock.unlock();
                return RootingCheckThread.decodeString((Object)"");
            }
            exception.printStackTrace();
        }
        VLog.log(logTag, DeviceIdStore.decodeString("") + rootingCheck);
        VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
        checkRootLock.unlock();
        return rootingCheck;
    }

    /**
     * Sets checkSUFile to 0 and the engine's realtime flag before scanning. Both are static, so
     * they stay in effect for later scans.
     */
    public static String checkRootingVso(Context context, boolean isDeep, String[] checkRootingInfo, boolean inRealtime) {
        SmartMedicJni.checkSUFile = 0;
        SmartMedic.inRealtime = inRealtime;
        return CommonUtil.scanRootingWithNames(context, isDeep, checkRootingInfo);
    }

    public static String getDualEngineDate(Context context) {
        return new SmartMedicUpdaterImpl(context).getDualEngineDate();
    }

    /**
     * Skips the availability test and the name mapping. Any exception from init or the scan
     * becomes a fixed fallback result, and the lock is always released at the end.
     */
    private static String scanRootingSimple(Context context, boolean isDeep) {
        if (checkRootLock.isLocked()) {
            VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
            return DeviceIdStore.decodeString("");
        }
        checkRootLock.lock();
        String rootingCheck;
        try {
            SmartMedic.init(context);
            rootingCheck = new SmartMedicScannerImpl(context).checkRooting(isDeep);
        }
        catch (Exception exception) {
            rootingCheck = RootingCheckThread.decodeString((Object)"");
        }
        if (Global.debug) {
            Log.d(logTag, DeviceIdStore.decodeString("") + rootingCheck);
        }
        checkRootLock.unlock();
        return rootingCheck;
    }

    /**
     * Returns at once. The scan runs on a new thread and its result arrives through the listener,
     * the same as checkRootingAsync.
     */
    public static void checkRooting(Context context, boolean isDeep, String[] checkRootingInfo, int flags, CListener listener) {
        RootCheckTask rootCheckTask = new RootCheckTask(context, isDeep, checkRootingInfo, flags, listener);
        new Thread(rootCheckTask).start();
    }

    /**
     * Walks the view tree depth first. EditText and Button extend TextView, so the cast succeeds
     * for all three. Child groups are recursed into, and other views are skipped.
     */
    public static void setFont(ViewGroup mContainer, Typeface font) {
        int mCount = mContainer.getChildCount();
        for (int index = 0; index < mCount; ++index) {
            View mChild = mContainer.getChildAt(index);
            if (mChild instanceof TextView || mChild instanceof EditText || mChild instanceof Button) {
                ((TextView)mChild).setTypeface(font);
                continue;
            }
            if (!(mChild instanceof ViewGroup)) continue;
            CommonUtil.setFont((ViewGroup)mChild, font);
        }
    }

    /**
     * Clears the reference after cancel and release so that a later start call can create a fresh
     * thread.
     */
    public static void stopRootingCheckThread() {
        if (rootingCheckThread != null) {
            rootingCheckThread.cancelCheck();
            rootingCheckThread.release();
            rootingCheckThread = null;
        }
    }

    /**
     * Any exception from the check is printed and reported as not an emulator.
     */
    public static boolean isEmulator(Context context) {
        VLog.log(logTag, DeviceIdStore.decodeString(""));
        try {
            return VaccineUtil.isEmulator(context);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the package's label wrapped between two decoded strings, or the bare package name
     * when the label is empty. Returns null when the package is not installed. For example, an
     * installed package with an empty label returns the package string itself.
     */
    public static String findRootingAppName(Context context, String pkg) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                String rootingAppName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                if (Global.debug) {
                    Log.d(logTag, RootingCheckThread.decodeString((Object)"") + rootingAppName);
                }
                if (TextUtils.isEmpty(rootingAppName)) {
                    return pkg;
                }
                return DeviceIdStore.decodeString("") + rootingAppName + RootingCheckThread.decodeString((Object)"");
            }
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            if (Global.debug) {
                nameNotFoundException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets flags before start so the thread sees them from its first run.
     */
    public static void startRootingCheckThread(Context context, boolean isDeep, int flags) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, isDeep);
            rootingCheckThread.setFlags(flags);
            rootingCheckThread.start();
        }
    }

    public static void checkRootingAsync(Context context, boolean isDeep, String[] checkRootingInfo, int flags, CListener listener) {
        RootCheckTask checkRootingCallbackTask = new RootCheckTask(context, isDeep, checkRootingInfo, flags, listener);
        new Thread(checkRootingCallbackTask).start();
    }

    /**
     * Resets checkSUFile to 0 so that flags left by an earlier flagged call do not affect this
     * scan.
     */
    public static String checkRootingNoFlags(Context context, boolean isDeep, String[] checkRootingInfo) {
        SmartMedicJni.checkSUFile = 0;
        return CommonUtil.scanRootingWithNames(context, isDeep, checkRootingInfo);
    }

    /**
     * Logs the flags and then scans with them. Example: with checkSUFile 3, bit 2 is set, so a
     * result of 0 or less is replaced when rootingSecureFlag is on and the isolated-service check
     * passes. The result must parse as an int, otherwise parseInt throws NumberFormatException.
     */
    public static String checkRooting(Context context, boolean isDeep, String[] checkRootingInfo, int checkSUFile) {
        VLog.log(CommonUtil.logTag, RootingCheckThread.decodeString((Object)"") + checkSUFile);
        SmartMedicJni.checkSUFile = checkSUFile;
        String res = CommonUtil.scanRootingWithNames(context, isDeep, checkRootingInfo);
        int rr = Integer.parseInt(res);
        if (rr <= 0 && ((checkSUFile & 2) == 2 && (checkSUFile & 2) == 2 && rootingSecureFlag && VaccineUtil.checkIsolService(mvcIsolService))) {
            res = DeviceIdStore.decodeString("");
        }
        return res;
    }

    /**
     * Below API 17 an empty set is returned. Otherwise it returns the control check's set, with
     * the internal check's entries added when getUserApp is true.
     */
    public static Set checkRm(Context context, boolean getUserApp) {
        Set rmSet = new HashSet<>();
        VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
        if (Build.VERSION.SDK_INT >= 17) {
            rmSet = ManagerController.CheckRmControl(context);
            if (getUserApp) {
                rmSet.addAll(ManagerController.checkRmInternal(context));
            }
        }
        return rmSet;
    }

    /**
     * Starts the thread without setting flags or a scan period.
     */
    public static void startRootingCheckThread(Context context, boolean isDeep) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, isDeep);
            rootingCheckThread.start();
        }
    }

    /**
     * Writes the engine's global Constants field, which getRealtimeCheckYN reads back.
     */
    public static void setRealtimeCheckYN(String ynStr) {
        Constants.realtimeCheckYN = ynStr;
    }

    /**
     * Sets flags and the period before start so the first cycle already uses them.
     */
    public static void startRootingCheckThread(Context context, boolean isDeep, int flags, long SCAN_PERIOD) {
        if (rootingCheckThread == null) {
            rootingCheckThread = new RootingCheckThread(context, isDeep);
            rootingCheckThread.setFlags(flags);
            rootingCheckThread.setScanPeriod(SCAN_PERIOD);
            rootingCheckThread.start();
        }
    }

    /**
     * Same mapping as the bitmask checkRooting overload, without the leading log line.
     */
    public static String checkRootingWithFlags(Context context, boolean isDeep, String[] checkRootingInfo, int checkSUFile) {
        SmartMedicJni.checkSUFile = checkSUFile;
        String res = CommonUtil.scanRootingWithNames(context, isDeep, checkRootingInfo);
        int rr = Integer.parseInt(res);
        if (rr <= 0 && ((checkSUFile & 2) == 2 && (checkSUFile & 2) == 2 && rootingSecureFlag && VaccineUtil.checkIsolService(mvcIsolService))) {
            res = DeviceIdStore.decodeString("");
        }
        return res;
    }

    /**
     * Acts only in debug builds, and requires a thread already started by startRootingCheckThread.
     */
    public static void setTimerTimeForDebug(long scanPeriod) {
        if (Global.debug) {
            rootingCheckThread.setTimerTime(scanPeriod);
        }
    }

    /**
     * Resets checkSUFile to 0 and runs the detailed scan that fills checkRootingInfo.
     */
    public static String checkRooting(Context context, boolean isDeep, String[] checkRootingInfo) {
        SmartMedicJni.checkSUFile = 0;
        return CommonUtil.scanRootingWithNames(context, isDeep, checkRootingInfo);
    }

    public static String getRealtimeCheckYN() {
        return Constants.realtimeCheckYN;
    }

    /**
     * Does nothing inside an isolated process. Otherwise it binds the isolated service only when
     * bit 2 is set: values 2 and 3 bind, while 0 and 1 do not.
     */
    public static void initMvaccine(Context context, int checkRooting_Secure) {
        if (CommonUtil.isIsolateProcess(context)) {
            return;
        }
        if ((checkRooting_Secure & 2) == 2) {
            VaccineUtil.initIsolService(context, new InitMvaccineListener());
        }
    }

    /**
     * Defaults to the check without the internal results.
     */
    public static boolean ckRmControl(Context context) {
        return CommonUtil.ckRmControl(context, false);
    }

    /**
     * Non-blocking variant: if a scan is already running it returns a fixed result instead of
     * waiting.
     */
    public static String checkRootingFast(Context context, boolean isDeep) {
        SmartMedicJni.checkSUFile = 0;
        return CommonUtil.scanRootingSimple(context, isDeep);
    }

    /**
     * Blocking variant that waits for any running scan and returns only the result string.
     */
    public static String checkRooting(Context context, boolean isDeep) {
        SmartMedicJni.checkSUFile = 0;
        return CommonUtil.scanRootingOnce(context, isDeep);
    }

    /**
     * An empty name is returned unchanged. Two marker forms cut from the marker's position,
     * skipping 8 or 5 characters, up to a closing marker. A third form splits the name and keeps
     * the third field only when more than three fields exist. Any other name is returned as is.
     */
    public static String convertVirusName(String virusName) {
        String virusOrgName = virusName;
        if (virusOrgName.equals("")) {
            return virusOrgName;
        }
        if (virusOrgName.contains(RootingCheckThread.decodeString((Object)""))) {
            virusOrgName = virusName.substring(virusName.indexOf(DeviceIdStore.decodeString("")));
            virusOrgName = virusOrgName.substring(8, virusOrgName.indexOf(RootingCheckThread.decodeString((Object)"")));
        } else if (virusOrgName.contains(DeviceIdStore.decodeString(""))) {
            virusOrgName = virusName.substring(virusName.indexOf(RootingCheckThread.decodeString((Object)"")));
            virusOrgName = virusOrgName.substring(5, virusOrgName.indexOf(DeviceIdStore.decodeString("")));
        } else if (virusOrgName.contains(RootingCheckThread.decodeString((Object)""))) {
            String[] array = virusName.split(DeviceIdStore.decodeString(""));
            if (array.length > 3) {
                virusOrgName = array[2];
            }
        }
        return virusOrgName;
    }

    /**
     * Prefixes BuildStamp.buildDate with a decoded string.
     */
    public static String getVersion() {
        return DeviceIdStore.decodeString("") + BuildStamp.buildDate;
    }

    /**
     * Records whether window flag bit 8192 was set before clearing it. Only when it changed is the
     * decor view removed and re-added, so the change reaches a window already on screen. Windows
     * not yet attached only get the flag change.
     */
    public static void unSetActivitySecure(Activity activity) {
        boolean synchronousUpdate = false;
        WindowManager wm = activity.getWindowManager();
        Window window = activity.getWindow();
        synchronousUpdate = (activity.getWindow().getAttributes().flags & 8192) != 0;
        window.clearFlags(8192);
        if (synchronousUpdate) {
            // API 19 and later test attachment directly. Older versions use a non-null window
            // token as the sign that the view is attached.
            if (Build.VERSION.SDK_INT >= 19) {
                if (window.getDecorView().isAttachedToWindow()) {
                    wm.removeViewImmediate(window.getDecorView());
                    wm.addView(window.getDecorView(), window.getAttributes());
                }
            } else if (window.getDecorView().getWindowToken() != null) {
                wm.removeViewImmediate(window.getDecorView());
                wm.addView(window.getDecorView(), window.getAttributes());
            }
        }
    }

    /**
     * On API 28 and later the public call is used. Any failure in the reflective path is rethrown
     * unchecked.
     */
    private static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        // Older platforms expose the process name only through a hidden static method
        try {
            Class<?> activityThread = Class.forName(RootingCheckThread.decodeString((Object)""));
            // The method name looked up depends on whether the SDK is at least 18.
            Method m = activityThread.getDeclaredMethod(Build.VERSION.SDK_INT >= 18 ? DeviceIdStore.decodeString("") : RootingCheckThread.decodeString((Object)""));
            return (String) m.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirror of unSetActivitySecure. The view is re-added only when bit 8192 was previously clear,
     * so setting it twice does not rebuild the window twice.
     */
    public static void setActivitySecure(Activity activity) {
        boolean synchronousUpdate = false;
        WindowManager wm = activity.getWindowManager();
        Window window = activity.getWindow();
        synchronousUpdate = (activity.getWindow().getAttributes().flags & 8192) == 0;
        window.addFlags(8192);
        if (synchronousUpdate) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (window.getDecorView().isAttachedToWindow()) {
                    wm.removeViewImmediate(window.getDecorView());
                    wm.addView(window.getDecorView(), window.getAttributes());
                }
            } else if (window.getDecorView().getWindowToken() != null) {
                wm.removeViewImmediate(window.getDecorView());
                wm.addView(window.getDecorView(), window.getAttributes());
            }
        }
    }

    /**
     * Returns true only inside an isolated process whose process name contains a decoded string.
     */
    public static boolean isMvcIsolService(Context context) {
        if (CommonUtil.isIsolateProcess(context)) {
            String currentPkgName = CommonUtil.getProcessName();
            return currentPkgName.contains(DeviceIdStore.decodeString(""));

        }
        return false;
    }

    /**
     * Chains through the overloads with canShown false, showAlert false, a null resultExtra and
     * isFinish true.
     */
    public static void registerCkRmOnResume(Application app, boolean isDeep, ManagerController.CkRmActivityListener listener) {
        CommonUtil.registerCkRmOnResume(app, isDeep, false, listener);
    }

    /**
     * Each call registers a new callbacks object, and nothing here unregisters it.
     */
    public static void unSetDisplaySecure(Application app) {
        app.registerActivityLifecycleCallbacks(new ClearDisplaySecureCallbacks());
    }

    /**
     * An init failure is printed and the query still runs. The engine's string is split into a
     * list, and an empty string still yields one empty element.
     */
    public static ArrayList checkRmPkgByEng(Context context) {
        try {
            SmartMedic.init(context);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        String findStr = new ManagerController(context).checkRmAllPkg(context, Constants.license_key, Constants.site_id);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(findStr.split(DeviceIdStore.decodeString(""))));
        VLog.log(logTag, RootingCheckThread.decodeString((Object)"") + list.size());
        return list;
    }

    public static String getLocalEngineVersion(Context context) {
        return new SmartMedicUpdaterImpl(context).getLocalEngineVersion();
    }

    /**
     * Init errors are only printed. The new callbacks replace the stored reference, so an earlier
     * registration stays registered with the app but can no longer be removed through
     * unregisterCkRmOnResume.
     */
    public static void registerCkRmOnResume(final Application app, final boolean isDeep, final boolean canShown, final boolean showAlert, final String resultExtra, final boolean isFinish, final ManagerController.CkRmActivityListener listener) {
        VLog.log(logTag, RootingCheckThread.decodeString((Object)""));
        try {
            SmartMedic.init(app);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        ckRmLifecycleCallbacks = new CkRmResumeCallbacks(isDeep, showAlert, app, resultExtra, isFinish, listener,canShown);
        app.registerActivityLifecycleCallbacks(ckRmLifecycleCallbacks);
    }

    /**
     * The deep flag is set on the passed scanner itself and stays set for that scanner's later
     * scans.
     */
    public static String spbp(SmartMedicScannerImpl scanner, String apkFilePath, String priorityDirPrefix, boolean isDeep) {
        String apkInfoStr = "";
        scanner.setDeepScan(isDeep);
        apkInfoStr = scanner.scanApk(apkFilePath, priorityDirPrefix);
        return apkInfoStr;
    }

    public static void registerCkRmOnResume(Application app, boolean isDeep, boolean canShown, ManagerController.CkRmActivityListener listener) {
        CommonUtil.registerCkRmOnResume(app, isDeep, canShown, false, null, listener);
    }

    /**
     * Treats a SecurityException from listing running processes as the sign of an isolated
     * process. A normal return means false.
     */
    public static boolean isIsolateProcess(Context cxt) {
        boolean bl = false;
        try {
            ((ActivityManager)cxt.getSystemService(DeviceIdStore.decodeString(""))).getRunningAppProcesses();
        }
        catch (SecurityException exception) {
            bl = true;
        }
        return bl;
    }

    /**
     * Removes the instance stored by the last register call and clears the reference.
     */
    public static void unregisterCkRmOnResume(Application app) {
        app.unregisterActivityLifecycleCallbacks(ckRmLifecycleCallbacks);
        ckRmLifecycleCallbacks = null;
    }

    /**
     * Like unSetDisplaySecure, every call adds another callbacks object.
     */
    public static void setDisplaySecure(Application app) {
        app.registerActivityLifecycleCallbacks(new DisplaySecureCallbacks());
    }

    public static void registerCkRmOnResume(Application app, boolean isDeep, boolean canShown, boolean showAlert, String resultExtra, ManagerController.CkRmActivityListener listener) {
        CommonUtil.registerCkRmOnResume(app, isDeep, canShown, showAlert, resultExtra, true, listener);
    }

    /**
     * Returns at once, and the result arrives on a new thread through the listener.
     */
    public static void isEmulator(Context context, String apkPath, CkEmListener listener) {
        SmartMedicCheckTask smTask = new SmartMedicCheckTask(context, listener, apkPath);
        new Thread(smTask).start();
    }

    /**
     * Same threading as the apk-path isEmulator, but runs the scan task.
     */
    public static void isem(Context context, String apkPath, CkEmListener listener) {
        SmartMedicScanTask sTask = new SmartMedicScanTask(context, listener, apkPath);
        new Thread(sTask).start();
    }

    /**
     * Opens the database at version 2. isAll picks the full list over the malware-only list, and
     * both are refreshed against the PackageManager.
     */
    public static ArrayList getScanResult(Context context, boolean isAll) {
        PackageManager manager = context.getPackageManager();
        DBManager dbManager = DBManager.getInstance(context, DeviceIdStore.decodeString(""), null, 2);
        if (isAll) {
            return dbManager.renewalVList(manager, dbManager.getVList());
        }
        return dbManager.renewalVList(manager, dbManager.getMalwareList());
    }

    public static boolean checkNotiPermission(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(RootingCheckThread.decodeString((Object) ""));
        // before API 24 the platform cannot tell, and notifications are on by default
        boolean isNotiEnable = Build.VERSION.SDK_INT < 24 || notificationManager.areNotificationsEnabled();
        return isNotiEnable;
    }

}
