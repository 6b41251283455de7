/*
 * Downloads a PDF from the url extra through the app's network downloader, renders it with the
 * PDFView library, and offers buttons to confirm, save the same URL to the public Download folder
 * through DownloadManager, or pick another PDF on the device. onCreate wires the UI and starts
 * pdfDownload. Its onSuccess records the temp file name and path and opens the file through
 * displayFromStream, because isStreamLoad is true. loadComplete logs metadata and bookmarks, then
 * calls closeStream, which deletes the temp directory and closes the stream; onDestroy calls it
 * again. When pdfConfirmDisable is Y, the confirm button stays disabled until onPageChanged
 * reports the last page.
 */
package kr.co.cu.onbank.view.viewer;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkDataDownloader;
import kr.co.cu.onbank.network.listener.NetworkDownloadListener;
import kr.co.cu.onbank.utils.FileUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

public class PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    /**
     * Request code passed with the PDF picker intent.
     */
    private final static int REQUEST_CODE = 42;
    private static final String TAG = PDFViewActivity.class.getSimpleName();

    private PDFView mPdfView;
    Button mBtnRight, mBtnBottomConfirm;
    /**
     * Last zero-based page reported by onPageChanged. Every display method opens at it, so a newly
     * picked file starts at the page where the previous one was left.
     */
    private Integer pageNumber = 0;
    private String url;
    private String pdfFileName;
    /**
     * Held so closeStream can close it once loading finishes or the activity is destroyed.
     */
    private FileInputStream pdfFileInputStream = null;
    private String title;
    Uri uri;
    private String pdfFilePath;
    /**
     * Never changed from true here, so downloads open through displayFromStream; false would open
     * the file path via displayFromUri.
     */
    boolean isStreamLoad = true;
    /**
     * "Y" disables confirm until the last page is viewed; comparing with "Y".equals means a null
     * extra counts as not disabled.
     */
    String isPdfConfirmDisable = "N";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // mVaccineCheckRm runs on its own thread, so onCreate continues without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mVaccineCheckRm();
            }
        }).start();
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }

        if (getIntent().hasExtra("pdfConfirmDisable")) {
            isPdfConfirmDisable = getIntent().getStringExtra("pdfConfirmDisable");
        }

        mBtnBottomConfirm = findViewById(R.id.btnBottomConfirm);
        if("Y".equals(isPdfConfirmDisable)) {
            mBtnBottomConfirm.setEnabled(false);
        }
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if(StringUtil.isEmptyString(title)) {
            title = getString(R.string.title_pdfviewer);
        }

        TopTitleView mTopTitleView = (TopTitleView)findViewById(R.id.topTitleView);
        mTopTitleView.findViewById(R.id.btnRight).setContentDescription("팝업닫기");
        mTopTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        LogUtil.i("VIEWER-TEST", "title : "+title);
        mTopTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, title);

        mPdfView = findViewById(R.id.pdfView);
        mPdfView.setFocusable(true);
        mPdfView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        String contentDesc = title+"-하단 저장버튼 클릭 후 다운로드 하여 상세 내용 확인";
        mPdfView.setContentDescription(contentDesc);

        // Lets the user replace the downloaded document with a PDF chosen on the device.
        findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPicker();
            }
        });

        
        //확인 버튼 클릭 리스너
        findViewById(R.id.btnBottomConfirm).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        String downloadDesc = title + " 저장하기";
        LogUtil.i("VIEWER-TEST", "saveDescription :"+downloadDesc);
        findViewById(R.id.btnBottomDown).setContentDescription(downloadDesc);
        // Sets RESULT_OK without finishing; a later close or back press replaces it with
        // RESULT_CANCELED.
        findViewById(R.id.btnBottomDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                downloadFileAsync();
            }
        });

        pdfDownload();
    }


    /**
     * Back always reports RESULT_CANCELED, even after a save has set RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows a progress dialog while the url is fetched; on error it only hides the dialog, and
     * nothing is displayed. On success, FILE_NAME and FILE_PATH come from the result JSON, and
     * optString yields an empty string for a missing key.
     */
    private void pdfDownload(){
        sendNetWorkRequestPdfDownloader(url, null, new NetworkDownloadListener() {

            @Override
            public void preStart(NetworkDataDownloader networkDataDownloader) {
                showProgressDialog();
            }

            @Override
            public void doInBackground(NetworkDataDownloader networkDataDownloader) {

            }

            @Override
            public void onError(NetworkDataDownloader networkDataDownloader) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(NetworkDataDownloader networkDataDownloader) {
                pdfFileName = networkDataDownloader.getResult().optString("FILE_NAME");

                LogUtil.i(TAG, pdfFileName);

                pdfFilePath = networkDataDownloader.getResult().optString("FILE_PATH");

                LogUtil.i(TAG, pdfFilePath);

                dismissProgressDialog();
                if(isStreamLoad)
                    displayFromStream();
                else
                    displayFromUri(Uri.fromFile(new File(pdfFilePath)));
            }
        });
    }

    /**
     * Queues a second download of the same url with the system DownloadManager, named
     * title(yyyyMMddHHmmss).pdf in the public Download folder, with a notification on completion.
     * Any exception lands in the catch. On versions before Q, that asks for WRITE_EXTERNAL_STORAGE
     * with request code 1004 when it is not granted; the download is not retried here.
     */
    private void downloadFileAsync() {

        try {

            //다운로드 위치
            Uri uriForDownload = Uri.parse("file://"+(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.DIRECTORY_DOWNLOADS+"/": Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"));

            //다운로드 객체 생성
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            //다운로드 시스템 얻기
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            //파일 이름에 붙일 타임스탬프(현재시간)
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            //다운로드 이름 "제목(현재시간).pdf"
            String fileName = title+"("+timeStamp+").pdf";
            //다운로드 파일 이름 설정
            request.setMimeType("application/pdf");
            request.setDestinationUri(uriForDownload);
            //모바일 데이터 사용되도록 설정
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            //상태바의 다운로드 제목
            request.setTitle(fileName);
            // setRequiresCharging exists only from Android N, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                request.setRequiresCharging(false);

            //Media Scanner가 다운로드의 MediaStore항목을 스캔할 수 있는 권한을 부여
            request.allowScanningByMediaScanner();
            request.setAllowedOverMetered(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            //다운로드 파일 저장 경로 설정
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            //다운로드 큐의 다운로드 추가
            downloadManager.enqueue(request);

            Toast.makeText(getApplicationContext(),"파일이 다운로드됩니다. 다운로드 폴더에서 확인하시기 바랍니다.",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                int permissionChecked = ContextCompat.checkSelfPermission(PDFViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionChecked != PackageManager.PERMISSION_GRANTED) {
                    // Both branches show the same toast and make the same permission request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                    } else {
                        Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                    }
                }
            }
        }
    }

    /**
     * Opens a system picker filtered to PDF content; the chosen Uri comes back in
     * onActivityResult. If no app handles the intent, the error is only logged.
     */
    void launchPicker() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");

        try {
            startActivityForResult(intent, REQUEST_CODE);
        }
        catch (ActivityNotFoundException ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
    }
    /**
     * Opens a bundled asset and also sets FitPolicy.BOTH, which the other display methods leave at
     * its default.
     */
    private void displayFromAsset(String assetFileName) {
        pdfFileName = assetFileName;
        mPdfView.fromAsset(pdfFileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }
    /**
     * The display name comes from getFileName, so content Uris show their provider name in the
     * title.
     */
    private void displayFromUri(Uri uri) {
        pdfFileName = getFileName(uri);
        mPdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    private void displayFromFile(File file){
        pdfFileName = file.getName();
        mPdfView.fromFile(file)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load();
    }

    /**
     * Opens the downloaded temp file as a stream held in pdfFileInputStream until closeStream
     * runs. If the file cannot be opened, the error is only logged and nothing is shown.
     */
    private void displayFromStream() {
        try {
            File file = new File(pdfFilePath);
            FileInputStream inputStream = new FileInputStream(file);
            pdfFileInputStream = inputStream;
            mPdfView.fromStream(pdfFileInputStream)
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .onPageError(this)
                    .load();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Only RESULT_OK with a non-null Intent is handled; the returned Uri is kept in uri and
     * displayed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                uri = null;
                uri = data.getData();
                displayFromUri(uri);
            }
        }
    }

    /**
     * The title shows the file name and a one-based page: index 4 of 5 pages gives "name 5 / 5".
     * With pdfConfirmDisable Y, reaching that last index enables confirm and resets the flag, so
     * later page changes skip the check.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        setTitle(String.format(Locale.KOREA, "%s %d / %d", pdfFileName, page + 1, pageCount));
        if("Y".equals(isPdfConfirmDisable)) {
            if ((page + 1) == pageCount) {
                isPdfConfirmDisable = "N";
                mBtnBottomConfirm.setEnabled(true);
            }
        }
    }
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }

        return result;
    }
    /**
     * Runs after the document has loaded; logs its metadata and bookmark tree, then releases the
     * temp download through closeStream.
     */
    @Override
    public void loadComplete(int nbPages) {
        PdfDocument.Meta meta = mPdfView.getDocumentMeta();
        LogUtil.i(TAG, String.format("title = %s", meta.getTitle()));
        LogUtil.i(TAG, String.format("author = %s", meta.getAuthor()));
        LogUtil.i(TAG, String.format("subject = %s", meta.getSubject()));
        LogUtil.i(TAG, String.format("keywords = %s", meta.getKeywords()));
        LogUtil.i(TAG, String.format("creator = %s", meta.getCreator()));
        LogUtil.i(TAG, String.format("producer = %s", meta.getProducer()));
        LogUtil.i(TAG, String.format("creationDate = %s", meta.getCreationDate()));
        LogUtil.i(TAG, String.format("modDate = %s", meta.getModDate()));

        printBookmarksTree(mPdfView.getTableOfContents(), "-");
        closeStream();
    }

    /**
     * Deletes the temp directory only when a download path was recorded: the app's external temp
     * folder on Android R and later, otherwise FileUtil.getTempPath. Then it closes the stream. It
     * runs from both loadComplete and onDestroy, so deleting and closing a second time must be
     * tolerated.
     */
    private void closeStream(){
        LogUtil.e(TAG, "closeStream : "+pdfFilePath);
        if(! StringUtil.isEmptyString(pdfFilePath)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                FileUtil.deleteDir(getExternalFilesDir("temp").toString());
            } else {
                FileUtil.deleteDir(FileUtil.getTempPath());
            }
        }
        if(isStreamLoad && pdfFileInputStream != null) {
            try {
                pdfFileInputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.e(TAG, "onDestroy : ");
        super.onDestroy();
        closeStream();
    }

    /**
     * Recursively logs bookmarks, adding one dash per level, so a child of a top-level bookmark
     * prints with "--".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            LogUtil.e(TAG, String.format(Locale.KOREA, "%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
    /**
     * Page render failures are only logged; the rest of the document still displays.
     */
    @Override
    public void onPageError(int page, Throwable t) {
        LogUtil.e(TAG, String.format(Locale.KOREA, "Cannot load page %d", page));
    }
}
