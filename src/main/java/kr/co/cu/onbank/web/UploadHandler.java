package kr.co.cu.onbank.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * A file for the web page's file input: a chooser of the accepted types, whose result goes back
 * to the page.
 */
public class UploadHandler {

    public static final int FILE_SELECTED = 1009;

    private final Activity mActivity;
    private ValueCallback<Uri> mUploadMessage;

    public UploadHandler(Activity activity) {
        mActivity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = acceptType.split(";")[0];
        intent.setType(type.isEmpty() ? "*/*" : type);
        mActivity.startActivityForResult(Intent.createChooser(intent, null), FILE_SELECTED);
    }

    /**
     * The chooser's result: the picked file, or nothing when cancelled.
     */
    public void onResult(int resultCode, Intent intent) {
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
