// Stand-in for the OZ report viewer SDK's image object on the editing canvas: the ImageView, its
// matrix and rotation, and the controller that keeps its properties.
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class ACanvasImageView extends ACanvasObjectView {
    public Bitmap m_bitmap, m_bitmapRotate, m_bitmapSizeWidth, m_bitmapSizeHeight;
    public float m_degrees, m_borderRect_last_degree;
    private final ImageView view;
    private final ImageController controller = new ImageController();

    /** The image's saved rect, rotation and bitmap. */
    public static class ImageController {
        RectF rect = new RectF();
        float degrees;
        Bitmap bitmap;

        public void setProperties(RectF rect, float degrees, Bitmap bitmap) {
            this.rect.set(rect);
            this.degrees = degrees;
            this.bitmap = bitmap;
        }
    }

    public ACanvasImageView(Context context, AEditableBaseView baseView, Bitmap bitmap) {
        super(context, baseView);
        m_bitmap = bitmap;
        m_bitmapRotate = m_bitmapSizeWidth = m_bitmapSizeHeight = m_bitmapSize;
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageBitmap(bitmap);
        addView(view);
    }

    public ImageView getView() { return view; }
    public Matrix getImageMatrix() { return view.getImageMatrix(); }
    public void setImageMatrix(Matrix m) { view.setImageMatrix(m); }
    public ImageController getController() { return controller; }
    public ImageController getImageController() { return controller; }

    public void setRectWithSize(Rect r) {
        setRect(new RectF(r));
    }

    /** Drops the transient rotation: the saved matrix is the one on the view. */
    public void clearView() {
        m_borderRect_last_degree = m_degrees;
    }
}
