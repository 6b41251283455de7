/*
 * Reads the installed package's version name and version code from PackageManager. needAppUpdate
 * compares that code with a build number the caller supplies, and goAppMarket opens the given
 * market URI in a new task.
 */
package kr.co.cu.onbank.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppVersion {
    private static final String TAG = AppVersion.class.getName();

    public static String getAppVersion(Context mContext) throws NullPointerException, PackageManager.NameNotFoundException{
        String appVersion = "";
        appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        return appVersion;
    }

    public static int getAppVersionCode(Context mContext) throws NullPointerException, PackageManager.NameNotFoundException{
        int buildVersion = 0;
        buildVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        return buildVersion;
    }

    public static boolean needAppUpdate(Context mContext, int buildVersion) {
        boolean needAppUpdate = false;

        int nowAppBuildVersion = 0;

        // If the package lookup fails, the installed code stays 0, so any positive buildVersion
        // reports an update. For example, installed 12 against 13 gives true, while 13 against 13
        // gives false.
        try {
            nowAppBuildVersion = getAppVersionCode(mContext);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(nowAppBuildVersion < buildVersion) {
            needAppUpdate = true;
        }

        return needAppUpdate;
    }

    public static void goAppMarket(Context mContext, String marketUri) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        // NEW_TASK lets this start an activity from a context that is not an Activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }
}
