/*
 * Deferred task that clears the manager's pattern view, but only if no pattern is being drawn at
 * the moment it runs.
 */
package com.quarira.transkey.pattern;

/**
 * 패턴 입력 중이 아니면 패턴을 지운다.
 */
class ClearPatternTask implements Runnable {
    final TransKeyPatternManager manager;

    @Override
    public void run() {
        if (!manager.patternInProgress)
            manager.patternView.clearPattern();
    }

    ClearPatternTask(TransKeyPatternManager tkManager) {
        manager = tkManager;
    }
}
