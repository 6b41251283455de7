// Stand-in for the OZ report viewer SDK's viewer base: what a host calls on a created viewer.
package oz.api;

public abstract class OZReportViewer {
    /** Runs a viewer command ("save<format>" exports) with its parameter lines split by the delimiter. */
    public abstract int ScriptEx(String command, String script, String delimiter);

    public abstract void dispose();
}
