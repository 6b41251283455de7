package com.quarira.transkey.pattern.zhanghai;

/** How a PatternView shows the pattern: as drawn, or in the colour of a wrong pattern. */
public enum DisplayMode {
    Correct,
    Wrong
}
