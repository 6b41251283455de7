/*
 * Runnable with the same scan, emulator check, cache clear and rescan sequence as the check task,
 * but without the checkEnvironment step. The listener gets true only when the first scan is
 * negative, an emulator is detected and the rescan is also negative. Every other path, including
 * any exception, reports false.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.shared.core.util.BannerFileUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

final class SmartMedicScanTask implements Runnable {
    final Context context;
    final CommonUtil.CkEmListener listener;
    final String path;

    SmartMedicScanTask(Context context, CommonUtil.CkEmListener listener, String path) {
        this.context = context;
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            SmartMedic.init(this.context);
            boolean scan = new SmartMedicScannerImpl(this.context).scan();
            VLog.log(CommonUtil.logTag, EmptyStringProvider.decode("") + scan);
            if (scan) {
                this.listener.OnFinished(false);
                return;
            }
            boolean isEmulator = VaccineUtil.isEmulator(this.context);
            VLog.log(CommonUtil.logTag, BannerFileUtil.decode("") + isEmulator);
            if (isEmulator) {
                VaccineUtil.clearCache(this.context, this.path);
                boolean scan2 = new SmartMedicScannerImpl(this.context).scan();
                VLog.log(CommonUtil.logTag, EmptyStringProvider.decode("") + scan2);
                if (scan2) {
                    this.listener.OnFinished(false);
                    return;
                }
            }
            // isEmulator still holds the raw emulator result here: false on a non-emulator device,
            // or true after a clean rescan.
            this.listener.OnFinished(isEmulator);
        } catch (Exception e) {
            e.printStackTrace();
            VLog.log(CommonUtil.logTag, "");
            this.listener.OnFinished(false);
        }
    }
}
