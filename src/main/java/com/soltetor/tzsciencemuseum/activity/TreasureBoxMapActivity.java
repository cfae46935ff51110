/*
 * Shows a treasure map for one museum floor, places treasure-box icons and a visitor marker on a
 * pannable, zoomable layout, and runs a multiple-choice quiz when a beacon name arrives. initData
 * reads the login kind and user id from shared preferences, registers on EventBus, draws the floor
 * and fetches the box list. Each BluetoothNameEvent that comes while the quiz panel is hidden
 * triggers an openTreasure request. Depending on the reply, the screen switches floor, moves the
 * marker, or shows a question. Answer clicks update the local counters and submit the result, and
 * each successful submit re-fetches the box list. The fields floorID, bluetoothName,
 * rightAnswersCount, count and exitPage carry this state between the network callbacks, the click
 * handlers and the back key.
 */
package com.soltetor.tzsciencemuseum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.R;
import com.soltetor.tzsciencemuseum.WLApplication;
import com.soltetor.tzsciencemuseum.bean.BoxMapLocationBean;
import com.soltetor.tzsciencemuseum.bean.BoxMapQuestionBean;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.TreasureBoxBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.BeaconScanEvent;
import com.soltetor.tzsciencemuseum.eventbusbean.BluetoothNameEvent;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.util.VolleyListenerInterface;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.widget.PowerFullLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreasureBoxMapActivity extends BaseActivity implements View.OnClickListener{
    Context mContext;
    private RelativeLayout rl_boxmap;
    private RelativeLayout rl_boxmap_question , rl_boxmap_questionresult;
    private RelativeLayout rl_boxmap_questionparticular;
    private PowerFullLayout pll_boxmap;
    private ImageView iv_boxmap;
    private ImageView iv_boxmap_back;
    private ImageView iv_boxmap_tourist , iv_boxmap_question_close ,iv_boxmap_questionresult;
    /**
     * Twelve progress icons, gathered in order into boxmap_questionArray; icon i shows open when i
     * is below the current right-answer count.
     */
    private ImageView iv_boxmap_question1 , iv_boxmap_question2 , iv_boxmap_question3 , iv_boxmap_question4 , iv_boxmap_question5 , iv_boxmap_question6 , iv_boxmap_question7 , iv_boxmap_question8 , iv_boxmap_question9 , iv_boxmap_question10 , iv_boxmap_question11 , iv_boxmap_question12 ;
    /**
     * Holds the two map images of the current floor: index 0 for low zoom and index 1 for high
     * zoom. setFloorInfo overwrites both entries whenever the floor changes.
     */
    int []maparray = {
            R.mipmap.mapfloor1_1 ,  R.mipmap.mapfloor1_2 
    };

    private TextView tv_boxmap_cup ,tv_boxmap_box;
    private TextView tv_boxmap_questiontitle ,tv_boxmap_questioncup ;
    private TextView tv_boxmap_questiona , tv_boxmap_questionb , tv_boxmap_questionc ;
    /**
     * Stays 0 when the stored login flag is neither 0 nor 1, because initData only assigns it in
     * those two branches.
     */
    int userID;
    TreasureBoxBean treasureBoxBean;
    /**
     * floorID is 1-based: initData adds 1 to the intent's floor extra, and an openTreasure reply
     * with retCode 1 replaces it with the server's floor.
     */
    BoxMapLocationBean boxMapLocationBean; int floorID;
    BoxMapQuestionBean boxMapQuestionBean;
    /**
     * Letter of the correct option, compared with "A", "B" or "C" by a case-sensitive equals; the
     * literal is on the left, so a null value simply counts as wrong.
     */
    private String rightAnswers;
    /**
     * Seeded from the server's count when a question is shown, then raised locally on each right
     * answer without waiting for the submit reply.
     */
    int rightAnswersCount;

    /**
     * Last scale reported by the zoom listener; it is 0 until the first zoom, so setFloorInfo
     * picks the low-zoom image at start.
     */
    private float zoomValue;
    /**
     * Login kind read from "LonginSP"; defaults to 3 when the key is absent and is sent unchanged
     * in every request URL.
     */
    int userFlag ;
    ImageView [] boxmap_questionArray;
    /**
     * One builder is reused for every mismatch dialog; message, title and button are set again on
     * each call before create().
     */
    AlertDialog.Builder builder ;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_treasure_box_map);
        mContext = this ; 
    }

    @Override
    protected void initFindViewById() {
        rl_boxmap = (RelativeLayout) findViewById(R.id.rl_boxmap);
        pll_boxmap = (PowerFullLayout) findViewById(R.id.pll_boxmap); 
        iv_boxmap = (ImageView) findViewById(R.id.iv_boxmap);
        iv_boxmap_back = (ImageView) findViewById(R.id.iv_boxmap_back);
        iv_boxmap_tourist = (ImageView) findViewById(R.id.iv_boxmap_tourist); 
        
        // 题目列表
        iv_boxmap_question1 = (ImageView) findViewById(R.id.iv_boxmap_question1);
        iv_boxmap_question2 = (ImageView) findViewById(R.id.iv_boxmap_question2);
        iv_boxmap_question3 = (ImageView) findViewById(R.id.iv_boxmap_question3);
        iv_boxmap_question4 = (ImageView) findViewById(R.id.iv_boxmap_question4);
        iv_boxmap_question5 = (ImageView) findViewById(R.id.iv_boxmap_question5);
        iv_boxmap_question6 = (ImageView) findViewById(R.id.iv_boxmap_question6);
        iv_boxmap_question7 = (ImageView) findViewById(R.id.iv_boxmap_question7);
        iv_boxmap_question8 = (ImageView) findViewById(R.id.iv_boxmap_question8);
        iv_boxmap_question9 = (ImageView) findViewById(R.id.iv_boxmap_question9);
        iv_boxmap_question10 = (ImageView) findViewById(R.id.iv_boxmap_question10);
        iv_boxmap_question11 = (ImageView) findViewById(R.id.iv_boxmap_question11);
        iv_boxmap_question12 = (ImageView) findViewById(R.id.iv_boxmap_question12); 
        //答案结果
        iv_boxmap_questionresult = (ImageView) findViewById(R.id.iv_boxmap_questionresult);

        rl_boxmap_question = (RelativeLayout) findViewById(R.id.rl_boxmap_question);
        rl_boxmap_questionresult= (RelativeLayout) findViewById(R.id.rl_boxmap_questionresult);
        tv_boxmap_cup = (TextView) findViewById(R.id.tv_boxmap_cup);
        tv_boxmap_box = (TextView) findViewById(R.id.tv_boxmap_box);
        tv_boxmap_questiontitle = (TextView) findViewById(R.id.tv_boxmap_questiontitle);
        tv_boxmap_questioncup = (TextView) findViewById(R.id.tv_boxmap_questioncup); 
        tv_boxmap_questiona = (TextView) findViewById(R.id.tv_boxmap_questiona);
        tv_boxmap_questionb = (TextView) findViewById(R.id.tv_boxmap_questionb);
        tv_boxmap_questionc = (TextView) findViewById(R.id.tv_boxmap_questionc);
        iv_boxmap_question_close = (ImageView) findViewById(R.id.iv_boxmap_question_close);

        rl_boxmap_questionparticular = (RelativeLayout) findViewById(R.id.rl_boxmap_questionparticular);
        iv_boxmap_question_close.setOnClickListener(this);

        // Switches between the two floor images at scale 1.5. Here a value of exactly 1.5 picks
        // index 1, while setFloorInfo needs a value strictly above 1.5 for index 1.
        pll_boxmap.setOnZoomListener(new PowerFullLayout.OnZoomListener() {
            @Override
            public void OnZoom(float value) {
                zoomValue = value ;
                if( value< 1.5f ){
                    iv_boxmap.setImageResource(maparray[0]);
                }else{
                    iv_boxmap.setImageResource(maparray[1]);
                }
            }
        });
        rl_boxmap_question.setOnClickListener(this);
        tv_boxmap_cup.setOnClickListener(this);
        tv_boxmap_questiona.setOnClickListener(this);
        tv_boxmap_questionb.setOnClickListener(this);
        tv_boxmap_questionc.setOnClickListener(this);
        iv_boxmap_back.setOnClickListener(this);
        // The order of this array decides which icon lights for each count, so it must follow the
        // layout's question1 to question12 order.
        boxmap_questionArray = new ImageView[]{iv_boxmap_question1,iv_boxmap_question2,iv_boxmap_question3,iv_boxmap_question4,iv_boxmap_question5,iv_boxmap_question6,iv_boxmap_question7,iv_boxmap_question8,iv_boxmap_question9,iv_boxmap_question10,iv_boxmap_question11,iv_boxmap_question12};
    }
     /**
      * Beacon name used by sendQuestionResult; taken from the last event, then replaced by the
      * server's bluetoothID once a question is shown.
      */
     private String bluetoothName ;
    @Override
    protected void initData() {
         // Login flag 0 loads a MobileUserBean from the "mobileUserSP" JSON, flag 1 loads a
         // WXUserBean from "WXUserSP", and any other flag leaves userID at 0.
         final SharedPreferences sharedPreferences = getSharedPreferences("LonginSP", Activity.MODE_PRIVATE);
         userFlag = sharedPreferences.getInt("Login", 3);
         if (userFlag == 0) {
          final SharedPreferences mShare = getSharedPreferences("mobileUserSP", Activity.MODE_PRIVATE);
             String s = mShare.getString("user", "");
             Gson gson = new Gson();
              MobileUserBean mobileUserBean = gson.fromJson(s, MobileUserBean.class);
            userID = mobileUserBean.getUser().getUserID();
          } else if (userFlag == 1) {
            final SharedPreferences mShare = getSharedPreferences("WXUserSP", Activity.MODE_PRIVATE);
            String s = mShare.getString("user", "");
            Gson gson = new Gson();
             WXUserBean wxUserBean = gson.fromJson(s, WXUserBean.class);
             userID = wxUserBean.getUser().getUwID();
          } 
          // Registration lets onEventMainThread receive BluetoothNameEvent; onDestroy unregisters
          // it again.
          EventBus.getDefault().register(this); 
          EventBus.getDefault().post(new BeaconScanEvent(2));
          
        // A missing "floor" extra gives floor 1. The "count" extra seeds the wrong-answer counter
        // that setQuestionResult uses to pick the error image.
        floorID = getIntent().getIntExtra("floor",0) + 1;
        count = getIntent().getIntExtra("count",0);
        // setFloorInfo runs first so the map and marker views are children of the layout before
        // getTreaSureBoxMap adds the box icons. Hiding the panel lets the next beacon event start
        // a lookup.
        setFloorInfo(floorID);
        rl_boxmap_question.setVisibility(View.INVISIBLE);
        getTreaSureBoxMap();
    }
    @Subscribe
    public void onEventMainThread(BluetoothNameEvent event) {
        Log.d("TAG", "onEventMainThread: " + event.getBluetoothName());
        
        // Events are ignored while the quiz panel is visible, so an open question is not replaced
        // by a new beacon lookup.
        if (rl_boxmap_question.getVisibility() == View.INVISIBLE) {
            bluetoothName = event.getBluetoothName();
            getTreaSureBoxQuestion(event.getBluetoothName());
        }
    }
    
    /**
     * Asks the server what this beacon offers on the current floor. retCode 1 means the floor does
     * not match: show the dialog, adopt the server's floor, redraw, and query again. With retCode
     * 0, flag 1 shows a question and flag 0 only moves the marker. Other codes and network errors
     * change nothing.
     */
    private void getTreaSureBoxQuestion(String bluetooth) {
        String url = Urls.URL + "TreasureUserController/openTreasure?bluetoothID="+ bluetooth+"&floorID="+floorID+"&userID=" + userID+"&userFlag=" + userFlag + "&resolution=1080*1920";
        VolleyRequestUtil.RequestGet(url, "setTreaSureBoxQuestion", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                boxMapQuestionBean = gson.fromJson(result, BoxMapQuestionBean.class);
                int retCode = boxMapQuestionBean.getRetCode();
                int flag = boxMapQuestionBean.getFlag();
                if (retCode == 1 ) {
                    dialog();
                    floorID = boxMapQuestionBean.getFloorID();
                    setFloorInfo(floorID);
                    rl_boxmap_question.setVisibility(View.INVISIBLE);
                    getTreaSureBoxMap();
                    // The retry uses the field, not the parameter, and it now carries the updated
                    // floorID. Each retCode 1 reply sends one more request.
                    getTreaSureBoxQuestion(bluetoothName);
                } else if ( retCode == 0) {
                    if (flag == 1) {
                        setBoxMapQuestion() ;
                    }
                    if ( flag == 0 ) {
                        boxMapLocationBean = gson.fromJson(result, BoxMapLocationBean.class);
                        setBoxMapLocation();
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Reuses or creates the shared builder and shows a fresh dialog whose only button dismisses
     * it; the floor switch itself happens in the caller.
     */
    protected void dialog() {
        if (builder == null) {
            builder = new AlertDialog.Builder(mContext);
        } 
        builder.setMessage("选择楼层与当前楼层不符,请重新选择");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Moves the visitor marker to the first position entry of the location reply. The dp offsets
     * become pixels and are shifted by the layout's current pan. For example, if dip2px turns left
     * 100 into 300 px and actualdx is -50, the left margin is 250.
     */
    private void setBoxMapLocation() {
        int left = boxMapLocationBean.getPosition().get(0).getTp_tearsure_left();
        int top = boxMapLocationBean.getPosition().get(0).getTp_tearsure_top();
        // Reuses the marker's current measured size; before the first layout pass both values are
        // 0.
        FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(iv_boxmap_tourist.getWidth() , iv_boxmap_tourist.getHeight());
        int actualdx = pll_boxmap.getActualdx();
        int actualdy = pll_boxmap.getActualdy();
        int x = DisplayUtil.dip2px(mContext, left) + actualdx;
        int y = DisplayUtil.dip2px(mContext, top) + actualdy;
        ly.setMargins(x, y, 0, 0);
        iv_boxmap_tourist.setLayoutParams(ly);
        iv_boxmap_tourist.setImageResource(R.mipmap.touristlocation);
    }

    private void setBoxMapQuestion() { 
        // Posts BeaconScanEvent(1) when a question opens; closing the panel by button or back key
        // posts BeaconScanEvent(2).
        EventBus.getDefault().post(new BeaconScanEvent(1));
        int left = boxMapQuestionBean.getPosition().get(0).getTp_tearsure_left();
        int top = boxMapQuestionBean.getPosition().get(0).getTp_tearsure_top();
        iv_boxmap_tourist.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(iv_boxmap_tourist.getWidth(), iv_boxmap_tourist.getHeight());
        int actualdx = pll_boxmap.getActualdx();
        int actualdy = pll_boxmap.getActualdy();
        int x = DisplayUtil.dip2px(mContext, left) + actualdx;
        int y = DisplayUtil.dip2px(mContext, top) + actualdy; 
        ly.setMargins(x, y, 0, 0);
        iv_boxmap_tourist.setLayoutParams(ly);
        iv_boxmap_tourist.setImageResource(R.mipmap.touristlocation);
        // Taking the server's beacon id makes submitAnswer report the beacon this question belongs
        // to.
        bluetoothName = boxMapQuestionBean.getBluetoothID();
        rl_boxmap_question.setVisibility(View.VISIBLE);
        rl_boxmap_questionparticular.setVisibility(View.VISIBLE);
        rl_boxmap_questionresult.setVisibility(View.INVISIBLE);
        tv_boxmap_questiontitle.setText(boxMapQuestionBean.getList().getQ_content()); 
        tv_boxmap_questiona.setText(boxMapQuestionBean.getList().getAo_optionA());
        tv_boxmap_questionb.setText(boxMapQuestionBean.getList().getAo_optionB());
        tv_boxmap_questionc.setText(boxMapQuestionBean.getList().getAo_optionC()); 
        rightAnswers = boxMapQuestionBean.getList().getQ_answer();
        rightAnswersCount = boxMapQuestionBean.getCount(); 
        // Header counter uses the "n/ 12" format; the panel counter set next uses "n / 12".
        tv_boxmap_cup.setText(rightAnswersCount+"/ 12"); 
        setBoxMapQuestionCount(boxMapQuestionBean.getCount()) ;
    }

    /**
     * Lights the first count icons. With count 3, indices 0 to 2 show open and 3 to 11 closed; a
     * count of 12 or more opens all, and 0 or less closes all.
     */
    private void setBoxMapQuestionCount(int count) {
        tv_boxmap_questioncup.setText(count+" / 12"); 
        for (int i = 0; i < boxmap_questionArray.length; i++) { 
            if ( i<count ){
                boxmap_questionArray[i].setImageResource(R.mipmap.boxmap_open);
            }else{
                boxmap_questionArray[i].setImageResource(R.mipmap.boxmap_close);
            } 
        }
    }

    /**
     * Fetches the boxes of floorID for this user; the reply is drawn by setTreaSureBoxLocation,
     * and failures are ignored.
     */
    public void getTreaSureBoxMap() {
        String url = Urls.URL + "TreasureController/getTreasureListByFloorID?floorID="+floorID+"&userID=" + userID+"&userFlag=" + userFlag + "&flag=1&resolution=1080*1920";
        VolleyRequestUtil.RequestGet(url, "getTreaSureBoxMap", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                treasureBoxBean = gson.fromJson(result, TreasureBoxBean.class);
                setTreaSureBoxLocation();
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Rebuilds the map overlay from scratch, so repeated fetches do not stack icons. The map and
     * marker are re-added first so they sit below the boxes. Each box is a 40x33 dp icon at its dp
     * offset plus the current pan; flag 0 draws it closed, any other flag open.
     */
    private void setTreaSureBoxLocation() {
        tv_boxmap_cup.setText(treasureBoxBean.getCount()+"/ 12");
        // Shows how many boxes the list holds, not how many are open.
        tv_boxmap_box.setText("X " +treasureBoxBean.getList().size() );
        pll_boxmap.removeAllViews();
        pll_boxmap.addView(iv_boxmap);
        pll_boxmap.addView(iv_boxmap_tourist);
        for (int i = 0; i < treasureBoxBean.getList().size(); i++) {
            TreasureBoxBean.ListBean listBean = treasureBoxBean.getList().get(i);
            ImageView imageview = new ImageView(mContext);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(DisplayUtil.dip2px(mContext, 40), DisplayUtil.dip2px(mContext, 33)); 
            int actualdx = pll_boxmap.getActualdx();
            int actualdy = pll_boxmap.getActualdy(); 
            int x = DisplayUtil.dip2px(mContext, listBean.getTp_tearsure_left()) + actualdx;
            int y = DisplayUtil.dip2px(mContext, listBean.getTp_tearsure_top()) + actualdy; 
            ly.setMargins(x, y, 0, 0);
            if (listBean.getFlag() == 0) {
                imageview.setImageResource(R.mipmap.boxmap_close);
            }else{
                imageview.setImageResource(R.mipmap.boxmap_open);
            }
            imageview.setLayoutParams(ly);
            pll_boxmap.addView(imageview); 
        }

    }

    /**
     * Clears the layout down to map and marker, then sets the background and both map images for
     * floors 1 to 3. Any other floor number keeps the previous images and background.
     */
    private void setFloorInfo(int floorID) {
        pll_boxmap.removeAllViews();
        pll_boxmap.addView(iv_boxmap);
        pll_boxmap.addView(iv_boxmap_tourist);
        switch (floorID) {
            case 1:
                rl_boxmap.setBackgroundResource(R.mipmap.treasureboxmapbg); 
                maparray[0] = R.mipmap.mapfloor1_1 ;
                maparray[1] = R.mipmap.mapfloor1_2 ;
                if( zoomValue > 1.5f ){
                    iv_boxmap.setImageResource(maparray[1]);
                }else{
                    iv_boxmap.setImageResource(maparray[0]);
                } 
                break;
            case 2:
                rl_boxmap.setBackgroundResource(R.mipmap.treasureboxmapbg2); 
                maparray[0] = R.mipmap.mapfloor2_1 ;
                maparray[1] = R.mipmap.mapfloor2_2 ;
                if( zoomValue > 1.5f ){
                    iv_boxmap.setImageResource(maparray[1]);
                }else{
                    iv_boxmap.setImageResource(maparray[0]);
                } 
                break;
            case 3:
                rl_boxmap.setBackgroundResource(R.mipmap.treasureboxmapbg3); 
                maparray[0] = R.mipmap.mapfloor3_1 ;
                maparray[1] = R.mipmap.mapfloor3_2 ;
                if( zoomValue > 1.5f ){
                    iv_boxmap.setImageResource(maparray[1]);
                }else{
                    iv_boxmap.setImageResource(maparray[0]);
                } 
                break;
            default:
                break;
        }

    }

    /**
     * Answer handlers hide the question, show the result view and pass 0 for a right letter or 1
     * for a wrong one.
     */
    @Override
       public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_boxmap_back:
                finish();
                break;
            // Reopens the panel with whatever question or result it last held.
            case R.id.tv_boxmap_cup:
                if (rl_boxmap_question.getVisibility() == View.INVISIBLE) {
                    rl_boxmap_question.setVisibility(View.VISIBLE);
                }
                break;
            // Closing finishes this screen and quits FindTreasureActivity once exitPage is set;
            // the scan event below is posted even then.
            case R.id.iv_boxmap_question_close: 
                if (rl_boxmap_question.getVisibility() == View.VISIBLE) {
                    rl_boxmap_question.setVisibility(View.INVISIBLE);
                    if (exitPage) {
                        WLApplication.quitActivity("com.soltetor.tzsciencemuseum.activity.FindTreasureActivity");
                        finish(); 
                    }
                    EventBus.getDefault().post(new BeaconScanEvent(2));
                }
                break;
            case R.id.tv_boxmap_questiona:
                rl_boxmap_questionresult.setVisibility(View.VISIBLE);
                rl_boxmap_questionparticular.setVisibility(View.INVISIBLE);
                if ( "A".equals(rightAnswers)) {
                    setQuestionResult(0);
                }else {
                    setQuestionResult(1);
                }
                break;
            case R.id.tv_boxmap_questionb:
                rl_boxmap_questionresult.setVisibility(View.VISIBLE);
                rl_boxmap_questionparticular.setVisibility(View.INVISIBLE);
                if ( "B".equals(rightAnswers)) {
                    setQuestionResult(0);
                }else {
                    setQuestionResult(1);
                }
                break;
            case R.id.tv_boxmap_questionc:
                rl_boxmap_questionresult.setVisibility(View.VISIBLE);
                rl_boxmap_questionparticular.setVisibility(View.INVISIBLE);
                if ( "C".equals(rightAnswers)) {
                    setQuestionResult(0);
                }else {
                    setQuestionResult(1);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back while the panel is open acts like the close button. Returning false here skips the
        // super call, so this press does not close the activity unless exitPage triggers finish().
        if (keyCode == KeyEvent.KEYCODE_BACK && rl_boxmap_question.getVisibility() == View.VISIBLE) {
            rl_boxmap_question.setVisibility(View.INVISIBLE);
            if (exitPage) {
                WLApplication.quitActivity("com.soltetor.tzsciencemuseum.activity.FindTreasureActivity");
                finish();
            }
            EventBus.getDefault().post(new BeaconScanEvent(2));
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 0 is a right answer, 1 a wrong one, and 2 means all twelve are found. A right answer raises
     * the counter, shows the debris image for it, submits, and at 12 calls itself with 2. A wrong
     * answer picks the error image from count. Starting at count 0, three wrong answers show
     * error1, error2 and error3, and the third sets exitPage. Case 2 is never submitted to the
     * server.
     */
    private void setQuestionResult(int answerResult) { 
        if (answerResult == 0) {
            rightAnswersCount++;
            tv_boxmap_questioncup.setText(rightAnswersCount+" / 12");
            tv_boxmap_cup.setText(rightAnswersCount+" / 12");
            setBoxmap_questionresult(rightAnswersCount);
            setBoxMapQuestionCount(rightAnswersCount) ;
            sendQuestionResult(answerResult);
            if (rightAnswersCount == 12) {
                setQuestionResult(2);
            }
        } else if (1 == answerResult) {
            if(count == 0){
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxmap_questionerror1);  
            }else if(count == 1){
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxmap_questionerror2);  
            }else if(count == 2){
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxmap_questionerror3); 
            } 
            sendQuestionResult(answerResult); 
            if ( count == 2 ) { exitPage = true ; }
            count++;
        } else if (2 == answerResult) {
            // The second GlideDrawableImageViewTarget argument limits the animated image to one
            // loop; setting exitPage makes the next close or back leave the screen.
            Glide.with(mContext).load(R.mipmap.fragmentsuccess2).into(new GlideDrawableImageViewTarget(iv_boxmap_questionresult, 1));
            exitPage = true ;
        }
    }
    /**
     * Wrong-answer counter, seeded from the intent; once it passes 2, later wrong answers keep the
     * last error image.
     */
    int count;
    /**
     * Once set it never resets while this activity lives, so every later close or back press
     * exits.
     */
    boolean exitPage= false;

    /**
     * Submits answerFlag 0 or 1 for the current beacon. On success it re-fetches the box list so
     * icons reflect the opened box; on failure it only shows a toast, and the local counters are
     * not rolled back.
     */
    private void sendQuestionResult(int answerResult) {
        String url = Urls.URL + "AnswerHistoryController/submitAnswer?bluetoothID="+ bluetoothName+"&answerFlag="+answerResult+"&userID=" + userID +"&userFlag=" + userFlag;
        VolleyRequestUtil.RequestGet(url, "sendQuestionResult", new VolleyListenerInterface(VolleyListenerInterface.mSuccessListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result, Gson gson) {
                getTreaSureBoxMap();
            }

            @Override
            public void onMyError(VolleyError error) {
                showToast("网络连接失败请重试");
            }
        });
    }
    /**
     * Shows the debris image matching counts 1 to 12; any other count leaves the image unchanged.
     * Case 12 falls into default, which does nothing more.
     */
    private void setBoxmap_questionresult(int rightAnswersCount) {
        switch (rightAnswersCount) {
            case 1:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris1);
                break;
            case 2:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris2);
                break;
            case 3:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris3);
                break;
            case 4:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris4);
                break;
            case 5:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris5);
                break;
            case 6:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris6);
                break;
            case 7:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris7);
                break;
            case 8:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris8);
                break;
            case 9:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris9);
                break;
            case 10:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris10);
                break;
            case 11:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris11);
                break;
            case 12:
                iv_boxmap_questionresult.setImageResource(R.mipmap.boxdebris12);
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts BeaconScanEvent(1) before unregistering, so BluetoothNameEvents stop reaching this
        // finished screen.
        EventBus.getDefault().post(new BeaconScanEvent(1));
        EventBus.getDefault().unregister(this); 
    }
}
