/*
 * Walks a view tree recursively and grows or shrinks each TextView's text by a fixed 2 dp step,
 * skipping the view whose id matches the topTitleView resource.
 */
package kr.co.cu.commonmodule.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextSizeChangeUtil {
    private static final String TAG = TextSizeChangeUtil.class.getSimpleName();

    public static void changeSize(ViewGroup vg, boolean isIncrease) {
        for(int v=0; v < vg.getChildCount(); v++){
            View childView = vg.getChildAt(v);
            // Views without an id are always processed; others only when their id differs from
            // topTitleView's, which is looked up again for each child. If that name is missing,
            // getResID returns -1 (equal to NO_ID), so no view is skipped.
            if(childView.getId() == View.NO_ID || childView.getId() != ResourceUtil.getResID(vg.getContext(), "id", "topTitleView")) {
                // Non-empty groups recurse; empty ViewGroups are left unchanged.
                if (childView instanceof ViewGroup && ((ViewGroup) childView).getChildCount() > 0) {
                    changeSize(((ViewGroup) childView), isIncrease);
                } else if (childView instanceof TextView) {
                    TextView tv = ((TextView) childView);
                    float size = tv.getTextSize();
                    if (isIncrease) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + dpToPx(childView.getContext()));
                    } else {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - dpToPx(childView.getContext()));
                    }
                }
            }
        }
    }

    public static void changeSize(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() + dpToPx(tv.getContext()));
    }

    /**
     * Converts 2 dp to pixels and truncates; a density of 2.75 gives 5.5, which becomes 5 px.
     */
    private static int dpToPx(Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        return (int)px;
    }
}
