// Stand-in for the OZ report viewer SDK's window button: a Button with the action it triggers.
package oz.util;

import android.content.Context;
import android.widget.Button;

public class OZButton extends Button {
    private int action;

    public OZButton(Context context, int action) {
        super(context);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
