/*
 * Wraps one PopupWindow around a FrameLayout. Callers fill it with addActionItem, show it below an
 * anchor, and later dismiss it or check isShowing. The root view is kept between shows, so
 * removeAllActionItem must run before a new keypad is added.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/** The popup window that TransKeyPopOver shows its keypad in, below an anchor view. */
public class QuickAction {
    private final PopupWindow window;
    private final FrameLayout rootView;
    private int animStyle;

    public QuickAction(Context context) {
        rootView = new FrameLayout(context);
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, with outside touches enabled, lets a touch outside the
        // window dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    /** 1 to 5: the caller asked for an animation; the popover's own animations are not in this tree. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public View getRootView() {
        return rootView;
    }

    public void removeAllActionItem() {
        rootView.removeAllViews();
    }

    public void addActionItem(View item) {
        rootView.addView(item);
    }

    public void show(View anchor, int yOffset, int height) {
        window.setHeight(height);
        // Any nonzero style picks the platform dialog animation; 0 shows the window with no
        // animation.
        window.setAnimationStyle(animStyle != 0 ? android.R.style.Animation_Dialog : 0);
        // An x offset of 0 lines up the left edges, and yOffset moves the window down from the
        // anchor's bottom.
        window.showAsDropDown(anchor, 0, yOffset);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }
}
