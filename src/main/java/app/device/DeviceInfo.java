/*
 * Hands out one DeviceInfo, created when the class loads, whose getSerialNo tries the API 26 call
 * first and, on a SecurityException, drops through to the pre-26 Build.SERIAL field instead of
 * throwing.
 */
package app.device;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** Build.getSerial() where the phone-state permission allows it, else Build.SERIAL. */
    public String getSerialNo(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // no READ_PHONE_STATE
            }
        }
        return Build.SERIAL;
    }
}
