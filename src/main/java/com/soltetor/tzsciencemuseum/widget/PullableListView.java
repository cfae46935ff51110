/*
 * ListView side of the pull contract: an empty list allows both directions; otherwise a pull
 * depends on whether the first or the last row is fully in view.
 */
package com.soltetor.tzsciencemuseum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView：到顶时可下拉，到底时可上拉。
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0) {
            // Child views are indexed from the first visible row, so last minus first finds the
            // last row's view: with rows 5 to 12 visible, that is child 7.
            return getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
        }
        return false;
    }
}
