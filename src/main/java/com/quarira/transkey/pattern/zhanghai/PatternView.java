/*
 * A 3x3 pattern-lock view that turns touches into an ordered list of cells. onTouchEvent sends
 * each event's point to addHit, which adds the dot under the finger, first inserting a dot it
 * jumped over in a straight line. On lift, handleActionUp hands the pattern to the listener. The
 * drawn matrix and the pattern list are the shared state: drawn stops a dot from being used twice,
 * and pattern keeps the order. onDraw reads both, plus the touch point while inProgress, and
 * setDisplayMode picks the line colour.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The 3x3 pattern-lock view that the keypad's pattern input is built on (TransKeyPatternView
 * extends it; written from its callers). A touch on a dot starts a pattern, moving adds each dot
 * passed (and a dot jumped over in a straight line), lifting the finger reports the pattern.
 * Colours: patternColor for the dots, lineColor for the line while drawing, patternLineColor for
 * a pattern shown as wrong; currentLineColor is the one in use. Sizes are ratios of a cell's side.
 */
public class PatternView extends View {
    /**
     * Grid side; Cell.index is row * SIZE + column, so indexes run 0 to 8.
     */
    static final int SIZE = 3;

    protected int patternColor = Color.DKGRAY;
    protected int patternLineColor = Color.RED;
    protected int lineColor = Color.BLUE;
    /**
     * Copied from lineColor when the view is built, so a later change to lineColor shows only
     * after the next setDisplayMode call.
     */
    protected int currentLineColor = lineColor;
    /** Announce each dot added, for TalkBack. */
    protected boolean talkBack;

    private final Cell[][] cells = new Cell[SIZE][SIZE];
    private final CellState[][] cellStates = new CellState[SIZE][SIZE];
    /**
     * drawn[row][column] is true exactly when that cell is in pattern; clearPattern resets both
     * together.
     */
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    /**
     * Capacity 9, the most cells a pattern can hold since each cell enters once.
     */
    private final List<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * In stealth mode added dots are not animated, and the path and highlighted dots are hidden
     * unless the display mode is Wrong.
     */
    private boolean inStealthMode;
    private boolean inputEnabled = true;
    /**
     * Set when the first cell is hit and cleared on lift or cancel; onDraw extends the line to the
     * finger only while it is set.
     */
    private boolean inProgress;
    private float dotSizeRatio = 0.2f;
    private float lineSizeRatio = 0.05f;
    /**
     * Last touch point, used by cellAt for hit testing and as the loose end of the line in onDraw.
     */
    private float touchX, touchY;

    /**
     * Fills the cell and state grids once; the arrays are final and never refilled, so one Cell
     * object stands for each position for the view's lifetime.
     */
    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        for (int row = 0; row < SIZE; row++)
            for (int column = 0; column < SIZE; column++) {
                cells[row][column] = new Cell(row, column);
                cellStates[row][column] = new CellState();
            }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setDotSizeRatio(float ratio) {
        dotSizeRatio = ratio;
        invalidate();
    }

    public void setLineSizeRatio(float ratio) {
        lineSizeRatio = ratio;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // Wrong switches the line colour to patternLineColor and Correct restores lineColor.
        currentLineColor = mode == DisplayMode.Wrong ? patternLineColor : lineColor;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn)
            java.util.Arrays.fill(row, false);
        // Also resets the colour, so a pattern shown as wrong loses its colour once cleared;
        // inProgress is left for the caller.
        setDisplayMode(DisplayMode.Correct);
    }

    /** Marks the cell drawn and reports the pattern so far. */
    public void addCellToPattern(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (!inStealthMode)
            startCellAnimation(cellStates[cell.row][cell.column]);
        if (talkBack)
            announceForAccessibility(String.valueOf(cell.index + 1));
        // The listener gets an unmodifiable copy, so cells added later do not change the list it
        // holds.
        if (listener != null)
            listener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(pattern)));
    }

    /** A dot just added grows and shrinks back. */
    private void startCellAnimation(final CellState state) {
        // Listeners are removed before cancelling, because cancel ends the animation and would
        // otherwise run the shrink step over the new growth.
        if (state.animator != null) {
            state.animator.removeAllListeners();
            state.animator.cancel();
        }
        state.animator = scaleAnimator(state, 1.5f);
        // The growth runs 50 ms to 1.5x; the Runnable given to AnimationEndListener then starts a
        // second animator back to scale 1.
        state.animator.addListener(new AnimationEndListener(this, new Runnable() {
            public void run() {
                state.animator = scaleAnimator(state, 1f);
                state.animator.start();
            }
        }));
        state.animator.start();
    }

    private ValueAnimator scaleAnimator(final CellState state, float to) {
        // Starts from the state's current scale rather than 1, so an interrupted animation
        // continues from where it stopped.
        ValueAnimator animator = ValueAnimator.ofFloat(state.scale, to).setDuration(50);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                state.scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return animator;
    }

    /** The finger was lifted: a pattern with at least one cell is reported. */
    public void handleActionUp() {
        // A lift with no cell drawn reports nothing; inProgress is already false then, since only
        // addHit sets it and only when it adds a cell.
        if (pattern.isEmpty())
            return;
        inProgress = false;
        if (listener != null)
            listener.onPatternDetected(Collections.unmodifiableList(new ArrayList<>(pattern)));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so the view receives no later events of it.
        if (!inputEnabled || !isEnabled())
            return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty grid; onPatternCleared is sent only if an
                // earlier pattern was still in progress, such as a gesture that never got
                // ACTION_UP.
                clearPattern();
                if (inProgress && listener != null)
                    listener.onPatternCleared();
                inProgress = false;
                addHit();
                return true;
            case MotionEvent.ACTION_MOVE:
                addHit();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point is hit-tested too, so a dot reached only in the final event still
                // counts.
                addHit();
                handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel while drawing wipes the pattern and tells the listener, but a cancel
                // after a finished pattern keeps it on screen.
                if (inProgress) {
                    inProgress = false;
                    clearPattern();
                    if (listener != null)
                        listener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    /** Adds the cell under the touch point, after the cell it jumped over in a straight line. */
    private void addHit() {
        Cell cell = cellAt(touchX, touchY);
        // Points between dots and dots already drawn are ignored, which keeps each cell in the
        // pattern at most once.
        if (cell == null || drawn[cell.row][cell.column])
            return;
        if (!inProgress) {
            inProgress = true;
            if (listener != null)
                listener.onPatternStart();
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            // Both coordinate sums being even means the cells lie two apart on an axis with a cell
            // exactly between them. For last (0,0) and new (2,2), the sums are 2 and 2, so (1,1)
            // is added first. For (0,0) to (0,2) the middle is (0,1). For (0,0) to (1,2) the row
            // sum 1 is odd, so nothing is inserted.
            if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
                Cell middle = cells[(last.row + cell.row) / 2][(last.column + cell.column) / 2];
                if (!drawn[middle.row][middle.column])
                    addCellToPattern(middle);
            }
        }
        addCellToPattern(cell);
    }

    private float cellWidth() {
        // With a width of 330 and 15 padding on each side, a cell is 100 wide and the centre of
        // column 1 is 15 + 1.5 * 100 = 165.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The cell whose dot area (a circle of a third of the cell) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float w = cellWidth(), h = cellHeight();
        // Before layout the size is zero, so no touch can hit a cell.
        if (w <= 0 || h <= 0)
            return null;
        // Math.floor keeps points in the left or top padding negative so they are rejected; a
        // plain int cast would round -0.5 up to column 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / w);
        int row = (int) Math.floor((y - getPaddingTop()) / h);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE)
            return null;
        // Only a circle of radius a third of the smaller side counts. With 100x100 cells the
        // radius is 33.3, so a touch 34 away from a centre misses.
        float radius = Math.min(w, h) / 3f;
        float dx = x - centerX(column), dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? cells[row][column] : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes use the smaller cell side, so dots and line keep their proportions on a view that
        // is not square.
        float side = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // A drawn dot is shown in the line colour at 0.75 rather than 0.5. With side 100
                // and ratio 0.2 that is radius 15 instead of 10, times the animation scale.
                boolean on = showPath && drawn[row][column];
                paint.setColor(on ? currentLineColor : patternColor);
                canvas.drawCircle(centerX(column), centerY(row), side * dotSizeRatio * (on ? 0.75f : 0.5f) * cellStates[row][column].scale, paint);
            }
        }
        if (!showPath || pattern.isEmpty())
            return;
        // rewind empties the reused Path for this frame's line.
        path.rewind();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            if (i == 0)
                path.moveTo(centerX(cell.column), centerY(cell.row));
            else
                path.lineTo(centerX(cell.column), centerY(cell.row));
        }
        // While drawing, the line runs on from the last dot to the finger.
        if (inProgress)
            path.lineTo(touchX, touchY);
        paint.setStyle(Paint.Style.STROKE);
        // At the default ratio 0.05 a 100-pixel side gives a 5-pixel line.
        paint.setStrokeWidth(side * lineSizeRatio);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(currentLineColor);
        canvas.drawPath(path, paint);
    }
}
