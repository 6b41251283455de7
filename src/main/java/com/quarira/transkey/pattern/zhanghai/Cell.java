package com.quarira.transkey.pattern.zhanghai;

/**
 * One dot of the 3x3 pattern grid; index is row * 3 + column (0 to 8). The keypad encrypts
 * index + 1 for each cell (TransKeyPatternView).
 */
public class Cell {
    public final int row;
    public final int column;
    public final int index;

    Cell(int row, int column) {
        this.row = row;
        this.column = column;
        this.index = row * PatternView.SIZE + column;
    }
}
