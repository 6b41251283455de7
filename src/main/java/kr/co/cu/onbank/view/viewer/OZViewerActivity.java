/*
 * Displays a report in an embedded OZ report viewer, built from a newline-separated parameter
 * string passed in the launching Intent, and can export the report to the Download folder.
 * onCreate reads the extras and lays out the bottom area from isSave, formType and keywords in the
 * title. It then appends one viewer option and calls openViewer. The command listener turns viewer
 * errors into a RESULT_CANCELED result carrying JSON, and export results into RESULT_OK after a
 * media scan. The save button runs viewerFileSave, which sends an export script to the live
 * viewer, so mViewer must exist when it is tapped; onDestroy disposes it.
 */
package kr.co.cu.onbank.view.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.utils.DateUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONException;
import org.json.JSONObject;

import oz.api.OZReportAPI;
import oz.api.OZReportCommandListener;
import oz.api.OZReportViewer;

public class OZViewerActivity extends BaseActivity {
    private static final String TAG = OZViewerActivity.class.getSimpleName();

    /**
     * Viewer parameter string with one key=value per line; onCreate appends a line to it, and
     * viewerFileSave searches it for the report name line.
     */
    String value;
    String title;
    String formType;
    /**
     * When true the save area is shown and the close button returns RESULT_CANCELED; otherwise
     * closing returns RESULT_OK.
     */
    boolean isSave = false;
    ViewGroup parent_layout;

    ViewGroup info1;
    ViewGroup info2;

    TextView textInfo1;


    OZReportViewer mViewer;


    /**
     * Export command name and file format; a saveType extra of pdf turns these into savepdf and
     * pdf.
     */
    String saveType ="savepng";
    String format ="png";

    static {
        // Native libraries are loaded once, when the class is initialized; any Throwable is caught
        // and logged, so class initialization does not abort.
        try {
            System.loadLibrary("skia_android");
            System.loadLibrary("ozrv");
            System.loadLibrary("ozrvpack_pdfwriter");
            System.loadLibrary("ozrvpack_xlsxwriter");
            LogUtil.i(TAG, "load library success");
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getLocalizedMessage(), e);
            Log.e("LOAD_TEST", "load library fail");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oz_viewer);
        mVaccineCheckRm();

        if (getIntent().hasExtra("value")) {
            value = getIntent().getStringExtra("value");
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("isSave")){
            isSave = getIntent().getBooleanExtra("isSave",false);
        }

        if (getIntent().hasExtra("saveType")){
            saveType = "save"+getIntent().getStringExtra("saveType");
            format = getIntent().getStringExtra("saveType");
        }

        if (getIntent().hasExtra("formType")){
            formType = getIntent().getStringExtra("formType");
        }

        // An empty or missing title extra falls back to the default viewer title string.
        if(StringUtil.isEmptyString(title)) {
            title = getString(R.string.title_ozviewer);
        }

        TopTitleView mTopTitleView = (TopTitleView)findViewById(R.id.topTitleView);
        mTopTitleView.findViewById(R.id.btnRight).setContentDescription("팝업닫기");
        mTopTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSave){
                    setResult(RESULT_CANCELED);
                }else{
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        mTopTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, title);

        parent_layout = findViewById(R.id.ozviewer_parent_view);
        info1 = findViewById(R.id.info1);
        info2 = findViewById(R.id.info2);
        textInfo1 = findViewById(R.id.textInfo1);

        Button btnConfirm = findViewById(R.id.btnConfirm);
        String contentDesc;
        // In save mode formType chooses the layout: 1 keeps info1 and wires the confirm button, 0
        // hides the confirm button and both info areas, and any other value picks guidance text by
        // a keyword in the title.
        if(isSave) {
            contentDesc = title+"-하단 저장버튼 클릭 후 다운로드 하여 상세 내용 확인";
            findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSave).setOnClickListener(this);

            if(formType.equals("1")) {
                findViewById(R.id.btnConfirm).setOnClickListener(this);

                info2.setVisibility(View.GONE);
                textInfo1.setVisibility(View.GONE);
            }else if (formType.equals("0")){
                btnConfirm.setVisibility(View.GONE);
                info2.setVisibility(View.GONE);
                info1.setVisibility(View.GONE);
            }
            else{
                // The first matching keyword wins, so a title containing both 사본 and 확인증 gets the
                // 사본 text; a title matching none gets dps_save_info.
                if(title.contains("사본")){
                    textInfo1.setText(R.string.account_save_info1);
                    info2.setVisibility(View.VISIBLE);
                }else if (title.contains("확인증")){
                    textInfo1.setText(R.string.transfer_save_info);
                    info2.setVisibility(View.GONE);
                }
                else if (title.contains("사용내역서")){
                    textInfo1.setText("");
                    info1.setVisibility(View.GONE);
                    info2.setVisibility(View.GONE);
                }
                else if (title.contains("청약서")){
                    textInfo1.setText("");
                }
                else {
                    textInfo1.setText(R.string.dps_save_info);
                    info2.setVisibility(View.GONE);
                }
            }
        }else{
            contentDesc = title+"뷰어";
            findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        }
        parent_layout.setContentDescription(contentDesc);

        // Adds one more parameter line that switches off the viewer's own error message display.
        value = value + "\nviewer.showerrormessage=false";

        openViewer(value);
    }

    /**
     * Disposes any current viewer before creating a new one inside parent_layout, so only one is
     * attached; ozReportCommandListener receives its callbacks.
     */
    private void openViewer(String value) {
        closeViewer();
        mViewer = OZReportAPI.createViewer(parent_layout, ozReportCommandListener ,value);
    }

    /**
     * Packs the error fields into a JSON string under the value extra and finishes with
     * RESULT_CANCELED. If a put throws, the remaining keys are skipped, but the partial object is
     * still sent.
     */
    private void sendError(String code, String msg,String dtlMsg , String reportName){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code",code);
            jsonObject.put("msg",msg);
            jsonObject.put("dtlMsg",dtlMsg);
            jsonObject.put("reportNm",reportName);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }

        Intent intent = new Intent();
        intent.putExtra("value",jsonObject.toString());
        setResult(RESULT_CANCELED,intent);//ERROR 감지
        finish();
    }

    /**
     * A result code of "1" counts as success: the exported file path is broadcast to the media
     * scanner, then the activity closes with RESULT_OK. Any other code only shows a toast and
     * keeps the viewer open.
     */
    private void sendSave(String code, String kind,String mode , String option, String filePath){
        if(code.equals("1")) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            setResult(RESULT_OK);
            finish();
        }else{
            Toast.makeText(this,"저장 실패",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * OZCommand and OZUserActionCommand only log; the error and export callbacks end the activity
     * through sendError and sendSave.
     */
    private OZReportCommandListener ozReportCommandListener = new OZReportCommandListener() {
        @Override
        public void OZCommand(String command, String param) {
            LogUtil.e(TAG, "OZCommand : " + command + " // " + param);
        }

        @Override
        public void OZUserActionCommand(String command, String param) {
            LogUtil.e(TAG, "OZUserActionCommand : " + command + " // " + param);
        }

        @Override
        public void OZErrorCommand(String errCode, String errMsg, String errDtlMsg, String reportName) {
            LogUtil.e(TAG, "OZErrorCommand : " + errCode+ " // " + errMsg+ " // " + errDtlMsg + " // " + reportName);
            sendError(errCode,errMsg,errDtlMsg,reportName);
        }

        @Override
        public void OZExportCommand(String result, String kind, String mode, String option, String filePath) {
            LogUtil.e(TAG, "OZExportCommand : " + result+ " // " + kind+ " // " + mode + " // " + option + " // " + filePath);
            sendSave(result,kind,mode,option,filePath);
        }


    };

    /**
     * The null check and reset let openViewer and onDestroy both call this without disposing the
     * same viewer twice.
     */
    private void closeViewer() {
        if (mViewer != null) {
            mViewer.dispose();
            mViewer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        closeViewer();
    }


    /**
     * Handles btnSave, and btnConfirm when formType is 1; confirm closes with RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() ==R.id.btnSave){
            viewerFileSave();
        }else if (v.getId() == R.id.btnConfirm){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Builds a silent export script and runs it on the current viewer, with saveType as the
     * command and newline as the separator. The file name stays sample unless a parameter line
     * mentions connection.reportname. In that case the name becomes the title, an underscore and a
     * 12-digit yyMMddHHmmss timestamp.
     */
    private void viewerFileSave(){
        String fileName = "sample";
        String[] valueSplit = value.trim().split("\n");
        for(String str : valueSplit)
        {
            if(str.contains("connection.reportname")){
                String[] fileSplit = str.trim().split("/");
                String now = DateUtil.getNowDate("yyMMddHHmmss");
                fileName = title+"_"+now;
                break;
            }
        }
        String download = "";
        // From Android Q on, the shared Download path is a fixed string; earlier versions ask
        // Environment for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            download = "/storage/emulated/0/Download";
        else
            download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();


        // Each option is one key=value line ending in a newline, matching the separator passed to
        // ScriptEx; export.path is given a trailing slash.
        String script1 = "export.mode=silent\n";
        String script2 = "export.confirmsave=false\n";
        String script3 = "export.filename="+fileName +"\n";
        String script4 = "export.format="+format +"\n";
        String script5 = "viewer.exportcommand=true\n";
        String script6 = "viewer.largebundle=true\n";
        String script7 = "export.largebundle=true\n";
        String script8 = "export.saveonefile=false\n";
        String script9 = "export.path="+download+"/\n";

        String script = script1+script2+script3+script4+script5+script6+script7+script8+script9;
        mViewer.ScriptEx(saveType,script,"\n");

    }

}
