// Stand-in for the OZ report viewer SDK's document commands (native, bound by nativeDocument; not
// rebuilt): globals are kept per document index in memory, the paper is A4 in points, there is
// no report server to ping and no report script to receive events, so events answer "".
package oz.api;

import java.util.HashMap;
import java.util.Map;

public class OZRViewerCmdImpl extends OZRViewerCmd {
    private final Map<String, Object> globals = new HashMap<>();

    @Override public Object GetGlobal(String name) { return GetGlobal(name, 0); }
    @Override public Object GetGlobal(String name, int docIndex) { return globals.get(docIndex + ":" + name); }
    @Override public boolean SetGlobal(String name, Object value) { return SetGlobal(name, value, 0); }
    @Override public boolean SetGlobal(String name, Object value, int docIndex) {
        globals.put(docIndex + ":" + name, value);
        return true;
    }
    @Override public float GetPaperWidth() { return 595f; }
    @Override public float GetPaperHeight() { return 842f; }
    @Override public String GetTitle() { return ""; }
    @Override public boolean PingOZServer(String url) { return false; }
    @Override public boolean PingOZServer(String url, int timeout) { return false; }
    @Override public boolean SetChartStyle(String style) { return false; }
    @Override public String TriggerExternalEvent() { return ""; }
    @Override public String TriggerExternalEvent(String p1) { return ""; }
    @Override public String TriggerExternalEvent(String p1, String p2) { return ""; }
    @Override public String TriggerExternalEvent(String p1, String p2, String p3) { return ""; }
    @Override public String TriggerExternalEvent(String p1, String p2, String p3, String p4) { return ""; }
    @Override public String TriggerExternalEventByDocIndex(int docIndex) { return ""; }
    @Override public String TriggerExternalEventByDocIndex(int docIndex, String p1) { return ""; }
    @Override public String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2) { return ""; }
    @Override public String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2, String p3) { return ""; }
    @Override public String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2, String p3, String p4) { return ""; }
    @Override public String TriggerLocationUpdated(String latitude, String longitude) { return ""; }
    @Override public String TriggerLocationUpdatedByDocIndex(int docIndex, String latitude, String longitude) { return ""; }
}
