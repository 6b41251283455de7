// Stand-in for the OZ report viewer SDK's entry point. The native renderer (skia/ozrv) is not
// rebuilt: createViewer gives the plain stand-in viewer, OZParamReportViewer.
package oz.api;

import android.view.ViewGroup;

public class OZReportAPI {
    /** params: the report's parameter lines, "key=value" separated by "\n". */
    public static OZReportViewer createViewer(ViewGroup parent, OZReportCommandListener listener, String params) {
        return new OZParamReportViewer(parent, listener, params);
    }
}
