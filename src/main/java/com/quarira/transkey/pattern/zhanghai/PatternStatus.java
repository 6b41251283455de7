package com.quarira.transkey.pattern.zhanghai;

/**
 * The states of the pattern screen (BasePatternActivity.updateStatus): the tip shown in the
 * info text and whether the pattern takes input. ERROR shows the screen's error message instead.
 */
public enum PatternStatus {
    CLEAR("패턴을 그려 주세요.", true),
    RESET("패턴을 다시 그려 주세요.", true),
    ERROR(null, true),
    WRONG_PATTERN("패턴이 일치하지 않습니다.", true),
    TOO_SHORT("패턴이 너무 짧습니다.", true);

    public final String tip;
    public final boolean inputEnabled;

    PatternStatus(String tip, boolean inputEnabled) {
        this.tip = tip;
        this.inputEnabled = inputEnabled;
    }
}
