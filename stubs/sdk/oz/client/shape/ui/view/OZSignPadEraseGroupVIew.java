// Stand-in for the OZ report viewer SDK's sign-pad eraser button group: a row that takes a spacer
// view at a slot and lays its children out again on forceUpdate().
package oz.client.shape.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class OZSignPadEraseGroupVIew extends LinearLayout {
    public OZSignPadEraseGroupVIew(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setDummyView(int index, View view) {
        addView(view, Math.min(index, getChildCount()));
    }

    public void forceUpdate() {
        requestLayout();
        invalidate();
    }
}
