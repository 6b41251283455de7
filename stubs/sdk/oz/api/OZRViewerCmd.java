// Stand-in for the OZ report viewer SDK's document command interface (the report document's
// globals, paper size, title, events), as OZReportViewerImpl's Document_* methods call it.
package oz.api;

public abstract class OZRViewerCmd {
    public abstract Object GetGlobal(String name);
    public abstract Object GetGlobal(String name, int docIndex);
    public abstract boolean SetGlobal(String name, Object value);
    public abstract boolean SetGlobal(String name, Object value, int docIndex);
    public abstract float GetPaperWidth();
    public abstract float GetPaperHeight();
    public abstract String GetTitle();
    public abstract boolean PingOZServer(String url);
    public abstract boolean PingOZServer(String url, int timeout);
    public abstract boolean SetChartStyle(String style);
    public abstract String TriggerExternalEvent();
    public abstract String TriggerExternalEvent(String p1);
    public abstract String TriggerExternalEvent(String p1, String p2);
    public abstract String TriggerExternalEvent(String p1, String p2, String p3);
    public abstract String TriggerExternalEvent(String p1, String p2, String p3, String p4);
    public abstract String TriggerExternalEventByDocIndex(int docIndex);
    public abstract String TriggerExternalEventByDocIndex(int docIndex, String p1);
    public abstract String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2);
    public abstract String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2, String p3);
    public abstract String TriggerExternalEventByDocIndex(int docIndex, String p1, String p2, String p3, String p4);
    public abstract String TriggerLocationUpdated(String latitude, String longitude);
    public abstract String TriggerLocationUpdatedByDocIndex(int docIndex, String latitude, String longitude);
}
