package com.alladex.utill;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alladex.crop.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utill{
    //"Utill"
    private static final String TAG = Utill.class.getSimpleName();

    /**
     * Bitmap을 캐쉬 디렉토리에 저장하기 위해 File로 변환한다.
     * @param context
     * @param bitmap
     * @param ext_dirName
     * @param quality
     * @return
     * @throws Exception
     */
    public String cacheImage(Context context, Bitmap bitmap, String ext_dirName, int quality) throws Exception{

        String fileName = null;

        File file = new File(context.getCacheDir(), ext_dirName);

        if (!file.exists()) {
            file.mkdirs();
            Log.d(TAG, "Directory not created");
        }

        if (file.exists()) {
            SimpleDateFormat curYearFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String curYear = curYearFormat.format(new Date());

            File newfile = new File(file, curYear + "_" + System.nanoTime() + ".jpg");

            if(!newfile.createNewFile()){
                Log.d(TAG, "File not created");
                return fileName;
            }

            FileOutputStream fos = new FileOutputStream(newfile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.close();

            fileName = newfile.getPath();
        }
        return fileName;
    }

    /**
     * 디렉토리를 삭제한다.(하위 폴더까지)
     * @param ext_dirName
     */
    public void removeDir(String ext_dirName){
        File file = new File(ext_dirName);

        if ( file.exists() ){
            File[] tempList = file.listFiles();
            for ( File temp : tempList ){
                if ( temp.isDirectory() ){
                    removeDir(temp.getAbsolutePath());
                }else{
                    temp.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * 하드웨어적으로 결과값이 마이너스가 나오는 경우 또는 해상도 보다 크게 나오는 경우 처리
     * @param xy8Arr
     * @param bitmap
     * @return
     */
    public int[] getMaxEdgePoints(int[] xy8Arr, Bitmap bitmap){
        int iw = bitmap.getWidth(); // SrcBitmap 가져와서 폭.
        int ih = bitmap.getHeight();
        Log.d(TAG, "Image size : width=" + iw + "px, height=" + ih +"");

        Log.d(TAG, "GetPerspectiveCorner : LT("+xy8Arr[0]+","+xy8Arr[1]+""+xy8Arr[2]+","+xy8Arr[3]+""+xy8Arr[4]+","+xy8Arr[5]+""+xy8Arr[6]+","+xy8Arr[7]+")");

        int y =0;
        for (int value : xy8Arr) {
            if(value<0){
                xy8Arr[y] = 0;
            } else{
                if(y%2== 0 && value > iw){
                    xy8Arr[y] = iw;
                } else if(y%2== 1 && value>ih){
                    xy8Arr[y] = ih;
                }
            }
            y++;
        }
        Log.d(TAG, "-> getMaxEdgePoints : LT("+xy8Arr[0]+","+xy8Arr[1]+""+xy8Arr[2]+","+xy8Arr[3]+""+xy8Arr[4]+","+xy8Arr[5]+""+xy8Arr[6]+","+xy8Arr[7]+")");
        return xy8Arr;
    }
    /**
     * 이미지 회전의 태그를 각도로 변환 한다.
     * @param orientation
     * @return
     */
    public int exifOrientationToDgrees(int orientation) {
        Log.d(TAG, orientation+"");
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * ExifInterface의 orientation정보를 획득한다.(int)
     * @param ext_ImageFilePath
     * @return
     */
    public int getOrientationOfImage(String ext_ImageFilePath){
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(ext_ImageFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        if (orientation != -1) {
            // We only recognize a subset of orientation tag values.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * 비트맵을 주어진 각도로 회전한다.
     * @param ext_srcBitmap
     * @param ext_degrees
     * @return
     */
    public Bitmap getRotatedBitmap(Bitmap ext_srcBitmap, int ext_degrees){

        if ( ext_srcBitmap == null )
            return null;
        if ( ext_degrees == 0 )
            return ext_srcBitmap;

        Matrix m = new Matrix();
        m.setRotate(ext_degrees, (float) ext_srcBitmap.getWidth(), (float) ext_srcBitmap.getHeight());

        return Bitmap.createBitmap(ext_srcBitmap, 0, 0, ext_srcBitmap.getWidth(), ext_srcBitmap.getHeight(), m, true);
    }

    /**
     * File을 비트맵으로 변환
     * @param file
     * @return
     */
    public Bitmap file2bitmap(File file){
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        return b;
    }

    /**
     * 파일 경로를 Bitmap으로 리턴
     * @param path
     * @return
     */
    public Bitmap path2bitmap(String path){
        Bitmap b  = BitmapFactory.decodeFile(path);
        return b;
    }

    /**
     * 이미지의 경로를 uri로 리턴
     * @param context
     * @param path
     * @return
     */
    public Uri path2uri(Context context, String path){

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                        new String[]{path}, null);

        int index = 0;
        if(cursor!=null){
            if(cursor.moveToNext())
                index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)); // 컬럼명 변경 시킬수 있음
            cursor.close();
        }
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index);

        // 이미지 컨텐츠 접근
        return uri;


    }

    /**
     * 이미지의 uri를 경로로 리턴
     * @param context
     * @param uri
     * @return
     */
    public String uri2path(Context context, Uri uri){

        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        Uri contentUri = null;
        // Document URIs exist from KITKAT (Android 4.4) on
        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            if (CropActivity.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (CropActivity.isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // newer versions name a download by a non-numeric id; it is read as a plain content URI
                if (!TextUtils.isDigitsOnly(id)) return CropActivity.getDataColumn(context, uri, null, null);
                return CropActivity.getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
                        null, null);
            } else if (CropActivity.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return CropActivity.getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = CropActivity.getDataColumn(context, uri, null, null);
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            return path;
        }
        return null;


    }

    /**
     * convert dp(density-independent pixel) to pixel according to the screen density.
     * @param dp dp value.
     * @param context
     * @return pixel value.
     */
    public float convertDpToPixel(float dp, Context context){
        //"""convert dp(density-independent pixel) to pixel according to the screen density."""
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * convert pixel to dp according to the screen density
     * @param px pixel value.
     * @param context
     * @return dp value.
     */
    public float convertPixelsToDp(float px, Context context){
        //"""convert pixel to dp according to the screen density."""
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * NavigationBar height.
     * @param context
     * @return
     */
    public int getNavigationBarHeight(Context context) {
        int result = 0;

        if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE){
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        if(!isUseBottomNavigation(context))
            result = 0;

        return result;
    }

    /**
     * If I'm using a bottom navigation.
     * @param context
     * @return
     */
    public static boolean isUseBottomNavigation(Context context) {
        final int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    /**
     * Height of statusbar.
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
