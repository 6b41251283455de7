// Stand-in for the OZ report viewer SDK's sign-pad input component (renderer side, not rebuilt):
// the window the viewer closes when it is disposed.
package oz.client.shape.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class ICSignPadWnd extends FrameLayout {
    public ICSignPadWnd(Context context) {
        super(context);
    }

    public void closeWindow() {
        removeAllViews();
    }
}
