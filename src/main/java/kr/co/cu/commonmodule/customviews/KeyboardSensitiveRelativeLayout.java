package kr.co.cu.commonmodule.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports the soft keyboard: when its height shrinks by more than a quarter
 * it reports true (keyboard shown), when it grows back it reports false (keyboard hidden).
 */
public class KeyboardSensitiveRelativeLayout extends RelativeLayout {

    public interface OnKeyboardShowHideListener {
        void onKeyboardShowHide(boolean shouldHide);
    }

    private OnKeyboardShowHideListener mListener;

    public KeyboardSensitiveRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(OnKeyboardShowHideListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null || oldh == 0 || h == oldh) {
            return;
        }
        if (h < oldh - oldh / 4) {
            mListener.onKeyboardShowHide(true);
        } else if (h > oldh + h / 4) {
            mListener.onKeyboardShowHide(false);
        }
    }
}
