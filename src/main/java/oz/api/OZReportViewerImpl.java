/*
 * Connects an Android host view to a report engine that runs mostly in native methods.
 * internalInit must run first: it nests two LinearLayouts in the host container and keeps the
 * inner one as _parentView. It then relaxes StrictMode, copies display and locale values into
 * static OZStorage fields, and copies XML assets to external storage before calling initInstance.
 * The Document_* wrappers create one shared command object on first use and register it with
 * native code. onActivityResult passes picked or captured images to the image picker or the
 * comment overlay. dispose tears down listeners, child windows, native state and the view tree in
 * a fixed order.
 */
package oz.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oz.client.shape.ui.ICImagePickerWnd;
import oz.client.shape.ui.ICSignPadWnd;
import oz.main.MainFrameView;
import oz.main.OZPageView;
import oz.main.OZStorage;
import oz.util.LinkedHashtable;
import oz.util.OZDirectByteBufferInputStream;
import oz.util.OZLocationManager;

/**
 * Java side of the viewer; most engine operations are native methods on this class, and the rest
 * run Android work for it against the views created in internalInit.
 */
public class OZReportViewerImpl extends OZReportViewer {
    /**
     * Inner layout created by internalInit and null until then; storage, tempResourceCopy,
     * getCacheTmpDir, getPackageName and dispose read it without a null check, so they need
     * internalInit to have run, while getPackageResourcePath and getNativeLibraryFolder return ""
     * instead.
     */
    private ViewGroup _parentView = null;
    /**
     * Set through setListener; dispose sets it to null before calling nativeSetListener.
     */
    private OZReportCommandListener m_listener = null;
    /**
     * Set at the start of dispose, before any teardown, so a second call (for example the one
     * finalize posts) returns at once.
     */
    private boolean _disposed = false;
    /**
     * Created lazily by Document or by any Document_* wrapper, whichever runs first;
     * nativeDocument is called only on that first creation, and the same object is reused
     * afterwards.
     */
    OZRViewerCmdImpl m_viewerCmd = null;

    /**
     * Measures two throwaway buttons given the sign pad's init and confirm backgrounds to size the
     * icon area. A custom resource is used when OZStorage.getCustomID returns something other than
     * -1; otherwise the asset image is used. An IOException on open is ignored, and the button
     * keeps its default background. Result x = 10 + confirm width + init width, y = taller height
     * + 20; for widths 80 and 80 and heights 60 and 56 that gives (170, 80).
     */
    private Point getSignPadIconMargin(Context paramContext) {
        byte b = 10;
        Button localButton1 = new Button(paramContext);
        localButton1.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        if (OZStorage.getCustomID("R.drawable.OZSignPadInitButton") != -1) {
            localButton1.setBackgroundResource(OZStorage.getCustomID("R.drawable.OZSignPadInitButton"));
        } else {
            try {
                localButton1.setBackgroundDrawable(OZStorage.getDrawable(paramContext.getResources().getAssets().open(OZStorage.getImagePath("resource/default_btn_init@2x.png"))));
            } catch (IOException ioexception) {
            }
        }
        Button localButton2 = new Button(paramContext);
        localButton2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        if (OZStorage.getCustomID("R.drawable.OZSignPadConfirmButton") != -1) {
            localButton2.setBackgroundResource(OZStorage.getCustomID("R.drawable.OZSignPadConfirmButton"));
        } else {
            try {
                localButton2.setBackgroundDrawable(OZStorage.getDrawable(paramContext.getResources().getAssets().open(OZStorage.getImagePath("resource/default_btn_confirm@2x.png"))));
            } catch (IOException ioexception) {
            }
        }
        // Intrinsic sizes can be 0 or -1 for drawables without a fixed size, so a non-positive
        // maximum falls back to 40, which makes y = 60.
        int i = Math.max(localButton2.getBackground().getIntrinsicHeight(), localButton1.getBackground().getIntrinsicHeight());
        if (i <= 0) {
            i = 40;
        }
        int j = i + 10;
        int k = j + 10;
        int m = b + localButton2.getBackground().getIntrinsicWidth();
        return new Point(m + localButton1.getBackground().getIntrinsicWidth(), k);
    }

    private void tmpCacheDeleteFiles() {
    }

    public native String GetInformation(String paramString);

    public native void NewReport(String paramString1, String paramString2);

    /**
     * Uses "\n" as the third argument and true as the flag for the native five-argument ReBind.
     */
    public void ReBind(int paramInt, String paramString1, String paramString2) {
        ReBind(paramInt, paramString1, paramString2, "\n", true);
    }

    /**
     * Same as the full ReBind with the flag fixed to true.
     */
    public void ReBind(int paramInt, String paramString1, String paramString2, String paramString3) {
        ReBind(paramInt, paramString1, paramString2, paramString3, true);
    }

    public native void ReBind(int paramInt, String paramString1, String paramString2, String paramString3, boolean paramBoolean);

    /**
     * Same as the full ReBind with "\n" as the third argument.
     */
    public void ReBind(int paramInt, String paramString1, String paramString2, boolean paramBoolean) {
        ReBind(paramInt, paramString1, paramString2, "\n", paramBoolean);
    }

    /**
     * Both CreateReport and the one-argument CreateReportEx end in the native CreateReportEx with
     * "\n" as its second argument.
     */
    public void CreateReport(String paramString) {
        CreateReportEx(paramString);
    }

    public void CreateReportEx(String paramString) {
        CreateReportEx(paramString, "\n");
    }

    public native void CreateReportEx(String paramString1, String paramString2);

    public native void SetUserOption(String paramString1, String paramString2);

    public native void Script(String paramString);

    public native int ScriptEx(String paramString1, String paramString2, String paramString3);

    /**
     * Returns the shared command object, creating it and registering it with native code through
     * nativeDocument on the first call only.
     */
    public OZRViewerCmd Document() {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd;
    }

    /**
     * Repeats the lazy creation from Document so that this call also works as the first use; the
     * same pattern recurs in every Document_* method below.
     */
    public Object Document_GetGlobal(String paramString) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.GetGlobal(paramString);
    }

    public Object Document_GetGlobal(String paramString, int paramInt) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.GetGlobal(paramString, paramInt);
    }

    public float Document_GetPaperHeight() {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.GetPaperHeight();
    }

    public float Document_GetPaperWidth() {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.GetPaperWidth();
    }

    public String Document_GetTitle() {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.GetTitle();
    }

    /**
     * Delegates to the shared command object; the boolean result comes from
     * OZRViewerCmdImpl.PingOZServer unchanged.
     */
    public boolean Document_PingOZServer(String paramString) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.PingOZServer(paramString);
    }

    public boolean Document_PingOZServer(String paramString, int paramInt) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.PingOZServer(paramString, paramInt);
    }

    public boolean Document_SetChartStyle(String paramString) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.SetChartStyle(paramString);
    }

    /**
     * Lazy creation as in Document, then forwards the name and value to the command object's
     * SetGlobal.
     */
    public boolean Document_SetGlobal(String paramString, Object paramObject) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.SetGlobal(paramString, paramObject);
    }

    public boolean Document_SetGlobal(String paramString, Object paramObject, int paramInt) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.SetGlobal(paramString, paramObject, paramInt);
    }

    public String Document_TriggerExternalEvent() {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEvent();
    }

    public String Document_TriggerExternalEvent(String paramString) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEvent(paramString);
    }

    public String Document_TriggerExternalEvent(String paramString1, String paramString2) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEvent(paramString1, paramString2);
    }

    public String Document_TriggerExternalEvent(String paramString1, String paramString2, String paramString3) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEvent(paramString1, paramString2, paramString3);
    }

    public String Document_TriggerExternalEvent(String paramString1, String paramString2, String paramString3, String paramString4) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEvent(paramString1, paramString2, paramString3, paramString4);
    }

    /**
     * Same lazy creation as Document, then delegates with the document index passed as the first
     * argument.
     */
    public String Document_TriggerExternalEventByDocIndex(int paramInt) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEventByDocIndex(paramInt);
    }

    public String Document_TriggerExternalEventByDocIndex(int paramInt, String paramString) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEventByDocIndex(paramInt, paramString);
    }

    public String Document_TriggerExternalEventByDocIndex(int paramInt, String paramString1, String paramString2) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEventByDocIndex(paramInt, paramString1, paramString2);
    }

    public String Document_TriggerExternalEventByDocIndex(int paramInt, String paramString1, String paramString2, String paramString3) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEventByDocIndex(paramInt, paramString1, paramString2, paramString3);
    }

    public String Document_TriggerExternalEventByDocIndex(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerExternalEventByDocIndex(paramInt, paramString1, paramString2, paramString3, paramString4);
    }

    /**
     * Delegates to TriggerLocationUpdated on the shared command object after the usual lazy
     * creation.
     */
    public String Document_TriggerLocationUpdated(String paramString1, String paramString2) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerLocationUpdated(paramString1, paramString2);
    }

    public String Document_TriggerLocationUpdatedByDocIndex(int paramInt, String paramString1, String paramString2) {
        if (this.m_viewerCmd == null) {
            this.m_viewerCmd = new OZRViewerCmdImpl();
            nativeDocument(this.m_viewerCmd);
        }
        return this.m_viewerCmd.TriggerLocationUpdatedByDocIndex(paramInt, paramString1, paramString2);
    }

    /**
     * Hands the newly created command object to native code; called once per viewer, from
     * whichever accessor first finds m_viewerCmd null.
     */
    public native void nativeDocument(OZRViewerCmdImpl paramOZRViewerCmdImpl);

    protected native void ExportStream(String paramString1, String paramString2, String paramString3);

    protected native void copyExportedDirectBuffer(String paramString, ByteBuffer paramByteBuffer, int paramInt);

    /**
     * Discards the previous export's map, installs a fresh one and only then calls native
     * ExportStream with "save". enumExportedStream writes into m_exportMap, so the map has to
     * exist before ExportStream runs. The same map object is returned after ExportStream has
     * finished.
     */
    public Hashtable GetMemoryStreamByExport(String paramString1, String paramString2) {
        if (this.m_exportMap != null) {
            this.m_exportMap.clear();
            this.m_exportMap = null;
        }
        this.m_exportMap = new LinkedHashtable();
        ExportStream("save", paramString1, paramString2);
        return this.m_exportMap;
    }

    private void mainThreadPolicy() {
        try {
            Class localClass1 = Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
            Class localClass2 = Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
            Class localClass3 = Class.forName("android.os.StrictMode$ThreadPolicy$Builder", true, Thread.currentThread().getContextClassLoader());

            Method method1 = localClass1.getMethod("setThreadPolicy", new Class[]{localClass2});
            Method method2 = localClass3.getMethod("permitDiskReads", new Class[0]);
            Method method3 = localClass3.getMethod("permitDiskWrites", new Class[0]);
            Method method4 = localClass3.getMethod("permitNetwork", new Class[0]);
            // Reads inside out: new Builder(), then permitDiskReads, permitDiskWrites and
            // permitNetwork, then build, and the resulting policy goes to the static
            // setThreadPolicy (the receiver argument is ignored for static methods).
            method1.invoke(localClass1, new Object[]{localClass3.getMethod("build", new Class[0]).invoke(method4.invoke(method3.invoke(method2.invoke(localClass3.getConstructor().newInstance(), new Object[0]), new Object[0]), new Object[0]), new Object[0])});

        } catch (Throwable ignored) {
        }
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies device values into static OZStorage fields that other code reads. It reads
     * _parentView's context, so internalInit assigns _parentView before calling this. The width
     * and height fields and the screen width and height fields all receive the same pixel values.
     */
    private void storage() {
        OZStorage.nativeSetAndroidApi(Build.VERSION.SDK_INT);

        WindowManager localWindowManager = (WindowManager) this._parentView.getContext().getSystemService("window");
        Display localDisplay = localWindowManager.getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        OZStorage.m_dpi = localDisplayMetrics.densityDpi;
        OZStorage.m_xdpi = localDisplayMetrics.xdpi;
        OZStorage.m_ydpi = localDisplayMetrics.ydpi;
        OZStorage.m_width = localDisplayMetrics.widthPixels;
        OZStorage.m_height = localDisplayMetrics.heightPixels;
        OZStorage.m_scaledDensity = localDisplayMetrics.scaledDensity;
        OZStorage.m_screenWidth = localDisplayMetrics.widthPixels;
        OZStorage.m_screenHeight = localDisplayMetrics.heightPixels;
        // The sign pad margin is measured here once per call to storage, using this viewer's
        // context.
        OZStorage.m_SignPadiconMargin = getSignPadIconMargin(this._parentView.getContext());
        OZStorage.tmpCacheDir = getCacheTmpDir();
        OZStorage.Language = getDefaultLanguage();
        // Builds a value such as "ko_KR" from the default locale; SetLangAndCountry can overwrite
        // it afterwards, but a call made before internalInit is overwritten here.
        OZStorage.m_strLan = (getDefaultLanguage() + "_" + getDefaultCountry());
        // The padding fields are static, so they are computed only while padding_5 is still 0,
        // which normally means once per process. If padding_1 is 1.5, then padding_3 = (int)4.5 =
        // 4, padding_5 = 7, padding_10 = 15 and padding_20 = 30, because each product is
        // truncated.
        if (OZStorage.padding_5 == 0) {
            OZStorage.padding_1 = getDensityDPI();
            OZStorage.padding_3 = ((int) (3.0F * OZStorage.padding_1));
            OZStorage.padding_5 = ((int) (5.0F * OZStorage.padding_1));
            OZStorage.padding_10 = ((int) (10.0F * OZStorage.padding_1));
            OZStorage.padding_20 = ((int) (20.0F * OZStorage.padding_1));
        }
        Log.d("OZViewer", "dpi========" + localDisplayMetrics.densityDpi + "   displayWidth=" + localDisplayMetrics.widthPixels + ",  displayHeight=" + localDisplayMetrics.heightPixels + ", scaledDensity=" + localDisplayMetrics.scaledDensity);
        tmpCacheDeleteFiles();
    }

    /**
     * Copies every asset under resource/xml into <external files dir>/OZReport Viewer/res,
     * skipping the copy when the stored version still matches. The version is the last-modified
     * time of the installed APK file, kept as the "version" key in resourcever.txt. It returns
     * early only when the file exists and the values are equal. In every other case the new
     * version is written first and the files are then copied. A NameNotFoundException is printed,
     * and the copy still runs.
     */
    private void tempResourceCopy() {
        try {
            String str = getCacheTmpDir() + "/OZReport Viewer/res";
            File localFile1 = new File(str);
            // mkdirs returns false when the directory already exists, so false here is only logged
            // and is not treated as an error.
            boolean bool = localFile1.mkdirs();
            Log.d("OZViewer", "make Resource Dir is " + bool);

            File localFile2 = new File(str + "/resourcever.txt");
            Properties localProperties = new Properties();
            if (localFile2.exists()) {
                PackageManager localPackageManager = this._parentView.getContext().getPackageManager();
                try {
                    String strA = localPackageManager.getApplicationInfo(this._parentView.getContext().getPackageName(), 0).sourceDir;
                    long l1 = new File(strA).lastModified();
                    FileInputStream localFileInputStream = new FileInputStream(localFile2);
                    localProperties.load(localFileInputStream);
                    localFileInputStream.close();
                    // A missing key reads as "-1", which never equals a timestamp string, so a
                    // damaged version file forces a recopy.
                    String str1 = localProperties.getProperty("version", "-1");
                    if (!str1.equals(l1 + "")) {
                        localProperties.setProperty("version", l1 + "");
                        FileOutputStream FileOutputStream = new FileOutputStream(localFile2);
                        localProperties.store(FileOutputStream, "OZReport Viewer Resource Version");
                        FileOutputStream.close();
                    } else {

                        return;
                    }
                } catch (PackageManager.NameNotFoundException localNameNotFoundException1) {
                    localNameNotFoundException1.printStackTrace();
                }

            } else {
                PackageManager localPackageManager = this._parentView.getContext().getPackageManager();
                try {
                    String strB = localPackageManager.getApplicationInfo(this._parentView.getContext().getPackageName(), 0).sourceDir;
                    long l2 = new File(strB).lastModified();
                    Log.d("OZViewer", "App Install time==" + l2);
                    localProperties.setProperty("version", l2 + "");
                    FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
                    localProperties.store(localFileOutputStream, "OZReport Viewer Resource Version");
                    localFileOutputStream.close();

                } catch (PackageManager.NameNotFoundException localNameNotFoundException2) {
                    localNameNotFoundException2.printStackTrace();
                }

            }
            // Each file failure is logged and the loop moves on. An IOException thrown by close in
            // the finally block, however, escapes to the outer catch and ends the remaining
            // copies.
            String[] arrayOfString1 = this._parentView.getContext().getResources().getAssets().list("resource/xml");
            if (arrayOfString1 != null)
                for (int i = 0; i < arrayOfString1.length; i++) {
                    // Destination names are lowercased, so two assets that differ only in case map
                    // to the same file and the later one is kept.
                    File localFile3 = new File(str + "/" + arrayOfString1[i].toLowerCase());
                    InputStream localInputStream = null;
                    OutputStream localOutputStream = null;
                    try {
                        localInputStream = this._parentView.getContext().getResources().getAssets().open("resource/xml/" + arrayOfString1[i]);
                        localOutputStream = new FileOutputStream(localFile3);
                        transfer(localInputStream, localOutputStream);
                        Log.d("OZViewer", "file [" + arrayOfString1[i] + "] copy ok");
                    } catch (Exception e) {
                        Log.e("OZViewer", "file copy error", e);
                    } finally {
                        if (localInputStream != null) {
                            localInputStream.close();
                        }
                        if (localOutputStream != null) {
                            localOutputStream.close();
                        }
                    }
                }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            Log.e("OZViewer", "file not founded.", localIOException);
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; a 5000-byte stream is written as 2048,
     * 2048 and 904 bytes. Neither stream is closed or flushed here; the caller owns both.
     */
    private void transfer(InputStream paramInputStream, OutputStream paramOutputStream) throws IOException {
        byte[] arrayOfByte = new byte[2048];
        int i;
        while ((i = paramInputStream.read(arrayOfByte)) != -1)
            paramOutputStream.write(arrayOfByte, 0, i);
    }

    /**
     * Hides the soft keyboard and then walks the subtree depth-first. Every image picker window
     * gets closeWindow(true) and removeAllObject, every sign pad window gets closeWindow, and any
     * other ViewGroup is searched recursively. The context is cast to Activity to get the window
     * token, so this needs an Activity context. The keyboard call repeats at every recursion
     * level.
     */
    private void unbindImagePickerAndSignPadReferences(ViewGroup paramViewGroup) {
        InputMethodManager localInputMethodManager = (InputMethodManager) this._parentView.getContext().getSystemService("input_method");
        localInputMethodManager.hideSoftInputFromWindow(((Activity) this._parentView.getContext()).getWindow().getDecorView().getWindowToken(), 0);

        // ImagePicker View를 모두 지우자!
        int childCount = paramViewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View localView = paramViewGroup.getChildAt(i);
            if (localView instanceof ICImagePickerWnd) {
                ICImagePickerWnd localICImagePickerWnd = (ICImagePickerWnd) localView;
                localICImagePickerWnd.closeWindow(true);
                localICImagePickerWnd.removeAllObject();
            } else if (localView instanceof ICSignPadWnd) {
                ((ICSignPadWnd) localView).closeWindow();
            } else if (localView instanceof ViewGroup) {
                unbindImagePickerAndSignPadReferences((ViewGroup) localView);
            }
        }
    }

    /**
     * Detaches listeners, drawables and other references from one view so it can be collected.
     * Each call has its own try, so one failure does not skip the steps after it. Children are not
     * visited here; unbindViewGroupReferences does that.
     */
    private void unbindViewReferences(View paramView) {
        Object localObject;
        try {
            if (paramView instanceof OZPageView) ((OZPageView)paramView).removeAllObject();
        } catch (Exception e) {

        }
        try {
            if (paramView instanceof MainFrameView) ((MainFrameView)paramView).removeAllObject();
        } catch (Exception e) {

        }
        try {
            paramView.setOnClickListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setOnCreateContextMenuListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setOnFocusChangeListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setOnKeyListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setOnLongClickListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setOnClickListener(null);
        } catch (Exception e) {

        }
        try {
            paramView.setTouchDelegate(null);
        } catch (Exception e) {

        }
        // The background's callback points back at the view, so clearing it lets the view be
        // released even if the drawable is still held somewhere else.
        localObject = paramView.getBackground();
        if (localObject != null) {
            try {
                ((Drawable) localObject).setCallback(null);
            } catch (Exception e) {

            }
        }
        // Unlike the steps around it, this branch has no try, so an exception from it reaches the
        // caller; unbindReferences catches it and stops its walk there.
        if (paramView instanceof ImageView) {
            final ImageView localImageView = (ImageView) paramView;
            Drawable localDrawable = localImageView.getDrawable();
            if (localDrawable != null) {
                localDrawable.setCallback(null);
            }
            if ((localDrawable instanceof BitmapDrawable)) {
                Bitmap b = ((BitmapDrawable) localDrawable).getBitmap();
                // Recycling frees the pixel memory now, so any other holder of this same Bitmap
                // can no longer draw it.
                b.recycle();
            }
            localImageView.setImageDrawable(null);

        } else if (paramView instanceof WebView) {
            final WebView localWebView = (WebView) paramView;
            localWebView.destroyDrawingCache();
            // destroy releases the WebView's internal resources; the view must not be used after
            // this.
            localWebView.destroy();
        }

        try {
            paramView.setBackgroundDrawable(null);
        } catch (Exception e) {

        }
        try {
            paramView.setAnimation(null);
        } catch (Exception e) {

        }
        try {
            paramView.setContentDescription(null);
        } catch (Exception e) {

        }
        try {
            paramView.setTag(null);
        } catch (Exception e) {

        }
    }

    /**
     * Cleans each child, then that child's subtree, and only then removes every child from this
     * group. Because of this order, removal happens bottom-up after every descendant has been
     * unbound. childCount is read once before the loop.
     */
    private void unbindViewGroupReferences(ViewGroup paramViewGroup) {
        int childCount = paramViewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View localView = paramViewGroup.getChildAt(i);
            unbindViewReferences(localView);
            if (localView instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) localView);
            }
        }
        try {
            paramViewGroup.removeAllViews();
        } catch (Exception e) {

        }
    }

    /**
     * Called last in internalInit, after storage and tempResourceCopy have filled OZStorage and
     * the resource directory.
     */
    protected native void initInstance();

    protected native void nativeOnDispose();

    protected native void nativeSetListener();

    /**
     * onActivityResult passes (false, bytes, length, path, rotation) when an image was read, and
     * (true, null, 0, null, 0) when none was read or the result was not OK.
     */
    public native void SetImagePickerImage(boolean paramBoolean, byte[] paramArrayOfByte, int paramInt1, String paramString, int paramInt2);

    public native void preLoadRepositoryAddItem(String paramString1, String paramString2);

    public native void preLoadRepositoryAddBinary(String paramString, InputStream paramInputStream, boolean paramBoolean);

    public native void preLoadRepositoryInitParam(String paramString1, String paramString2);

    public native boolean preLoadRepositoryDownload();

    public native byte[] preLoadRepositoryStart();

    public native byte[] preLoadRepositoryResponse(byte[] paramArrayOfByte);

    public native String preLoadRepositoryGetLastError();


    /**
     * The outer vertical layout fills the host container. The inner layout has height 0 with
     * weight 1, so it takes all of the outer layout's height and becomes _parentView. The
     * following calls must keep this order: the two middle steps read the context from
     * _parentView, and initInstance runs only after OZStorage and the resource files are ready.
     */
    protected void internalInit(ViewGroup paramViewGroup) {
        LinearLayout localLinearLayout1 = new LinearLayout(paramViewGroup.getContext());
        LinearLayout localLinearLayout2 = new LinearLayout(paramViewGroup.getContext());
        localLinearLayout1.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout1.addView(localLinearLayout2, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        paramViewGroup.addView(localLinearLayout1, new ViewGroup.LayoutParams(-1, -1));
        this._parentView = localLinearLayout2;

        mainThreadPolicy();
        storage();
        tempResourceCopy();
        initInstance();
    }

    /**
     * Overrides the language value set by storage; calling it before internalInit has no lasting
     * effect, because storage writes the field again.
     */
    public void SetLangAndCountry(String paramString) {
        OZStorage.m_strLan = paramString;
    }


    public float getScreenDPI() {
        return OZStorage.getScreenDPI();
    }

    public void setHelpURL(String paramString) {
        OZStorage.m_helpURL = paramString;
    }

    /**
     * When the collector finalizes this viewer, dispose is posted to the main looper, because it
     * touches views. The posted Runnable holds this instance until it runs. Instances whose
     * _parentView was never set are skipped, and the _disposed flag turns the call into a no-op if
     * dispose already ran.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (this._parentView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * Returns the decimal String.hashCode of the Settings.Secure "android_id" value, which can be
     * negative (for example "-1234567").
     */
    protected String getClientDeviceInfoHash() {
        return Integer.toString(Settings.Secure.getString(this._parentView.getContext().getContentResolver(), "android_id").hashCode());
    }

    /**
     * Builds "<APK path>!/lib/<ABI>", for example ending in "!/lib/arm64-v8a". Before API 21 the
     * ABI comes from Build.CPU_ABI, and from 21 on it is the first, most preferred entry of
     * Build.SUPPORTED_ABIS.
     */
    public String getPackageResourcePath() {
        if (this._parentView == null) return "";
        String strA = null;
        if (Build.VERSION.SDK_INT < 21)
            strA = Build.CPU_ABI;
        else {
            strA = Build.SUPPORTED_ABIS[0];
        }
        return this._parentView.getContext().getPackageResourcePath() + "!/lib/" + strA;
    }

    public String getNativeLibraryFolder() {
        if (this._parentView != null) {
            return this._parentView.getContext().getApplicationInfo().nativeLibraryDir;
        }
        return "";
    }

    /**
     * Despite the name, this is the app-specific external files directory and not a cache
     * directory; storage stores it as OZStorage.tmpCacheDir, and tempResourceCopy builds its
     * resource path under it.
     */
    public String getCacheTmpDir() {
        String str = this._parentView.getContext().getExternalFilesDir(null).toString();
        Log.d("OZViewer", "temp folder = " + str);
        return str;
    }

    /**
     * This one is the internal cache directory, which is separate from getCacheTmpDir.
     */
    public String getCacheTmpDirUrlCache() {
        String str = this._parentView.getContext().getCacheDir().getAbsolutePath();
        Log.d("OZViewer", "temp url cache folder = " + str);
        return str;
    }

    public float getDensityDPI() {
        return OZStorage.getDensityDPI();
    }

    /**
     * Reports whether the default time zone uses daylight saving at all (1 or 0), not whether it
     * is in effect right now.
     */
    public int getDaylight() {
        TimeZone localTimeZone = Calendar.getInstance().getTimeZone();
        return (localTimeZone.useDaylightTime()) ? 1 : 0;
    }

    /**
     * Raw offset in milliseconds without daylight saving; a UTC+9 zone gives 32400000.
     */
    public int getTimezone() {
        TimeZone localTimeZone = Calendar.getInstance().getTimeZone();
        return localTimeZone.getRawOffset();
    }

    public String getDefaultCountry() {
        Locale localLocale = Locale.getDefault();
        return localLocale.getCountry();
    }

    public String getDefaultLanguage() {
        Locale localLocale = Locale.getDefault();
        return localLocale.getLanguage();
    }

    /**
     * Dispatches on request code. 13101 only deletes the recorder history file. 13003 and 13004
     * read the file OZ_TMP_IMAGE. 13001 and 13005 read the content Uri from the returned Intent.
     * 13001 and 13003 deliver the result to the image picker through SetImagePickerImage, while
     * 13004 and 13005 open a bitmap in the comment overlay. Any other code returns without doing
     * anything. A result code of -1 means RESULT_OK, and any other value is treated as no image.
     */
    public void onActivityResult(Activity paramActivity, int paramInt1, int paramInt2, Intent paramIntent) {
        boolean bool;
        byte[] arrayOfByte = null;
        String strA = null;
        int i = 0;

        if (paramInt1 != 13001) {
            if (paramInt1 == 13101) {
                File localFileA = new File(OZStorage.tmpCacheDir + "/OZVoiceRecorder_history.m4a");
                if (localFileA.exists())
                    localFileA.delete();
                return;
            }
            switch (paramInt1) {
                case 13003:
                case 13004:
                    // the flag is only set once the captured image was read completely
                    bool = false;
                    // The file lives in the activity's external Pictures directory; if it does not
                    // exist, nothing is read and bool stays false.
                    if (paramInt2 == -1) {
                        FileInputStream fs = null;
                        try {
                            File file1;
                            File localFileA = paramActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            file1 = new File(localFileA, "OZ_TMP_IMAGE");
                            if (file1.exists()) {
                                String str = file1.toString();
                                strA = str;
                                try {
                                    ExifInterface localExifInterface = new ExifInterface(strA);
                                    // A missing tag yields the default -65535, which, like any
                                    // value other than 6, 8 or 3, leaves the rotation at 0. For
                                    // example, tag 6 gives i = 90, which is later passed on as the
                                    // rotation in degrees.
                                    int j = localExifInterface.getAttributeInt("Orientation", -65535);
                                    switch (j) {
                                        case 6:
                                            i = 90;
                                            break;
                                        case 8:
                                            i = 270;
                                            break;
                                        case 3:
                                            i = 180;
                                            break;
                                        default:
                                    }
                                } catch (IOException localIOException) {
                                    localIOException.printStackTrace();
                                }
                                fs = new FileInputStream(file1);
                                // The whole file is read in one read call, using available() as
                                // its size, and it is deleted only after reading, so a later
                                // capture starts from a fresh file.
                                int k = fs.available();
                                arrayOfByte = new byte[k];
                                fs.read(arrayOfByte, 0, k);
                                fs.close();
                                bool = true;
                                file1.delete();
                            }
                        } catch (FileNotFoundException localFileNotFoundException0) {
                            localFileNotFoundException0.printStackTrace();
                        } catch (IOException localIOException1) {
                            localIOException1.printStackTrace();
                        } catch (Throwable localThrowable0) {
                            localThrowable0.printStackTrace();
                        } finally {
                            if (fs != null)
                                try {
                                    fs.close();
                                } catch (IOException localIOException2) {
                                    localIOException2.printStackTrace();
                                }
                        }
                    }

                    // 13003 delivers the bytes, file path and EXIF rotation to the picker, or the
                    // "no image" form, and in both cases resets the picker's isStartGallay flag.
                    if (paramInt1 == 13003) {
                        if (bool)
                            SetImagePickerImage(false, arrayOfByte, arrayOfByte.length, strA, i);
                        else
                            SetImagePickerImage(true, null, 0, null, 0);
                        ICImagePickerWnd.isStartGallay = false;
                    }
                    else {
                        // For 13004 with nothing read, arrayOfByte is null, and the length access
                        // throws; the catch below absorbs it, so nothing is opened.
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
                            if (bitmap != null) {
                                // Rotates through a Matrix and recycles the source only after the
                                // rotated copy exists; a 90 degree turn of a 4000x3000 image gives
                                // 3000x4000.
                                if (i != 0) {
                                    Matrix m = new Matrix();
                                    m.setRotate(i);
                                    int h = bitmap.getHeight();
                                    int w = bitmap.getWidth();
                                    Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
                                    bitmap.recycle();
                                    bitmap = b;
                                }
                                // The overlay is found by a fixed view id in the activity. If that
                                // view is missing or is not a MainFrameView, the decoded bitmap is
                                // simply not used.
                                View localView = paramActivity.findViewById(52520725);
                                if ((localView != null) && ((localView instanceof MainFrameView)))
                                    ((MainFrameView) localView).getOverlayLayout().getCommentManager().openImage(bitmap);
                            }
                        } catch (Exception localException2) {
                            localException2.printStackTrace();
                        }

                    }
                    return;
                case 13005:
                    break;
                default:
                    return;
            }
        }

        // Shared path for 13001 and 13005, which read the image through the Intent's content Uri.
        int j = 0;
        byte[] arrB = null;
        InputStream localObject = null;
        Cursor localCursor = null;
        String strD = null;
        boolean isPng = false;

        bool = false;
        if (paramInt2 == -1) {
            try {
                Uri localUri = paramIntent.getData();
                if (localUri != null) {
                    localCursor = paramActivity.getContentResolver().query(localUri, null, null, null, null);
                    if (localCursor != null && localCursor.moveToFirst()) {
                        // The path comes from the "_data" column if present, otherwise from
                        // "_display_name", and falls back to the Uri's own path; the "orientation"
                        // column supplies the rotation in degrees, and a "mime_type" of image/png
                        // sets isPng.
                        int k = localCursor.getColumnIndex("_data");
                        if (k == -1)
                            k = localCursor.getColumnIndex("_display_name");
                        int m = localCursor.getColumnIndex("orientation");
                        if (k > -1) {
                            strD = localCursor.getString(k);
                        }
                        if (m > -1) {
                            j = localCursor.getInt(m);
                        }
                        m = localCursor.getColumnIndex("mime_type");
                        if (m > -1)
                            isPng = "image/png".equalsIgnoreCase(localCursor.getString(m));
                    }
                    if (strD == null) {
                        strD = localUri.getPath();
                    }
                    // The cursor is closed and nulled before the stream is opened, so the finally
                    // block does not close it a second time.
                    if (localCursor != null) {
                        localCursor.close();
                        localCursor = null;
                    }
                    // The whole image is buffered in memory through transfer, and bool becomes
                    // true only after all of it has been read.
                    localObject = paramActivity.getContentResolver().openInputStream(localUri);
                    if (localObject != null) {
                        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                        transfer(localObject, localByteArrayOutputStream);
                        arrB = localByteArrayOutputStream.toByteArray();
                        localObject.close();
                        bool = true;
                    }
                }
            } catch (FileNotFoundException localFileNotFoundException1) {
                localFileNotFoundException1.printStackTrace();
                bool = false;
            } catch (IOException localIOException3) {
                localIOException3.printStackTrace();
                bool = false;
            } catch (Throwable localThrowable1) {
                localThrowable1.printStackTrace();
                bool = false;
            } finally {
                if (localObject != null)
                    try {
                        localObject.close();
                    } catch (IOException localIOException6) {
                        localIOException6.printStackTrace();
                    }
                if (localCursor != null)
                    localCursor.close();
            }
        }
        // 13001 hands the bytes, path and cursor orientation to the picker, or the "no image"
        // form; otherwise (13005) the bitmap goes to the overlay, with isPng stored on the
        // MainFrameView before openImage is called.
        if (paramInt1 == 13001) {
            if (bool)
                SetImagePickerImage(false, arrB, arrB.length, strD, j);
            else
                SetImagePickerImage(true, null, 0, null, 0);
            ICImagePickerWnd.isStartGallay = false;
        }
        else {
            try {
                Bitmap localBitmap = BitmapFactory.decodeByteArray(arrB, 0, arrB.length);
                if (localBitmap != null) {
                    if (j != 0) {
                        Matrix localMatrix = new Matrix();
                        localMatrix.setRotate(j);
                        Bitmap localRotated = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), localMatrix, true);
                        localBitmap.recycle();
                        localBitmap = localRotated;
                    }
                    View localView = paramActivity.findViewById(52520725);
                    if ((localView != null) && (localView instanceof MainFrameView)) {
                        ((MainFrameView) localView).m_isPng = isPng;
                        ((MainFrameView) localView).getOverlayLayout().getCommentManager().openImage(localBitmap);
                    }
                }
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Public entry for cleaning a view and its whole subtree. Null is ignored, and any exception
     * is swallowed, which can leave the cleanup partly done.
     */
    public void unbindReferences(View paramView) {
        if (paramView != null)
            try {
                unbindViewReferences(paramView);
                if ((paramView instanceof ViewGroup))
                    unbindViewGroupReferences((ViewGroup) paramView);
            } catch (Exception localException) {
            }
    }

    /**
     * Teardown order matters. The guard comes first. Next the location manager is reset, the
     * host's children are removed, and the listener is cleared both here and in native code.
     * Picker and sign pad windows are then closed while the tree still exists. After that the
     * "closeall" script runs, native state is released, and finally the view tree is unbound.
     * _parentView must be non-null, so internalInit has to have run.
     */
    public void dispose() {
        if (this._disposed) return;

        this._disposed = true;
        Log.d("OZViewer", "Call Dispose");
        if (OZLocationManager.getInstance(null) != null) {
            OZLocationManager.getInstance(null).reset();
        }
        // _parentView's parent is the outer layout from internalInit, and its parent is the host
        // container; removeAllViewsInLayout clears every child of that host, not only the viewer's
        // layout.
        if ((this._parentView.getParent() != null) && (this._parentView.getParent().getParent() != null)) {
            Log.d("OZViewer", "Remove from parent");
            ViewGroup localViewGroup = (ViewGroup) this._parentView.getParent().getParent();
            localViewGroup.removeAllViewsInLayout();
        }
        setListener(null);
        // Called after setListener(null), so native code sees the cleared listener.
        nativeSetListener();
        unbindImagePickerAndSignPadReferences(this._parentView);
        Script("closeall");

        nativeOnDispose();
        unbindReferences(this._parentView);

        // Removes this JVM system property for the whole process, not only for this viewer.
        System.clearProperty("OZ_HTTP_REQUEST_TIMEOUT");
        //force gc
        if (Build.VERSION.SDK_INT <= 23) {
            Runtime.getRuntime().gc();
            System.runFinalization();
            // gc() 호출 후 일정시간 대기
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("OZViewer", "System.gc() post");
                }
            }, 1000);
        }
    }

    public void setListener(OZReportCommandListener paramListener) {
        m_listener = paramListener;
    }

    public OZReportCommandListener getListener() {
        return m_listener;
    }
    /**
     * Filled by enumExportedStream during GetMemoryStreamByExport; each key is an exported name
     * and each value is a stream over that export's bytes.
     */
    LinkedHashtable m_exportMap;

    /**
     * Allocates a direct buffer of exactly paramInt bytes outside the Java heap, lets native code
     * copy the named export into it, and stores a stream covering bytes 0 to paramInt under that
     * name. It writes into m_exportMap, which GetMemoryStreamByExport creates before starting the
     * export.
     */
    public void enumExportedStream(String paramString, int paramInt) {
        ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(paramInt);
        copyExportedDirectBuffer(paramString, localByteBuffer, paramInt);
        this.m_exportMap.put(paramString, new OZDirectByteBufferInputStream(localByteBuffer, 0, paramInt));
    }

    /**
     * Returns the inner layout created by internalInit, not the container that was passed to it,
     * or null before internalInit.
     */
    public ViewGroup getParentView() {
        return this._parentView;
    }

    /**
     * Reads the package name through _parentView's context, so it needs internalInit to have run.
     */
    public String getPackageName() {
        return this._parentView.getContext().getPackageName();
    }
}
