/*
 * A TextView drawn over a filled hexagon that also serves as its touch area. onSizeChanged
 * rebuilds the path and its region, onDraw paints the path under the text, and onTouchEvent
 * refuses gestures that start outside the region, so only taps inside reach the hexagon listener.
 */
package com.soltetor.tzsciencemuseum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.R;

/**
 * 六边形按钮：画一个主色六边形，文字居中；只有六边形内的点击才交给 OnHexagonViewClickListener。
 */
public class HexagonView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Region region = new Region();
    private OnHexagonViewClickListener listener;

    public interface OnHexagonViewClickListener {
        void onClick(View view);
    }

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.maincolor));
        // The click bridge is installed once through super and forwards to the hexagon listener; a
        // later setOnClickListener call would replace it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setOnHexagonClickListener(OnHexagonViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        hexagon(path, w, h);
        // The clip rectangle limits the region to the view bounds; the path and region must be
        // rebuilt together on each size change, or hit tests would use the old shape.
        region.setPath(path, new Region(0, 0, w, h));
    }

    /** 以 w*h 为界、顶点朝上的正六边形 */
    static void hexagon(Path path, int w, int h) {
        float r = Math.min(w, h) / 2f;
        float cx = w / 2f, cy = h / 2f;
        path.reset();
        for (int i = 0; i < 6; i++) {
            // Angles step 60 degrees from -90, so vertex 0 points straight up. For w 200 and h
            // 100: r is 50, the centre is (100, 50), vertex 0 is (100, 0) and vertex 1 is about
            // (143.3, 25).
            double a = Math.PI / 3 * i - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN declines the whole gesture, so the later MOVE and UP
        // events, and with them the click, never arrive.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !region.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
