/*
 * Gives the process a single device UUID, derived from ANDROID_ID by name so it stays the same
 * across runs, or random when no ANDROID_ID exists.
 */
package com.teltara.solution.ymobilemonitor.library.common;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identifies the device: a UUID made from its ANDROID_ID, or a random one when it has none.
 */
public class DeviceIdentifier {

    private static volatile UUID uuid;

    public DeviceIdentifier(Context context) {
        // Double-checked locking on the volatile field sets the UUID once, even with several
        // constructors running at the same time.
        if (uuid == null) {
            synchronized (DeviceIdentifier.class) {
                if (uuid == null) {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    uuid = androidId != null && !androidId.isEmpty()
                            ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                            : UUID.randomUUID();
                }
            }
        }
    }

    /**
     * Null until a DeviceIdentifier has been constructed.
     */
    public static UUID getUuid() {
        return uuid;
    }
}
