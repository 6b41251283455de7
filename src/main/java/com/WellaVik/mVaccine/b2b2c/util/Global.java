/*
 * Holds process-wide flags and message-code constants, and shows short toasts for some of those
 * codes. ToastMessage does nothing when bShowToast is false. Codes 5 and 14 also need bShowWarning
 * to be true, while codes 9, 12, 13 and 15 show their text whenever toasts are on. Any other id
 * shows nothing. mainBtmBanners is a shared list that MainBannerAsyncTask fills with parsed banner
 * entries.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public final class Global{
    public static final int MVACCINE_CONFIG_NOT_SET = 5;
    public static final int MVACCINE_LATEST_ENGINE = 9;
    public static final int MVACCINE_SHOW_LICENSE = 12;
    public static final int MVACCINE_LATEST_PATTERN = 13;
    public static final int MVACCINE_CHECK_RT = 15;
    public static final int MVACCINE_NETWORK_FAIL = 14;

    public static boolean debug = false;
    public static final int VERSION_MVC_B2B2C = 391;

    public static final String MVACCINE_NOTICE = "";
    public static final int REALTIME_SCAN_NOTI_ID = 13233;
    public static final int HEADUP_ROOTING_NOTI_ID = 481747582;

    public static final String DALLERIA = ""; 
    
    /**
     * Raw list shared across the app; parseBanners clears it and refills it with LabeledEntry
     * objects on each config load.
     */
    public static ArrayList mainBtmBanners = new ArrayList();

    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;
    public static int bShowAbout = -1;
    public static int bBackgroundScan = -1;

    public static boolean bDualEngine = false;
    public static boolean checkRootProcess = true;
    
    public static boolean useBroadcast = true;
    public static final int MESSAGE_ID  = 12345;
    public static final int MESSAGE_ID1 = 123456;

	/**
	 * Must run on a thread with a Looper, normally the UI thread, because Toast.makeText and show
	 * need one; message text comes from LabeledEntry or DeviceIdStore lookups.
	 */
	public static void ToastMessage(Context t, int id) {

		if (!bShowToast) {
			return;
		}
          
		// Config-not-set and network-fail are warnings, so they are hidden when bShowWarning is
		// false even if toasts are on.
		if (id == MVACCINE_CONFIG_NOT_SET) {
            
            if (bShowWarning) {
                String msg = LabeledEntry.getLabelText((Object)"");
			    Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
            }
		} else if (id == MVACCINE_NETWORK_FAIL) {

            if (bShowWarning) {
                String msg = LabeledEntry.getLabelText((Object)"");
			    Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
            }
		} else if (id == MVACCINE_LATEST_ENGINE) {
            String msg = DeviceIdStore.getText("");
			Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
		} else if (id == MVACCINE_SHOW_LICENSE) {
            String msg = LabeledEntry.getLabelText((Object)"");
			Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
		} else if (id == MVACCINE_LATEST_PATTERN) {
            String msg = DeviceIdStore.getText("");
			Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
		} else if (id == MVACCINE_CHECK_RT) {

            String msg = DeviceIdStore.getText("");
			Toast.makeText(t, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
