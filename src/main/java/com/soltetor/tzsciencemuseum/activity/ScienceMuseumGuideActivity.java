/*
 * Loads the exhibit page for the beacon name carried by each BluetoothNameEvent into a WebView
 * with JavaScript on. initData registers with EventBus and then posts a BeaconScanEvent with 2,
 * and onDestroy posts one with 1 before unregistering. The hint text stays visible until the first
 * name arrives.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.BeaconScanEvent;
import com.soltetor.tzsciencemuseum.eventbusbean.BluetoothNameEvent;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：导览。打开时开始扫描信标，关闭时停止；每个最近信标的变化显示它那件展品的页面。
 */
public class ScienceMuseumGuideActivity extends BaseActivity {
    private WebView wv_guide;
    private TextView tv_guide_hint;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_science_museum_guide);
    }

    @Override
    protected void initFindViewById() {
        wv_guide = (WebView) findViewById(R.id.wv_guide);
        tv_guide_hint = (TextView) findViewById(R.id.tv_guide_hint);
        // JavaScript is switched on before any page loads, so scripts run from the first exhibit
        // page.
        wv_guide.getSettings().setJavaScriptEnabled(true);
        findViewById(R.id.iv_guide_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // Registering comes first, so every BluetoothNameEvent posted from here on reaches this
        // activity.
        EventBus.getDefault().post(new BeaconScanEvent(2));
    }

    /**
     * MAIN mode runs this handler on the UI thread, which the TextView and WebView calls need. The
     * URL carries the encoded beacon name, plus the value from DisplayUtil.getOnlyID as
     * mobileFlag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BluetoothNameEvent event) {
        tv_guide_hint.setVisibility(View.GONE);
        wv_guide.loadUrl(Urls.URL + "app/exhibitDetails.html?bluetoothID=" + Urls.encodeUrl(event.getBluetoothName())
                + "&mobileFlag=" + DisplayUtil.getOnlyID(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before the WebView is destroyed stops later BluetoothNameEvents from
        // calling loadUrl on a destroyed view.
        EventBus.getDefault().post(new BeaconScanEvent(1));
        EventBus.getDefault().unregister(this);
        wv_guide.destroy();
    }
}
