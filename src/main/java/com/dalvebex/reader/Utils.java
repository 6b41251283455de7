package com.dalvebex.reader;

/**
 * Build switches of the reader.
 */
class Utils {
    /** Full scan on every frame. */
    static boolean isMinimalScanMode() {
        return false;
    }

    /** Debug images go to the gallery only in debug builds that ask for saved frames. */
    static boolean getSaveImageFlag() {
        return BuildConfig.IS_DEBUG && BuildConfig.SAVE_RECENT_FRAMES > 0;
    }
}
