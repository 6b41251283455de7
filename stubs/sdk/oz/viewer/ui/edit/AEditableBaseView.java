// Stand-in for the OZ report viewer SDK's image/memo editor base (renderer side, not rebuilt): the
// editing canvas (m_imageEditor_middle_Layout, scaled), its destination rect, the objects'
// controllers in drawing order, and the selected object.
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AEditableBaseView extends FrameLayout {
    public static ACanvasObjectView m_selectedObject;

    public final ArrayList<Object> m_ctrlArrayList = new ArrayList<>();
    public final CanvasLayout m_imageEditor_middle_Layout;
    private final RectF dstRect = new RectF();
    private boolean dirty;

    /** The canvas the objects sit on, shown at a scale; touches are mapped into its space. */
    public static class CanvasLayout extends FrameLayout {
        private float scale = 1f;

        public CanvasLayout(Context context) {
            super(context);
        }

        public float getCanvasScale() {
            return scale;
        }

        public void setCanvasScale(float scale) {
            this.scale = scale;
        }

        public Point getScaledTouch(float x, float y) {
            return new Point((int) (x / scale), (int) (y / scale));
        }
    }

    public AEditableBaseView(Context context) {
        super(context);
        m_imageEditor_middle_Layout = new CanvasLayout(context);
        addView(m_imageEditor_middle_Layout);
    }

    public RectF getDstRect() {
        return dstRect;
    }

    public float getEditableViewWidth() {
        return dstRect.width();
    }

    public float getEditableViewHeight() {
        return dstRect.height();
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
