/*
 * Runs a bound service that scans for beacons and posts the chosen beacon's name over EventBus
 * when it changes. onBind creates the five name lists, gets the beacon manager, registers for
 * EventBus and starts a background calculation thread. A BeaconScanEvent with command 2 starts
 * scanning and installs the range listener, and command 1 stops scanning. The listener appends the
 * first name of each sorted range result to g_listBeacon1; every five seconds the thread passes
 * the lists to SortUtli, stores the results in static fields, clears the lists and calls
 * decideBeacon. onUnbind stops the timer, the scan, the listener and the calculation loop.
 */
package com.soltetor.tzsciencemuseum.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.melrelix.beaconset.BluetoothState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.MinewBeaconManagerListener;
import com.soltetor.tzsciencemuseum.eventbusbean.BeaconScanEvent;
import com.soltetor.tzsciencemuseum.eventbusbean.BluetoothNameEvent;
import com.soltetor.tzsciencemuseum.util.SortUtli;
import com.soltetor.tzsciencemuseum.util.UserRssi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ListenBeaconService extends Service{
    
    /**
     * Comparator that orders each ranged beacon list before its first entry is taken.
     */
    UserRssi comp = new UserRssi();
    
    MinewBeaconManager mMinewBeaconManager;

    /**
     * Name buffers that fill between calculation passes and are cleared by the thread every five
     * seconds; the listener adds only to g_listBeacon1.
     */
    private List<String> g_listBeacon1;
    private List<String> g_listBeacon2;
    private List<String> g_listBeacon3;
    private List<String> g_listBeacon4;
    private List<String> g_listBeacon5;
    /**
     * Static so other classes can read the latest result through getG_listBeaconArray without a
     * service reference; it is null until the first pass or a call to setG_listBeaconArray.
     */
    private static List<String> g_listBeaconArray;
    
    private Timer timer;
    private TimerTask task;
    /** 监听蓝牙服务的开关 */
    private boolean g_bIsBluetoothCalculate = true;
    /**
     * Name picked by SortUtli.sortBeacon on the last pass, static for the same reason as
     * g_listBeaconArray.
     */
    private static String g_sBeacon;
    
    /**
     * Last name posted by decideBeacon, compared against each new result.
     */
    private String g_sBeaconMark = "";
    private String g_sPushVideoMark = "";



    @Override
    public IBinder onBind(Intent intent) {
        Log.i("TAG", "蓝牙信息：打开");
        // The lists are created here, before the calculation thread starts, because that thread
        // reads and clears them on its first pass.
        g_listBeacon1 = new ArrayList<String>();
        g_listBeacon2 = new ArrayList<String>();
        g_listBeacon3 = new ArrayList<String>();
        g_listBeacon4 = new ArrayList<String>();
        g_listBeacon5 = new ArrayList<String>();
        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        // Registered before any scan command can arrive; onUnbind unregisters it.
        EventBus.getDefault().register(this);
        startBluetoothCalculateThread();
        // Returns no binder, so clients get no interface to call.
        return null;
    }
    
    /**
     * 初始化监听器 获取蓝牙信息
     */
    private void initListener() {
        mMinewBeaconManager
                .setMinewbeaconManagerListener(new MinewBeaconManagerListener() {

                    @Override
                    public void onUpdateBluetoothState(BluetoothState bluetoothState) {
                        Log.d("TAG", "onUpdateBluetoothState");
                    }

                    @Override
                    public void onRangeBeacons(List<MinewBeacon> beaconList) {

                        // Sorted in place, so index 0 is the entry the comparator ranks first.
                        Collections.sort(beaconList, comp);

                        Log.d("TAG", "onRangeBeacons");
                        if ( beaconList.size() > 1 ) {
                            String s = beaconList.get(0).getName();
                            Log.d("TAG", "onRangeBeacons" + "====" + s);
                            Log.e("123456", s);
                        }

                        // Records a name only when at least two beacons are in range; a single
                        // beacon adds nothing.
                        if (beaconList.size() > 1) {
                            g_listBeacon1.add(beaconList.get(0).getName());
                        }

                    }

                    @Override
                    public void onAppearBeacons(List<MinewBeacon> beaconList) {
                        Log.d("TAG", "onAppearBeacons");
                    }

                    @Override
                    public void onDisappearBeacons(List<MinewBeacon> beaconList) {
                        Log.d("TAG", "onDisappearBeacons");
                    }
                });

    }

    /**
     * Return获得处理后的beacon
     * @return 处理后的beacon数组
     */
    public static List<String> getG_listBeaconArray() {
        return g_listBeaconArray;
    }

    /**
     * Set值beacon处理方法
     * @param g_listBeaconArray 处理后的beacon数组
     */
    public static void setG_listBeaconArray(List<String> g_listBeaconArray) {
        ListenBeaconService.g_listBeaconArray = g_listBeaconArray;
    }
    
    /**
     * 返回处理后的Beacon
     * @return
     */
    public static String getG_sBeacon() {
        return g_sBeacon;
    }
    
    /**
     * 启动定时任务，每300毫秒执行一次
     */
    private void startONandOFF() {
        // Reuses one Timer across scan commands and cancels the previous task before scheduling a
        // new one that starts now and repeats every 300 ms.
        if( timer == null) {
            timer = new Timer();
        }else if ( timer != null) {
            task.cancel();
        }
        task = (new TimerTask() {
            @Override
            public void run() {
            }
        });
        timer.schedule(task, 0, 300);
    }
    
    /**
     * 停止监听蓝牙的线程
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // task is non-null whenever timer is, because startONandOFF sets both.
        if(timer != null ) {
            task.cancel();
            timer.cancel();
        }
        // Scanning that command 2 started stops with the last client, and the listener that holds
        // this service goes with it.
        mMinewBeaconManager.stopScan();
        mMinewBeaconManager.setMinewbeaconManagerListener(null);
        // Clearing the flag ends the calculation loop once its current sleep finishes.
        g_bIsBluetoothCalculate = false;
        EventBus.getDefault().unregister(this);
        return super.onUnbind(intent);
    }
    
    /**
     * 根据EventBus命令停止（1）或开启（2）蓝牙扫描
     * @param msg
     */
    @Subscribe
    public void onEventMainThread(BeaconScanEvent msg) {
        int iMsg = msg.getCommand();
        switch ( iMsg) {
            case 1:
                if(timer != null ) {
                    task.cancel();
                }
                mMinewBeaconManager.stopScan();
                break;
            case 2:
                // Cleared so the first name calculated after a restart is posted even if it
                // matches the one posted before.
                g_sBeaconMark = "";
                startONandOFF();
                mMinewBeaconManager.startService();
                mMinewBeaconManager.startScan();
                // The listener is installed after scanning starts and is replaced on every command
                // 2.
                initListener();
                break;

            default:
                break;
        }
    }
    
    /**
     * 启动蓝牙计算线程
     */
    private void startBluetoothCalculateThread() {
       // 启动蓝牙计算线程
       BluetoothCalculateThread bluetoothCalculateThread = new BluetoothCalculateThread();
       // Runs on its own thread because each pass sleeps for five seconds.
       Thread thread = new Thread(bluetoothCalculateThread);
       thread.start();
   }
    
    /**
     * 对beacon进行检测处理的线程
     *
     */
    class BluetoothCalculateThread implements Runnable {
        
        @Override
        public void run() {
            
            SortUtli sortUtli = new SortUtli();
            while (g_bIsBluetoothCalculate) {
                // Sleeping first lets the lists gather five seconds of range results before each
                // calculation.
                SystemClock.sleep(5000);
                g_sBeacon = sortUtli
                        .sortBeacon(g_listBeacon1);
                g_listBeaconArray = sortUtli
                        .sortBeaconReturnArray(g_listBeacon1, g_listBeacon2, g_listBeacon3, g_listBeacon4, g_listBeacon5);
                if( g_listBeaconArray != null) {
                    Log.e("123456", g_listBeaconArray.toString());
                }

                // Cleared after the calculation, so each pass sees only names gathered during its
                // own five-second window.
                g_listBeacon1.clear();
                g_listBeacon2.clear();
                g_listBeacon3.clear();
                g_listBeacon4.clear();
                g_listBeacon5.clear();

                // Called on this worker thread, so any BluetoothNameEvent is posted from here
                // rather than from the main thread.
                decideBeacon();
            }
        }
    }
    
    /**
     * 检测beacon信息是否改变
     */
    private void decideBeacon() {
       if (g_sBeacon!= "null") {
           Log.i("TAG", "蓝牙信息：" + g_sBeacon);
           // For example, with the mark at A, a result of A posts nothing, while a result of B
           // posts B and makes B the new mark.
           if (!g_sBeaconMark.equals(g_sBeacon)) {
               g_sBeaconMark = g_sBeacon;
               EventBus.getDefault().post(new BluetoothNameEvent(g_sBeacon));
            }
       }

   }

}
