// Stand-in for the OZ report viewer SDK's sign-pad window base (renderer side, not rebuilt): a
// frame holding the signing surface, built for the sign-pad component (getICParent) at the given
// scale; subclasses add the button rows around it.
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OZSignPadWndBase extends FrameLayout {
    private final ICSignPadWnd parent;
    private final View signLayout;
    protected final float ratioX, ratioY, width, height;
    protected final boolean initDataFlag;

    public OZSignPadWndBase(Context context, ICSignPadWnd parent, float ratioX, float ratioY, float w, float h, boolean initDataFlag) {
        super(context);
        this.parent = parent;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.width = w;
        this.height = h;
        this.initDataFlag = initDataFlag;
        FrameLayout base = new FrameLayout(context);
        initBaseLayout(base);
        signLayout = new View(context);
        base.addView(signLayout, new FrameLayout.LayoutParams((int) (w * ratioX), (int) (h * ratioY)));
        addView(base);
        addOtherLayout(base);
    }

    public ICSignPadWnd getICParent() {
        return parent;
    }

    public View getSignLayout() {
        return signLayout;
    }

    protected abstract void addOtherLayout(FrameLayout baseLayout);

    protected void initBaseLayout(FrameLayout baseLayout) {
    }
}
