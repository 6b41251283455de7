package com.dalleria.ksw;

import android.content.Context;

/**
 * 라이브러리 상태와 라이선스.
 * The library's licence (the vendor's licence file and key) is not in the tree and no key is made for it,
 * so the licence check never passes: getLibraryState gives RSKSW_ERR_LICENSE_CHECK_FAILED.
 */
public final class RSKSWLibrary {
    public static Context appContext;
    private static RSKSWLibrary instance;

    public static synchronized RSKSWLibrary getInstance(Context ctx) {
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        }
        if (instance == null) {
            instance = new RSKSWLibrary();
        }
        return instance;
    }

    public static int initJniLib(Context ctx) {
        getInstance(ctx);
        return getLibraryState(appContext);
    }

    /** @return 0 이상이면 사용 가능, 음수면 오류 코드 */
    public static int getLibraryState(Context ctx) {
        if (ctx == null) {
            return RSKSWException.RSKSW_ERR_INVALID_INPUT;
        }
        return RSKSWException.RSKSW_ERR_LICENSE_CHECK_FAILED;
    }
}
