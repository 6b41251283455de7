/*
 * Draws the overlay over a camera preview: a translucent fill across the preview rectangle with a
 * rounded cut-out at the guide, recoloured in onDraw when a card is reported detected.
 * initOverlayView builds the fill path once both rectangles are known; setGuideInfo and
 * setCameraPreviewRect each try it, so either may come first, and onDraw draws nothing until both
 * are set. The view also owns a card bitmap whose corners are masked round and which is positioned
 * centred on the guide.
 */
package com.dalvebex.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.Util;

import java.util.Arrays;

/**
 * @class RectViewLayer
 * <p>
 * 카메라 오버레이 View Layer 의 기본 구현 클래스
 * </p>
 */
public class RectViewLayer extends View {
  /**
   * 사용하는 로그 태그명
   */
  private static final String TAG = RectViewLayer.class.getSimpleName();

  protected static final int BUTTON_TOUCH_TOLERANCE = 20;

  protected static final float GUIDE_FONT_SIZE = 20; // SP
  protected static final float GUIDE_LINE_HEIGHT = 25; // DP
  protected static final float GUIDE_LINE_PADDING = 5; // DP
  protected static final float CARD_NUMBER_MARKUP_FONT_SIZE = 22; //SP
  /**
   * Fraction of the bitmap height used as the corner radius in decorateBitmap; a 300-pixel-high
   * bitmap gets a radius of about 20.
   */
  protected static final float CORNER_RADIUS_SIZE = 0.0666666667f;
  /**
   * Indexed by (mRotation / 90) % 4, so 0, 90, 180 and 270 degrees pick these entries in order.
   */
  protected static final GradientDrawable.Orientation[] GRADIENT_ORIENTATIONS = {
      GradientDrawable.Orientation.TOP_BOTTOM,
      GradientDrawable.Orientation.LEFT_RIGHT,
      GradientDrawable.Orientation.BOTTOM_TOP,
      GradientDrawable.Orientation.RIGHT_LEFT,
  };

  protected static final int GUIDE_STROKE_WIDTH = 10; // DP
  protected AndroidConfig mConfig;
  protected float mScale = 1; // Android DPI 지원을 위한 비율 값

  /**
   * 카메라 또는 입력되는 Preview Image 크기 설정 값
   *
   */
  protected Rect mCameraPreviewRect;

  protected Bitmap mBitmap;

  protected String scanInstructions;

  private GradientDrawable mGradientDrawable;
  private Path mLockedBackgroundPath;

  private boolean isCardDetected = false;
  private boolean isScannerStarted = false;

  /**
   * Guide 영역을 그리는 Paint
   */
  protected Paint mGuidePaint;
  private final Paint mLockedBackgroundPaint;
  private final Paint mCardEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Guide 글씨용 Paint
   */
  private final Paint mTextPaint;
  private final Paint mCardNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /*
   * For Alpha Blending
   */
  Bitmap maskBitmap = null;

  /**
   * 카메라를 들고 있는 방향에 따른 입력 이미지의 Rotation 값<br/>
   */
  protected int mRotation;
  protected int mRotationFlip = 1;

  /**
   * Scanner 의 Guide 영역 사각형
   */
  protected Rect mRectViewGuide;

  /**
   * 생성자 함수
   *
   */
  public RectViewLayer(Context context, AttributeSet attrs, AndroidConfig config) {
    super(context, attrs);

    // Scale relative to a 1.5-density display: a density of 3.0 gives 2.0.
    mScale = getResources().getDisplayMetrics().density / 1.5f;

    // Guide 영역 그리는 Paint 초기화
    mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Guide 설정 값
     */
    mConfig = config;

    // Guide 바깥 영역을 딤드 처리하는 Paint 초기화
    mLockedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLockedBackgroundPaint.clearShadowLayer();
    mLockedBackgroundPaint.setStyle(Paint.Style.FILL);
    // Placeholder colour; onDraw sets one of the two configured background colours before every
    // draw.
    mLockedBackgroundPaint.setColor(0xBBFFFFFF);

    // Guide 라인 글씨용 Paint 객체 생성
    scanInstructions = null;
    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setColor(Color.WHITE);

    // 카드번호 글씨용 Paint 객체 생성
    Util.setupTextPaintStyle(mCardNumberPaint);
  }

  protected Rect getCameraPreviewRect() {
    return mCameraPreviewRect;
  }

  /**
   * mRotationFlip becomes -1 for 90 or 270 degrees and 1 for 0 or 180. The overlay is rebuilt only
   * if the preview rectangle is already known.
   */
  public void setGuideInfo(Rect rectGuide, int rotation) {
    mRotation = rotation;
    mRectViewGuide = rectGuide;

    invalidate();

    // Define rotation/flip status for bitmap drawing
    if(mRotation % 180 != 0)
      mRotationFlip = -1;
    else
      mRotationFlip = 1;

    if(mCameraPreviewRect != null)
      initOverlayView(rectGuide, mCameraPreviewRect, rotation);
  }

  /**
   * Takes ownership of the bitmap: the previous one is recycled, so callers must not draw it
   * afterwards. The new bitmap is masked in place, so it must be mutable, because a Canvas cannot
   * wrap an immutable bitmap.
   */
  public void setBitmap(Bitmap bitmap) {
    if(mBitmap != null)
      mBitmap.recycle();

    mBitmap = bitmap;

    if(mBitmap != null)
      decorateBitmap();
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }

  /**
   * postInvalidate can be called from any thread. A redraw is requested only while the scanner is
   * started, and onDraw reads both flags when it runs.
   */
  public void setRecognizerResult(boolean mIsScannerStarted, boolean bResult) {
    isScannerStarted = mIsScannerStarted;

    if(isScannerStarted)
      postInvalidate();

    isCardDetected = bResult;
  }

  /**
   *
   * @return card 의 왼쪽 상단 좌표의 x 값을 반환한다.
   *
   */
  public int getCardX() {
    // Centres the bitmap on the guide: with a guide centred at x 540 and a 400-pixel-wide bitmap,
    // this returns 340. Both the guide and the bitmap must already be set.
    return mRectViewGuide.centerX() - mBitmap.getWidth() / 2;
  }

  /**
   *
   * @return card 의 왼쪽 상단 좌표의 y 값을 반환한다.
   *
   */
  public int getCardY() {
    return mRectViewGuide.centerY() - mBitmap.getHeight() / 2;
  }

  /**
   *
   * @return card 의 면을 반환한다.
   *
   */
  public Bitmap getCardImage() {
    if (mBitmap != null && !mBitmap.isRecycled())
      return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    else
      return null;
  }

  protected void initOverlayView(Rect rectGuide, Rect rectCameraPreview, int rotation) {
    GradientDrawable.Orientation orientation;

    // A negative rotation would give a negative index here, so the rotation must be 0 or a
    // positive multiple of 90.
    orientation = RectViewLayer.GRADIENT_ORIENTATIONS[(mRotation / 90) % 4];
    mGradientDrawable = new GradientDrawable(orientation, new int[] {Color.WHITE, Color.BLACK});
    mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    mGradientDrawable.setBounds(mRectViewGuide);
    mGradientDrawable.setAlpha(50);

    // Built from the fields mRectViewGuide and mCameraPreviewRect, not from the parameters. With
    // even-odd filling, the area inside both the preview rectangle and the rounded guide counts as
    // outside, so the guide stays uncovered.
    mLockedBackgroundPath = new Path();
    mLockedBackgroundPath.setFillType(Path.FillType.EVEN_ODD);
    mLockedBackgroundPath.addRect(new RectF(mCameraPreviewRect), Path.Direction.CW);
    float[] radii = new float[8];
    // The eight radii are the x and y values of four corners, each 50 pixels.
    Arrays.fill(radii, 50.0f);
    mLockedBackgroundPath.addRoundRect(new RectF(mRectViewGuide), radii, Path.Direction.CW);
    mLockedBackgroundPath.close();
  }

  protected void onDrawCanvas(Canvas canvas, Rect rectGuide, Rect rectCameraPreview, boolean bDetect, int nScannerType) {
    canvas.save();

    // Guide 바깥 영역을 딤드 처리한다.
    canvas.drawPath(mLockedBackgroundPath, mLockedBackgroundPaint);

    // Guide 영역 Border 값 적용
    mGuidePaint.clearShadowLayer();
    mGuidePaint.setStyle(Paint.Style.FILL);
    mGuidePaint.setColor(mConfig.guideColor);

    canvas.restore();
  }

  @Override
  public void onDraw(Canvas canvas) {
    int scannerType = mConfig.scannerType.value();
    if (mRectViewGuide != null && mCameraPreviewRect != null) {
      boolean bDetect = false;

      // 카드가 검출된 경우 배경색을 검출 색상으로 설정한다.
      if (isScannerStarted && isCardDetected == true) {
        mLockedBackgroundPaint.setColor(mConfig.guideBackgroundColorDetect);

        bDetect = true;
      }
      else
        mLockedBackgroundPaint.setColor(mConfig.guideBackgroundColorDefault);

      onDrawCanvas(canvas, mRectViewGuide, mCameraPreviewRect, bDetect, scannerType);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      // ACTION_MASK drops the pointer-index bits, so only the kind of action is compared.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          Point touchPoint = new Point((int) event.getX(), (int) event.getY());
          Rect touchRect = Util.rectGivenCenter(touchPoint, RectViewLayer.BUTTON_TOUCH_TOLERANCE, RectViewLayer.BUTTON_TOUCH_TOLERANCE);
          break;
      }
    } catch (NullPointerException e) {
      Log.e(TAG, "NullPointerException caught in onTouchEvent method");
    }
    // Always false, so this view never consumes touches.
    return false;
  }

  /**
   * Alpha Blend
   */
  private void decorateBitmap() {
    // The mask is inset by 2 pixels, so after masking, a 2-pixel border and the corners outside
    // the rounded rectangle become transparent.
    RectF rect = new RectF(2, 2, mBitmap.getWidth() - 2, mBitmap.getHeight() - 2);

    float radius = mBitmap.getHeight() * CORNER_RADIUS_SIZE;

    // The mask bitmap is reused while the size stays the same and is reallocated when the size
    // changes.
    if(maskBitmap == null || maskBitmap.getWidth() != mBitmap.getWidth() || maskBitmap.getHeight() != mBitmap.getHeight())
      maskBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(maskBitmap);
    canvas.drawColor(Color.TRANSPARENT);

    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setColor(Color.BLACK);  // any color that is not Color.TRANSPARENT
    p.setStyle(Paint.Style.FILL);
    canvas.drawRoundRect(rect, radius, radius, p);

    Paint paint1 = new Paint();
    paint1.setFilterBitmap(false);
    Canvas canvas1 = new Canvas(mBitmap);
    // DST_IN scales each bitmap pixel by the mask's alpha, so pixels under the opaque rounded
    // rectangle stay and the rest are cleared.
    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    canvas1.drawBitmap(maskBitmap, 0, 0, paint1);
    paint1.setXfermode(null);
  }

  /**
   * Returns the current guide rectangle; cameraRect is not used.
   */
  public Rect getGuideRect(Rect cameraRect) {
    return mRectViewGuide;
  }

  /**
   * Whichever of this method and setGuideInfo runs last builds the overlay.
   */
  public void setCameraPreviewRect(Rect rect) {
    mCameraPreviewRect = rect;

    if(mCameraPreviewRect != null && mRectViewGuide != null)
      initOverlayView(mRectViewGuide, mCameraPreviewRect, mRotation);
  }
}
