package com.nortevia.xecure.util;

import kr.co.cu.onbank.IntroActivity;

/**
 * 인증서 모듈 환경 설정: the app's main (launcher) activity class.
 */
public class EnvironmentConfig {

    public static final Class<?> mMainActivityClass = IntroActivity.class;
}
