/*
 * Builds one keypad type as a vertical stack of rows: the type's character keys, ten to a row or
 * three for type 4, then one row of function keys. The key order comes from keyMap when its length
 * matches the table, else from a shuffle when rearranging, else table order. That order is written
 * to keyChars and to a keyMap of any other length. Key clicks and touches go to the listener, and
 * onLayout then records each key's place for the popups.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.util.SecureRandomSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The key grid of one keypad type: the keys of the type's key table (in random order when
 * rearranging) in rows, then a row of function keys. Reports presses to its IKeypadActionListener.
 */
public class KeypadView extends LinearLayout {
    /** Set by the licence check of the dialog keypads; 2 is verified. */
    public static int verifyState = 0;

    /**
     * The display size in pixels, taken once in the constructor.
     */
    public static class Metrics {
        public int width;
        public int height;
    }

    public int keyPadType;
    public RelativeLayout popupLayout;
    /**
     * Empty until build runs, then every key in build order with the function keys last; getKey
     * searches it.
     */
    public KeyButton[] keyViews = new KeyButton[0];
    public final Metrics metrics = new Metrics();
    /**
     * build sets keyLayout to the same layout object as keypadLayout.
     */
    public LinearLayout keyLayout;
    public LinearLayout keypadLayout;
    /** The key order of the last build (each char a key index), as KeypadViewDialog.keyChars. */
    public final StringBuffer keyChars = new StringBuffer();

    private final KeypadSettings settings;
    private final boolean rearrange;
    private final StringBuffer keyMap;
    private IKeypadActionListener listener;
    /**
     * The done key of the last build, shown or hidden by setCompleteBtnHide.
     */
    private KeyButton doneKey;

    /** keyMap, when given, holds the key order: an empty one gets the order built, a full one is built again. */
    public KeypadView(Context context, KeypadSettings settings, boolean rearrange, StringBuffer keyMap) {
        super(context);
        this.settings = settings;
        this.rearrange = rearrange;
        this.keyMap = keyMap;
        // The type is read once from settings; build and reArrangeKey use this copy.
        this.keyPadType = settings.currentKeypadType;
        this.metrics.width = context.getResources().getDisplayMetrics().widthPixels;
        this.metrics.height = context.getResources().getDisplayMetrics().heightPixels;
        setOrientation(VERTICAL);
        // build needs settings, keyMap and the type set above, so it runs last.
        build();
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.listener = listener;
    }

    public void reArrangeKey() {
        // Every row is cleared before rebuilding. A keyMap filled by the first build brings back
        // the same order; without a keyMap, rearranging gives a fresh shuffle.
        removeAllViews();
        build();
    }

    public float getScaleRate() {
        return 1.0f;
    }

    public boolean usesAltImages() {
        return settings.keypadStyle == 1;
    }

    public KeyButton getKey(int keyCode) {
        // A linear search in which the first key with that code wins; it returns null when this
        // build lacks the key, e.g. -4 on types below 5.
        for (KeyButton key : keyViews) {
            if (key.keyCode == keyCode) {
                return key;
            }
        }
        return null;
    }

    /** The key that TransKeyCtrl disables while the input is full (space; the number keypad has none). */
    public KeyButton getLimitedKey() {
        return getKey(-4);
    }

    /** The key popups need their landscape images. */
    public boolean needsLandscapePopup() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Shows the drawables of those names on the key, the second one while it is pressed. */
    public void setKeyImage(KeyButton key, String normal, String pressed) {
        Resources res = getResources();
        String pkg = getContext().getPackageName();
        // getIdentifier returns 0 for an unknown name, so that state is left out; if neither name
        // is found the key gets an empty StateListDrawable.
        int normalId = res.getIdentifier(normal, "drawable", pkg);
        int pressedId = res.getIdentifier(pressed, "drawable", pkg);
        StateListDrawable image = new StateListDrawable();
        // The pressed state goes in first because StateListDrawable uses the first matching state
        // set, and the empty set added below matches every state.
        if (pressedId != 0) {
            image.addState(new int[] {android.R.attr.state_pressed}, res.getDrawable(pressedId, null));
        }
        if (normalId != 0) {
            image.addState(new int[0], res.getDrawable(normalId, null));
        }
        key.setImageDrawable(image);
    }

    public void setCompleteBtnHide(boolean hide) {
        if (doneKey != null) {
            doneKey.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    private void build() {
        // count is the length of the type's key table; each char of keyMap and keyChars holds one
        // index below it.
        int count = TransKeyActivity.keyTable(keyPadType).length;
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            order.add(i);
        }
        // A keyMap is reused only when its length equals count; e.g. a 10-char map for a 12-key
        // table is ignored and rebuilt.
        if (keyMap != null && keyMap.length() == count) {
            for (int i = 0; i < count; i++) {
                order.set(i, (int) keyMap.charAt(i));
            }
        } else if (rearrange || KeypadFactory.reArrange) {
            SecureRandomSource random = SecureRandomSource.getInstance();
            // Fisher-Yates shuffle: each i, from the end down, swaps with a random j in 0..i, so
            // every order is equally likely.
            for (int i = order.size() - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                // order.set returns the old value at i, so this one statement swaps entries i and
                // j.
                order.set(j, order.set(i, order.get(j)));
            }
        }
        keyChars.setLength(0);
        for (int index : order) {
            keyChars.append((char) index);
        }
        // A keyMap of any other length is replaced with this order, so the next build repeats it.
        if (keyMap != null && keyMap.length() != count) {
            keyMap.setLength(0);
            for (int index : order) {
                keyMap.append((char) index);
            }
        }
        List<KeyButton> keys = new ArrayList<KeyButton>();
        keypadLayout = new LinearLayout(getContext());
        keypadLayout.setOrientation(VERTICAL);
        keyLayout = keypadLayout;
        // Type 4 puts three keys in a row and every other type ten; the last row may be short.
        int columns = keyPadType == 4 ? 3 : 10;
        LinearLayout row = null;
        for (int i = 0; i < order.size(); i++) {
            // Every columns-th key opens a new row; e.g. 26 keys at ten a row give rows of 10, 10
            // and 6.
            if (i % columns == 0) {
                row = addRow();
            }
            int index = order.get(i);
            KeyButton key = addKey(row, index, keys);
            // The character from TransKeyCipher.DEC_WORD of the table entry becomes the key's
            // spoken description.
            key.setContentDescription(String.valueOf((char) TransKeyCipher.DEC_WORD(TransKeyActivity.keyTable(keyPadType)[index])));
        }
        // The function row: shift and symbols for types 5 to 8, back for type 9, space for 5 and
        // up, then delete and done on every type.
        row = addRow();
        if (keyPadType >= 5 && keyPadType <= 8) {
            addKey(row, -6, keys).setContentDescription("\u21e7");
            addKey(row, -2, keys).setContentDescription("!#");
        } else if (keyPadType == 9) {
            addKey(row, -3, keys).setContentDescription("ABC");
        }
        if (keyPadType >= 5) {
            addKey(row, -4, keys).setContentDescription("\u2423");
        }
        addKey(row, -8, keys).setContentDescription("\u232b");
        doneKey = addKey(row, -5, keys);
        doneKey.setContentDescription("\u2713");
        keyViews = keys.toArray(new KeyButton[0]);
        addView(keypadLayout);
    }

    /** Records each key's place in the keypad, for the popups drawn over it. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This runs after the children are placed, so each key's window location is known.
        super.onLayout(changed, l, t, r, b);
        int[] origin = new int[2];
        int[] place = new int[2];
        getLocationInWindow(origin);
        for (KeyButton key : keyViews) {
            key.getLocationInWindow(place);
            // Positions are relative to this view's top-left corner. keyCode goes in as keyIndex,
            // the row is 0, and the column is the key's place within its row.
            key.setGeometry(key.keyCode, place[0] - origin[0], place[1] - origin[1],
                    key.getWidth(), key.getHeight(), 0, ((ViewGroup) key.getParent()).indexOfChild(key), null);
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        keypadLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    @SuppressLint("ClickableViewAccessibility")
    private KeyButton addKey(LinearLayout row, int keyCode, List<KeyButton> keys) {
        final KeyButton key = new KeyButton(getContext(), keyCode);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are dropped.
                if (listener != null) {
                    listener.onKey(key);
                }
            }
        });
        key.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    // A down reports the key for its popup; any other action, up or move included,
                    // reports null to clear it.
                    listener.onDrawPopup(event.getAction() == MotionEvent.ACTION_DOWN ? key : null);
                }
                // Returning false leaves the event to the button, so its click and pressed image
                // still happen.
                return false;
            }
        });
        // Width 0 with weight 1 shares the row equally among its keys.
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        keys.add(key);
        return key;
    }
}
