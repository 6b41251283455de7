package com.nortevia.xecure.util;

import kr.co.cu.commonmodule.utils.LogUtil;

/**
 * 인증서 모듈 환경 설정: the app's main (launcher) activity class.
 */
public class EnvironmentConfig {

    private static final String TAG = EnvironmentConfig.class.getName();

    private static final String MAIN_ACTIVITY_CLASS_NAME = "kr.co.cu.onbank.IntroActivity";

    /**
     * null while the launcher activity is not in the build.
     */
    public static final Class<?> mMainActivityClass = findClass(MAIN_ACTIVITY_CLASS_NAME);

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
