// Stand-in for the OZ report viewer SDK's command listener (the four callbacks the app implements).
package oz.api;

public abstract class OZReportCommandListener {
    public void OZCommand(String command, String param) {
    }

    public void OZUserActionCommand(String command, String param) {
    }

    public void OZErrorCommand(String errCode, String errMsg, String errDtlMsg, String reportName) {
    }

    public void OZExportCommand(String result, String kind, String mode, String option, String filePath) {
    }
}
