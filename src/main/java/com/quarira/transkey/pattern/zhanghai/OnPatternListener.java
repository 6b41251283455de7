package com.quarira.transkey.pattern.zhanghai;

import java.util.List;

/** What a PatternView reports while a pattern is drawn. */
public interface OnPatternListener {

    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<Cell> pattern);

    /** The finger was lifted with at least one cell drawn. */
    void onPatternDetected(List<Cell> pattern);
}
