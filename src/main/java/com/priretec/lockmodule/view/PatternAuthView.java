/*
 * Turns touches on a 3x3 grid into a digit string. When the finger lifts, it either runs a
 * two-step registration or checks the string against LockManager's stored pattern. Progress and
 * error texts go to the listener's handleStatus with a status code, and the final outcome goes to
 * handleResult, after which input is switched off. cells holds the current entry and drives both
 * the string and the drawing. Texts and limits come from the shared PatternDesign, read again on
 * each entry.
 */
package com.priretec.lockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern pad. A pattern is the string of the touched cells (0-8, row by row).
 * Mode 4 registers (enter twice; at least PatternDesign.getMinPatternLength() cells; not in the
 * forbidden list), modes 5 and 7 check the entry against the registered pattern and count wrong
 * entries up to PatternDesign.getMaxWrongCnt(). Results go to the PatternEventListener.
 */
public class PatternAuthView extends View {

    public static final int MODE_REGIST = 4;
    public static final int MODE_AUTH = 5;
    public static final int MODE_CHANGE_VERIFY = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cell numbers in touch order, with no repeats; for example, the top row from left to right
     * and then the centre gives [0,1,2,4], which becomes "0124".
     */
    private final List<Integer> cells = new ArrayList<>();
    private PatternEventListener listener;
    private Bundle addInfo;
    private int mode = MODE_AUTH;
    /**
     * Turned off after a final result or when nothing is registered; touches are then ignored
     * until setInputEnable(true).
     */
    private boolean inputEnable = true;
    private boolean hidePattern = false;
    private boolean error = false;
    /**
     * The first registration entry, held until a second entry matches it or fails.
     */
    private String firstPattern = null;
    private int defaultColor = Color.GRAY;
    private int selectedColor = Color.BLUE;
    private int lineColor = Color.BLUE;
    private int errorColor = Color.RED;

    public PatternAuthView(Context context) {
        super(context);
    }

    public PatternAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
    public void setInputEnable(boolean enable) { this.inputEnable = enable; }
    public boolean isInputEnable() { return inputEnable; }
    public void setAddInfo(Bundle addInfo) { this.addInfo = addInfo; }
    public void setAuthenViewResult(PatternEventListener listener) { this.listener = listener; }
    public void setDefaultColor(int color) { this.defaultColor = color; }
    public void setSelectedColor(int color) { this.selectedColor = color; }
    public void setLineColor(int color) { this.lineColor = color; }
    public void setErrorColor(int color) { this.errorColor = color; }
    public void setHidePattern(boolean hide) { this.hidePattern = hide; }

    /** Clears the cells of the current entry. */
    public void init() {
        cells.clear();
        error = false;
        invalidate();
    }

    /** Clears the entry and the first registration entry. */
    public void clear() {
        firstPattern = null;
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other handlers.
        if (!inputEnable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts from an empty entry, which also clears an earlier red error
                // state.
                init();
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point is added before the string is built; a stroke that hits no cell
                // gives an empty string.
                addCell(event.getX(), event.getY());
                StringBuilder pattern = new StringBuilder();
                for (int cell : cells) {
                    pattern.append(cell);
                }
                patternEntered(pattern.toString());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addCell(float x, float y) {
        int w = getWidth() / 3, h = getHeight() / 3;
        // Before layout the cell size is 0, and touches left of or above the view are dropped.
        if (w == 0 || h == 0 || x < 0 || y < 0) return;
        int col = (int) (x / w), row = (int) (y / h);
        if (col > 2 || row > 2) return;
        // a cell counts when the touch is in its inner half
        float cx = col * w + w / 2f, cy = row * h + h / 2f;
        // For a 300px view, w is 100: a touch at (160,40) is in cell 1, 10px from its centre
        // (150,50) on each axis and within 25, so it counts; at (180,40) it is 30px off and is
        // dropped.
        if (Math.abs(x - cx) > w / 4f || Math.abs(y - cy) > h / 4f) return;
        int cell = row * 3 + col;
        if (!cells.contains(cell)) {
            cells.add(cell);
            invalidate();
        }
    }

    private void patternEntered(String pattern) {
        PatternDesign design = PatternDesign.getInstance(getContext());
        LockManager lockManager = LockManager.getInstance(getContext());
        if (mode == MODE_REGIST) {
            // The checks run in order: length, forbidden list, first entry, equality with the
            // first entry, then storing; only two equal valid entries reach register.
            if (pattern.length() < design.getMinPatternLength()) {
                fail(2, design.getDescFailLack(), 0);
            } else if (design.getPatternList().contains(pattern)) {
                fail(2, design.getDescSimple(), 0);
            } else if (firstPattern == null) {
                // The first valid entry is kept, the pad is cleared, and status codes 0 and 1
                // carry the texts that ask for the entry again.
                firstPattern = pattern;
                init();
                status(0, design.getTitleReregist(), 0);
                status(1, design.getContentReregist(), 0);
            } else if (!firstPattern.equals(pattern)) {
                // A mismatch discards the first entry, so registration starts again from the first
                // step.
                firstPattern = null;
                fail(2, design.getDescRegistIncorrect(), 0);
            } else if (lockManager.register(pattern)) {
                firstPattern = null;
                inputEnable = false;
                if (listener != null) listener.handleResult(true, 0, 0, addInfo);
            } else {
                firstPattern = null;
                fail(2, design.getDescFailRegist(), 0);
            }
            return;
        }
        // Every mode other than 4 is checked here; with nothing registered, input stops.
        if (!lockManager.isRegistered()) {
            inputEnable = false;
            fail(2, design.getDescNotRegist(), 0);
            return;
        }
        int max = design.getMaxWrongCnt();
        // verify runs only while the count is under max, so once the limit is reached an entry
        // neither checks nor raises the count; for example, with max 5 and count 5 it goes
        // straight to the lockout branch.
        if (lockManager.getWrongCount() < max && lockManager.verify(pattern)) {
            inputEnable = false;
            if (listener != null) listener.handleResult(true, 0, 0, addInfo);
            return;
        }
        // Read again because verify has just changed it: with max 5, a miss at count 3 makes 4 and
        // shows the message, and a miss at 4 makes 5 and ends with handleResult(false, mode, 5,
        // addInfo).
        int wrong = lockManager.getWrongCount();
        if (wrong >= max) {
            inputEnable = false;
            error = true;
            invalidate();
            if (listener != null) listener.handleResult(false, mode, wrong, addInfo);
        } else {
            fail(2, design.getDescAuthIncorrect(), wrong);
        }
    }

    private void fail(int status, String msg, int count) {
        error = true;
        invalidate();
        status(status, msg, count);
    }

    private void status(int status, String msg, int count) {
        if (listener != null) listener.handleStatus(status, msg, count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() / 3, h = getHeight() / 3;
        // The dot radius is an eighth of the smaller cell side, and lines are drawn half as thick
        // as the radius.
        float r = Math.min(w, h) / 8f;
        for (int i = 0; i < 9; i++) {
            // When hidden, every dot keeps the default colour and no lines are drawn, though cells
            // still records the entry.
            boolean on = !hidePattern && cells.contains(i);
            paint.setColor(on ? (error ? errorColor : selectedColor) : defaultColor);
            canvas.drawCircle((i % 3) * w + w / 2f, (i / 3) * h + h / 2f, r, paint);
        }
        if (hidePattern) return;
        paint.setColor(error ? errorColor : lineColor);
        paint.setStrokeWidth(r / 2);
        for (int i = 1; i < cells.size(); i++) {
            int a = cells.get(i - 1), b = cells.get(i);
            canvas.drawLine((a % 3) * w + w / 2f, (a / 3) * h + h / 2f, (b % 3) * w + w / 2f, (b / 3) * h + h / 2f, paint);
        }
    }
}
