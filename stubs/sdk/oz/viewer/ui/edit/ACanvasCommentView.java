// Stand-in for the OZ report viewer SDK's comment layer on the editing canvas.
package oz.viewer.ui.edit;

import android.content.Context;
import android.widget.FrameLayout;

public class ACanvasCommentView extends FrameLayout {
    public ACanvasCommentView(Context context) {
        super(context);
    }
}
