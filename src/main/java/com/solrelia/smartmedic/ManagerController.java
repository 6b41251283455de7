package com.solrelia.smartmedic;

import android.app.Activity;
import android.content.Context;

import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicNative;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Check for remote-control apps (apps that can watch or drive the screen) through the engine.
public final class ManagerController {
    private final Context context;

    public interface CkRmActivityListener {
        // Called on the resumed activity with the remote-control apps found (empty when none).
        void onCkRmResult(Activity activity, List<String> found);
    }

    public ManagerController(Context context) {
        this.context = context;
    }

    // Remote-control apps that are installed, one package name a line ("" when none).
    public String checkRmAllPkg(Context ctx, String licenseKey, String siteId) {
        if (SmartMedic.usesLibrary()) {
            return new SmartMedicJni(ctx, null).checkRmAllPkg(licenseKey, siteId);
        }
        return String.join("\n", SmartMedicNative.checkRmAllPkg(ctx, licenseKey));
    }

    public static Set<String> CheckRmControl(Context context) {
        return split(new ManagerController(context).checkRmAllPkg(context, Constants.license_key, Constants.site_id));
    }

    // The engine's own list of remote-control apps that are running.
    public static Set<String> checkRmInternal(Context context) {
        if (SmartMedic.usesLibrary()) {
            return split(new SmartMedicJni(context, null).checkRmInternal());
        }
        return new HashSet<>(SmartMedicNative.checkRmAllPkg(context, Constants.license_key));
    }

    private static Set<String> split(String s) {
        Set<String> set = new HashSet<>();
        if (s != null && s.length() > 0) {
            set.addAll(Arrays.asList(s.split("\n")));
        }
        return set;
    }
}
