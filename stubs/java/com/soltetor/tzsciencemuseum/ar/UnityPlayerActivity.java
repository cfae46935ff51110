/*
 * Plain stand-in for the Unity engine's entry activity (the engine is not rebuilt): a screen
 * that says the AR scene runs in Unity.
 */
package com.soltetor.tzsciencemuseum.ar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caption, not Unity's player view.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText("AR 场景在 Unity 引擎中运行");
        setContentView(text);
    }
}
