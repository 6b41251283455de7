// Stand-in for the OZ report viewer SDK's location helper: one instance, created when a context is
// given; reset() stops nothing here because no location updates are requested.
package oz.util;

import android.content.Context;

public class OZLocationManager {
    private static OZLocationManager instance;

    public static synchronized OZLocationManager getInstance(Context context) {
        if (instance == null && context != null) instance = new OZLocationManager();
        return instance;
    }

    public void reset() {
        instance = null;
    }
}
