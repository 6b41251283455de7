// Stand-in for the OZ report viewer SDK's memo object on the editing canvas: its text settings,
// drag offset and position, and the controller that keeps its properties.
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class ACanvasMemoView extends ACanvasObjectView {
    public Bitmap m_bitmapSetting;
    private final MemoInfo memoInfo = new MemoInfo();
    private final MemoController controller = new MemoController();
    private float itemX, itemY;
    private final PointF memoPos = new PointF(), memoRealPos = new PointF();

    /** Fill and font colour as six hex digits without '#'. */
    public static class MemoInfo {
        private String fillColor = "FFFF99", fontColor = "000000";

        public String getFillColor() { return fillColor; }
        public void setFillColor(String c) { fillColor = c; }
        public String getFontColor() { return fontColor; }
        public void setFontColor(String c) { fontColor = c; }
    }

    /** The memo's saved rect and settings. */
    public static class MemoController {
        RectF rect = new RectF();
        MemoInfo info;
        boolean menuShown;

        public void setProperties(RectF rect, MemoInfo info) {
            this.rect.set(rect);
            this.info = info;
        }

        public void showMenuView() {
            menuShown = true;
        }
    }

    public ACanvasMemoView(Context context, AEditableBaseView baseView) {
        super(context, baseView);
        m_bitmapSetting = m_bitmapSize;
    }

    public MemoInfo getMemoInfo() { return memoInfo; }
    public MemoController getController() { return controller; }
    public MemoController getMemoController() { return controller; }
    public float getItemX() { return itemX; }
    public float getItemY() { return itemY; }
    public void setItemXY(float x, float y) { itemX = x; itemY = y; }
    public PointF getItemMemoXYPos() { return memoPos; }
    public void setItemMemoXYPos(int x, int y) { memoPos.set(x, y); }
    public void setItemMemoRealXYPos(PointF p) { memoRealPos.set(p); }
}
