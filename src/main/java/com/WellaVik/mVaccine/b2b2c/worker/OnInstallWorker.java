/*
 * WorkManager worker that installs the package named in its input data when that package is not
 * already present. It copies a debug flag into both Global.debug and Constants.debug, and reads
 * the package name and a keep-install flag that defaults to true. On API 26–30 it first promotes
 * itself to foreground work, with a notification built from resources looked up by name. A missing
 * package is handled by an InstallThread run on the worker thread; otherwise the worker stops
 * itself. Empty input data yields failure, and the other paths report success.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

import android.content.Context;
import android.os.Build;

import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.core.Constants;

public final class OnInstallWorker extends Worker {
    private static final String emptyName = "";

    public OnInstallWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // One value is written to both debug flags; the current Global.debug is the fallback when
        // the key is absent.
        Constants.debug = Global.debug = getInputData().getBoolean(EmptyStringProvider.decode(""), Global.debug);
        String name = getInputData().getString(DeviceIdStore.decode(""));
        Boolean isKeepInstallGoogleStore = getInputData().getBoolean(EmptyStringProvider.decode(""), true);
        if (Build.VERSION.SDK_INT < 31 && Build.VERSION.SDK_INT >= 26) {
            setForegroundAsync(createForegroundInfo(DeviceIdStore.decode("")));
        }
        // Input with no keys stops the worker and returns failure before any install is attempted.
        if (getInputData() == null || getInputData().size() < 1) {
            stopWork();
            return ListenableWorker.Result.failure();
        }
        if (!VaccineUtil.isInstalled(getApplicationContext().getPackageManager(), name)) {
            // run() is called directly rather than start(), so the install executes on this worker
            // thread and doWork returns only after it finishes.
            new InstallThread(this, name, isKeepInstallGoogleStore).run();
        } else {
            stopWork();
        }
        return ListenableWorker.Result.success();
    }

    private ForegroundInfo createForegroundInfo(String title) {
        // Chooses between two drawable names by API level; from API 21 upward the first name is
        // used.
        String strName = Build.VERSION.SDK_INT >= 21 ? EmptyStringProvider.decode("") : DeviceIdStore.decode("");
        String string = getApplicationContext().getString(
                getResourceId(EmptyStringProvider.decode(""), DeviceIdStore.decode(""))
        );
        String string1 = getApplicationContext().getString(
                getResourceId(EmptyStringProvider.decode(""), DeviceIdStore.decode(""))
        );
        String string2 = getApplicationContext().getString(
                getResourceId(EmptyStringProvider.decode(""), DeviceIdStore.decode(""))
        );
        // 13233 is the notification id used for the foreground notification; string1 is passed
        // once and string2 twice as text arguments.
        return new ForegroundInfo(13233, NotificationFactory.createNotification(
                getApplicationContext(),
                null,
                string1, string2, string2,
                getResourceId(EmptyStringProvider.decode(""), strName),
                true, false
        ));
    }

    /**
     * Wrapper around stop() that is reachable from this package.
     */
    final void stopWork() {
        stop();
    }

    /**
     * Resolves a resource id by name and type within the app's own package. getIdentifier returns
     * 0 when nothing matches, and getString then throws.
     */
    public int getResourceId(String defType, String name) {
        return getApplicationContext().getResources().getIdentifier(
                name, defType, getApplicationContext().getPackageName());
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
