package com.priretec.lockmodule.core;

/**
 * Told when a pattern dialog ends (PatternDesign.patternFinish).
 */
public interface PatternFinishListener {
    void patternFinish();
}
