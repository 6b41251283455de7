/*
 * Draws the scanner's camera overlay: a translucent mask over the whole preview with a rounded
 * cut-out for the card region, plus optional centred multi-line guide text. initOverlayView builds
 * the mask path and paint, and onDrawCanvas reuses them on every draw, so initOverlayView has to
 * run before the first draw. The mask switches between dark and light depending on whether the
 * guide is on, and two extra paths are drawn under the mask only when the mode argument is 1 and
 * both paths are set.
 */
package kr.co.cu.onbank.view.mlrecognew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.Util;
import com.dalvebex.reader.RectViewLayer;

import java.util.Arrays;

public class CustomRectViewLayer extends RectViewLayer {
    private Path mCustomRectPath;
    private Paint mCustomRectPaint;
    private Paint mGuidePaint;
    Paint photoPaint;
    Paint mrzPaint;

    private Path photoPath;
    private Path mrzPath;

    private int guideColor = Color.WHITE;

    public CustomRectViewLayer(Context context, AttributeSet attrs, AndroidConfig config) {
        super(context, attrs, config);
        initMembers();
    }

    private void initMembers()
    {
        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void initOverlayView(Rect rect, Rect rect1, int i) {
        mCustomRectPath = new Path();
        // EVEN_ODD makes the inner rounded rect a hole: points inside both shapes are covered
        // twice and stay unfilled, so only the area outside the card region is shaded.
        mCustomRectPath.setFillType(Path.FillType.EVEN_ODD);
        mCustomRectPath.addRect(new RectF(getCameraPreviewRect()), Path.Direction.CW);
        // Eight values give the x and y radius for each of the four corners; filling all with 10
        // makes every corner a 10-pixel circular arc.
        float[] radii = new float[8];
        Arrays.fill(radii, 10);
        mCustomRectPath.addRoundRect(new RectF(rect), radii, Path.Direction.CW);
        mCustomRectPath.close();

        mCustomRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCustomRectPaint.clearShadowLayer();
        mCustomRectPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDrawCanvas(Canvas canvas, Rect rect, Rect fullSize, boolean guideOn, int i) {
        // The save here and the restore at the end keep the translate and rotate below from
        // leaking into later drawing on the same canvas.
        canvas.save();

        mGuidePaint.clearShadowLayer();
        mGuidePaint.setStyle(Paint.Style.FILL);
        mGuidePaint.setColor(guideColor);
        mGuidePaint.setTextAlign(Paint.Align.CENTER);
        mGuidePaint.setTextSize(24);

        if (guideOn) {
            // With the guide on, the mask is semi-transparent black; with it off, the same alpha
            // is used on white.
            mCustomRectPaint.setColor(0xBB000000);
        } else {
            mCustomRectPaint.setColor(0xBBFFFFFF);
        }

        // These are drawn before the mask, so the mask covers them everywhere outside the cut-out.
        if(i == 1 && photoPath != null && mrzPath != null){
            canvas.drawPath(photoPath, photoPaint);
            canvas.drawPath(mrzPath, mrzPaint);
        }
        canvas.drawPath(mCustomRectPath, mCustomRectPaint);

        if (guideOn) {
            float textSize = 20f * mScale;
            float lineSpace = 25f * mScale;

            Util.setupTextPaintStyle(mGuidePaint);
            mGuidePaint.setTextAlign(Paint.Align.CENTER);
            mGuidePaint.setTextSize(textSize);

            // Moves the origin to the centre of the guide rect so the rotation pivots there and
            // text at x = 0 is horizontally centred (width and height are halved with integer
            // division).
            canvas.translate(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
            canvas.rotate(mRotationFlip * mRotation);

            if (scanInstructions != null && scanInstructions != "") {
                int cnt;
                float startY;

                String[] lines = scanInstructions.split("\n");

                // Center the block of lines vertically around the origin
                cnt = lines.length - 1;
                // Example with three lines and mScale 1: cnt = 2, lineSpace = 25, textSize = 20,
                // so startY = -((50 - 20) / 2) - 3 = -18, and baselines fall at -18, 7 and 32.
                startY = (float) -((cnt * lineSpace - textSize) / 2) - 3f;

                for (String line : lines) {
                    canvas.drawText(line, 0, startY, mGuidePaint);
                    startY += lineSpace;
                }
            }
        }

        canvas.restore();
    }
}
