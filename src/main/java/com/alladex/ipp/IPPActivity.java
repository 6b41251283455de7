/*
 * Lets the user gather document images, up to a limit the caller sets, from the camera or the
 * system picker, shows them in a three-column grid, and returns their crop paths plus a multi-page
 * TIFF. Each new image is rotated and downscaled to the caller's limits. It then gets either a
 * corner-detected perspective crop or, when cropping is off, a full-frame crop before it joins the
 * images list. Camera and crop work run through startActivityForResult and onActivityResult.
 * Picked images are recognized on a worker thread and handed back to the main thread through a
 * Handler. refreshView follows each change to images so the count, empty state, confirm button and
 * grid height stay in step.
 */
package com.alladex.ipp;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cardcam.eris.HSPrep;
import com.alladex.camera.CameraActivity;
import com.alladex.crop.CropActivity;
import com.alladex.utill.Utill;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.TiffSaver;

public class IPPActivity extends AppCompatActivity {

    /**
     * Request codes and extra keys shared with the caller and with the camera and crop screens.
     * onResultCrop reads GRID_VIEW_INDEX and RECOG_RESULT_IMAGE from the crop result, and
     * onResultCamera reads CAMERA_RESULT_IMAGE from the camera result.
     */
    public static final int CAMERA_REQUEST_CODE = 99;
    public static final String CAMERA_RESULT_IMAGE = "camera_result_path";
    public static final int CROP_REQUEST_CODE = 97;
    /**
     * Camera_Path is passed to cacheImage for resized originals and is removed as a cache
     * subfolder on confirm. Crop results are cached with Cache_Path instead. TIFF_Path is the
     * cache subfolder that receives the output TIFF.
     */
    public static final String Cache_Path = "recog";
    public static final String Camera_Path = "pic";
    public static final int GALLERY_REQUEST_CODE = 98;
    public static final String GRID_VIEW_IMAGE = "grid_view_image";
    public static final String GRID_VIEW_INDEX = "grid_view_index";
    public static final String GUIDE_TEXT = "guide_text";
    public static final String IMAGE_MAX_COUNT = "max_count";
    public static final String IMAGE_MAX_HEIGHT = "max_height";
    public static final String IMAGE_MAX_WIDTH = "max_width";
    public static final String IMAGE_QUALITY = "quality";
    public static final int IPP_REQUEST_CODE = 100;
    public static final String IPP_RESULT_IMAGE = "ipp_result_path";
    public static final String IPP_RESULT_TIFF = "ipp_tiff_path";
    public static final String IS_CAMERA = "iscamera";
    public static final String RECOG_RESULT_IMAGE = "recog_result_path";
    public static final int REQ_PERMISSON_RESULT = 10001;
    public static final String STEP_INDICATOR = "step_indicator";
    public static final String TIFF_Path = "tiff";
    public static final String TITLE_TEXT = "title_text";
    public static final String USE_CROP = "use_crop";

    private static final String TAG = IPPActivity.class.getSimpleName();
    /**
     * Alias of this activity, used for dp conversion, system services and the TIFF cache folder.
     */
    private Context context = this;

    private GridView m_grid_view;
    private Button m_btn_camera, m_btn_gallery, m_btn_confirm, m_btn_back;
    private ImageButton m_top_back, m_top_home;
    private LinearLayout m_layout_empty, m_step_lay;
    private TextView m_txt_title, m_txt_count_text, m_txt_count, m_txt_guide_01, m_txt_guide_02, m_txt_guide_03, m_txt_guide_04
            , m_txt_top;

    private View ipp_popup;
    private ImageView m_page_control_01, m_page_control_02, m_page_control_03;
    private ProgressDialog mDialog;

    private ViewPager m_view_pager;
    /**
     * Index of the grid entry that a cancelled crop should remove; -1 means the entry is kept. It
     * is set by onResultCamera and by the grid click listener.
     */
    private int getID;
    private PopupWindow m_popup;

    private AppCompatActivity mThisActivity;
    private ImageAdapter m_image_adapter;
    private HSPrep hsPrep = new HSPrep();
    private Utill utill = new Utill();

    /**
     * One IPPImage per document, in grid order. The adapter, the confirm step and each add or
     * remove path use this list, and each change to it happens on the main thread.
     */
    private ArrayList<IPPImage> images = new ArrayList<IPPImage>();

    private int quality;
    private int max_width;
    private int max_height;
    private int max_count;
    private String title_text;
    private boolean step_layout;
    private boolean guide_text;
    private boolean use_crop;
    /**
     * Copied from use_crop before each camera, picker or crop launch, and sent to CropActivity as
     * IS_CAMERA.
     */
    private boolean flagISCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Forces Korean as the default locale and resource configuration before the layout is
        // inflated, so resources resolve in Korean whatever the device setting.
        Locale locale = new Locale("ko");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.ipp_main);
        Intent inteng = getIntent();
        // Extras are read with unboxing casts, so the caller must put quality, max width, height
        // and count, title, step indicator and guide text. A missing one throws here. Only
        // use_crop has a default, false.
        quality = (Integer) inteng.getExtras().get(IMAGE_QUALITY);
        max_width = (Integer) inteng.getExtras().get(IMAGE_MAX_WIDTH);
        max_height = (Integer) inteng.getExtras().get(IMAGE_MAX_HEIGHT);
        max_count = (Integer) inteng.getExtras().get(IMAGE_MAX_COUNT);
        title_text = (String) inteng.getExtras().get(TITLE_TEXT);
        step_layout = (Boolean) inteng.getExtras().get(STEP_INDICATOR);
        guide_text = (Boolean) inteng.getExtras().get(GUIDE_TEXT);
        use_crop = inteng.getExtras().getBoolean(USE_CROP, false);

        // The single progress dialog is created before init and refreshView because
        // progressDialog, the picker branches and the worker thread all reuse this one instance.
        mDialog =
                new ProgressDialog(this,
                        R.style.mDialog);
        mThisActivity = this;
        // init must run first, because refreshView uses the views and the grid adapter that init
        // sets up.
        init();
        refreshView();
    }

    private void init() {
        // hsPrep gets this activity; the recognizer calls made later go through static HSPrep
        // methods.
        hsPrep.SetActivity(this);
        m_txt_title = (TextView) findViewById(R.id.txt_title);
        m_step_lay = (LinearLayout) findViewById(R.id.step_lay);

        m_top_back = (ImageButton) findViewById(R.id.btn_top_back);
        m_top_home = (ImageButton) findViewById(R.id.btn_top_home);
        m_btn_back = (Button) findViewById(R.id.btn_back);
        m_btn_confirm = (Button) findViewById(R.id.btn_confirm);
        m_grid_view = (GridView) findViewById(R.id.grid_view);
        m_layout_empty = (LinearLayout) findViewById(R.id.lay_empty);
        m_txt_count_text = (TextView) findViewById(R.id.txt_empty);
        m_txt_count = (TextView) findViewById(R.id.txt_count);

        // The step layout's accessibility text is fixed; the layout is hidden below when the
        // caller turns the step indicator off.
        m_step_lay.setContentDescription("전체 5단계 중 4 번째 단계");



        // The adapter reads images directly and keeps no data of its own; notifyDataSetChanged in
        // refreshView redraws it.
        m_image_adapter = new ImageAdapter(getApplicationContext());
        m_grid_view.setAdapter(m_image_adapter);


        m_txt_guide_01 = (TextView) findViewById(R.id.txt_guide_01);
        m_txt_guide_02 = (TextView) findViewById(R.id.txt_guide_02);
        m_txt_guide_03 = (TextView) findViewById(R.id.txt_guide_03);
        m_txt_guide_04 = (TextView) findViewById(R.id.txt_guide_04);

        if (!guide_text) {
            m_txt_guide_01.setVisibility(View.GONE);
            m_txt_guide_02.setVisibility(View.GONE);
            m_txt_guide_03.setVisibility(View.GONE);
            m_txt_guide_04.setVisibility(View.GONE);
        }

        m_txt_title.setText(title_text);

        if (!step_layout) {
            m_step_lay.setVisibility(View.GONE);

        }

        // The empty-state message embeds max_count, so it shows the limit the caller passed.
        m_txt_count_text.setText(Html.fromHtml("<font color='#060606'>필요 서류는 </font>"
                + "<font color='#507aff'>최대 " + max_count + "장까지</font>"
                + "<br />" + "<font color='#060606'>업로드 하실 수 있습니다.</font>"));




        // ==============================================레이아웃
        // popup==================================
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The help popup view is inflated once here and reused each time the help button opens a
        // new PopupWindow over it.
        ipp_popup = inflater.inflate(R.layout.ipp_popup, null);
        m_view_pager = (ViewPager) ipp_popup.findViewById(R.id.viewpager);
        m_view_pager.setAdapter(new ViewPagerAdapter());
        // Gap of 10dp between help pages, converted to pixels for this screen.
        m_view_pager.setPageMargin((int) utill.convertDpToPixel(10, context));
        m_txt_top = (TextView) ipp_popup.findViewById(R.id.txt_top);
        m_page_control_01 = (ImageView) ipp_popup.findViewById(R.id.page_control_01);
        m_page_control_02 = (ImageView) ipp_popup.findViewById(R.id.page_control_02);
        m_page_control_03 = (ImageView) ipp_popup.findViewById(R.id.page_control_03);
        m_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // On each page change all three indicator dots are reset to off, then the selected
            // page's dot, heading and accessibility text are set. Only positions 0 to 2 occur,
            // since the pager adapter reports three pages.
            @Override
            public void onPageSelected(int position) {
                m_page_control_01.setImageResource(R.drawable.pagecontrol_off_);
                m_page_control_02.setImageResource(R.drawable.pagecontrol_off_);
                m_page_control_03.setImageResource(R.drawable.pagecontrol_off_);

                if (position == 0) {
                    m_txt_top.setText("구겨진 서류는\n최대한 펼쳐주세요.");
                    m_view_pager.setContentDescription("구겨진 서류는 최대한 펼쳐주세요. \n 총 3 페이지 중, 1 페이지");
                    m_page_control_01.setImageResource(R.drawable.pagecontrol_on_);
                    m_page_control_01.setContentDescription("총 3 페이지 중, 1 페이지");
                    m_page_control_01.setLabelFor(R.id.txt_top);
                } else if (position == 1) {
                    m_txt_top.setText("테두리에 꼭 맞춰서\n찍어주세요.");
                    m_view_pager.setContentDescription("테두리에 꼭 맞춰서 찍어주세요. \n 총 3 페이지 중, 2 페이지");
                    m_page_control_02.setImageResource(R.drawable.pagecontrol_on_);
                    m_page_control_02.setContentDescription("총 3 페이지 중, 2 페이지");

                } else if (position == 2) {
                    m_txt_top.setText("어두운 배경에서\n빛이 반사되지 않게 찍어주세요.");
                    m_view_pager.setContentDescription("어두운 배경에서빛이 반사되지 않게 찍어주세요. \n 총 3 페이지 중, 3 페이지");
                    m_page_control_03.setImageResource(R.drawable.pagecontrol_on_);
                    m_page_control_03.setContentDescription("총 3 페이지 중, 3 페이지");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });



        // Permissions are requested once at start-up; the return value is not used and the screen
        // goes on without waiting for the answer.
        requestPermission(this);

    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request under
     * REQ_PERMISSON_RESULT. With none missing, no system dialog appears.
     */
    private boolean requestPermission(AppCompatActivity parm_activity) {
        ArrayList<String> permissions = new ArrayList();
        // From Android 13 on, image access is the READ_MEDIA_IMAGES permission; before that, the
        // storage permissions below are checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(parm_activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        }

        if (ContextCompat.checkSelfPermission(parm_activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(parm_activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                // Write access is requested together with read, and only when read is missing.
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (permissions.size() > 0) {
            String[] utilPermissions = new String[permissions.size()];
            permissions.toArray(utilPermissions);

            ActivityCompat.requestPermissions(parm_activity, utilPermissions, REQ_PERMISSON_RESULT);
            return false;
        }

        return false;
    }

    /**
     * Shows a modal notice whose single button just closes it; used for the image-count limit.
     */
    private void alert(String message) {
        AlertDialog.Builder adlg = new AlertDialog.Builder(this);
        adlg.setTitle("서류 등록갯수 제한");
        adlg.setMessage(message);
        adlg.setPositiveButton("확인", null);
        adlg.show();
    }

    /**
     * @param v v는 view의 줄임말이다.
     */
    public void OnClick(View v) {

        // The camera and gallery buttons both refuse to start once images holds max_count entries.
        if (v.getId() == R.id.btn_camera) // 카메라 버튼
        {
            if (images.size() >= max_count) {
                alert("서류등록은 최대  " + max_count + "개 까지 가능합니다.");
            } else {

                // Recorded before launching, so the crop screen opened from the result receives
                // the current crop setting.
                flagISCamera = use_crop;
                Intent i = new Intent(this, CameraActivity.class);
                i.putExtra(IMAGE_QUALITY, quality);
                // CameraActivity gets the quality and returns the shot's file path under
                // CAMERA_RESULT_IMAGE.
                startActivityForResult(i, CAMERA_REQUEST_CODE);
            }
        } else if (v.getId() == R.id.btn_gallery) // 갤러리 버튼
        {
            if (images.size() >= max_count) {
                alert("서류등록은 최대  " + max_count + "개 까지 가능합니다.");
            } else {

                flagISCamera = use_crop;
                 // Three picker variants by API level: the Android 13 photo picker, ACTION_PICK
                 // with multiple selection from Android 11, and ACTION_PICK limited to local
                 // images on older releases.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                // The picker allows 15 selections whatever max_count is; the worker thread and the
                // handler drop anything past the limit.
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 15);
                Intent chooser =  Intent.createChooser(intent, "이미지 선택");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, GALLERY_REQUEST_CODE);
                    // The dialog is shown only if a picker resolved and was launched. A cancelled
                    // pick closes it in onActivityResult; a successful one keeps it up through
                    // processing.
                    progressDialog(mThisActivity, true, "이미지 처리중...");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                Intent chooser = Intent.createChooser(intent, "이미지 선택");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, GALLERY_REQUEST_CODE);
                    progressDialog(mThisActivity, true, "이미지 처리중...");
                }
            }else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                Intent chooser = Intent.createChooser(intent, "이미지 선택");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, GALLERY_REQUEST_CODE);
                    progressDialog(mThisActivity, true, "이미지 처리중...");
                }
        }
            }
        } else if (v.getId() == R.id.btn_help) // 작성시 유의사항 버튼)
        {
            // Hides the soft keyboard before the full-screen popup covers the window.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Each help tap creates a new focusable full-screen popup over the shared view; the
            // confirm button inside it dismisses the most recent one.
            m_popup = new PopupWindow(ipp_popup, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            m_popup.showAtLocation(ipp_popup, Gravity.NO_GRAVITY, 0, 0);
            m_popup.setOutsideTouchable(false);
            // Each opening starts again from the first guide page.
            m_view_pager.setCurrentItem(0);
        } else if (v.getId() == R.id.btn_popup_confirm) // 작성시 유의사항 확인 버튼
        {
            // m_popup is assigned only by the help button, so this branch relies on the help popup
            // having been opened first.
            m_popup.dismiss();
        } else if (v.getId() == R.id.btn_confirm) // 확인 버튼
        {
            Intent backIntent = new Intent();

            // Crop paths are collected in grid order; they form both the returned list and the
            // TIFF pages.
            ArrayList <String> reArrayList = new ArrayList<>();
            Iterator it = images.iterator();
            while (it.hasNext()) {
                IPPImage value = (IPPImage) it.next();
                reArrayList.add(value.getCrop());
            }
            // With no images the TIFF path is an empty string. bitmap_to_tif itself gives an empty
            // string if its folder can't be made and null if writing throws.
            String tifPath = reArrayList.size()!= 0 ?bitmap_to_tif(reArrayList):"";

            // Removes the Camera_Path cache folder of downscaled originals. Crop images were
            // cached with Cache_Path, not Camera_Path.
            utill.removeDir(new File(getApplicationContext().getCacheDir(), Camera_Path).getAbsolutePath());

            // ArrayList로 값을 전달받기 위한 자료형
            backIntent.putExtra(IPP_RESULT_IMAGE, reArrayList);
            backIntent.putExtra(IPP_RESULT_TIFF,tifPath);

            // The caller receives the crop path list under IPP_RESULT_IMAGE and the TIFF path
            // under IPP_RESULT_TIFF.
            setResult(RESULT_OK, backIntent);

            finish();
        } else if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_top_back) // 취소
        // 버튼
        {
            // Back and top-back cancel without returning any images; the home button below does
            // the same.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == R.id.btn_top_home) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Success results are handled only with non-null data; any cancelled result also refreshes the
     * grid. Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {

                case CAMERA_REQUEST_CODE:
                    onResultCamera(data);
                    break;

                case GALLERY_REQUEST_CODE:
                    onResultGallery(data);
                    break;

                case CROP_REQUEST_CODE:
                    // After each crop, flagISCamera is set back to the current use_crop.
                    flagISCamera = use_crop;
                    onResultCrop(data);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    // A cancelled picker only has to close the progress dialog shown when it was
                    // launched.
                    progressDialog(null, false, null);
                    break;
                case CROP_REQUEST_CODE:
                    // A cancelled crop removes the entry at getID. getID is set for a fresh camera
                    // shot. A tap on an existing grid cell sets it to -1, so that entry is kept.
                    if (getID >= 0) {
                        images.remove(getID);
                    }
                    break;
            }
            refreshView();
        }
    }

    /***
     * 카메라에서 촬영한 이미지를 처리한다. 이 때 갤러리에서 선택하는 이미지와는 달리 이미지의 절대 경로를 가져올 필요가 없기때문에 하나의 이미지만 선택한다고
     * 가정한다.
     *
     * @param data
     */
    private void onResultCamera(Intent data) {
        // The limit is checked again because images may have filled up while the camera was open;
        // in that case the new shot is dropped with a notice.
        try {
            if (images.size() >= max_count) {
                alert("서류등록은 최대  " + max_count + "개 까지 가능합니다.\n마지막에 촬영한 이미지는 등록되지 않습니다.");
            } else {
                String result = (String) data.getExtras().get(CAMERA_RESULT_IMAGE); // result에는 촬영된 이미지의
                // 경로가 넘어온다.
                IPPImage imageView;
                // With cropping on, corners are detected and a perspective-corrected crop is made;
                // with it off, imageRecognize2 uses the whole frame. A null result means
                // recognition threw, and nothing is added.
                if (use_crop) {
                    imageView = imageRecognize(result);
                } else {
                    imageView = imageRecognize2(result);
                }
                if (imageView == null) {
                    return;
                }

                // The grid is refreshed before the crop screen opens, so the new image is already
                // shown behind it.
                images.add(imageView);
                refreshView();

                // The entry was just appended, so the index is the last position, for example 2
                // when two images were already present.
                int index = images.indexOf(imageView);

                Intent crop = new Intent(IPPActivity.this, CropActivity.class);
                crop.putExtra(GRID_VIEW_INDEX, index); // 사진을 클릭했을 때 그 사진의
                // 인덱스값을 가진다.
                crop.putExtra(GRID_VIEW_IMAGE, imageView); // 해당 이미지뷰가 가지고 있던 이미지의 값을 알려준다.
                crop.putExtra(IMAGE_QUALITY, quality); // 퀄리티를 알려준다.
                crop.putExtra(IS_CAMERA, flagISCamera);
                // The crop screen opens only with cropping on. getID is set to the new index so a
                // cancel there removes the shot again.
                if (use_crop) {
                        // a cancelled crop removes this image
                        getID = index;
                        startActivityForResult(crop, CROP_REQUEST_CODE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /***
     * 갤러리에서 이미지를 선택한 것에 대한 처리를 한다.
     *
     * @param data
     */
    private void onResultGallery(final Intent data) {
        try {
            // Picked images are recognized on ImageProcessingThread2, and the results come back
            // through mImageProcessingHandler. A failure to start is only logged.
            new ImageProcessingThread2(data).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always dismisses the current dialog first, so show=false or a null context just hides it.
     * Otherwise the text is shown in white at normal size, which replaces any message already
     * showing.
     */
    public void progressDialog(Context context, boolean show, String text) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (show && context != null) {
            SpannableString ss1 = new SpannableString(text);
            ss1.setSpan(new RelativeSizeSpan(1.0f), 0, ss1.length(), 0);
            ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(),
                    0);
            mDialog.setMessage(ss1);
            mDialog.show();
        }
    }

    /***
     * 이미지가 크롭되어 날아왔을 때 그 이미지에 대한 처리를 한다.
     *
     * @param data
     */
    private void onResultCrop(Intent data) {
        // The crop screen returns the updated IPPImage and the index it was opened with. The entry
        // at that index is replaced in place, so the index must still be inside images.
        IPPImage ipp_result = (IPPImage) data.getExtras().get(RECOG_RESULT_IMAGE);
        int index = (Integer) data.getExtras().get(GRID_VIEW_INDEX);
        images.set(index, ipp_result);

        refreshView();
    }

    /***
     * 파일의 절대 경로를 주면 해당하는 이미지를 자동으로 인식해서 IPPImage 객체에 담아 넘겨준다.
     *
     * @param imagePath : 인식시키고자 하는 이미지의 경로
     */
    private IPPImage imageRecognize(String imagePath) {
        try {
            // Orientation is read from the file on disk before imagePath can be replaced by a
            // resized copy below.
            int returnOrientation = utill.getOrientationOfImage(imagePath);
            Bitmap bm = utill.path2bitmap(imagePath);
            // Rotation comes before the size check here, so the limits are compared against the
            // upright dimensions.
            bm = utill.getRotatedBitmap(bm, returnOrientation);
            Log.i("docscan", "imageRecognize OW : " + bm.getWidth());
            Log.i("docscan", "imageRecognize OH : " + bm.getHeight());
            Log.i("docscan", "imageRecognize MW : " + max_width);
            Log.i("docscan", "imageRecognize MH : " + max_height);

            Log.d("docscan", "imagerecongize1 info  original " + bm.getWidth() + " original he " + bm.getHeight());

            // The downscale keeps the aspect ratio by fitting the longer side, with integer
            // division. A 4000x3000 image with 2000x2000 limits becomes 2000x1500; a 3000x4000 one
            // becomes 1500x2000.
            if (bm.getWidth() > max_width || bm.getHeight() > max_height) {

                if (bm.getWidth() > bm.getHeight()) {
                    bm = Bitmap.createScaledBitmap(bm, max_width, max_width * bm.getHeight() / bm.getWidth(), true);
                } else {
                    bm = Bitmap.createScaledBitmap(bm, max_height * bm.getWidth() / bm.getHeight(), max_height, true);
                }
                // When resized, imagePath becomes the cached copy, so the IPPImage original points
                // at the rotated, downscaled image rather than the source file.
                imagePath = utill.cacheImage(getApplicationContext(), bm, Camera_Path, quality);
            }

            Log.d("docscan", "imagerecongize1 info  original " + bm.getWidth() + " original he " + bm.getHeight());
            // Eight ints: four x,y corner pairs filled in by GetPerspectiveCorner from the working
            // bitmap, so they are in its pixel space, not the source file's.
            int[] corners = new int[8];
            HSPrep.GetPerspectiveCorner(bm, corners, new int[]{0});
            // =====================
            // 인식 특화를 시키는 부분.
            // =====================
            corners = utill.getMaxEdgePoints(corners, bm);

            // The perspective-corrected image is cached with Cache_Path; that path becomes the
            // IPPImage crop, shown in the grid and returned on confirm.
            String rcPath = utill.cacheImage(getApplicationContext(), HSPrep.PerspectiveTransform(bm, corners, 1), Cache_Path, quality);
            IPPImage imageView = new IPPImage(imagePath, rcPath, corners);
            // The working bitmap is recycled only after corner detection and the crop file no
            // longer need it.
            bm.recycle();
            return imageView;

        } catch (Exception e) {
            // Any failure is logged and null is returned; both callers skip a null result.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it is not left showing on a destroyed activity.
        progressDialog(null, false, null);
        super.onDestroy();
    }

    /**
     * Full-frame variant used when cropping is off: the same resize and rotation, but the crop is
     * the whole image instead of a perspective transform.
     */
    private IPPImage imageRecognize2(String imagePath) {
        try {
            // Orientation is taken from the source file before any resize replaces imagePath.
            int returnOrientation = utill.getOrientationOfImage(imagePath);
            Bitmap bm = utill.path2bitmap(imagePath);
            Log.d("docscan", "imagerecongize2 info  original " + bm.getWidth() + " original he " + bm.getHeight());
            // Unlike imageRecognize, scaling happens before rotation, so the width and height test
            // uses the stored, unrotated dimensions.
            if (bm.getWidth() > max_width || bm.getHeight() > max_height) {

                if (bm.getWidth() > bm.getHeight()) {
                    bm = Bitmap.createScaledBitmap(bm, max_width, max_width * bm.getHeight() / bm.getWidth(), true);
                } else {
                    bm = Bitmap.createScaledBitmap(bm, max_height * bm.getWidth() / bm.getHeight(), max_height, true);
                }
                imagePath = utill.cacheImage(getApplicationContext(), bm, Camera_Path, quality);
            }
            Log.d("docscan", "imagerecongize21 info  original " + bm.getWidth() + " original he " + bm.getHeight());
            // The bitmap is reloaded from imagePath and then rotated. That path is the resized
            // copy if one was written, otherwise the original.
            bm = utill.path2bitmap(imagePath);
            bm = utill.getRotatedBitmap(bm, returnOrientation);
            Log.d("docscan", "imagerecongize22 info  original " + bm.getWidth() + " original he " + bm.getHeight());
            // Corners are x,y pairs running clockwise from top-left. For a 1500x2000 bitmap they
            // are (0,0), (1500,0), (1500,2000), (0,2000).
            int[] corners = new int[8];

            int w = bm.getWidth();
            int h = bm.getHeight();

            // the whole image as the crop area
            corners[0] = 0;
            corners[1] = 0;
            corners[2] = w;
            corners[3] = 0;
            corners[4] = w;
            corners[5] = h;
            corners[6] = 0;
            corners[7] = h;

            // The rotated full image itself is cached as the crop.
            String rcPath = utill.cacheImage(getApplicationContext(), bm, Cache_Path, quality);
            Log.d("docscan", "imagerecongize23 info  original " + bm.getWidth() + " original he " + bm.getHeight());
            IPPImage imageView = new IPPImage(imagePath, rcPath, corners);
            bm.recycle();
            return imageView;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /***
     * 변환된 tiff파일을 생성하는 부분.
     *
     * @param imageViews 서류 이미지 목록
     */
    private String bitmap_to_tif(ArrayList<String> imageViews) {
        // Writes each crop path, in list order, as one page of a new LZW-compressed TIFF in the
        // cache's TIFF_Path folder.
        try {
            File path = new File(context.getCacheDir(), TIFF_Path);

            if (!path.exists()) {
                path.mkdirs();
            }

            if (path.exists()) {

                // The file name is a millisecond timestamp, so each confirm writes a new file.
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String strNow = sdfNow.format(new Date());

                File tif = new File(path, strNow+".tiff");
                TiffSaver.SaveOptions option = new TiffSaver.SaveOptions();
                option.compressionScheme = CompressionScheme.LZW;
                Iterator it = imageViews.iterator();
                while (it.hasNext()) {
                    // Each path is decoded at full size and appended as the next page.
                    TiffSaver.appendBitmap(tif.getAbsolutePath(), BitmapFactory.decodeFile(((String) it.next())), option);
                }

                return tif.getAbsolutePath();
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is logged and null is returned; the confirm step passes that on as the
            // TIFF path.
            return null;
        }
    }

    /**
     * Worker for picker results: it is constructed on the main thread and then started. run()
     * resolves the picked URIs to paths, recognizes them and posts the results list to the
     * handler.
     */
    public class ImageProcessingThread2 extends Thread {
        private Intent getData;

        public ImageProcessingThread2(final Intent scanData) {

            // The constructor runs on the caller's thread, so the dialog is shown again there
            // before the background work begins.
            progressDialog(mThisActivity, true, "이미지 처리중...");
            getData = scanData;
        }

        @Override
        public void run() {
            // Multiple selections arrive as ClipData; a single pick may come only through getData.
            ClipData clipData = getData.getClipData();
            ArrayList<String> imagePaths = new ArrayList<>();

            if (clipData == null) {
                Log.d("devlog", "clipdata is null");
                Uri uri = getData.getData();

                if (uri != null) {
                    String imagePath = utill.uri2path(getApplicationContext(), uri);
                    if (imagePath != null) {
                        imagePaths.add(imagePath);
                    } else {
                        Log.e("docscan", "Failed to convert URI to path for single item");
                    }
                } else {
                    Log.e("docscan", "Both ClipData and single URI are null");
                    // With nothing picked, the thread ends without posting to the handler.
                    return;
                }
            } else {


                int clipSize = clipData.getItemCount();
                for (int i = 0; i < clipSize; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();

                    // Items whose URI can't be turned into a file path are logged and skipped, so
                    // the remaining items are still processed.
                    String imagePath = utill.uri2path(getApplicationContext(), uri);

                    if (imagePath != null) {
                        imagePaths.add(imagePath);
                    } else {
                        Log.e("docscan", "Failed to convert URI to path for item " + i);
                    }
                }
            }


            // Only successful recognitions are counted toward the cap. With max_count 5 and 8
            // paths, the loop stops after the fifth image that recognizes, however many failed
            // before it.
            ArrayList<IPPImage> results = new ArrayList<>();
            for (String imagePath : imagePaths) {
                // Recognition stops once max_count images are collected. The handler adds them to
                // images on the main thread and checks the limit before every add there.
                if (results.size() >= max_count) {
                    break;
                }

                IPPImage imageView = imageRecognize(imagePath);

                if (imageView != null) {
                    results.add(imageView);
                }


            }
            progressDialog(null, false, null);
            // 핸들러에게 recognize 끝났음을 알린다.
            mImageProcessingHandler.sendMessage(mImageProcessingHandler.obtainMessage(MSG_RECOGNIZE_END, results));
        }
    }

    /***
     * 이미지 작업이 끝났음을 메인 스레드에게 알린다.
     */
    private static final int MSG_RECOGNIZE_END = 1;

    /**
     * The Handler is built at field initialization, on the thread that creates the activity, so
     * handleMessage runs on the UI thread where images and views may be touched.
     */
    private Handler mImageProcessingHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RECOGNIZE_END) {
                for (Object image : (ArrayList<?>) msg.obj) {
                    // Images are added only until the grid holds max_count. With 3 in the grid, a
                    // limit of 5 and 4 results, only the first 2 results are added.
                    if (images.size() >= max_count) {
                        break;
                    }
                    images.add((IPPImage) image);
                }
                refreshView();
                // The dialog is closed again here, from the main thread, after the grid has been
                // updated.
                progressDialog(null, false, null);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Called after each change to images: updates the count label, the empty-state panel, the
     * confirm button, the grid data and the grid height.
     */
    private void refreshView() {
        // 현재 들어 있는 이미지 개수를 m_txt_count 에 보여줌.
        m_txt_count.setText(Html.fromHtml(Integer.toString(images.size())
                + "<font color='#060606'>" + "장 첨부" + "</font>"));

        // 그리드뷰에 이미지가 없을 경우
        if (images.size() < 1 || images == null) {
            // Confirm is enabled only while at least one image is present.
            m_layout_empty.setVisibility(View.VISIBLE);
            m_btn_confirm.setEnabled(false);
        } else {
            m_layout_empty.setVisibility(View.GONE);
            m_btn_confirm.setEnabled(true);
        }
        // 그리드뷰 데이터 갱신
        m_image_adapter.notifyDataSetChanged();

        // The grid's height is set from its row count so every row fits in it.
        setDynamicHeight(m_grid_view);
        m_grid_view.invalidateViews();
    }

    /***
     * Sets the height of the GridView from its number of rows (three cells per row).
     *
     * @param gridView
     */
    private void setDynamicHeight(GridView gridView) {
        // The height comes from the first cell: getView for position 0 is measured unconstrained,
        // and its height is used for every row.
        if (images.size() != 0) {

            ListAdapter gridViewAdapter = gridView.getAdapter();
            if (gridViewAdapter == null) {
                // pre-condition
                return;
            }

            int items = gridViewAdapter.getCount();

            View listItem = gridViewAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            // Three columns: 7 images give ceil(7/3)=3 rows, so the height is 3 cell heights plus
            // 20dp of row gaps plus 60dp extra.
            int rows = (int) Math.ceil(items / 3.0f);
            // rows of cells plus 10dp spacing between rows
            int totalHeight = (int) (listItem.getMeasuredHeight() * rows
                    + utill.convertDpToPixel((rows - 1) * 10, context));

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight
                    + (int) utill.convertDpToPixel(60, context);
            gridView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // With no images the grid gets a fixed 210dp.
            params.height = (int) utill.convertDpToPixel(210, context);
            gridView.setLayoutParams(params);
        }

    }

    /***
     * 도움말에는 총 3개의 페이지가 있는데(1,2,3) 그 페이지가 바뀔 때 화면을 변경시켜주기 위한 것
     *
     */
    private class ViewPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;

        public ViewPagerAdapter() {
            inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {

            View view = null;
            view = inflater.inflate(R.layout.viewpager_view, null);
            ImageView pager_img = (ImageView) view.findViewById(R.id.img_viewpager);
            // Relies on the three guide drawables having consecutive resource ids starting at
            // img_photoguide_01, so positions 0 to 2 pick the first to third image.
            pager_img.setImageResource(R.drawable.img_photoguide_01+ position);
            pager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            // Each page is the view added in instantiateItem, so removing it drops that same view.
            pager.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three cases handled in onPageSelected.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return pager == obj;
        }
    }

    /**
     * Grid adapter over images. Thumbnails of the crop files are decoded off the UI thread and
     * kept in an LruCache keyed by path. Each cell's views carry their position as their id, so
     * the click listeners know which entry to crop or delete.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * The memory class is in megabytes. One eighth of it in bytes is the thumbnail cache
         * budget: a memory class of 192 gives 25,165,824 bytes.
         */
        final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        /**
         * Cell side in pixels, computed once when the adapter is built: a third of the screen
         * width minus 54. A 1080-pixel-wide screen gives 306.
         */
        int image_width = getScreenWidth() / 3 - 54;


        /**
         * sizeOf returns bytes, so the cache limit above is a byte budget rather than an item
         * count.
         */
        private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {


            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getByteCount();
            }
        };

        public ImageAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return images.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // New cells are inflated and sized once; recycled cells reuse their ViewHolder from
            // the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.grid_cell, null);

                holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
                holder.imagetop = (ImageView) view.findViewById(R.id.thumbTop);
                holder.imagebutton = (ImageButton) view.findViewById(R.id.btn_del);

                holder.imageview.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                    }
                });



                // The thumbnail and the overlay are both square cells of image_width. The overlay
                // is padded by a third on each side, so its icon fills the middle third.
                holder.imageview.getLayoutParams().width = image_width;
                holder.imageview.getLayoutParams().height = image_width;
                holder.imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imageview.requestLayout();

                holder.imagetop.getLayoutParams().width = image_width;
                holder.imagetop.getLayoutParams().height = image_width;
                holder.imagetop.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imagetop.setPadding(image_width/3,image_width/3,image_width/3,image_width/3);
                holder.imagetop.requestLayout();

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Thumbnails show the crop file, not the original.
            String heapPath = (images.get(position).getCrop());

            Bitmap tmpbitmap = null;
            if (heapPath != null) {
                tmpbitmap = getBitmapFromMemCache(heapPath);
            }

            // Tagging the image view with its path lets BitmapWorkerTask skip a cell that has
            // since been reused for another path.
            holder.imageview.setTag(heapPath);
            // On a cache miss, a decode starts on the shared thread pool. Until it finishes the
            // cell shows no bitmap, because tmpbitmap is null.
            if (tmpbitmap == null) {
                BitmapWorkerTask task = new BitmapWorkerTask(holder.imageview);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, heapPath);
            }

            // Ids are overwritten with the position on each bind, so the listeners read the
            // current index from v.getId(). The views are looked up by resource id only when a
            // cell is created.
            holder.imagebutton.setId(position);
            holder.imageview.setId(position);
            holder.imageview.setImageBitmap(tmpbitmap);
            holder.imagebutton.setVisibility(View.VISIBLE);
            holder.id = position;

            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The crop result carries this index back, and onResultCrop replaces that
                    // entry with the edited image.
                    getID = v.getId();
                    Intent crop = new Intent(getApplicationContext(), CropActivity.class);
                    crop.putExtra(GRID_VIEW_INDEX, getID); // 사진을 클릭했을 때 그 사진의 인덱스값을 가진다.
                    crop.putExtra(GRID_VIEW_IMAGE, (Serializable) images.get(getID)); // 해당
                    // 이미지뷰가
                    // 가지고
                    // 있던
                    // 이미지의
                    // 값을
                    // 알려준다.
                    crop.putExtra(IMAGE_QUALITY, quality); // 퀄리티를 알려준다.
                    crop.putExtra(IS_CAMERA, flagISCamera);
                    startActivityForResult(crop, CROP_REQUEST_CODE);
                    // an existing image is kept when its crop is cancelled
                    getID = -1;
                }
            });

            // Accessibility labels number the images from 1, so position 0 reads as image 1.
            holder.imageview.setContentDescription((holder.imageview.getId()+1) + "번 이미지 ");
            holder.imagetop.setContentDescription((holder.imageview.getId()+1) + "번 이미지 ");
            holder.imagebutton.setContentDescription((holder.imageview.getId()+1) + "번 이미지 삭제");

            holder.imagebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Deletes by the position stored in the button id. refreshView then rebinds,
                    // so each later cell shifts down one index.
                    images.remove(v.getId());
                    refreshView();
                }
            });
            return view;
        }

        /**
         * Keeps the first bitmap stored for a path; a later decode of the same path is not stored.
         */
        public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            if (getBitmapFromMemCache(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }

        public Bitmap getBitmapFromMemCache(String key) {
            return mMemoryCache.get(key);
        }

        public int getScreenWidth() {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            Point size = new Point();
            // display.getSize is tried first; on devices without it, the older width and height
            // getters supply the size.
            try {
                display.getSize(size);
            } catch (java.lang.NoSuchMethodError ignore) { // Older device
                size.x = display.getWidth();
                size.y = display.getHeight();
            }
            return size.x;
        }

        /**
         * Loads one thumbnail: decodes it in the background, caches it, then sets it on the
         * ImageView only if that view still exists and still carries the same path tag.
         */
        class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
            private final WeakReference<ImageView> imageViewReference;
            private String path;

            public BitmapWorkerTask(ImageView imageView) {
                // Use a WeakReference to ensure the ImageView can be garbage collected
                imageViewReference = new WeakReference<ImageView>(imageView);
            }

            // Decode image in background.
            @Override
            protected Bitmap doInBackground(String... params) {
                // The path is kept for the tag check in onPostExecute.
                path = params[0];
                // The decode targets a third of the cell side, for example 102 pixels for a
                // 306-pixel cell; the FIT_CENTER image view scales it to the cell.
                Bitmap bitmap = decodeSampledBitmapFromUri(params[0], image_width / 3, image_width / 3);

                if (bitmap != null) {
                    addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
                }
                return bitmap;

            }

            // Once complete, see if ImageView is still around and set bitmap.
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode gives null, which leaves the cell empty and adds nothing to the
                // cache.
                if (imageViewReference != null && bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null && path != null && path.equals(imageView.getTag())) {


                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

        /**
         * Returns the subsampling factor from the bounds already read into options; 1 means full
         * size. The shorter side's ratio is used: for 3000x4000 with a 102x102 request, widthRatio
         * round(3000/102)=29 is chosen. The decoder then rounds that down to a power of two, 16,
         * giving about 187x250.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                if (width > height) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            }

            return inSampleSize;
        }

        /**
         * Two-pass decode: the first call only fills outWidth and outHeight without allocating
         * pixels, and the second decodes with the computed sample size. A file that can't be
         * decoded gives null.
         */
        public Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filepath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filepath, options);
        }
    }


}
