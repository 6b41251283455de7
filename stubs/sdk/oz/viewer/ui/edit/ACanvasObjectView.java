// Stand-in for the OZ report viewer SDK's editable object (an image or memo on the editing
// canvas): its rect, the touch state the tracker drives, and the tracker's handle bitmaps.
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

public class ACanvasObjectView extends AEditableFrameLayout {
    public float m_icon_size = 40f, m_icon_size3_4 = 30f;
    /** Handle centres: rotate, resize, height, width, forward, back, delete. */
    public Point[] mPoints = new Point[7];
    public Bitmap m_bitmapSize, m_bitmapForeground, m_bitmapBackground, m_bitmapDeleteImamge;

    private final RectF rect = new RectF();
    private final RectF realRect = new RectF();
    private int changeMode = -1, oldChangeMode = -1;
    private boolean move, moveMode, up = true;
    private float oldX, oldY;

    public ACanvasObjectView(Context context, AEditableBaseView baseView) {
        super(context, baseView);
        for (int i = 0; i < mPoints.length; i++) mPoints[i] = new Point();
        Bitmap handle = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        m_bitmapSize = m_bitmapForeground = m_bitmapBackground = m_bitmapDeleteImamge = handle;
    }

    public RectF getRect() { return rect; }
    public void setRect(RectF r) { rect.set(r); }
    public void setRect(float l, float t, float r, float b) { rect.set(l, t, r, b); }
    public RectF getRealRect() { return realRect; }
    public void setRealRect(RectF r) { realRect.set(r); }
    public int getChangeMode() { return changeMode; }
    public int getOldChangeMode() { return oldChangeMode; }
    public void setChangeMode(int mode) { oldChangeMode = changeMode; changeMode = mode; }
    public boolean isMove() { return move; }
    public void setIsMove(boolean move) { this.move = move; }
    public boolean isMoveMode() { return moveMode; }
    public void setIsMoveMode(boolean moveMode) { this.moveMode = moveMode; }
    public boolean isUp() { return up; }
    public void setIsUp(boolean up) { this.up = up; }
    public void setItemOldXY(float x, float y) { oldX = x; oldY = y; }
    public float getItemOldX() { return oldX; }
    public float getItemOldY() { return oldY; }
}
