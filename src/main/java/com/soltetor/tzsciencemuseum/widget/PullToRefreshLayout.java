/*
 * A RelativeLayout that watches touches without consuming them. While the finger drags past the
 * first child's top or bottom, it moves that child; on release it either starts a refresh or load
 * through the listener, or snaps the child back. The state goes from INIT to REFRESHING or LOADING
 * and returns to INIT only through refreshFinish or loadmoreFinish, so no new pull starts before
 * the caller finishes the last one.
 */
package com.soltetor.tzsciencemuseum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的容器。它的子控件实现 Pullable：到顶后下拉超过 refreshDist 松手调用
 * onRefresh，到底后上拉超过 refreshDist 松手调用 onLoadMore；refreshFinish、loadmoreFinish
 * 结束这次刷新或加载。
 */
public class PullToRefreshLayout extends RelativeLayout {
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnRefreshListener mListener;
    private int state = INIT;
    private float downY;
    private float pullDownY;
    private float pullUpY;
    private final float refreshDist;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels; at density 2 this is 120 px.
        refreshDist = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        // Without a Pullable first child, the layout behaves like a plain RelativeLayout.
        if (!(content instanceof Pullable)) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) content;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDownY = 0;
                pullUpY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == INIT && dy > 0 && pullable.canPullDown()) {
                    // Halving the finger distance makes the content follow at half speed.
                    pullDownY = dy / 2;
                    content.setTranslationY(pullDownY);
                } else if (state == INIT && dy < 0 && pullable.canPullUp()) {
                    pullUpY = dy / 2;
                    content.setTranslationY(pullUpY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pullDownY is half the drag, so the refreshDist/2 test needs a finger move of a
                // full refreshDist: at density 2, a 120 px drag gives pullDownY 60 and starts a
                // refresh, and the content stays moved until finish().
                if (pullDownY >= refreshDist / 2 && state == INIT) {
                    state = REFRESHING;
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (-pullUpY >= refreshDist / 2 && state == INIT) {
                    state = LOADING;
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else {
                    // Reached by a pull that falls short, and by any release while REFRESHING or
                    // LOADING.
                    content.setTranslationY(0);
                }
                pullDownY = 0;
                pullUpY = 0;
                break;
        }
        // Every event still goes to the children, so the list keeps scrolling and taps still work
        // during a pull.
        return super.dispatchTouchEvent(ev);
    }

    /** 刷新结束，内容回到原位 */
    public void refreshFinish(int refreshResult) {
        finish();
    }

    /** 加载结束，内容回到原位 */
    public void loadmoreFinish(int refreshResult) {
        finish();
    }

    private void finish() {
        state = INIT;
        if (content() != null) {
            content().setTranslationY(0);
        }
    }
}
