/*
 * Shows a document's original image, rotated by its stored orientation, with its four corners, and
 * lets the user drag each corner. On confirm the quadrilateral is straightened by
 * HSPrep.PerspectiveTransform, cached, and returned as a new IPPImage holding the original path,
 * the crop path and the edited corners, together with the grid index; a failure or a cancel
 * returns RESULT_CANCELED. The static helpers tell document URIs apart by authority and read a
 * file path from a content URI.
 */
package com.alladex.crop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alladex.ipp.IPPActivity;
import com.alladex.ipp.IPPImage;
import com.alladex.ipp.R;
import com.alladex.utill.Utill;
import com.cardcam.eris.HSPrep;

/**
 * 네 꼭짓점 편집 화면. 받은 서류(GRID_VIEW_IMAGE)의 원본 위에 꼭짓점을 끌어 맞추고, 확인하면 그 사각형을
 * 펴서 잘라 recog 캐시에 저장한 뒤 RECOG_RESULT_IMAGE 와 GRID_VIEW_INDEX 로 돌려준다.
 */
public class CropActivity extends AppCompatActivity {
    private static final String TAG = CropActivity.class.getSimpleName();

    private final Utill utill = new Utill();
    private IPPImage image;
    private int index;
    private int quality;
    private Bitmap bitmap;
    private CornerView cornerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipp_crop);
        Intent intent = getIntent();
        image = (IPPImage) intent.getSerializableExtra(IPPActivity.GRID_VIEW_IMAGE);
        index = intent.getIntExtra(IPPActivity.GRID_VIEW_INDEX, 0);
        // Passed on to cacheImage; 100 when the intent lacks it.
        quality = intent.getIntExtra(IPPActivity.IMAGE_QUALITY, 100);

        // 원본은 IPPActivity 가 꼭짓점을 찾을 때와 같이 회전해서 읽는다.
        bitmap = utill.getRotatedBitmap(utill.path2bitmap(image.getPath()), utill.getOrientationOfImage(image.getPath()));
        // A missing or unreadable image closes the screen as cancelled before any view is built.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // clone gives the view its own array, which drags edit in place, so the received IPPImage
        // keeps its corners and only the new IPPImage built in crop carries the edits.
        cornerView = new CornerView(this, bitmap, image.getCorners().clone());
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(cornerView);
        findViewById(R.id.btn_crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** 꼭짓점 사각형을 펴서 저장하고 결과를 돌려준다. 저장에 실패하면 취소로 돌아간다. */
    private void crop() {
        // Eight values, an x,y pair for each corner, in bitmap pixels of the rotated image.
        int[] corners = cornerView.corners;
        try {
            String cropPath = utill.cacheImage(getApplicationContext(), HSPrep.PerspectiveTransform(bitmap, corners, 1), IPPActivity.Cache_Path, quality);
            Intent result = new Intent();
            result.putExtra(IPPActivity.RECOG_RESULT_IMAGE, new IPPImage(image.getPath(), cropPath, corners));
            result.putExtra(IPPActivity.GRID_VIEW_INDEX, index);
            // A null cache path counts as failure, yet the result intent still carries the
            // IPPImage with that null crop path.
            setResult(cropPath != null ? RESULT_OK : RESULT_CANCELED, result);
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        // The screen closes after success and failure alike.
        finish();
    }

    /**
     * Only the authority is compared; path and document id are not checked.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /** uri 의 _data 열(파일 경로), 없으면 null. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = "_data";
        // try-with-resources closes the cursor on every path and accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; an exception from getColumnIndexOrThrow is caught
                // below and gives null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getDataColumn", e);
        }
        return null;
    }

    /** 이미지를 화면에 맞춰 그리고, 가장 가까운 꼭짓점을 손가락으로 옮긴다. */
    static class CornerView extends View {
        /**
         * Shared with the activity, which reads it in crop; each ACTION_MOVE writes a corner into
         * it.
         */
        final int[] corners;
        private final Bitmap bitmap;
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 48 dp in pixels is how near a touch must be to grab a corner; handles are drawn with a
         * quarter of it, 12 dp, as radius.
         */
        private final float touchSlop;
        private float scale = 1, offsetX, offsetY;
        /**
         * Index 0..3 of the corner being dragged, or -1 when none is.
         */
        private int dragging = -1;

        CornerView(Context context, Bitmap bitmap, int[] corners) {
            super(context);
            this.bitmap = bitmap;
            this.corners = corners;
            float density = context.getResources().getDisplayMetrics().density;
            touchSlop = 48 * density;
            linePaint.setColor(Color.rgb(0x50, 0x7a, 0xff));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3 * density);
            handlePaint.setColor(Color.rgb(0x50, 0x7a, 0xff));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap into the view, keeping its aspect ratio and centring it; a
            // 2000x1000 bitmap in a 1000x1000 view gets scale 0.5, offsetX 0 and offsetY 250.
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            offsetX = (w - bitmap.getWidth() * scale) / 2;
            offsetY = (h - bitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale), null);
            Path path = new Path();
            for (int i = 0; i < 4; i++) {
                // Bitmap to view coordinates: view = offset + bitmap * scale.
                float x = offsetX + corners[i * 2] * scale, y = offsetY + corners[i * 2 + 1] * scale;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                canvas.drawCircle(x, y, touchSlop / 4, handlePaint);
            }
            path.close();
            canvas.drawPath(path, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The inverse mapping, view to bitmap pixels, so corners stay stored in bitmap
            // coordinates.
            float ix = (event.getX() - offsetX) / scale, iy = (event.getY() - offsetY) / scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = -1;
                    // The grab distance is turned into bitmap pixels, e.g. a 144-pixel slop at
                    // scale 0.5 reaches 288 bitmap pixels; the nearest corner within it wins, and
                    // on a tie the later index, because of <=.
                    float best = touchSlop / scale;
                    for (int i = 0; i < 4; i++) {
                        float d = (float) Math.hypot(corners[i * 2] - ix, corners[i * 2 + 1] - iy);
                        if (d <= best) {
                            best = d;
                            dragging = i;
                        }
                    }
                    // Returning false when no corner is near lets the view skip the rest of the
                    // gesture.
                    return dragging >= 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragging >= 0) {
                        // The point is clamped to 0..width and 0..height of the bitmap, so a
                        // corner cannot leave the image.
                        corners[dragging * 2] = Math.round(Math.max(0, Math.min(bitmap.getWidth(), ix)));
                        corners[dragging * 2 + 1] = Math.round(Math.max(0, Math.min(bitmap.getHeight(), iy)));
                        invalidate();
                    }
                    return true;
                default:
                    // Any other action, such as UP or CANCEL, ends the drag.
                    dragging = -1;
                    return true;
            }
        }
    }
}
