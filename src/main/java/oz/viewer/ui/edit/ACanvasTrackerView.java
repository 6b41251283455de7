/*
 * Draws a blue frame and handle icons around the memo or image held in the static
 * AEditableBaseView.m_selectedObject, and turns touches on that frame into moves, resizes,
 * rotation, reordering and deletion. onTouchEvent first feeds the gesture detector, then picks
 * onTouchMemo or onTouchImage by the type of the selected object. Each handler converts the touch
 * to canvas units, chooses a mode on ACTION_DOWN by hit-testing the mPoints handle array, updates
 * rectangles on ACTION_MOVE, and passes the result to the object's controller on ACTION_UP. onDraw
 * then clamps those rectangles to the base view's destination rectangle and rebuilds mPoints, so a
 * draw must run before any handle can be hit. The touch and draw halves share state through
 * _trackerRect, mOriObjRect, mOriPos, dx__/dy__ and m_touchPoint.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oz.main.OZStorage;

/**
 * 선택된 편집 객체(메모, 이미지) 주위에 테두리와 조작 아이콘을 그리고, 터치를 통해 객체의 이동, 크기 변경, 회전,
 * 순서 변경 및 삭제를 처리하는 View 클래스이다.
 */

public class ACanvasTrackerView extends AEditableFrameLayout {

    /**
     * Frame of the selected image in canvas coordinates. realDrawImage creates it lazily from the
     * object's rect, so it stays null until the first image draw; onTouchImage reads it on
     * ACTION_DOWN and rewrites it while resizing or moving.
     */
    RectF _trackerRect;

    /**
     * The object this tracker serves. Drawing and most touch handling do nothing unless it is the
     * same instance as AEditableBaseView.m_selectedObject.
     */
    ACanvasObjectView m_objectView;

    /**
     * m_memoView and m_imageView are m_objectView cast to its concrete type. They are assigned
     * only in realDrawMemo and realDrawImage, so the touch handlers rely on at least one earlier
     * draw.
     */
    ACanvasMemoView m_memoView;
    ACanvasImageView m_imageView;

    /**
     * When false, realDrawImage returns before drawing anything; nothing in this class sets it to
     * false.
     */
    boolean _isDraw = true;
    /**
     * True when the image frame touches or crosses an edge of the destination rectangle, or, while
     * rotating, when the rotated frame would leave it. A true value stops the border and rotate
     * icon from being drawn rotated.
     */
    boolean m_isContacted;
    /**
     * Angle in degrees measured from the start of the current rotate drag. It is stored only when
     * the rotated frame still fits inside the destination rectangle.
     */
    float m_lastAngle;
    /**
     * Result of the last isContains check. The posted ACTION_UP runnables reset it to true.
     */
    boolean m_isContain = true;
    /**
     * True until the first realDrawImage call finishes. While it is true, the rotate icon is drawn
     * unrotated.
     */
    boolean m_isFirst = true;
    /**
     * Copy of the image matrix taken on the rotate ACTION_DOWN. Each move rotates a fresh copy of
     * it, so angles replace each other instead of adding up over many move events.
     */
    Matrix m_startMatrix;


    /**
     * Offset from the frame's top-left corner to the finger on ACTION_DOWN, so the grabbed point
     * stays under the finger. Example: frame left 100 and touch 130 give dx__ 30; a later touch at
     * 200 gives dragX 170.
     */
    float dx__;
    float dy__;
    /**
     * Touch point on ACTION_DOWN. For image rotation it is the reference for the angle. For memos
     * it is the origin from which the total drag offset is measured.
     */
    PointF m_touchPoint;
    /**
     * Receives every event before routing. Its return value is ignored, and only the single-tap
     * callback has an effect.
     */
    public GestureDetector mGestureDetector;
    /**
     * Copy of _trackerRect taken when an image resize starts. ACTION_MOVE uses it as the fixed
     * base size, and ACTION_UP clears it. While it is null, moves act directly on _trackerRect.
     */
    RectF mBackupTracker;

    /**
     * Passes the object's base view to the superclass. setWillNotDraw(false) is needed because a
     * ViewGroup skips onDraw by default, and the frame is painted in onDraw.
     */
    public ACanvasTrackerView(Context context, ACanvasObjectView objectView) {
        super(context, objectView.getBaseView());
        m_objectView = objectView;

        m_touchPoint = new PointF();
        mGestureDetector = new GestureDetector(context, new ACanvasTrackerView.OZGestureListener(), null, false);

        // These fields are declared at the bottom of the class and allocated once here. Every memo
        // ACTION_DOWN overwrites them with set(), so they are never null.
        mOriObjRect = new RectF();
        mOriPos = new PointF();

        setWillNotDraw(false);
        invalidate();
    }

    /**
     * Copies the frame, rotates it about its centre by lastAngle, and maps it to its axis-aligned
     * bounding box with mapRect. It then returns whether the destination rectangle fully contains
     * that box. Example: a 200x100 frame rotated 90 degrees yields a 100x200 box around the same
     * centre, which must fit entirely inside the destination rectangle.
     */
    private boolean isContains(float lastAngle) {
        RectF rotateRect = new RectF(_trackerRect.left, _trackerRect.top, _trackerRect.right, _trackerRect.bottom);
        Matrix rotMaitx = new Matrix();
        rotMaitx.postRotate(lastAngle, rotateRect.centerX(), rotateRect.centerY());
        rotMaitx.mapRect(rotateRect);
        return (m_imageView.getBaseView().getDstRect().contains(rotateRect));
    }

    // 이미지 변경 모드: 0 회전, 1 비율 유지 크기 변경, 2 높이 변경, 3 너비 변경, 4 앞으로 가져오기, 5 맨 뒤로 보내기, 6 삭제
    private boolean onTouchImage(MotionEvent ev) {
        // Raw view coordinates are mapped to canvas coordinates first. Handle and icon sizes are
        // kept in screen pixels, so they are divided by the canvas scale before they are compared
        // with these touch values.
        float touchX = ev.getX();
        float touchY = ev.getY();

        // getScaledTouch returns an integer Point, so the converted touch coordinates carry no
        // fractional part.
        Point tmp = m_imageView.getBaseView().m_imageEditor_middle_Layout.getScaledTouch(touchX, touchY);
        float scale = m_imageView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale();

        touchX = tmp.x;
        touchY = tmp.y;

        boolean consumed = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Records the last processed position. ACTION_MOVE measures its 4-unit jitter
                // threshold from here.
                m_imageView.setItemOldXY(touchX, touchY);

                m_imageView.setIsUp(false);
                m_imageView.setIsMove(false);

                // Measured against _trackerRect, so the image must have been drawn at least once
                // before a touch arrives.
                dx__ = touchX - _trackerRect.left;
                dy__ = touchY - _trackerRect.top;

                // Half-side of the square hit area around each handle centre, in canvas units.
                // Example: an icon size of 60 at scale 2 gives 15, so each handle accepts touches
                // in a 30x30 box.
                float height = m_imageView.m_icon_size / 2.0F / scale;

                // A touch inside the image body takes priority over the handles. It starts move
                // mode and snapshots the current rect as the real rect.
                if (m_imageView.getRect().contains(touchX, touchY)) {
                    m_imageView.setIsMoveMode(true);
                    m_imageView.setRealRect(m_imageView.getRect());
                }

                else {
                    // Tests all seven handle centres written by realDrawImage. If several overlap,
                    // the last match wins. If none match, the change mode keeps its previous
                    // value, normally -1 after the last ACTION_UP or ACTION_CANCEL, and the
                    // deselect branch below runs.
                    for (int i = 0; i < m_imageView.mPoints.length; i++) {
                        if (m_imageView.mPoints[i].x - height < touchX
                                && touchX < m_imageView.mPoints[i].x + height
                                && m_imageView.mPoints[i].y - height < touchY
                                && touchY < m_imageView.mPoints[i].y + height) {
                            m_imageView.setChangeMode(i);
                        }
                    }

                    // Rotate handle. The image is dimmed to alpha 150 until ACTION_UP restores
                    // 255. The start point and start matrix are saved so every move computes its
                    // angle from the same origin.
                    if (m_imageView.getChangeMode() == 0) {
                        m_imageView.getView().setAlpha(150);
                        m_touchPoint.x = (int) touchX;
                        m_touchPoint.y = (int) touchY;
                        m_startMatrix = new Matrix(m_imageView.getImageMatrix());
                    } else if (m_imageView.getChangeMode() == 1
                            || m_imageView.getChangeMode() == 2
                            || m_imageView.getChangeMode() == 3) {

                        // Resize handles. The real rect's right and bottom are synced to the
                        // current rect, and the frame is frozen in mBackupTracker as the base size
                        // for the whole drag.
                        m_imageView.getRealRect().right = m_imageView.getRect().right;
                        m_imageView.getRealRect().bottom = m_imageView.getRect().bottom;
                        mBackupTracker = new RectF(_trackerRect);
                        m_imageView.getOldChangeMode();
                    } else if (m_imageView.getChangeMode() == 4) {
                        ViewGroup vg = (ViewGroup) m_imageView.getParent();
                        vg.removeView(m_imageView);

                        ACanvasCommentView commentView = null;
                        m_imageView.getBaseView().m_ctrlArrayList.remove(m_imageView.getController());

                        // If several comment views exist, the last one in child order is kept.
                        for(int i = 0; i<vg.getChildCount(); i++){
                            if(vg.getChildAt(i) instanceof ACanvasCommentView){
                                commentView = (ACanvasCommentView) vg.getChildAt(i);
                            }
                        }

                        int index = 0;
                        // Turns the comment view found above into a child index. The index is
                        // found after the image has been removed, so it is counted without the
                        // image.
                        for (int i = 0; i < vg.getChildCount(); i++) {
                            if(commentView != null && commentView == vg.getChildAt(i)){
                                index = i;
                            }
                        }

                        vg.addView(m_imageView, index);
                        m_imageView.getBaseView().m_ctrlArrayList.add(index, m_imageView.getController());
                        m_imageView.getBaseView().setDirty();
                    } else if (m_imageView.getChangeMode() == 5) {
                        ViewGroup vg = (ViewGroup) m_imageView.getParent();
                        vg.removeView(m_imageView);
                        vg.addView(m_imageView, 0);

                        m_imageView.getBaseView().m_ctrlArrayList.remove(m_imageView.getController());
                        m_imageView.getBaseView().m_ctrlArrayList.add(0, m_imageView.getController());
                        m_imageView.getBaseView().setDirty();

                    } else if (m_imageView.getChangeMode() == 6) {
                        // Delete handle. Removes both the image and this tracker from the image's
                        // parent, drops the controller from m_ctrlArrayList, and marks the base
                        // view dirty.
                        ViewGroup vg = (ViewGroup) m_imageView.getParent();
                        vg.removeView(m_imageView);
                        vg.removeView(this);

                        m_imageView.getBaseView().m_ctrlArrayList.remove(m_imageView.getController());
                        m_imageView.getBaseView().setDirty();
                    } else {
                        // Any other mode, including -1 when the touch hit neither the body nor a
                        // handle, clears the global selection and removes every tracker view from
                        // this tracker's parent. The loop runs backward so each removal does not
                        // shift children that are still to be visited.
                        AEditableBaseView.m_selectedObject = null;

                        ViewGroup vg = (ViewGroup) this.getParent();
                        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                            if (vg.getChildAt(i) instanceof ACanvasTrackerView) {
                                vg.removeViewAt(i);
                            }
                        }
                        this.invalidate();
                    }
                }

                m_imageView.invalidate();

                break;
            case MotionEvent.ACTION_MOVE:
                m_imageView.setIsUp(false);

                // Nothing happens unless this tracker's object is still selected and a move or a
                // handle mode is active.
                if (AEditableBaseView.m_selectedObject == m_objectView
                        && (m_imageView.isMoveMode() || m_imageView.getChangeMode() != -1)) {

                    // During a resize, the frozen backup supplies the base size. During a plain
                    // move, oldRect is the same object as _trackerRect, so the set() call in the
                    // last branch moves the frame itself.
                    RectF oldRect = mBackupTracker != null ? mBackupTracker : _trackerRect;

                    // Offset from the last processed position, checked against the 4-unit
                    // threshold below.
                    float offsetX = touchX - m_imageView.getItemOldX();
                    float offsetY = touchY - m_imageView.getItemOldY();

                    float dragX = touchX - dx__;
                    float dragY = touchY - dy__;

                    // Clamps the dragged top-left so the whole frame stays inside the destination
                    // rectangle. Example: destination 0..1000, width 300 and dragX 800 give newX
                    // min(800, 700) = 700.
                    float newX = Math.max(dragX, m_imageView.getBaseView().getDstRect().left);
                    float newY = Math.max(dragY, m_imageView.getBaseView().getDstRect().top);

                    newX = Math.min(newX, m_imageView.getBaseView().getDstRect().right - oldRect.width());
                    newY = Math.min(newY, m_imageView.getBaseView().getDstRect().bottom - oldRect.height());

                    // 이전 위치에서 4 이상 움직였을 때만 처리한다.
                    if (!(Math.abs(offsetX) < 4.0F && Math.abs(offsetY) < 4.0F)) {
                        m_imageView.getBaseView().setDirty();

                        m_imageView.setIsMove(true);

                        // Rotation. The centre is taken from the ImageView position plus half its
                        // size. The angle is the difference between the atan2 of the current and
                        // start vectors, converted to degrees. Example: centre (100,100), start
                        // (200,100) gives π, and current (100,200) gives -π/2, so the result is
                        // -270 degrees, the same visual turn as +90.
                        if (m_imageView.getChangeMode() == 0) {

                            Point center = new Point(0, 0);

                            ImageView iv = m_imageView.getView();

                            center.x = (int) (iv.getX() + (iv.getWidth() / 2));
                            center.y = (int) (iv.getY() + (iv.getHeight() / 2));

                            float degree = (float) ((Math.atan2(center.y - touchY, center.x - touchX)
                                    - Math.atan2(center.y - m_touchPoint.y, center.x - m_touchPoint.x)) * (180 / Math.PI));

                            // The matrix changes only while the rotated frame still fits.
                            // Otherwise the last accepted rotation stays on screen.
                            m_isContain = isContains(degree);

                            if (m_isContain) {
                                Matrix matrix = new Matrix(m_startMatrix);
                                m_lastAngle = degree;
                                // The pivot is given in the ImageView's own coordinates, its half
                                // width and half height, because the matrix belongs to that view.
                                matrix.postRotate(m_isContain ? degree : m_imageView.m_borderRect_last_degree, iv.getWidth() / 2,
                                        iv.getHeight() / 2);
                                m_imageView.setImageMatrix(matrix);
                            }

                        } else if (m_imageView.getChangeMode() == 1) {

                            // Aspect-locked resize. The longer side of the backup follows the
                            // drag, and the other side moves by the same amount times the backup's
                            // side ratio. Example: backup 200x100 with right 300 and bottom 200
                            // has rate 0.5; dragging right to 340 gives bottom 200 + 40 × 0.5 =
                            // 220.
                            if (oldRect.width() >= oldRect.height()) {
                                float rate = oldRect.height() / oldRect.width();
                                float newWidth = Math.min(dragX + oldRect.width(), m_imageView.getBaseView().getDstRect().right);
                                _trackerRect.right = newWidth;
                                _trackerRect.bottom = oldRect.bottom + ((_trackerRect.right - oldRect.right) * rate);
                            } else {
                                float rate = oldRect.width() / oldRect.height();
                                float newHeight = Math.min(dragY + oldRect.height(), m_imageView.getBaseView().getDstRect().bottom);
                                _trackerRect.bottom = newHeight;
                                _trackerRect.right = oldRect.right + ((_trackerRect.bottom - oldRect.bottom) * rate);
                            }
                        } else if (m_imageView.getChangeMode() == 3) {
                            // Width resize. Once the finger comes within one icon size of the left
                            // edge, the width is held at exactly one icon size. Otherwise the
                            // right edge follows the drag but never passes the destination's right
                            // edge.
                            if (touchX - oldRect.left < m_imageView.m_icon_size) {
                                _trackerRect.right = oldRect.left + m_imageView.m_icon_size;
                            } else {
                                float newWidth = Math.min(dragX + oldRect.width(), m_imageView.getBaseView().getDstRect().right);
                                _trackerRect.right = newWidth;
                            }
                        } else if (m_imageView.getChangeMode() == 2) {
                            // Height resize, following the same rule as width but on the vertical
                            // axis, capped at the destination's bottom edge.
                            if (touchY - oldRect.top < m_imageView.m_icon_size) {
                                _trackerRect.bottom = oldRect.top + m_imageView.m_icon_size;
                            } else {
                                float newHeight = Math.min(dragY + oldRect.height(), m_imageView.getBaseView().getDstRect().bottom);
                                _trackerRect.bottom = newHeight;
                            }

                        } else {
                            // Plain move. The frame is placed at the clamped top-left and keeps
                            // its size.
                            oldRect.set(newX, newY, newX + oldRect.width(), newY + oldRect.height());
                        }

                        // The reference point advances only after a processed step, so small
                        // jitter adds up until it exceeds 4 units.
                        m_imageView.setItemOldXY(touchX, touchY);
                        invalidate();
                    }
                }
                break;
            // A cancelled gesture ends every mode at once and passes the current rect, degrees and
            // bitmap to the image controller.
            case MotionEvent.ACTION_CANCEL:
                m_imageView.setChangeMode(-1);
                m_imageView.setIsMoveMode(false);
                m_imageView.setIsMove(false);
                m_imageView.setIsUp(true);
                ((ACanvasImageView)m_objectView).getImageController().setProperties(m_imageView.getRect(), m_imageView.m_degrees, m_imageView.m_bitmap);

                break;
            case MotionEvent.ACTION_UP:
                // The backup is kept in a final local for the posted resize commit and cleared on
                // the field, so later moves act on the live frame again.
                final RectF backupTracker = mBackupTracker;
                mBackupTracker = null;

                m_imageView.setIsUp(true);
                m_imageView.setIsMove(false);

                // End of rotation. The drawable bounds are mapped through the image matrix to get
                // the axis-aligned box of the rotated image. That box is shifted by the view
                // position and becomes both the new frame and the image rect. Alpha is then
                // restored to 255.
                if (m_imageView.getChangeMode() == 0) {

                    final RectF tempTrackerRect = new RectF(m_imageView.getView().getDrawable().getBounds());
                    final Matrix mat = new Matrix(m_imageView.getImageMatrix());
                    mat.mapRect(tempTrackerRect);
                    tempTrackerRect.set(m_imageView.getView().getX() + tempTrackerRect.left, m_imageView.getView().getY()
                            + tempTrackerRect.top, m_imageView.getView().getX() + tempTrackerRect.right, m_imageView.getView().getY()
                            + tempTrackerRect.bottom);

                    _trackerRect = new RectF(tempTrackerRect);

                    m_imageView.setRectWithSize(new Rect((int) _trackerRect.left, (int) _trackerRect.top, (int) _trackerRect.right,
                            (int) _trackerRect.bottom));
                    m_imageView.getView().setAlpha(255);
                    m_imageView.clearView();

                }else if(m_imageView.getChangeMode()== 3
                        || m_imageView.getChangeMode()==2
                        || m_imageView.getChangeMode()==1){

                    // The resize commit is posted, so it runs after this event finishes
                    // dispatching. If the frame shrank in both width and height, it returns
                    // unchanged. Otherwise one factor scales the image rect uniformly from its
                    // top-left. Example: a 200x100 rect with the frame dragged to width 300 in
                    // width mode gives rate 1.5 and a 300x150 result.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (_trackerRect.width() < m_imageView.getRect().width() && _trackerRect.height() < m_imageView.getRect().height()) {
                                return;
                            }

                            float rate;

                            // For the aspect resize, a frame that exactly matches the real rect's
                            // size is treated as unchanged: the frame is restored to the backup's
                            // size and nothing is written to the image.
                            if(m_imageView.getChangeMode()==1){
                                if(m_imageView.getRealRect().width()==      _trackerRect.width() && m_imageView.getRealRect().height()== _trackerRect.height()){
                                    _trackerRect.set(_trackerRect.left, _trackerRect.top, _trackerRect.left+ backupTracker.width(), _trackerRect.top+ backupTracker.height());
                                    return;
                                }else {
                                    rate = _trackerRect.width() / m_imageView.getRect().width();
                                }
                            }else{
                                rate = m_imageView.getChangeMode()==3 ? _trackerRect.width() / m_imageView.getRect().width() : _trackerRect.height() / m_imageView.getRect().height();
                            }

                            _trackerRect.set(m_imageView.getRect().left, m_imageView.getRect().top, m_imageView.getRect().left+(m_imageView.getRect().width()*rate), m_imageView.getRect().top+(m_imageView.getRect().height()*rate));
                            m_imageView.setRect(_trackerRect);
                            m_imageView.invalidate();
                        }
                    });

                } else {

                    // For move and other modes, the reset and the controller update are also
                    // deferred to the UI thread queue.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            m_imageView.setChangeMode(-1);
                            m_imageView.setIsMoveMode(false);
                            m_isContain = true;
                            ((ACanvasImageView)m_objectView).getImageController().setProperties(m_imageView.getRect(), m_imageView.m_degrees, m_imageView.m_bitmap);
                        }
                    });
                }

                invalidate();

                // Posted runnables run in the order they were posted, so this reset follows any
                // branch-specific runnable above. Because the mode is cleared later, the consumed
                // value computed below still reflects this gesture's mode.
                post(new Runnable() {
                    @Override
                    public void run() {
                        m_imageView.setChangeMode(-1);
                        m_imageView.setIsMoveMode(false);
                        m_isContain = true;
                        ((ACanvasImageView)m_objectView).getImageController().setProperties(m_imageView.getRect(), m_imageView.m_degrees, m_imageView.m_bitmap);
                    }
                });

                break;
        }

        // Returning false for an ACTION_DOWN that hit nothing tells Android this view does not
        // want the rest of that gesture.
        consumed = m_imageView.isMoveMode() || (m_imageView.getChangeMode() != -1);

        return consumed;
    }

    // 메모 변경 모드: 1 설정, 2 크기 변경, 3 앞으로 가져오기, 4 맨 뒤로 보내기, 5 삭제
    private boolean onTouchMemo(MotionEvent ev) {

        // Memo touches follow the same down/move/up shape as image touches. Here, however, the
        // move and resize results are applied later in realDrawMemo from a total offset, not step
        // by step.
        float touchX = ev.getX();
        float touchY = ev.getY();

        Point tmp = m_memoView.getBaseView().m_imageEditor_middle_Layout.getScaledTouch(touchX, touchY);
        touchX = tmp.x;
        touchY = tmp.y;

        boolean consumed = false;

        // A touch inside a memo that is not the selected object is consumed without any action. A
        // touch outside it is declined unless it is selected.
        if(m_memoView.getRect().contains(touchX, touchY)){
            if (AEditableBaseView.m_selectedObject != m_objectView){
                return true;
            }
        }else if (AEditableBaseView.m_selectedObject != m_objectView) return false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots the memo rect, its position and the touch point. realDrawMemo rebuilds
                // the rect from these plus the total drag on every frame.
                mOriObjRect.set(m_memoView.getRect());
                mOriPos.set(m_memoView.getItemMemoXYPos());
                m_touchPoint.set(touchX, touchY);

                m_memoView.setItemOldXY(touchX, touchY);

                dx__ = touchX - m_memoView.getRect().left;
                dy__ = touchY - m_memoView.getRect().top;

                m_memoView.setIsMove(false);

                // A touch inside the memo body starts move mode and records the real rect and
                // position first.
                if (m_memoView.getRect().contains(touchX, touchY)) {
                    m_memoView.setIsMoveMode(true);
                    setRealPosition();
                } else {
                    // The loop starts at 1, so the top-left corner point mPoints[0] is never
                    // hit-tested, and handle indices match the mode numbers in the comment above
                    // the method.
                    float iconHalf = m_memoView.m_icon_size / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale();
                    for (int i = 1; i < m_memoView.mPoints.length; i++) {
                        if (m_memoView.mPoints[i].x - iconHalf < touchX
                                && touchX < m_memoView.mPoints[i].x + iconHalf
                                && m_memoView.mPoints[i].y - iconHalf < touchY
                                && touchY < m_memoView.mPoints[i].y + iconHalf) {
                            m_memoView.setChangeMode(i);
                        }
                    }

                    // Settings handle. Color.parseColor throws on a string it cannot read, so the
                    // stored colors must be valid hex digits once "#" is prefixed. The parsed ARGB
                    // int is split into its low, middle and high colour bytes (blue, green, red)
                    // and passed in that order before the dialog opens.
                    if (m_memoView.getChangeMode() == 1) {
                        String fillColor = "#"+m_memoView.getMemoInfo().getFillColor();
                        int lColor = Color.parseColor(fillColor);

                        m_memoView.getMemoInfo().setFillColor(AEditableUtil.getConvert10to16(lColor&0xff, (lColor & 0xff00) >> 8, (lColor & 0xff0000) >> 16));
                        String fontColor = "#"+m_memoView.getMemoInfo().getFontColor();
                        lColor = Color.parseColor(fontColor);
                        m_memoView.getMemoInfo().setFontColor(AEditableUtil.getConvert10to16(lColor&0xff, (lColor & 0xff00) >> 8, (lColor & 0xff0000) >> 16));
                        AEditableMemoView popup = new AEditableMemoView(getContext(), m_memoView.getBaseView(), m_memoView.getMemoInfo());
                        popup.openMenuDialog();
                    } else if (m_memoView.getChangeMode() == 2) {
                        // Resize handle. Saves the real rect and position before right and bottom
                        // start to follow the drag.
                        setRealPosition();
                    } else if (m_memoView.getChangeMode() == 3) {
                        // Bring forward. Reinserts the memo at the child index of the last comment
                        // view found after removal, or at 0 if there is none. m_ctrlArrayList
                        // receives the same index.
                        ViewGroup vg = (ViewGroup) m_memoView.getParent();
                        vg.removeView(m_memoView);

                        m_memoView.getBaseView().m_ctrlArrayList.remove(m_memoView.getMemoController());

                        ACanvasCommentView commentView = null;

                        for(int i = 0; i<vg.getChildCount(); i++){
                            if(vg.getChildAt(i) instanceof ACanvasCommentView){
                                commentView = (ACanvasCommentView) vg.getChildAt(i);
                            }
                        }

                        int index = 0;
                        for (int i = 0; i < vg.getChildCount(); i++) {
                            if(commentView != null && commentView == vg.getChildAt(i)){
                                index = i;
                            }
                        }

                        vg.addView(m_memoView, index);
                        m_memoView.getBaseView().m_ctrlArrayList.add(index, m_memoView.getController());

                        m_memoView.getBaseView().setDirty();
                    } else if (m_memoView.getChangeMode() == 4) {
                        // Send to back. Index 0 in both the child list and m_ctrlArrayList.
                        ViewGroup vg = (ViewGroup) m_memoView.getParent();
                        vg.removeView(m_memoView);
                        vg.addView(m_memoView, 0);

                        m_memoView.getBaseView().m_ctrlArrayList.remove(m_memoView.getController());
                        m_memoView.getBaseView().m_ctrlArrayList.add(0, m_memoView.getController());
                        m_memoView.getBaseView().setDirty();
                    } else if (m_memoView.getChangeMode() == 5) {
                        // Delete. Removes the memo and this tracker from the memo's parent and
                        // drops its controller.
                        ViewGroup vg = (ViewGroup) m_memoView.getParent();
                        vg.removeView(m_memoView);
                        vg.removeView(this);

                        m_memoView.getBaseView().m_ctrlArrayList.remove(m_memoView.getController());
                        m_memoView.getBaseView().setDirty();
                    }
                             else if (m_memoView.getChangeMode() != 0) {
                        // Other nonzero modes, including -1 when nothing was hit, clear the
                        // selection and remove every tracker from this view's parent. The loop
                        // runs backward so removals do not shift the indices still to be checked.
                        AEditableBaseView.m_selectedObject = null;

                        ViewGroup vg = (ViewGroup) this.getParent();
                        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                            if (vg.getChildAt(i) instanceof ACanvasTrackerView) {
                                vg.removeViewAt(i);
                            }
                        }
                        m_memoView.invalidate();
                        this.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are declined as soon as another object becomes selected, so this tracker
                // stops reacting.
                if (AEditableBaseView.m_selectedObject != m_objectView)
                    return false;

                if (m_memoView.isMoveMode() || m_memoView.getChangeMode() != -1) {

                    // Measured from the ACTION_DOWN point, not the last step. Once the finger has
                    // moved 4 units away, every later move is processed.
                    float offsetX = Math.abs(touchX - m_touchPoint.x);
                    float offsetY = Math.abs(touchY - m_touchPoint.y);

                    // 처음 위치에서 4 이상 움직였을 때만 처리한다.
                    if (!(offsetX < 4.0F && offsetY < 4.0F)) {
                        m_memoView.getBaseView().setDirty();

                        m_memoView.setIsMove(true);

                        // Stores the total offset since ACTION_DOWN. realDrawMemo adds it to
                        // mOriObjRect as a translation in move mode, or to right and bottom in
                        // resize mode 2.
                        m_memoView.setItemXY(touchX - m_touchPoint.x, touchY - m_touchPoint.y);

                        m_memoView.setItemOldXY(touchX, touchY);
                        m_memoView.invalidate();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the modes immediately, without telling the controller.
                m_memoView.setIsMoveMode(false);
                m_memoView.setIsMove(false);
                m_memoView.setChangeMode(-1);
                break;

            case MotionEvent.ACTION_UP:
                // The mode is cleared by a posted runnable, so consumed still comes out true for
                // this ACTION_UP. The memo's rect and info go to its controller straight away.
                m_memoView.setIsMoveMode(false);
                m_memoView.setIsMove(false);

                invalidate();

                post(new Runnable() {
                    public void run() {
                        m_memoView.setChangeMode(-1);
                    }
                });

                ((ACanvasMemoView)m_objectView).getMemoController().setProperties(m_memoView.getRect(), m_memoView.getMemoInfo());

                break;
        }

        consumed = m_memoView.isMoveMode() || (m_memoView.getChangeMode() != -1);

        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the type of the selected object chooses the helper. Each helper then also checks
        // that the selection is this tracker's own object.
        canvas.save();

        if(getWidth() != 0 && getHeight() != 0) {
            if(AEditableBaseView.m_selectedObject  instanceof ACanvasMemoView)
                realDrawMemo(canvas);
            else if(AEditableBaseView.m_selectedObject  instanceof ACanvasImageView)
                realDrawImage(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * Recomputes the memo rect from the touch state, clamps it, paints the border, and stores six
     * handle centres in mPoints for onTouchMemo to hit-test.
     */
    private void realDrawMemo(Canvas canvas) {

        if(getWidth() == 0 || getHeight() == 0)
            return;

        if (AEditableBaseView.m_selectedObject != m_objectView)
            return;

        m_memoView = (ACanvasMemoView) m_objectView;

        if (m_memoView.getMemoInfo() == null)
            return;

        // An empty rect at the origin marks an unplaced memo. It is given a centred box of 250 by
        // 80 times OZStorage.getDensityDPI(). Example: a density of 2 gives a 500x160 box with sx
        // equal to half the editable width minus 250.
        if (m_memoView.getRect().left == 0 && m_memoView.getRect().top == 0 && m_memoView.getRect().isEmpty()) {
            float sx = m_memoView.getBaseView().getEditableViewWidth() / 2 - (int) (OZStorage.getDensityDPI() * 250.0f / 2.0f);
            float sy = m_memoView.getBaseView().getEditableViewHeight() / 2 - (int) (OZStorage.getDensityDPI() * 80.0f / 2.0f);
            m_memoView.setRect(sx, sy, sx + (int) (OZStorage.getDensityDPI() * 250.0f), sy + (int) (OZStorage.getDensityDPI() * 80.0f));
        }

        // Move mode rebuilds the rect from the ACTION_DOWN snapshot plus the total drag, so
        // rounding does not build up across frames. The stored position is shifted by the same
        // offset.
        if (m_memoView.isMoveMode()) {
            m_memoView.setRect(mOriObjRect);
            m_memoView.getRect().offset(m_memoView.getItemX(), m_memoView.getItemY());
            m_memoView.setItemMemoXYPos((int) (mOriPos.x + m_memoView.getItemX()), (int) (mOriPos.y + m_memoView.getItemY()));
        } else {

            // Resize mode moves only the right and bottom edges, by the total drag.
            if (m_memoView.getChangeMode() == 2) {
                m_memoView.getRect().bottom = mOriObjRect.bottom + m_memoView.getItemY();
                m_memoView.getRect().right = mOriObjRect.right + m_memoView.getItemX();
            }
        }

        // While moving, the memo is shifted back inside the destination rectangle at its current
        // size. Top is checked before bottom, and left before right. Example: destination top 0
        // and a rect from -20 to 80 becomes 0 to 100, so the height stays 100.
        if (m_memoView.isMoveMode()) {
            if (m_memoView.getBaseView().getDstRect().top >= m_memoView.getRect().top) {
                m_memoView.getRect().bottom -= m_memoView.getRect().top - m_memoView.getBaseView().getDstRect().top;
                m_memoView.getRect().top = m_memoView.getBaseView().getDstRect().top;
            } else if (m_memoView.getBaseView().getDstRect().bottom <= m_memoView.getRect().bottom) {
                m_memoView.getRect().top -= m_memoView.getRect().bottom - m_memoView.getBaseView().getDstRect().bottom;
                m_memoView.getRect().bottom = m_memoView.getBaseView().getDstRect().bottom;
            }

            if (m_memoView.getBaseView().getDstRect().left >= m_memoView.getRect().left) {
                m_memoView.getRect().right -= m_memoView.getRect().left - m_memoView.getBaseView().getDstRect().left;
                m_memoView.getRect().left = m_memoView.getBaseView().getDstRect().left;
            } else if (m_memoView.getBaseView().getDstRect().right <= m_memoView.getRect().right) {
                m_memoView.getRect().left -= m_memoView.getRect().right - m_memoView.getBaseView().getDstRect().right;
                m_memoView.getRect().right = m_memoView.getBaseView().getDstRect().right;
            }

        } else {
            // When not moving, only right and bottom are clipped, because resizing never moves top
            // or left.
            if (m_memoView.getBaseView().getDstRect().bottom <= m_memoView.getRect().bottom) {
                m_memoView.getRect().bottom = m_memoView.getBaseView().getDstRect().bottom;
            }

            if (m_memoView.getBaseView().getDstRect().right <= m_memoView.getRect().right) {
                m_memoView.getRect().right = m_memoView.getBaseView().getDstRect().right;
            }
        }


        // During a resize, width and height never drop below one icon size.
        if (m_memoView.getChangeMode() == 2) {
            if ((m_memoView.getRect().right - m_memoView.getRect().left) < m_memoView.m_icon_size) {
                m_memoView.getRect().right = m_memoView.getRect().left + m_memoView.m_icon_size;
            }
            if ((m_memoView.getRect().bottom - m_memoView.getRect().top) < m_memoView.m_icon_size) {
                m_memoView.getRect().bottom = m_memoView.getRect().top + m_memoView.m_icon_size;
            }
        }

        // Border gap and stroke width are divided by the canvas scale, so they keep the same
        // on-screen thickness at any zoom.
        float gap = AEditableConst.Size.EDITABLE_GAP_2_5 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale();

        RectF borderRect = new RectF(m_memoView.getRect().left - gap, m_memoView.getRect().top - gap, m_memoView.getRect().right + gap, m_memoView.getRect().bottom + gap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(AEditableConst.Size.EDITABLE_GAP_6 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());

        canvas.drawRect(borderRect, paint);

        float size = AEditableConst.Size.EDITABLE_GAP_5 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale();

        // Corner handle centres sit outside the rect by one gap plus half an icon, so the icons do
        // not cover the memo.
        float left = m_memoView.getRect().left - size - (m_memoView.m_icon_size / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());
        float top = m_memoView.getRect().top - size - (m_memoView.m_icon_size / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());
        float right = m_memoView.getRect().right + size + (m_memoView.m_icon_size / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());
        float bottom = m_memoView.getRect().bottom + size + (m_memoView.m_icon_size / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());

        // Vertical centre of the row of three icons placed above the top edge.
        float setTop = m_memoView.getRect().top - (size * 2) - (m_memoView.m_icon_size3_4 / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale());

        // Rebuilt on every draw. Index 0 is the top-left corner and is never drawn. Indices 1 to 5
        // are settings (bottom-left), resize (bottom-right), and bring forward, send back and
        // delete (top row).
        m_memoView.mPoints = new Point[6];

        m_memoView.mPoints[0] = new Point((int) left, (int) top); // left,
        // top
        m_memoView.mPoints[1] = new Point((int) left, (int) bottom); // left,
        // bottom
        m_memoView.mPoints[2] = new Point((int) right, (int) bottom); // right,
        // bottom
        m_memoView.mPoints[3] = new Point((int) (m_memoView.getRect().left + size + m_memoView.m_icon_size3_4 / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()), (int) setTop);
        // Each later top-row icon sits one small icon plus two gaps to the right of the previous
        // one.
        m_memoView.mPoints[4] = new Point((int) (m_memoView.mPoints[3].x + (size * 2) + m_memoView.m_icon_size3_4 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()), (int) setTop);
        m_memoView.mPoints[5] = new Point((int) (m_memoView.mPoints[4].x + (size * 2) + m_memoView.m_icon_size3_4 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()), (int) setTop);

        drawMemoPoint(canvas, 1, size, paint);
        drawMemoPoint(canvas, 2, size, paint);
        drawMemoPoint(canvas, 3, size, paint);
        drawMemoPoint(canvas, 4, size, paint);
        drawMemoPoint(canvas, 5, size, paint);
    }

    /**
     * Translates to the handle centre, so each icon's destination square is centred on
     * mPoints[index]. The square is sized from the bitmap's width on both axes, divided by the
     * canvas scale.
     */
    private void drawMemoPoint(Canvas canvas, int index, float size, Paint paint){
        canvas.save();
        canvas.translate(m_memoView.mPoints[index].x, m_memoView.mPoints[index].y);

        // At the first top-row icon, a black bar is drawn behind all three. It is three small
        // icons plus six gaps wide, and it is hidden while the memo is moving.
        if (index == 3 && !m_memoView.isMove()) {
            float l = -(m_memoView.m_icon_size3_4 / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()) - size;
            float t = -(m_memoView.m_icon_size3_4 / 2.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()) - size;
            float r = l + (m_memoView.m_icon_size3_4 * 3.0F / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()) + (size * 6);
            float b = t + (m_memoView.m_icon_size3_4 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()) + (size * 2);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawRect(new RectF(l, t, r, b), paint);
        }
        switch (index) {
            case 1:
                if (!m_memoView.isMove()) {
                    canvas.drawBitmap(m_memoView.m_bitmapSetting, new Rect(0, 0,
                                    m_memoView.m_bitmapSetting.getWidth(), m_memoView.m_bitmapSetting.getHeight()),
                            new RectF(-m_memoView.m_bitmapSetting.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    -m_memoView.m_bitmapSetting.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapSetting.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapSetting.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()),
                            null);
                }
                break;

            case 2:
                // While the memo is moving, only the resize icon stays visible, and only during a
                // resize drag.
                if (!m_memoView.isMove() || m_memoView.getChangeMode() == 2) {
                    canvas.drawBitmap(m_memoView.m_bitmapSize, new Rect(0, 0,
                                    m_memoView.m_bitmapSize.getWidth(), m_memoView.m_bitmapSize.getHeight()),
                            new RectF(-m_memoView.m_bitmapSize.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    -m_memoView.m_bitmapSize.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapSize.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapSize.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()),
                            null);
                }
                break;

            case 3:
                if (!m_memoView.isMove()) {
                    canvas.drawBitmap(m_memoView.m_bitmapForeground, new Rect(0, 0,
                                    m_memoView.m_bitmapForeground.getWidth(), m_memoView.m_bitmapForeground.getHeight()),
                            new RectF(-m_memoView.m_bitmapForeground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    -m_memoView.m_bitmapForeground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapForeground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapForeground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()),
                            null);
                }
                break;

            case 4:
                if (!m_memoView.isMove()) {
                    canvas.drawBitmap(m_memoView.m_bitmapBackground, new Rect(0, 0,
                                    m_memoView.m_bitmapBackground.getWidth(), m_memoView.m_bitmapBackground.getHeight()),
                            new RectF(-m_memoView.m_bitmapBackground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    -m_memoView.m_bitmapBackground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapBackground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapBackground.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()),
                            null);
                }
                break;

            case 5:
                if (!m_memoView.isMove()) {
                    canvas.drawBitmap(m_memoView.m_bitmapDeleteImamge, new Rect(0, 0,
                                    m_memoView.m_bitmapDeleteImamge.getWidth(),
                                    m_memoView.m_bitmapDeleteImamge.getHeight()),
                            new RectF(-m_memoView.m_bitmapDeleteImamge.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    -m_memoView.m_bitmapDeleteImamge.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapDeleteImamge.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale(),
                                    m_memoView.m_bitmapDeleteImamge.getWidth() / 2 / m_memoView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale()),
                            null);
                }
                break;
        }

        canvas.restore();
    }

    /**
     * Clamps and enforces the minimum size of _trackerRect for the active mode, paints the border
     * (rotated while a rotation is in progress), and stores seven handle centres in mPoints whose
     * indices are the modes used by onTouchImage.
     */
    private void realDrawImage(Canvas canvas) {
        if(getWidth() == 0 || getHeight() == 0)
            return;

        if (AEditableBaseView.m_selectedObject != m_objectView)
            return;

        m_imageView = (ACanvasImageView) m_objectView;

        if (m_imageView.m_bitmap == null)
            return;

        if (!_isDraw)
            return;

        //편집 View의 스케일을 알아낸다.
        float scale = m_imageView.getBaseView().m_imageEditor_middle_Layout.getCanvasScale();

        if(getWidth() != 0 && getHeight() != 0){
            // Created only once. After that, the frame changes only through touch handling and the
            // clamps below.
            if (_trackerRect == null)
                _trackerRect = new RectF(m_objectView.getRect());
        }

        canvas.save();

        // Ratio of the short side to the long side, at most 1, taken before clamping. The
        // aspect-locked clamp below uses it. Example: 200x100 gives 0.5.
        float rate;

        if(_trackerRect.width()>= _trackerRect.height()){
            rate = _trackerRect.height()/_trackerRect.width();
        }else{
            rate = _trackerRect.width()/_trackerRect.height();
        }

        // Move mode shifts the whole frame back inside the destination rectangle while keeping its
        // size, in the same way as the memo clamp.
        if (m_imageView.isMoveMode()) {

            if (m_imageView.getBaseView().getDstRect().top >= _trackerRect.top) {
                _trackerRect.bottom -= _trackerRect.top - m_imageView.getBaseView().getDstRect().top;
                _trackerRect.top = m_imageView.getBaseView().getDstRect().top;
            } else if (m_imageView.getBaseView().getDstRect().bottom <= _trackerRect.bottom) {
                _trackerRect.top -= _trackerRect.bottom - m_imageView.getBaseView().getDstRect().bottom;
                _trackerRect.bottom = m_imageView.getBaseView().getDstRect().bottom;
            }

            if (m_imageView.getBaseView().getDstRect().left >= _trackerRect.left) {
                _trackerRect.right -= _trackerRect.left - m_imageView.getBaseView().getDstRect().left;
                _trackerRect.left = m_imageView.getBaseView().getDstRect().left;
            } else if (m_imageView.getBaseView().getDstRect().right <= _trackerRect.right) {
                _trackerRect.left -= _trackerRect.right - m_imageView.getBaseView().getDstRect().right;
                _trackerRect.right = m_imageView.getBaseView().getDstRect().right;
            }

        } else {

            // Height and width modes clip only the edge they move.
            if(m_imageView.getChangeMode()==2) {
                if (m_imageView.getBaseView().getDstRect().bottom <= _trackerRect.bottom) {
                    _trackerRect.bottom = m_imageView.getBaseView().getDstRect().bottom;
                }
            } else if(m_imageView.getChangeMode()==3){
                if (m_imageView.getBaseView().getDstRect().right <= _trackerRect.right) {
                    _trackerRect.right = m_imageView.getBaseView().getDstRect().right;
                }
            }else if(m_imageView.getChangeMode()==1){

                // Aspect mode, bottom clipped. The width is recomputed from the clipped height so
                // the ratio holds. For a landscape frame the width is height / rate, otherwise
                // height × rate. Example: rate 0.5, landscape, clipped height 120 gives width 240.
                if(m_imageView.getBaseView().getDstRect().bottom <= _trackerRect.bottom){
                    _trackerRect.bottom = m_imageView.getBaseView().getDstRect().bottom;

                    float w;

                    if(_trackerRect.width()>= _trackerRect.height()){
                        w = (_trackerRect.bottom-_trackerRect.top)/rate;
                    }else{
                        w = (_trackerRect.bottom-_trackerRect.top)*rate;
                    }

                    _trackerRect.right = _trackerRect.left+ w;
                }

                // Aspect mode, right clipped. The bottom is pulled up by the overflow times rate
                // (landscape) or divided by rate (portrait), and then the right edge is pinned.
                if(m_imageView.getBaseView().getDstRect().right <= _trackerRect.right){
                    _trackerRect.bottom-= _trackerRect.width()>= _trackerRect.height() ? (_trackerRect.right-m_imageView.getBaseView().getDstRect().right)*rate:(_trackerRect.right-m_imageView.getBaseView().getDstRect().right)/rate;
                    _trackerRect.right = m_imageView.getBaseView().getDstRect().right;
                }
            }else if(m_imageView.getChangeMode()==0){
                // While rotating, contact means the rotated box of the frame would leave the
                // destination rectangle.
                m_isContacted = !isContains(m_lastAngle);
            }
        }

        // In every mode except rotation, contact is any edge touching or passing a destination
        // edge. The comparisons are inclusive, so exact alignment counts.
        if(m_imageView.getChangeMode()!= 0){
            if((m_imageView.getBaseView().getDstRect().left >= _trackerRect.left || m_imageView.getBaseView().getDstRect().right <= _trackerRect.right || m_imageView.getBaseView().getDstRect().top >= _trackerRect.top || m_imageView.getBaseView().getDstRect().bottom <= _trackerRect.bottom)){
                m_isContacted = true;
            }else{
                m_isContacted = false;
            }
        }

        // Minimum size for aspect mode, applied only when neither far edge was clipped. The
        // shorter-than-icon side is raised to one icon size and the other side is scaled with it.
        // Example: 40x20 with icon size 30 becomes 60x30.
        if(m_imageView.getChangeMode()== 1){
            if(!(m_imageView.getBaseView().getDstRect().bottom <= _trackerRect.bottom) && !(m_imageView.getBaseView().getDstRect().right <= _trackerRect.right)){
                float W=0.0f, H=0.0f;
                if(_trackerRect.height()<=m_imageView.m_icon_size) {
                    H = m_imageView.m_icon_size;
                    W = (H /_trackerRect.height())*_trackerRect.width();
                }else if(_trackerRect.width()<=m_imageView.m_icon_size){
                    W = m_imageView.m_icon_size;
                    H = (W/_trackerRect.width())* _trackerRect.height();
                }

                if(W!=0.0f && H!=0.0f)  _trackerRect.set(_trackerRect.left, _trackerRect.top, _trackerRect.left+W, _trackerRect.top+H);
            }
        }else if(m_imageView.getChangeMode()== 2){
            if (_trackerRect.bottom - _trackerRect.top <= m_imageView.m_icon_size) {
                _trackerRect.bottom = _trackerRect.top + m_imageView.m_icon_size;
            }
        }else if(m_imageView.getChangeMode()== 3){
            if (_trackerRect.right - _trackerRect.left <= m_imageView.m_icon_size)
                _trackerRect.right = _trackerRect.left + m_imageView.m_icon_size;
        }

        float size = AEditableConst.Size.EDITABLE_GAP_2_5 / scale;

        float left = _trackerRect.left;
        float top = _trackerRect.top;
        float right = _trackerRect.right;
        float bottom = _trackerRect.bottom;

        float borderTop = top - size;

        Paint paint = new Paint();

        // The border sits one gap outside the frame on every side.
        RectF borderRect = new RectF(left-size, borderTop, right+size, bottom + size);

        // During a rotation drag, the canvas is turned about the border centre so the frame
        // follows the image. An angle that does not fit falls back to the last accepted angle, or
        // to 0 once the frame is in contact.
        if(!m_imageView.isUp() && m_imageView.getChangeMode()== 0){

            m_isContain = isContains(m_lastAngle);

            if(m_isContain && !m_isContacted){
                canvas.rotate(m_lastAngle, borderRect.centerX(), borderRect.centerY());
                m_imageView.m_borderRect_last_degree = m_lastAngle;
            }else{
                canvas.rotate((!m_imageView.isUp() && !m_isContacted) ? m_imageView.m_borderRect_last_degree: 0f, borderRect.centerX(), borderRect.centerY());
            }

        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(AEditableConst.Size.EDITABLE_GAP_6 / scale);
        canvas.drawRect(borderRect, paint);

        // Restores the unrotated canvas, so the handle icons below are placed without the border's
        // rotation.
        canvas.restore();

        // Half icon sizes and the gap, converted to canvas units so hit areas and icons match the
        // on-screen size.
        float iconSize = m_imageView.m_icon_size / 2.0F / scale;
        size = AEditableConst.Size.EDITABLE_GAP_5 / scale;
        float iconSize2 = m_imageView.m_icon_size3_4 / 2.0F / scale;

        float x = 0;
        float y = 0;

        float height2 = (bottom - top) / 2;
        float width2 = (right - left) / 2;

        float leftCenterX = left + width2;
        float leftCenterY = top + height2;

        // Seven handle centres whose indices are the modes in onTouchImage: 0 rotate
        // (bottom-left), 1 aspect resize (bottom-right), 2 height (bottom-centre), 3 width
        // (right-centre), and 4 forward, 5 back, 6 delete along the top.
        m_imageView.mPoints = new Point[7];

        m_imageView.mPoints[0] = new Point((int) (left - size - iconSize), (int) (bottom + size + iconSize)); // left, bottom
        m_imageView.mPoints[1] = new Point((int) (right + size + iconSize), (int) (bottom + size + iconSize)); // right, bottom
        m_imageView.mPoints[2] = new Point((int) leftCenterX, (int) (bottom + size + iconSize)); // center, bottom
        m_imageView.mPoints[3] = new Point((int) (right + size + iconSize), (int) leftCenterY); // right, center
        m_imageView.mPoints[4] = new Point((int) (left + size + iconSize2), (int) (top - size - iconSize2)); // left, top
        // Top-row centres step right by two gaps plus one full small icon each.
        x = left + size* 3 + (iconSize2 * 3);
        y = borderTop - iconSize2;
        m_imageView.mPoints[5] = new Point((int) x, (int) y); // top
        x = left + (size * 5) + (iconSize2 * 5);
        m_imageView.mPoints[6] = new Point((int) x, (int) y); // top

        // Icons are drawn in a coordinate system moved to the frame centre, so their rectangles
        // use the ±width2 and ±height2 offsets.
        for (int i = 0; i < m_imageView.mPoints.length; i++) {
            canvas.save();

            canvas.translate(leftCenterX, leftCenterY);

            // Only the rotate icon turns, and only during an unfinished, in-bounds rotation after
            // the first draw.
            canvas.rotate((!m_imageView.isUp() && !m_isFirst && i==0 && !m_isContacted )? m_imageView.m_borderRect_last_degree : 0f);

            // Black bar behind the three top icons, hidden while the image is being dragged.
            if (i == 4 && !m_imageView.isMove()) {
                float l = -width2;
                float t = -(height2) - (m_imageView.m_icon_size3_4 / scale) - (size * 3);
                float r = l + (m_imageView.m_icon_size3_4 * 3.0F / scale) + (size * 6);
                float b = t + (m_imageView.m_icon_size3_4 / scale) + (size * 2);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawRect(new RectF(l, t, r, b), paint);
            }
            switch (i) {
                case 0:
                    // During a drag, each handle icon is hidden except the one for the active
                    // mode.
                    if (!m_imageView.isMove() || m_imageView.getChangeMode() == 0) {

                        float top1 = height2 + size;
                        float l = -width2;
                        canvas.drawBitmap(
                                m_imageView.m_bitmapRotate,
                                new Rect(0, 0, m_imageView.m_bitmapRotate.getWidth(), m_imageView.m_bitmapRotate
                                        .getHeight()),
                                new RectF(l - m_imageView.m_bitmapRotate.getWidth() / scale - size, top1, l - size,
                                        top1 + m_imageView.m_bitmapRotate.getWidth() / scale), null);
                    }
                    break;

                case 1:
                    if (!m_imageView.isMove() || m_imageView.getChangeMode() == 1) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapSize,
                                new Rect(0, 0, m_imageView.m_bitmapSize.getWidth(), m_imageView.m_bitmapSize
                                        .getHeight()),
                                new RectF(width2 + size, height2 + size, width2 + size
                                        + (m_imageView.m_bitmapSize.getWidth() / scale), height2 + size
                                        + (m_imageView.m_bitmapSize.getWidth() / scale)), null);
                    }
                    break;

                case 2:
                    if (!m_imageView.isMove() || m_imageView.getChangeMode() == 2) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapSizeHeight,
                                new Rect(0, 0, m_imageView.m_bitmapSizeHeight.getWidth(), m_imageView.m_bitmapSizeHeight
                                        .getHeight()),
                                new RectF(-m_imageView.m_bitmapSizeHeight.getWidth()/2/scale, height2 + size, m_imageView.m_bitmapSizeHeight.getWidth() / 2/ scale,
                                        height2 + size
                                                + (m_imageView.m_bitmapSizeHeight.getWidth() / scale)), null);
                    }
                    break;

                case 3:
                    if (!m_imageView.isMove() || m_imageView.getChangeMode() == 3) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapSizeWidth,
                                new Rect(0, 0, m_imageView.m_bitmapSizeWidth.getWidth(), m_imageView.m_bitmapSizeWidth
                                        .getHeight()),
                                new RectF(width2 + size, -m_imageView.m_bitmapSize.getWidth() / 2 / scale, width2 + size
                                        + (m_imageView.m_bitmapSize.getWidth() / scale),
                                        m_imageView.m_bitmapSize.getWidth() / 2 / scale), null);
                    }
                    break;

                case 4:
                    if (!m_imageView.isMove()) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapForeground,
                                new Rect(0, 0, m_imageView.m_bitmapForeground.getWidth(),
                                        m_imageView.m_bitmapForeground.getHeight()),
                                new RectF(-width2 + size, -height2 - (m_imageView.m_bitmapForeground.getWidth() / scale)
                                        - (size * 2), -width2 + size
                                        + (m_imageView.m_bitmapForeground.getWidth() / scale),
                                        -height2 - (size * 2)), null);

                    }
                    break;
                case 5:
                    if (!m_imageView.isMove()) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapBackground,
                                new Rect(0, 0, m_imageView.m_bitmapBackground.getWidth(),
                                        m_imageView.m_bitmapBackground.getHeight()),
                                new RectF(-width2 + size + (m_imageView.m_bitmapBackground.getWidth() / scale)
                                        + (size * 2), -height2 - (m_imageView.m_bitmapBackground.getWidth() / scale)
                                        - (size * 2), -width2 + size + (m_imageView.m_bitmapBackground.getWidth() * 2 / scale)
                                        + (size * 2), -height2 - (size * 2)), null);
                    }
                    break;
                case 6:
                    if (!m_imageView.isMove()) {
                        canvas.drawBitmap(
                                m_imageView.m_bitmapDeleteImamge,
                                new Rect(0, 0, m_imageView.m_bitmapDeleteImamge.getWidth(),
                                        m_imageView.m_bitmapDeleteImamge.getHeight()),
                                new RectF(-width2 + size + (m_imageView.m_bitmapDeleteImamge.getWidth() * 2 / scale)
                                        + (size * 4), -height2 - (m_imageView.m_bitmapDeleteImamge.getWidth() / scale)
                                        - (size * 2), -width2 + size + (m_imageView.m_bitmapDeleteImamge.getWidth() * 3 / scale)
                                        + (size * 4), -height2 - (size * 2)), null);
                    }
                    break;
            }

            canvas.restore();
        }


        m_isFirst = false;
    }

    /**
     * Saves the memo rect and position as the real values before a move or resize changes them.
     */
    private void setRealPosition() {
        m_memoView.setRealRect(m_memoView.getRect());
        m_memoView.setItemMemoRealXYPos(m_memoView.getItemMemoXYPos());
    }

    /**
     * Lets objects drawn above tgtObj claim a touch. The first loop finds tgtObj's child index,
     * which stays -1 if it is absent. The second loop walks from the topmost child down, offers
     * the event only to objects above that index, and gives the first one that consumes it a new
     * full-size tracker and the global selection.
     */
    public boolean findFrontComponent(MotionEvent event, ACanvasObjectView tgtObj) {

        ViewGroup vg = (ViewGroup) getParent();

        int m_typeView = -1;

        boolean consumed = false;
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof ACanvasObjectView) {
                ACanvasObjectView objTouched = (ACanvasObjectView) vg.getChildAt(i);

                if(tgtObj == objTouched) m_typeView = i;
            }
        }

        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            if (vg.getChildAt(i) instanceof ACanvasObjectView) {

                ACanvasObjectView objTouched = (ACanvasObjectView) vg.getChildAt(i);

                if( m_typeView < i){
                    // Each object decides for itself whether the event lands on it. The loop stops
                    // at the first acceptance, so lower objects are not offered the same event.
                    if (objTouched.onTouchEvent(event)) {

                        consumed = true;

                        ACanvasTrackerView trackerView = new ACanvasTrackerView(getContext(), objTouched);
                        objTouched.getBaseView().m_imageEditor_middle_Layout.addView(trackerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                        AEditableBaseView.m_selectedObject = objTouched;
                        break;
                    }
                }
            }
        }

        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        // Every event reaches the gesture detector before routing, even one that the handlers
        // decline.
        mGestureDetector.onTouchEvent(ev);

        // Routing depends on the type of the global selection. The handlers then check whether it
        // is this tracker's own object.
        if (AEditableBaseView.m_selectedObject instanceof ACanvasMemoView) {
            consumed = onTouchMemo(ev);
        } else if (AEditableBaseView.m_selectedObject instanceof ACanvasImageView) {
            consumed = onTouchImage(ev);
        }

        return consumed;
    }

    /**
     * Memo rect at ACTION_DOWN, the base for realDrawMemo's move and resize results.
     */
    private RectF mOriObjRect;

    /**
     * Memo position at ACTION_DOWN, shifted by the total drag in move mode.
     */
    private PointF mOriPos;

    /**
     * Only the single-tap callback has an effect. The other return values are ignored because
     * onTouchEvent drops the detector's result.
     */
    class OZGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * A single tap on a memo's tracker opens the memo controller's menu view, in addition to
         * the normal touch routing.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(m_objectView instanceof ACanvasMemoView){
                ((ACanvasMemoView) m_objectView).getMemoController().showMenuView();
            }
            return super.onSingleTapUp(e);
        }
    }
}
