/*
 * A single lazily created timer that logs elapsed seconds through DebugLogger.info. start records
 * startTime only on its first call, while lastTime is still 0. logElapsed logs the gap since
 * lastTime and, for one particular description, the total since startTime. For example, start at
 * 1000 ms and logElapsed at 3500 ms logs 2.5.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.TextDecoder;
import com.quarira.transkey.pattern.zhanghai.F;

public class TimingLogger {
    private static String TAG = "";
    private static TimingLogger instance = null;    
    private long lastTime = 0;
    private long startTime;
    private long now;

    private TimingLogger() {
    }
    
    public void logElapsed(String description) {
        now = System.currentTimeMillis();
        DebugLogger.info(TAG, F.G("")+(now - lastTime)/1000.0+TextDecoder.decode("")+description);
        // If start was never called, lastTime is 0, so the logged gap is the whole current time in
        // seconds and lastTime stays 0.
        if (lastTime != 0) {
            lastTime = now;
        }
        if (description.equals(F.G(""))) {
            DebugLogger.info(TAG, TextDecoder.decode("")+(now - startTime)/1000.0+F.G(""));
        }
    }
    
    public void start() {
        if (lastTime == 0) {
            DebugLogger.info(TAG, TextDecoder.decode(""));
            startTime = System.currentTimeMillis();
        }
        lastTime = System.currentTimeMillis();
    }
    
    public static TimingLogger getInstance() {
        if (instance == null) {
            instance = new TimingLogger();
        }
        return instance;
    } 
    
}
