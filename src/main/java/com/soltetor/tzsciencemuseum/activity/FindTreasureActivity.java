/*
 * Floor picker for the treasure hunt. Each of the three floor rows opens TreasureBoxMapActivity
 * with its floor index and the count it was handed, while the back arrow closes the screen.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.content.Intent;
import android.view.View;

import com.soltetor.tzsciencemuseum.R;

/**
 * 类描述：寻宝，选择楼层。"count" 是今天已答错的次数，原样交给 TreasureBoxMapActivity，
 * "floor" 从 0 开始。
 */
public class FindTreasureActivity extends BaseActivity implements View.OnClickListener {
    private int count;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_treasure);
    }

    @Override
    protected void initFindViewById() {
        findViewById(R.id.iv_findtreasure_back).setOnClickListener(this);
        findViewById(R.id.rl_findtreasure_floor1).setOnClickListener(this);
        findViewById(R.id.rl_findtreasure_floor2).setOnClickListener(this);
        findViewById(R.id.rl_findtreasure_floor3).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Read once here, so every floor click forwards the same value; a missing extra gives 0.
        count = getIntent().getIntExtra("count", 0);
    }

    @Override
    public void onClick(View v) {
        int floor;
        switch (v.getId()) {
            case R.id.rl_findtreasure_floor1:
                floor = 0;
                break;
            case R.id.rl_findtreasure_floor2:
                floor = 1;
                break;
            case R.id.rl_findtreasure_floor3:
                floor = 2;
                break;
            // Of the four views given this listener, only the back arrow reaches this branch, so
            // it closes the screen without opening the map.
            default:
                finish();
                return;
        }
        Intent intent = new Intent(this, TreasureBoxMapActivity.class);
        intent.putExtra("floor", floor);
        intent.putExtra("count", count);
        startActivity(intent);
    }
}
