/*
 * Startup screen that copies any scheme extras from the launching intent into global data and then
 * calls start. start runs push init for a stored member, registers available auth, and checks the
 * essential permission set for the device's SDK level. When a permission is missing, it layers a
 * PermissionFragment over the content. The public checkPermission() issues requests whose answers
 * reach onRequestPermissionsResult. Once essentials are granted, an optional location set (plus
 * notifications on 33+) is requested, and any answer leads to closeFragment and goMain. Alerts
 * share the one mAlertDialog field, so showing a new alert dismisses the previous one.
 */
package kr.co.cu.onbank;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.nortevia.xecure.XApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.RequestCodeDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.plugins.onepass.OnePassPlugin;
import kr.co.cu.onbank.push.INIPushAgentSender;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.fragments.PermissionFragment;

public class IntroActivity extends AppCompatActivity {
    private static final String TAG = IntroActivity.class.getName();
    // 런타임 필수 권한 (전화, SD카드)
    @SuppressLint("InlinedApi")
    final static String[] permissionsEssential = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_PHONE_STATE   , Manifest.permission.CALL_PHONE
    };
    // 런타임 필수 권한 (전화, SD카드)
    @SuppressLint("InlinedApi")
    final static String[] permissionsEssential_R = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE
    };
    /**
     * Essential set for API 33 and above: media image access replaces the storage permissions,
     * while the phone state, phone number and call permissions are kept.
     */
    final static String[] permissionsEssential_T = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE
    };
    /**
     * Optional set requested after the essentials on API 33 and above; it adds notification
     * posting to the two location permissions, and its outcome never blocks entry.
     */
    final static String[] permissionsJoinSelect = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
    };
    // 위치 관련 권한 (선택사항)
    final static String[] permissionsLocation = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds at most one custom Dialog; showCustomDialog routes through it so the previous dialog
     * is dismissed before the next is shown.
     */
    AlertUtil alert = new AlertUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the intro layout is inflated under this theme.
        this.setTheme(R.style.AppTheme_Empty);
        setContentView(R.layout.activity_intro);

        // Scheme extras are stored in application-wide global data, so they outlive this activity,
        // which goMain finishes.
        if(getIntent().hasExtra("SCHEME_ACTION")) {
            XApplication.setGlobalData("SCHEME_ACTION", getIntent().getStringExtra("SCHEME_ACTION"));
        }
        if(getIntent().hasExtra("SCHEME_PARAM")) {
            XApplication.setGlobalData("SCHEME_PARAM", getIntent().getStringExtra("SCHEME_PARAM"));
        }
        start();
    }

    /**
     * 서버 변경 알림창
     */
    void clickServerChangeAlert(final String _type) {
        // Picking the current server type only reapplies its endpoints and starts. A different
        // type asks for confirmation first: confirming clears stored preferences, saves the type
        // and switches, while cancelling starts with the existing settings.
        if(_type.equals(XApplication.getInstance().getServerType())) {
            changeServer(_type);
            start();
        } else {
            showAlertDialog(_type + " 서버로 변경하시겠습니까?", "확인", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAlertDialog();
                    XApplication.getInstance().resetPreference();
                    XApplication.getInstance().setServerType(_type);
                    changeServer(_type);
                    start();
                }
            }, "취소", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAlertDialog();
                    start();
                }
            });
        }
    }

    void start() {
        String memberNo = XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO","");
        // Push registration runs only for a returning member, detected by a non-empty stored
        // member number.
        if(!StringUtil.isEmptyString(memberNo)) {
            INIPushAgentSender.sendToInit(this);
        }

        OnePassPlugin.setRegAvailableAuth(getApplicationContext());

        // Any missing essential permission shows the fragment instead of navigating; the stored
        // reference is what closeFragment later removes.
        if(!isPermission()) {
            permissionFragment = PermissionFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, permissionFragment);
            transaction.show(permissionFragment);
            transaction.commit();
        } else {
            // 로그인 페이지 이동
            goMain();
        }
    }

    /**
     * Copies each endpoint of the enum constant whose name equals type, case-sensitive, into
     * AppDefine's static fields; an empty or unmatched type leaves every field unchanged.
     */
    void changeServer(String type) {
        if(StringUtil.isNotEmpty(type)) {
            for (AppDefine.NetworkDomainDefine s : AppDefine.NetworkDomainDefine.values()) {
                if (s.name().equals(type)) {
                    AppDefine.SERVER_TYPE = s;
                    AppDefine.DOMAIN = s.getDomain();
                    AppDefine.AppIronServer = s.getAppIron();
                    AppDefine.CertServer = s.getCert();
                    AppDefine.CertServerPort = s.getCertPort();
                    AppDefine.PortSipServer = s.getPortSipServer();
                    AppDefine.PortSipPort = s.getPortSipPort();
                    AppDefine.VideoCallNum = s.getVideoCallNum();
                    AppDefine.PushServer = s.getPushServer();
                    AppDefine.FidoSiteUrlId = s.getFidoSiteUrlId();
                    LogUtil.e(TAG, "SERVER DOMAIN : " + AppDefine.DOMAIN);
                    // Enum names are unique, so at most one constant is applied.
                    return;
                }
            }
        }
    }

    /**
     * 화면 이동 시
     */
    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onBackPressed () {
        LogUtil.d(TAG, "onBackPressed ! ");
        // Back does not close this screen on its own: it asks before exiting, and only the confirm
        // button kills the process. With a null cancel listener, the cancel button just dismisses
        // the alert.
        showAlertDialog(getString(R.string.alert_exitapp), getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitApp();
            }
        }, getString(R.string.no), null);
    }

    /**
     * 런타임 권한 체크
     */
    public void checkPermission() {
        // Uses the same SDK split as isPermission (33 and up, 30–32, below 30), so the set
        // requested here matches the set checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 전화, SD카드
            checkPermission(permissionsEssential_T, RequestCodeDefine.REQUEST_PERMISSION_ESSENTIAL);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 전화, SD카드
            checkPermission(permissionsEssential_R, RequestCodeDefine.REQUEST_PERMISSION_ESSENTIAL);
        } else {
            // 전화, SD카드
            checkPermission(permissionsEssential, RequestCodeDefine.REQUEST_PERMISSION_ESSENTIAL);
        }
    }

    /**
     * 런타임 권한 요청 Callback
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult : " + Arrays.toString(permissions) + " // " + Arrays.toString(grantResults));
        switch(requestCode) {
            case RequestCodeDefine.REQUEST_PERMISSION_ESSENTIAL:
                // 요청 코드가 1001 인 경우
                boolean permit = true;
                for (int grantResult : grantResults) {
                    // 권한 획득 실패
                    if(grantResult != PackageManager.PERMISSION_GRANTED) {
                        permit = false;
                    }
                }

                if(!permit) {
                    // 권한 획득 실패 시, 설정 화면 이동
                    showAlertDialog(getString(R.string.alert_permissions_error), getString(R.string.permission_setting), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The package URI built from this app's name targets its own details
                            // page; NEW_TASK keeps settings out of this app's task, which exitApp
                            // then finishes.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            exitApp();
                        }
                    }, getString(R.string.app_close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitApp();
                        }
                    });
                } else {
                    // 33 is TIRAMISU. checkPermission returns true only when nothing is left to
                    // request. Otherwise a system prompt is shown, and the flow resumes in the
                    // JOINSELECT or LOCATION case below.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if(checkPermission(permissionsJoinSelect, RequestCodeDefine.REQUEST_PERMISSION_JOINSELECT)) {
                            closeFragment();
                            // 로그인 페이지 이동
                            goMain();
                        }
                    } else {
                        if (checkPermission(permissionsLocation, RequestCodeDefine.REQUEST_PERMISSION_LOCATION)) {
                            closeFragment();
                            // 로그인 페이지 이동
                            goMain();
                        }
                    }
                }

                break;

            // Optional sets: the answer is not inspected, so granting and denying both go on to
            // the main screen.
            case RequestCodeDefine.REQUEST_PERMISSION_LOCATION:
            case RequestCodeDefine.REQUEST_PERMISSION_JOINSELECT:
                closeFragment();
                // 로그인 페이지 이동
                goMain();
                break;
        }
    }
    /**
     * SINGLE_TOP with CLEAR_TOP reuses a WebViewActivity already on the stack and drops the
     * activities above it. Zero transition animations make the switch instant, and finish removes
     * the intro so back cannot return here.
     */
    void goMain() {
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    void exitApp() {
        // Finishes every activity in this task with the same affinity, then kills this process;
        // nothing after this call in a caller should be expected to run.
        ActivityCompat.finishAffinity(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Shows contentView in a frameless dialog that cannot be cancelled, centred, sized to wrap
     * content and with the background dimmed by half. It goes through alert, so any earlier custom
     * dialog is dismissed first.
     */
    void showCustomDialog(AlertUtil alert, View contentView) {
        final Dialog dialog = new Dialog(this, R.style.CustomAlertNoFrame);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Rect displayRect = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRect);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            // Starting from the dialog's own attributes keeps its themed values; only width,
            // height and gravity are overridden.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setDimAmount(0.5f);
        }
        alert.showDialog(dialog);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    ////// AlertDialog
    AlertDialog mAlertDialog;
    /**
     * One alert at a time: each full showAlertDialog call dismisses the old dialog and builds a
     * new builder and dialog.
     */
    AlertDialog.Builder mAlertDialogBuilder;

    /**
     * Ids of zero or below are ignored, so no dialog appears for 0.
     */
    public void showAlertDialog(int resId) {
        if(resId > 0) {
            showAlertDialog(getString(resId));
        }
    }

    protected void showAlertDialog(int resId, View.OnClickListener listener) {
        if(resId > 0) {
            showAlertDialog(getString(resId), listener);
        }
    }

    /**
     * The overload chain ends in the five-argument method. An empty confirm label there falls back
     * to R.string.confirm, and an empty cancel label hides the cancel button.
     */
    public void showAlertDialog(String message) {
        showAlertDialog(message, "");
    }

    public void showAlertDialog(String message, View.OnClickListener listener) {
        showAlertDialog(message, "", listener);
    }

    protected void showAlertDialog(String message, String btnNameConfirm) {
        showAlertDialog(message, btnNameConfirm, null);
    }

    public void showAlertDialog(String message, String btnNameConfirm, View.OnClickListener listener) {
        showAlertDialog(message, btnNameConfirm, listener, "", null);
    }

    public void showAlertDialog(String message, String btnNameConfirm, View.OnClickListener listenerConfirm, String btnNameCancel, View.OnClickListener listenerCancel) {
        // Dismissing and clearing both references first means the null checks below always create
        // new objects.
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if(mAlertDialogBuilder != null) {
            mAlertDialogBuilder = null;
        }
        // Nothing is shown once the activity is finishing; mAlertDialog then stays null, so
        // dismissAlertDialog does nothing.
        if(!isFinishing()) {
            if(mAlertDialogBuilder == null) mAlertDialogBuilder = new AlertDialog.Builder(this, R.style.RoundAlertDialogStyle);
            if(mAlertDialog == null) mAlertDialog = mAlertDialogBuilder.create();
            if(mAlertDialog.isShowing()) mAlertDialog.dismiss();

            if(StringUtil.isEmptyString(btnNameConfirm))
                btnNameConfirm = getString(R.string.confirm);

            View dialogView = View.inflate(this, R.layout.popup_alert_common, null);
            TextView messageView = dialogView.findViewById(R.id.tvMessage);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

            // Without a listener the button only dismisses. With one, the caller's listener must
            // dismiss the alert itself, as the server-change callbacks do through
            // dismissAlertDialog.
            if(listenerConfirm != null) {
                btnConfirm.setOnClickListener(listenerConfirm);
            } else {
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });
            }

            // An empty cancel label hides the button entirely, giving a single-button alert.
            if(StringUtil.isEmptyString(btnNameCancel)) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                if(listenerCancel != null) {
                    btnCancel.setOnClickListener(listenerCancel);
                } else {
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    });
                }
            }

            messageView.setText(message);
            btnConfirm.setText(btnNameConfirm);
            btnCancel.setText(btnNameCancel);

            mAlertDialog.setView(dialogView);
            if(mAlertDialog.getWindow() != null) {
                // setLayout takes pixels, so 393 is a fixed pixel width whatever the screen
                // density.
                mAlertDialog.getWindow().setLayout(393, ViewGroup.LayoutParams.WRAP_CONTENT);
                mAlertDialog.getWindow().setGravity(Gravity.CENTER);
            }
            // Neither outside touches nor back dismiss it; only the buttons can.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        }
    }

    /**
     * Dismisses but keeps the reference; the next showAlertDialog call clears it.
     */
    void dismissAlertDialog() {
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    //////// 권한관련
    /**
     * 이미 부여된 권한이 있는지 확인
     * @return
     */
    boolean isPermission() {
        // Returns false at the first essential permission not yet granted for the SDK band, and
        // true below API 23, where no runtime check applies. For example, on API 31 with
        // READ_PHONE_NUMBERS denied, the R-band loop returns false, and start shows the fragment.
        LogUtil.i(TAG, "CHECK PERMISSIONS");
        if (Build.VERSION.SDK_INT >= 33) {
            for (String p : permissionsEssential_T) {
                if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (String p : permissionsEssential_R) {
                if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissionsEssential) {
                if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 런타임 권한 체크
     * @param permissions
     * @param requestCode
     */
    @SuppressWarnings("SameParameterValue")
    boolean checkPermission(String[] permissions, int requestCode) {
        // Requests only the permissions not yet granted and returns false when a request was
        // issued; that answer arrives in onRequestPermissionsResult with the same requestCode. It
        // returns true with no callback when every permission is held or the SDK is below 23, so
        // callers must continue the flow themselves on true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> filteredPermissions = new ArrayList<>();
            for (String p : permissions) {
                // 권한이 없는 경우만 받고자 하는 권한을 filteredPermissions에 추가
                if(ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    filteredPermissions.add(p);
                }
            }
            if (filteredPermissions.size() > 0) {
                String[] requests = filteredPermissions.toArray(new String[0]);
                ActivityCompat.requestPermissions(this, requests, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Assigned only in start when essentials are missing; closeFragment removes whatever was
     * stored here.
     */
    PermissionFragment permissionFragment;
    void closeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(permissionFragment);
        // commitAllowingStateLoss lets the removal go through even after instance state has been
        // saved, though the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Keeps a reference to the last custom Dialog so that showDialog can dismiss it before showing
     * the next one.
     */
    private class AlertUtil {

        private Dialog alert;

        void showDialog(Dialog alert) {
            cancel();
            this.alert = alert;
            this.alert.show();
        }

        public void cancel() {
            if (this.alert != null) {
                this.alert.dismiss();
            }
        }
    }
}
