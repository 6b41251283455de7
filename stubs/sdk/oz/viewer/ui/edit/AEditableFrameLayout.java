// Stand-in for the OZ report viewer SDK's editable-layer frame: a frame bound to the editing base
// view, with the rect and position an edit started from.
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class AEditableFrameLayout extends FrameLayout {
    protected final AEditableBaseView m_baseView;
    protected RectF mOriObjRect;
    protected PointF mOriPos;

    public AEditableFrameLayout(Context context, AEditableBaseView baseView) {
        super(context);
        m_baseView = baseView;
    }

    public AEditableBaseView getBaseView() {
        return m_baseView;
    }
}
