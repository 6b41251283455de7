/*
 * Wraps a native scanning library behind Java methods that call JNI entry points and mostly catch
 * UnsatisfiedLinkError, so a missing native symbol gives an empty string, zero or false instead of
 * a crash. Many calls are serialized on one ReentrantLock per instance, and the root checks wait
 * at most 60 seconds for it before returning a default string. The native side calls back into
 * callbackEvent, rootCallbackEvent, handleApkInfo and callbackElfCheckList, which forward to the
 * callbacks given at construction unless suppressCallbacks has set the suppressed flag. Both
 * checkAll overloads clear that flag before scanning. The static fields are shared by every
 * instance.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.mvaccine.crypto.CryptoException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
    /**
     * Static, so it is shared by all instances: set true by a successful loadLibrary and set false
     * when the four-argument constructor cannot reach the native side.
     */
    public static boolean loaded;
    Context context;
    /**
     * Guards the constructor's path setup and lastDbLog, cancelCheckSafe, checkAll, the three root
     * checks, callNatvieGetPkgInfo and checkFile. The other native wrappers run without it, so
     * cancelCheck can reach the native side while a locked scan is still running.
     */
    private ReentrantLock lock = new ReentrantLock();
    Callback callback;
    ApkInfoCallback apkInfoCallback;
    /**
     * When true, callbackEvent forwards only code-2 events that carry a message, and
     * rootCallbackEvent forwards nothing.
     */
    boolean suppressed;
    boolean enabled;
    /**
     * checkRootAndReturnPackage passes this and rooting_DelayExit as the first two integer options
     * to nativeOptionSetup before each root check.
     */
    public static int checkSUFile;
    public static int rooting_DelayExit;
    /**
     * Static buffer shared by all instances: the constructors reset it to a decoded prefix and
     * callbackElfCheckList keeps appending file names to it.
     */
    public static StringBuilder ElfCheckFile;
    public static int CB_START = 0;
    public static int CB_FILE_START = 1;
    public static int CB_FILE_END = 2;
    public static int CB_END = 3;
    public static int RT_EXIT_PROC = 1;

    public static SmartMedicJni smartMedicJni = null;

    public static native byte[] getMasterKey();

    public static native byte[] getKeyedHash(byte[] bArr, byte[] bArr2);

    native int nativeGetPkgInfo(Context context);

    native String nativeLastDbLog();

    native void nativeReload();

    native int nativeCheckAll(Context context, boolean z, boolean z2);

    native void nativeCheckCancel(Context context);

    native String nativeCheckFile(Context context, String str);

    native String nativeCheckFilePath(Context context, String str, String str2);

    native String nativeCheckRmAllPkg(Context context);

    native String nativeCheckRmInternal(Context context);

    native String nativeCheckRoot();

    native String nativeCheckRoot1(Context context, boolean z);

    native String nativeCheckRootAndReturnPackage(Context context, boolean z, String[] strArr);

    native String nativeGetDetectedPkgInfo(Context context);

    native String nativeGetInstRtApps(Context context);

    native String nativeGetSpecialPkgInfo(Context context);

    native int nativeIsWhiteEmDevice(Context context);

    native void nativeOptionSetup(Context context, int i, int i2, int i3);

    native void nativeSetDbPathReload(Context context, String str, String str2);

    native void nativeStrOptionSetup(Context context, String str, String str2, String str3);

    public interface Callback {
        void onEvent(int i, String str);

        void onRootEvent(int i, String str);
    }

    /**
     * The path must be absolute for System.load. On success it is saved in SmartMedic.libraryPath
     * so the constructor can load it again later. UnsatisfiedLinkError is an Error rather than an
     * Exception, so it needs its own catch; both failures log the message and return false.
     */
    public static boolean loadLibrary(String libPath) {
        try {
            System.load(libPath);
            loaded = true;
            SmartMedic.libraryPath = libPath;
            VLog.log(CryptoException.decode(""), CryptoException.decode(""));
            return true;
        } catch (Exception e) {
            VLog.log(CryptoException.decode(""), e.getMessage());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            VLog.log(CryptoException.decode(""), e2.getMessage());
            return false;
        }
    }

    /**
     * Resets ElfCheckFile a second time after the four-argument constructor has already done so.
     */
    public SmartMedicJni(Context context2, Callback cb) {
        this(context2, cb, "", "");
        ElfCheckFile = new StringBuilder(CryptoException.decode(""));
    }

    public SmartMedicJni(Context context2, Callback cb, String key, String iv) {
        this.context = context2;
        this.callback = cb;
        ElfCheckFile = new StringBuilder(CryptoException.decode(""));
        // With SmartMedic.useAppSubDir set, appdir is the files directory plus a decoded suffix;
        // otherwise it is the files directory alone, which is also what dbPath always is.
        String appdir = SmartMedic.useAppSubDir ? new StringBuilder().insert(0, this.context.getFilesDir().getAbsolutePath()).append(CryptoException.decode("")).toString() : new StringBuilder().insert(0, this.context.getFilesDir().getAbsolutePath()).append("").toString();
        String dbPath = new StringBuilder().insert(0, this.context.getFilesDir().getAbsolutePath()).append("").toString();
        this.lock.lock();
        try {
            nativeSetDbPathReload(context2, appdir, dbPath);
        } catch (UnsatisfiedLinkError e) {
            VLog.log(null, e.getMessage());
            loaded = false;
            if (SmartMedic.libraryPath.length() > 0) {
                loadLibrary(SmartMedic.libraryPath);
            }
            try {
                nativeSetDbPathReload(context2, appdir, dbPath);
            } catch (UnsatisfiedLinkError e2) {
                VLog.log(null, e.getMessage());
                loaded = false;
            }
        }
        this.lock.unlock();
    }

    /**
     * Sets up no native paths and does not reset ElfCheckFile. apkInfoCallback is set only here,
     * and handleApkInfo reads it.
     */
    public SmartMedicJni(Context context2, Callback cb, ApkInfoCallback apk_cb) {
        this.context = context2;
        this.callback = cb;
        this.apkInfoCallback = apk_cb;
    }

    public void reload() {
        try {
            nativeReload();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public String lastDbLog() {
        String ret = "";
        this.lock.lock();
        try {
            ret = nativeLastDbLog();
        } catch (UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
        return ret;
    }

    public void cancelCheck() {
        try {
            nativeCheckCancel(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public void cancelCheckSafe() {
        this.lock.lock();
        try {
            nativeCheckCancel(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
    }

    /**
     * Passes false as the third native flag. Unlike the two-argument overload, it also catches
     * ordinary exceptions.
     */
    public void checkAll(boolean isSd) {
        this.suppressed = false;
        this.lock.lock();
        try {
            nativeCheckAll(this.context, isSd, false);
        } catch (Exception | UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
    }

    public void checkAll(boolean isSd, boolean isSetting) {
        this.suppressed = false;
        this.lock.lock();
        try {
            nativeCheckAll(this.context, isSd, isSetting);
        } catch (UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
    }

    public void checkAllDefault() {
        checkAll(false);
    }

    /**
     * Waits up to 60000 ms for the lock. A timeout or interruption returns the decoded default
     * without calling native code, and finally releases the lock only when it was acquired.
     */
    public String checkRoot() {
        String ret = CryptoException.decode("");
        try {
            if (!this.lock.tryLock(60000, TimeUnit.MILLISECONDS)) {
                return ret;
            }
            try {
                ret = nativeCheckRoot();
            } catch (Exception | UnsatisfiedLinkError e) {
            } finally {
                this.lock.unlock();
            }
            return ret;
        } catch (InterruptedException ex) {
            return ret;
        }
    }

    /**
     * Same lock timeout as checkRoot, but it returns the native result directly and the default on
     * any failure.
     */
    public String checkRoot1(Context context2, boolean rootDelayExit) {
        String ret = CryptoException.decode("");
        try {
            if (!this.lock.tryLock(60000, TimeUnit.MILLISECONDS)) {
                return ret;
            }
            try {
                return nativeCheckRoot1(context2, rootDelayExit);
            } catch (Exception | UnsatisfiedLinkError e) {
                return ret;
            } finally {
                this.lock.unlock();
            }
        } catch (InterruptedException ex) {
            return ret;
        }
    }

    public String checkRootAndReturnPackage(Context context2, boolean isSd, String[] whiteList) {
        String ret = CryptoException.decode("");
        try {
            if (!this.lock.tryLock(60000, TimeUnit.MILLISECONDS)) {
                return ret;
            }
            try {
                // Sends the static root options, with 0 as the third value, before each check, so
                // changes to checkSUFile or rooting_DelayExit apply to the next call.
                nativeOptionSetup(context2, checkSUFile, rooting_DelayExit, 0);
                return nativeCheckRootAndReturnPackage(context2, isSd, whiteList);
            } catch (UnsatisfiedLinkError e) {
                // Fall back to the older root check when the newer native entry is missing
                try {
                    return nativeCheckRoot1(context2, isSd);
                } catch (UnsatisfiedLinkError e2) {
                    return ret;
                }
            } finally {
                this.lock.unlock();
            }
        } catch (InterruptedException ex) {
            return ret;
        }
    }

    /**
     * Takes no lock and catches nothing, so a missing native symbol reaches the caller as an
     * UnsatisfiedLinkError.
     */
    public String checkFilePath(String filepath, String listString) {
        return nativeCheckFilePath(this.context, filepath, listString);
    }

    /**
     * The native int result is discarded.
     */
    public void callNatvieGetPkgInfo() {
        this.lock.lock();
        try {
            nativeGetPkgInfo(this.context);
        } catch (Exception | UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
    }

    public String getSpecialPkgInfo() {
        String ret = "";
        try {
            // Sends the license key and site ID from Constants before the query, so the native
            // side always has current credentials.
            nativeStrOptionSetup(this.context, Constants.license_key, Constants.site_id, "");
            ret = nativeGetSpecialPkgInfo(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
        // A null result is returned unchanged. A result equal, ignoring case, to the decoded
        // marker is replaced by a second decoded string.
        if (ret == null || !ret.equalsIgnoreCase(CryptoException.decode(""))) {
            return ret;
        }
        return CryptoException.decode("");
    }

    public String getDetectedPkgInfo() {
        String ret = "";
        try {
            nativeStrOptionSetup(this.context, Constants.license_key, Constants.site_id, "");
            ret = nativeGetDetectedPkgInfo(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
        if (ret == null || !ret.equalsIgnoreCase(CryptoException.decode(""))) {
            return ret;
        }
        return CryptoException.decode("");
    }

    /**
     * Uses the caller's key and site ID instead of those in Constants. A result matching the
     * marker is logged and turned into an empty string.
     */
    public String checkRmAllPkg(String LicenseKey, String siteId) {
        String ret = "";
        try {
            nativeStrOptionSetup(this.context, LicenseKey, siteId, "");
            ret = nativeCheckRmAllPkg(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
        if (ret == null || !ret.equalsIgnoreCase(CryptoException.decode(""))) {
            return ret;
        }
        VLog.log(CryptoException.decode(""), CryptoException.decode(""));
        return "";
    }

    /**
     * Returns the native result as it is, including null, and also swallows ordinary exceptions.
     */
    public String checkRmInternal() {
        String ret = "";
        try {
            nativeStrOptionSetup(this.context, Constants.license_key, Constants.site_id, "");
            ret = nativeCheckRmInternal(this.context);
        } catch (Exception | UnsatisfiedLinkError e) {
        }
        return ret;
    }

    public String getInstalledRtApps() {
        try {
            return nativeGetInstRtApps(this.context);
        } catch (UnsatisfiedLinkError e) {
            return "";
        }
    }

    public boolean isWhiteEmDevice() {
        int nativeResult = 0;
        try {
            nativeResult = nativeIsWhiteEmDevice(this.context);
        } catch (UnsatisfiedLinkError e) {
        }
        // True only when the native side returns exactly 1; a missing symbol leaves 0, so the
        // result is false.
        return nativeResult == 1;
    }

    public String checkFile(String filepath) {
        String ret = "";
        this.lock.lock();
        try {
            ret = nativeCheckFile(this.context, filepath);
        } catch (UnsatisfiedLinkError e) {
        }
        this.lock.unlock();
        return ret;
    }

    /**
     * Called from native code; type is ignored. When not suppressed, it forwards and returns 1.
     * When suppressed, it forwards only code 2 with a non-empty message, and it returns 0 either
     * way. For example, suppressed with code 2 and "a" is forwarded and returns 0; suppressed with
     * code 1 is dropped and returns 0.
     */
    public int callbackEvent(int type, int code, String msg) {
        if (!this.suppressed) {
            this.callback.onEvent(code, msg);
            return 1;
        } else if (code != 2 || msg.length() <= 0) {
            return 0;
        } else {
            this.callback.onEvent(code, msg);
            return 0;
        }
    }

    /**
     * pid is ignored. Returns 1 when the event was forwarded and 0 when callbacks are suppressed.
     */
    public int rootCallbackEvent(int pid, int type, String file_name) {
        if (this.suppressed) {
            return 0;
        }
        this.callback.onRootEvent(type, file_name);
        return 1;
    }

    public int handleApkInfo(String param) {
        List<String> list = new ArrayList<>();
        // String.split treats the decoded separator as a regular expression, and trailing empty
        // pieces are dropped.
        String[] apkList = param.split(CryptoException.decode(""));
        for (String add : apkList) {
            list.add(add);
        }
        this.apkInfoCallback.onApkInfo(list);
        return 1;
    }

    /**
     * Appends a decoded separator followed by the file name. Entries pile up across calls and
     * instances until a constructor resets the buffer.
     */
    public int callbackElfCheckList(String filename) {
        StringBuilder sb = ElfCheckFile;
        sb.append(new StringBuilder().insert(0, CryptoException.decode("")).append(filename).toString());
        return 1;
    }

    public void suppressCallbacks() {
        this.suppressed = true;
    }

    public interface ApkInfoCallback {
        void onApkInfo(List list);
    }

    // Checks a downloaded engine file before it is installed (the engine's own check).
    public static boolean verifySignature(String path) {
        return SmartMedicNative.verifySignature(path);
    }
}
