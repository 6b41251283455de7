// Stand-in for the OZ report viewer SDK's page view (the renderer draws pages into it; not rebuilt).
package oz.main;

import android.content.Context;
import android.widget.FrameLayout;

public class OZPageView extends FrameLayout {
    public OZPageView(Context context) {
        super(context);
    }

    public void removeAllObject() {
        removeAllViews();
    }
}
