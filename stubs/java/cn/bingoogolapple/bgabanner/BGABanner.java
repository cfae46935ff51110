/*
 * Stand-in for the BGABanner carousel (no registry serves it): a small working replacement with
 * only the members this app calls. Shows one page at a time, filled by the adapter, with its tip
 * below; it moves to the next page every 3 seconds and on a tap.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    private static final long INTERVAL_MS = 3000;
    private final ImageView itemView;
    private final TextView tipView;
    private List<String> models = new ArrayList<>();
    private List<String> tips = new ArrayList<>();
    private Adapter<ImageView, String> adapter;
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            postDelayed(this, INTERVAL_MS);
        }
    };

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemView = new ImageView(context);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(0x88000000);
        tipView.setPadding(16, 8, 16, 8);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // In this stub a tap moves to the next page; BGABanner reports item taps to its delegate
        // instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(current + 1);
            }
        });
    }

    public void setAdapter(Adapter<ImageView, String> adapter) {
        this.adapter = adapter;
        show(current);
    }

    public void setData(List<String> models, List<String> tips) {
        this.models = models;
        this.tips = tips;
        removeCallbacks(next);
        show(0);
        if (models.size() > 1) {
            postDelayed(next, INTERVAL_MS);
        }
    }

    private void show(int position) {
        if (models.isEmpty()) {
            return;
        }
        current = position % models.size();
        tipView.setText(current < tips.size() ? tips.get(current) : "");
        if (adapter != null) {
            adapter.fillBannerItem(this, itemView, models.get(current), current);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
