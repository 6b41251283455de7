/*
 * Lets the user pick phone contacts and hands them back as a JSON array of name/tel objects.
 * getContact checks READ_CONTACTS; if it is granted it opens the picker at once, otherwise it
 * registers a permission-result listener on the BaseActivity and requests the permission, opening
 * the picker only when the grant arrives. showContactSelect registers an activity-result listener
 * before launching the picker, and both listeners match on the same request code. The caller's
 * listener gets success with the array, or cancel when the picker returns anything other than
 * RESULT_OK.
 */
package kr.co.cu.onbank.plugins.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.multiplecontactmodule.ContactResult;
import com.multiplecontactmodule.LimitColumn;
import com.multiplecontactmodule.MultiContactPicker;

import java.util.ArrayList;

import kr.co.cu.commonmodule.interfaces.OnActivityResultListener;
import kr.co.cu.commonmodule.interfaces.OnRequestPermissionsResultListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPlugin {

    private static final String TAG = ContactPlugin.class.getSimpleName();

    /**
     * One code serves both the permission request and the picker result, so each listener filters
     * on it.
     */
    private static final int REQUEST_CONTACT = 29293;

    public static final String NAME = "name";
    public static final String PHONE_NUMBER = "tel";



    /**
     * 연락처 조회
     * @param context
     * @param isMultiSelect
     * @param onContactSelectListener
     */
    public static void getContact(Context context, boolean isMultiSelect, OnContactSelectListener onContactSelectListener) {
        // The context must be a BaseActivity; otherwise the cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) context;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            showContactSelect(activity, isMultiSelect, onContactSelectListener);

        } else {

            // Registered before requestPermissions so the grant callback finds it; on a denial the
            // caller's listener gets no callback at all.
            activity.setOnRequestPermissionsResultListener(new OnRequestPermissionsResultListener() {

                @Override
                public void onResult(int requestCode, String[] permissions, int[] grantResults) {

                    switch (requestCode) {
                        case REQUEST_CONTACT:
                            // grantResults can be empty when the request is interrupted, so its
                            // length is checked before index 0 is read.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                showContactSelect(activity, isMultiSelect, onContactSelectListener);
                            }

                            break;
                    }

                }
            });

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
        }
    }

    private static void showContactSelect(BaseActivity activity, boolean isMultiSelect, OnContactSelectListener onContactSelectListener) {

        // Set before the picker starts so the result is caught when the picker activity returns.
        activity.setOnActivityResultListener(new OnActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                switch (requestCode) {
                    case REQUEST_CONTACT:
                        if (resultCode == Activity.RESULT_OK) {
                            ArrayList<ContactResult> results = MultiContactPicker.obtainResult(data);


                            JSONArray contacts = new JSONArray();

                            // Each selected contact becomes one object holding its display name
                            // and its first phone number; a JSONException is logged and the object
                            // is still added, possibly without those keys.
                            for (ContactResult result : results) {

                                JSONObject contact = new JSONObject();

                                try {
                                    contact.put(NAME, result.getDisplayName());
                                    contact.put(PHONE_NUMBER, result.getPhoneNumbers().get(0).getNumber());
                                } catch (JSONException e) {
                                    LogUtil.e(TAG, e.getMessage());
                                }

                                contacts.put(contact);
                            }

                            onContactSelectListener.success(contacts);

                        } else {
                            onContactSelectListener.cancel();
                        }
                        break;
                }
            }
        });


        // Per the inline note, choice mode 0 allows multiple selection and 1 single; the list is
        // limited to the PHONE column, and the result comes back under REQUEST_CONTACT.
        new MultiContactPicker.Builder(activity)
                .hideScrollbar(false)
                .showTrack(true)
                .searchIconColor(Color.WHITE)
                .setChoiceMode(isMultiSelect ? 0 : 1) // 0: multiple, 1: single
                .handleColor(ContextCompat.getColor(activity, R.color.color005AFF))
                .bubbleColor(ContextCompat.getColor(activity, R.color.color0072FF))
                .bubbleTextColor(Color.WHITE)
                .setTitleText("연락처 선택")
                .setLoadingType(0)
                .limitToColumn(LimitColumn.PHONE)
                .setActivityAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out)

                .showPickerForResult(REQUEST_CONTACT);
    }

    /**
     * Receives the picker outcome: success gets the array built from the result intent, and cancel
     * is called for any non-OK result code.
     */
    public interface OnContactSelectListener {

        void success(JSONArray contactArr);
        void cancel();
    }

}
