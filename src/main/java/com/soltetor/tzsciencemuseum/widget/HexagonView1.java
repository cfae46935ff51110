/*
 * An ImageView whose centre-cropped image is clipped to the hexagon from HexagonView.hexagon,
 * rebuilt on every size change.
 */
package com.soltetor.tzsciencemuseum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 六边形头像：图片按中心裁剪后只画在六边形内。
 */
public class HexagonView1 extends ImageView {
    private final Path path = new Path();

    public HexagonView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        HexagonView.hexagon(path, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the clip so it affects only this view's image; clipping before
        // super.onDraw keeps the image inside the hexagon.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
