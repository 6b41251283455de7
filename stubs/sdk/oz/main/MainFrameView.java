// Stand-in for the OZ report viewer SDK's main frame (renderer side, not rebuilt): its overlay
// layer's comment manager places a picked image on the overlay.
package oz.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MainFrameView extends FrameLayout {
    public boolean m_isPng;
    private final OverlayLayout overlay;

    public MainFrameView(Context context) {
        super(context);
        overlay = new OverlayLayout(context);
        addView(overlay);
    }

    public OverlayLayout getOverlayLayout() {
        return overlay;
    }

    public void removeAllObject() {
        overlay.removeAllViews();
    }

    public static class OverlayLayout extends FrameLayout {
        private final CommentManager commentManager = new CommentManager(this);

        public OverlayLayout(Context context) {
            super(context);
        }

        public CommentManager getCommentManager() {
            return commentManager;
        }
    }

    public static class CommentManager {
        private final OverlayLayout overlay;

        CommentManager(OverlayLayout overlay) {
            this.overlay = overlay;
        }

        public void openImage(Bitmap bitmap) {
            ImageView image = new ImageView(overlay.getContext());
            image.setImageBitmap(bitmap);
            overlay.addView(image);
        }
    }
}
