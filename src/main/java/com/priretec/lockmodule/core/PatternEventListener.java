/*
 * Callback contract that reports progress as a status with step id and retry count, and a final
 * result with code, extra value and Bundle.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface PatternEventListener {
    /**
     * 상태 정보 전달
     */
    boolean handleStatus(int status, String colorStepId, int retryCount);

    /**
     * 처리 결과 전달
     */
    boolean handleResult(boolean result, int resultCode, int extra, Bundle goodSecurityBundle);

}
