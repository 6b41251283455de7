/*
 * Callback contract that receives one call result as an int, a byte array, a short and a Bundle,
 * and returns a boolean.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface PatternResultListener {
    /**
     * 호출결과 수신
     */
    boolean patternResult(int userData, byte[] bytes, short val, Bundle bundle);
}
