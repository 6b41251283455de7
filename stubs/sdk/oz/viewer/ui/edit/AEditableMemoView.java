// Stand-in for the OZ report viewer SDK's memo settings popup: a dialog over the memo's settings.
package oz.viewer.ui.edit;

import android.app.AlertDialog;
import android.content.Context;

public class AEditableMemoView {
    private final Context context;
    private final ACanvasMemoView.MemoInfo info;

    public AEditableMemoView(Context context, AEditableBaseView baseView, ACanvasMemoView.MemoInfo info) {
        this.context = context;
        this.info = info;
    }

    public void openMenuDialog() {
        new AlertDialog.Builder(context).setMessage("#" + info.getFillColor() + " / #" + info.getFontColor()).show();
    }
}
