/*
 * A FrameLayout that zooms itself with a two-finger pinch and, once zoomed past 1, lets one finger
 * drag its children. Multi-pointer events go to a ScaleGestureDetector whose listener sets scaleX
 * and scaleY and stores the result in preScale when the pinch ends; single-pointer events go to a
 * ViewDragHelper, whose callback only captures while preScale exceeds 1. Dragging child 0 is
 * clamped to the zoomed slack and the same offset is applied to every other child, so they move as
 * one.
 */
package com.soltetor.tzsciencemuseum.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

public class PowerFullLayout extends FrameLayout {

    private int originalWidth;
    private int originalHeight;
    private int screenWidth, screenHeight;
    private ViewDragHelper mDragHelper;
    private int newWidth, newHeight;
    private float scale;

    private ScaleGestureDetector mScaleGestureDetector = null;
    public boolean isScale = false;
    private float preScale = 1.0f;//上一次的缩放比例
    /**
     * actualdx and actualdy hold the offset last applied to the other children by a clamped drag
     * step.
     */
    int actualdx;
    int actualdy;

    public int getActualdy() {
        return actualdy;
    }

    public int getActualdx() {
        return actualdx;
    }

    private int right, left, top, bottom;

    public PowerFullLayout(Context context) {
        this(context, null);
    }

    public PowerFullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerFullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDragHelper = ViewDragHelper.create(this, callback);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drag bounds derive from this unscaled size; until the first size change it is 0 and
        // child 0 is held at offset 0.
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
        Log.d("TAG", "onSizeChanged: " + screenWidth + "+" + screenHeight);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // Children keep touch events unless isScale is set, in which case this layout takes them
        // for zooming and dragging.
        return isScale ;
    }

    private int downX;
    private int downY;
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a zoomed-in layout can be dragged; at scale 1 or below nothing is captured.
            if (preScale > 1) {
                return true;
            }
            return false;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int ChildId = 0;
            ChildId = getChildAt(ChildId).getId();
            int draChildId = child.getId();

            // k is the child's left before this move, so left - k below is the move actually
            // allowed after clamping.
            int k = left - dx;
            // 水平方向精灵下标为0
            if (ChildId == draChildId) {
                // Limits the offset to half of the extra width, in this layout's own units, which
                // its scale magnifies on screen. For example, with a width of 1000 at scale 1.5 the
                // range is -166 to 166 (250 on screen), so the enlarged content never uncovers an
                // edge.
                if (left < (screenWidth - screenWidth * preScale) / 2 / preScale) {
                    left = (int) ((screenWidth - screenWidth * preScale) / 2 / preScale);
                }
                if (left > (screenWidth * preScale - screenWidth) / 2 / preScale) {
                    left = (int) ((screenWidth * preScale - screenWidth) / 2 / preScale);
                }
                // The accepted move is applied to children 1 and up by hand so they track child 0.
                actualdx = left - k;
                for (int i = 1; i < getChildCount(); i++) {
                    View childAt = getChildAt(i);
                    childAt.offsetLeftAndRight(actualdx);
                }
            } else {
                // Other children get their current left back, so a direct drag never moves them.
                left = left - dx;
            }

            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int ChildId = 0;
            ChildId = getChildAt(ChildId).getId();
            int draChildId = child.getId();

            int k = top - dy;
            // 竖直方向精灵下标为0
            if (ChildId == draChildId) {
                // Same bound as the horizontal one, using height: height 800 at scale 2 allows
                // -200 to 200.
                if (top < (screenHeight - screenHeight * preScale) / 2 / preScale) {
                    top = (int) ((screenHeight - screenHeight * preScale) / 2 / preScale);
                }
                if (top > (screenHeight * preScale - screenHeight) / 2 / preScale) {
                    top = (int) ((screenHeight * preScale - screenHeight) / 2 / preScale);
                }
                actualdy = top - k;
                for (int i = 1; i < getChildCount(); i++) {
                    View childAt = getChildAt(i);
                    childAt.offsetTopAndBottom(actualdy);
                }
            } else {
                top = top - dy;
            }
            return top;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tag=true;//当前事件是否被响应
        // The listener hears the current scale on every touch event, including 0 before any pinch
        // has happened.
        if (onZoomListener != null) {
            onZoomListener.OnZoom(scale);
        }
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    needToHandle = true;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    needToHandle = true;
                    break;
            }
            tag= mScaleGestureDetector.onTouchEvent(event);
        } else {
            long currentTime=System.currentTimeMillis();
            // For 200 ms after a pinch ends, the finger left down is not fed to the drag helper
            // and the event is reported as unhandled.
            if (currentTime-lastMultiTouchTime>200&&needToHandle){
                try{
                    mDragHelper.processTouchEvent(event);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            else{
                tag=false;
            }

        }

        return tag;
    }

    /**
     * onScale always returns false, so the detector keeps its previous span from the pinch start
     * and each step measures the whole span change since then. The new scale is preScale plus that
     * change over 1000: preScale 1.0 and a span going from 400 to 700 give 1.3. Shrinking stops
     * once scale is below 1.02 and growing once it exceeds 2, so a single step can overshoot these
     * bounds.
     */
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float PreSpan = detector.getPreviousSpan();
            float CurrentSpan = detector.getCurrentSpan();
            if (CurrentSpan < PreSpan) {
                if (scale < 1.02) {
                    return false;
                }
                scale = preScale - (PreSpan - CurrentSpan) / 1000;
            } else {
                if (scale > 2) {//最大放大为2
                    return false;
                }
                scale = preScale + (CurrentSpan - PreSpan) / 1000;
            }
            if (scale > 0.5) {
                ViewHelper.setScaleX(PowerFullLayout.this, scale);
                ViewHelper.setScaleY(PowerFullLayout.this, scale);
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Committing scale here makes the next pinch and the drag bounds start from the zoom
            // the gesture ended on, and the time stamp opens the 200 ms drag pause.
            preScale = scale;
            lastMultiTouchTime=System.currentTimeMillis();
        }
    }

    private long lastMultiTouchTime;
    private boolean needToHandle=true;



    //获取当前放大倍数
    public interface OnZoomListener {
        void OnZoom(float scale);
    }
    OnZoomListener onZoomListener = null;

    public OnZoomListener getOnZoomListener() {
        return onZoomListener;
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }
}
