/*
 * Exercises the Bluetooth beacon features: a bound service that scans, ranks devices by signal and
 * posts the nearest beacon's name on EventBus; the treasure hunt from the home screen through the
 * floor choice to the map, its questions and score; the exhibit guide; and the AR entry. Beacons
 * are simulated either by feeding the captured LE scan callback or by posting BluetoothNameEvent
 * directly. Collector records every posted name and scan command in order. The shadow adapter's
 * enabled state is set before each home-screen click that needs Bluetooth. Hunt tests log in a
 * fresh user, so each hunt's count starts at zero.
 */
package com.soltetor.tzsciencemuseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.activity.FindTreasureActivity;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.ScienceMuseumGuideActivity;
import com.soltetor.tzsciencemuseum.activity.TreasureBoxMapActivity;
import com.soltetor.tzsciencemuseum.ar.UnityPlayerActivity;
import com.soltetor.tzsciencemuseum.eventbusbean.BeaconScanEvent;
import com.soltetor.tzsciencemuseum.eventbusbean.BluetoothNameEvent;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.soltetor.tzsciencemuseum.widget.PowerFullLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BeaconTest extends AppTest {

    /** Collects what is posted on EventBus. */
    public static class Collector {
        /**
         * Synchronized because events may be added from whatever thread posts them while the test
         * thread polls the size.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(BluetoothNameEvent e) {
            // Names and scan commands go into one list so their relative order can be asserted.
            events.add(e.getBluetoothName());
        }

        @Subscribe
        public void on(BeaconScanEvent e) {
            events.add(e.getCommand());
        }
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Makes a remote device with the given address and name. Names follow the TZ<floor>-<number>
     * pattern the app matches on.
     */
    static BluetoothDevice beacon(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    static int resource(TreasureBoxMapActivity map, int id) {
        return resource((ImageView) map.findViewById(id));
    }

    @Test
    public void beaconServiceScansRanksAndPostsEachNewNearestBeaconOnce() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        // Makes Robolectric bind the real service while the guide click binds it. The property is
        // cleared right after so later tests keep the default.
        System.setProperty("robolectric.bindRealServices", "true");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.hv_homepage_guide); // posts EventLoginBean(100): MainActivity binds the service
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
        Collector collector = new Collector();
        EventBus.getDefault().register(collector);
        // Command 2 starts scanning and 1 stops it, as the checks on the scan callbacks below
        // show.
        EventBus.getDefault().post(new BeaconScanEvent(2));
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter()).getSingleLeScanCallback();
        BluetoothDevice one = beacon("00:11:22:33:44:01", "TZ1-01");
        BluetoothDevice two = beacon("00:11:22:33:44:02", "TZ1-02");
        // In phase 0 the first beacon is stronger (-50 against -80); in phase 1 the second is (-45
        // against -85). So the nearest beacon changes exactly once.
        int[][] rssi = {{-50, -80}, {-85, -45}};
        for (int phase = 0; phase < 2; phase++) {
            long end = System.currentTimeMillis() + 15000;
            // Keeps scanning until phase 0 has produced the command plus one name and phase 1 one
            // more name. Repeated scans of an unchanged nearest beacon must not add names, which
            // the list comparison below proves.
            while (collector.events.size() < phase + 2 && System.currentTimeMillis() < end) {
                scan.onLeScan(one, rssi[phase][0], new byte[0]);
                scan.onLeScan(two, rssi[phase][1], new byte[0]);
                // Advances looper time by a second so any timed ranking work can run between
                // scans.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(50);
            }
        }
        assertEquals(List.of(2, "TZ1-01", "TZ1-02"), collector.events);
        EventBus.getDefault().post(new BeaconScanEvent(1));
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        EventBus.getDefault().post(new BeaconScanEvent(2));
        assertFalse(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        controller.pause().stop().destroy(); // unbinds: the scan stops with it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void findTreasureChecksBluetoothAndLoginThenOffersTheFloors() throws Exception {
        MainActivity main = start(MainActivity.class);
        // With Bluetooth off, the click must show the dialog asking to turn it on.
        shadowOf(adapter()).setEnabled(false);
        click(main, R.id.hv_homepage_findtreasure);
        assertEquals("寻宝功能手机需要打开蓝牙，请点击确认开始蓝牙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(adapter()).setEnabled(true);
        // With Bluetooth on but no user logged in, the click must lead to login.
        click(main, R.id.hv_homepage_findtreasure);
        waitForStarted(main, LoginActivity.class);

        registerAndLogin("hunt01");
        main = start(MainActivity.class);
        click(main, R.id.hv_homepage_findtreasure);
        Intent find = waitForStarted(main, FindTreasureActivity.class);
        // A freshly registered user starts with a count of 0.
        assertEquals(0, find.getIntExtra("count", -1));
        FindTreasureActivity floors = start(FindTreasureActivity.class, find);
        click(floors, R.id.rl_findtreasure_floor2);
        Intent map = waitForStarted(floors, TreasureBoxMapActivity.class);
        // The second-floor button passes floor 1, so floors are counted from zero.
        assertEquals(1, map.getIntExtra("floor", -1));

        // the answers come after the home screen is gone: they are dropped
        AtomicInteger ended = endedRequests("TreasureController/");
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        click(left.get(), R.id.hv_homepage_findtreasure);
        left.pause().stop().destroy();
        // Waits until the single treasure request of the destroyed screen has ended, so its answer
        // has had the chance to arrive.
        waitFor(() -> ended.get() == 1);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /**
     * Posts a beacon name as if it had been scanned and waits for the question panel. It clears
     * the cup text so the caller's wait only matches a newly set score, then clicks answer a, b or
     * c for option 0, 1 or 2.
     */
    static void answer(TreasureBoxMapActivity map, String beacon, int option) throws Exception {
        View question = map.findViewById(R.id.rl_boxmap_question);
        EventBus.getDefault().post(new BluetoothNameEvent(beacon));
        waitFor(() -> question.getVisibility() == View.VISIBLE);
        ((TextView) map.findViewById(R.id.tv_boxmap_cup)).setText("");
        click(map, new int[]{R.id.tv_boxmap_questiona, R.id.tv_boxmap_questionb, R.id.tv_boxmap_questionc}[option]);
    }

    static void close(TreasureBoxMapActivity map) {
        click(map, R.id.iv_boxmap_question_close);
    }

    /** The first floor's map, as FindTreasureActivity starts it. */
    static TreasureBoxMapActivity map() throws Exception {
        // Count 0 is the value a new user's home screen passes.
        FindTreasureActivity floors = start(FindTreasureActivity.class, new Intent().putExtra("count", 0));
        click(floors, R.id.rl_findtreasure_floor1);
        TreasureBoxMapActivity map = start(TreasureBoxMapActivity.class, waitForStarted(floors, TreasureBoxMapActivity.class));
        TextView box = map.findViewById(R.id.tv_boxmap_box);
        // The box label is filled in asynchronously. A positive width afterwards shows the map has
        // also been laid out.
        waitFor(() -> "X 4".equals(box.getText().toString()));
        assertTrue(box.getWidth() > 0);
        return map;
    }

    @Test
    public void treasureHuntOtherFloorRightAnswersAndTheTwelfth() throws Exception {
        registerAndLogin("hunt02");
        TreasureBoxMapActivity map = map();
        assertEquals(R.mipmap.mapfloor1_1, resource(map, R.id.iv_boxmap));
        ((PowerFullLayout) map.findViewById(R.id.pll_boxmap)).getOnZoomListener().OnZoom(1.8f);
        // Zooming to 1.8 must swap in the floor's second map image. The zoom is set back to 1
        // before answering.
        assertEquals(R.mipmap.mapfloor1_2, resource(map, R.id.iv_boxmap));
        ((PowerFullLayout) map.findViewById(R.id.pll_boxmap)).getOnZoomListener().OnZoom(1f);

        TextView cup = map.findViewById(R.id.tv_boxmap_cup);
        for (int i = 0; i < 12; i++) {
            // beacon = (i + 4) % 12 visits all 12 beacons, three floors of four, starting with
            // index 4. So the first answer is "TZ2-05", a second-floor beacon on the first-floor
            // map. The option (beacon / 2) % 3 is taken as the right answer, for example index 4
            // gives (4 / 2) % 3 = 2, option c.
            int beacon = (i + 4) % 12;
            answer(map, String.format("TZ%d-%02d", beacon / 4 + 1, beacon + 1), (beacon / 2) % 3);
            if (i == 0) {
                // A beacon from another floor shows the mismatch dialog and switches the map to
                // that floor's image.
                assertEquals("选择楼层与当前楼层不符,请重新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                assertEquals(R.mipmap.mapfloor2_1, resource(map, R.id.iv_boxmap));
                assertEquals("DNA 的结构是？", ((TextView) map.findViewById(R.id.tv_boxmap_questiontitle)).getText().toString());
                // The first right answer shows the first box-debris image, and the second right
                // answer the second.
                assertEquals(R.mipmap.boxdebris1, resource(map, R.id.iv_boxmap_questionresult));
            }
            if (i == 1) {
                assertEquals(R.mipmap.boxdebris2, resource(map, R.id.iv_boxmap_questionresult));
            }
            // The cup label is written as "n/ 12", for example "1/ 12" after the first box.
            final String expected = (i + 1) + "/ 12";
            waitFor(() -> expected.equals(cup.getText().toString()));
            // The twelfth question stays open so its end-of-hunt behaviour can be checked below.
            if (i < 11) {
                close(map);
            }
        }
        assertEquals("12 / 12", ((TextView) map.findViewById(R.id.tv_boxmap_questioncup)).getText().toString());
        // the twelfth shows the success picture (Glide, which can't open android.resource: URIs
        // under Robolectric) and ends the hunt: closing the question leaves the map
        close(map);
        assertTrue(map.isFinishing());
    }

    @Test
    public void treasureMapMarksTheVisitorAtABoxAlreadyOpened() throws Exception {
        registerAndLogin("hunt04");
        TreasureBoxMapActivity map = map();
        ImageView tourist = map.findViewById(R.id.iv_boxmap_tourist);
        answer(map, "TZ1-01", 0);
        waitFor(() -> "1/ 12".equals(((TextView) map.findViewById(R.id.tv_boxmap_cup)).getText().toString()));
        close(map);
        // Removes the marker's image so the wait below only matches an image set by the new beacon
        // event.
        tourist.setImageDrawable(null);
        EventBus.getDefault().post(new BluetoothNameEvent("TZ1-01")); // openTreasure: flag 0, position 30, 60
        waitFor(() -> tourist.getDrawable() != null);
        // Gives the marker 100 ms of looper time to be placed before its position is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(R.mipmap.touristlocation, resource(tourist));
        assertTrue(tourist.isShown());
        assertEquals(DisplayUtil.dip2px(map, 30), tourist.getLeft());
        assertEquals(DisplayUtil.dip2px(map, 60), tourist.getTop());
        PowerFullLayout boxes = map.findViewById(R.id.pll_boxmap);
        View box = null;
        // Finds the child other than the marker that sits at the same left and top, which is the
        // opened box.
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (boxes.getChildAt(i) != tourist && boxes.getChildAt(i).getLeft() == tourist.getLeft() && boxes.getChildAt(i).getTop() == tourist.getTop())
                box = boxes.getChildAt(i);
        assertTrue(tourist.getZ() > box.getZ()); // the opened box at the same place is drawn under the marker
    }

    @Test
    public void treasureHuntThirdWrongAnswerEndsTheDay() throws Exception {
        weChatLogin("hunt03-" + newMobile()); // the end of the day is told to a WeChat user too
        TreasureBoxMapActivity map = map();
        // Takes the entry just before the map in WLApplication.mList as the floor screen, so its
        // finishing can be checked.
        FindTreasureActivity floors = (FindTreasureActivity) WLApplication.mList.get(WLApplication.mList.size() - 2);
        int[] errors = {R.mipmap.boxmap_questionerror1, R.mipmap.boxmap_questionerror2, R.mipmap.boxmap_questionerror3};
        for (int i = 0; i < 3; i++) {
            // Option 1 is wrong for TZ1-01, whose right option is (0 / 2) % 3 = 0.
            answer(map, "TZ1-01", 1);
            // Each wrong answer shows the next of the three error images, and the score stays at
            // 0.
            assertEquals(errors[i], resource(map, R.id.iv_boxmap_questionresult));
            waitFor(() -> "0/ 12".equals(((TextView) map.findViewById(R.id.tv_boxmap_cup)).getText().toString()));
            // The floor screen stays open through each of the first three closes. It finishes only
            // once the third wrong answer's question is closed.
            assertFalse(floors.isFinishing());
            close(map);
        }
        assertTrue(floors.isFinishing());
        assertTrue(map.isFinishing());
        shadowOf(adapter()).setEnabled(true);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.hv_homepage_findtreasure);
        // A new try on the same day must be refused with the toast.
        waitForToast("今天寻宝已结束");
    }

    @Test
    public void guideScansWhileOpenAndShowsTheNearestExhibit() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(adapter()).setEnabled(false);
        click(main, R.id.hv_homepage_guide);
        assertEquals("导览功能手机需要打开蓝牙，请点击确认开始蓝牙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(adapter()).setEnabled(true);
        click(main, R.id.hv_homepage_guide);
        Intent open = waitForStarted(main, ScienceMuseumGuideActivity.class);
        Collector collector = new Collector();
        EventBus.getDefault().register(collector);
        // The collector is registered before the guide is created so it catches the scan command
        // the guide posts on opening.
        ActivityController<ScienceMuseumGuideActivity> guide = Robolectric.buildActivity(ScienceMuseumGuideActivity.class, open).setup();
        EventBus.getDefault().post(new BluetoothNameEvent("TZ2-06"));
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = guide.get().findViewById(R.id.wv_guide);
        // The guide must load the exhibit page for the posted beacon's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("app/exhibitDetails.html?bluetoothID=TZ2-06&mobileFlag="));
        guide.pause().stop().destroy();
        // The guide must post start (2) when it opens and stop (1) when it is destroyed, with the
        // exhibit name in between.
        assertEquals(List.of(2, "TZ2-06", 1), collector.events);
    }

    @Test
    public void arOpensTheUnityScene() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.hv_homepage_ar);
        waitForStarted(main, UnityPlayerActivity.class);
    }
}
