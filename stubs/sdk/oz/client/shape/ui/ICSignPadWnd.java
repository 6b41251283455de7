// Stand-in for the OZ report viewer SDK's sign-pad input component (renderer side, not rebuilt):
// the settings a sign-pad window reads (icon positions, tooltip, group bounds), the rows and
// buttons it fills in, and closeWindow() for the viewer's teardown.
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.client.shape.ui.view.OZSignPadEraseGroupVIew;
import oz.main.OZStorage;
import oz.util.OZButton;

public class ICSignPadWnd extends FrameLayout {
    public static final int ACTION_PREV = 4, ACTION_NEXT = 5, ACTION_INIT = 6, ACTION_CONFIRM = 7;

    public LinearLayout linearLayoutViewerTop, linearLayoutViewerBottom, linearLayoutSignTop, linearLayoutSignBottom;
    public LinearLayout OZTooltipTextLayout, OZTooltipTextLayout_Top;
    public OZButton OZSignPadPrevButton, OZSignPadNextButton, OZSignPadInitButton, OZSignPadConfirmButton;

    /** 1 viewer top, 2 viewer bottom, 3 sign top, 4 sign bottom; prev/next 5..8 are the left-side variants. */
    private int signPadIconPos = 2, signPadPrevNextIconPos = 0;
    private String tooltip = "";
    private boolean enablePrevNext = false, showEraseButton = false;
    private final RectF groupRect = new RectF();
    private float buttonLayerWidth;

    public ICSignPadWnd(Context context) {
        super(context);
    }

    public void closeWindow() {
        removeAllViews();
    }

    public int getSignPadIconPos() { return signPadIconPos; }
    public int getSignPadPrevNextIconPos() { return signPadPrevNextIconPos; }
    public RectF getGroupRect() { return groupRect; }
    public boolean hasTooltip() { return tooltip != null && tooltip.length() > 0; }
    public boolean isEnablePrevNext() { return enablePrevNext; }
    public boolean isShowPrevNextBtn() { return enablePrevNext && signPadPrevNextIconPos > 0; }
    public boolean isShowEraseButton() { return showEraseButton; }
    public float getOZInputComponentTitleTextSize() { return 14f; }
    public void setButtonLayerWidth(float width) { buttonLayerWidth = width; }

    public int getTooltipHeight() {
        return hasTooltip() ? OZStorage.padding_20 + OZStorage.padding_10 : 0;
    }

    public LinearLayout getTooltipLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(tooltip);
        layout.addView(text);
        return layout;
    }

    public TextView getTooltipTextView() {
        TextView text = new TextView(getContext());
        text.setText(tooltip);
        return text;
    }

    public LinearLayout getTooltipTopLayout(TextView text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.addView(text);
        return layout;
    }

    /** Shows the tooltip row that has room for it. */
    public void setTooltipTextLayout() {
        if (OZTooltipTextLayout != null) OZTooltipTextLayout.setVisibility(hasTooltip() ? VISIBLE : GONE);
    }

    public OZButton getPrevButton() { return button(ACTION_PREV, "prev"); }
    public OZButton getNextButton() { return button(ACTION_NEXT, "next"); }
    public OZButton getInitButton_signpadZoom() { return button(ACTION_INIT, "reset"); }
    public OZButton getCompleteButton_signpadZoom() { return button(ACTION_CONFIRM, "ok"); }

    public OZSignPadEraseGroupVIew getEraseGroup() {
        return new OZSignPadEraseGroupVIew(getContext());
    }

    public void addViewbutton(LinearLayout parent, OZButton button) {
        parent.addView(button);
    }

    public void linearLayoutSetting(LinearLayout layout) {
        layout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void linearLayoutPreNextSetting(LinearLayout layout) {
        layout.setOrientation(LinearLayout.HORIZONTAL);
    }

    private OZButton button(int action, String label) {
        OZButton b = new OZButton(getContext(), action);
        b.setText(label);
        return b;
    }
}
