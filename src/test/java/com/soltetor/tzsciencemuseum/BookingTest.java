/*
 * Exercises the activity booking flow end to end under Robolectric: the activity list and its
 * booking flags, the activity detail page, the booking form's field checks, booking, listing and
 * deleting a booking, and failure handling when no server answers. The static helpers are shared
 * by the tests here, and ExhibitShareTest and MessageWebTest import loaded and drag from this
 * class. activityList keeps the list screen's controller in the static listController, so a later
 * step can pause and resume that screen to make it reload. Login, start, click, type and the wait
 * helpers come from AppTest.
 */
package com.soltetor.tzsciencemuseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.tzsciencemuseum.activity.ActivityAppointmentActivity;
import com.soltetor.tzsciencemuseum.activity.AppointmentParticularActivity;
import com.soltetor.tzsciencemuseum.activity.AppointmentParticularActivity2;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.MineAppointmentActivity;
import com.soltetor.tzsciencemuseum.activity.MyAppointmentActivity;
import com.soltetor.tzsciencemuseum.bean.ActivityAppointmentBean;
import com.soltetor.tzsciencemuseum.bean.MineAppointmentBean;
import com.soltetor.tzsciencemuseum.constants.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class BookingTest extends AppTest {

    /**
     * Finds the list view, then waits until it has an adapter holding exactly count rows. A list
     * that is still loading, or that holds any other count, keeps the wait going. A count of 0
     * checks for an empty result.
     */
    static ListView loaded(android.app.Activity activity, int id, int count) throws Exception {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Set by each call to activityList and read later by tests to pause and resume the list
     * screen. Because it is static, it holds only the last list built, so a test must call
     * activityList before it uses this field.
     */
    static ActivityController<ActivityAppointmentActivity> listController;

    static ActivityAppointmentActivity activityList() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.hv_homepage_activity);
        // The list screen is built from the Intent that the main screen fired, not from a fresh
        // one. setup() then takes it through create, start and resume, so it loads its rows as it
        // would on screen.
        listController = Robolectric.buildActivity(ActivityAppointmentActivity.class, waitForStarted(main, ActivityAppointmentActivity.class)).setup();
        return listController.get();
    }

    /**
     * Casts the adapter item to ActivityAppointmentBean.ListBean, so this works only on the
     * activity list's adapter. It returns the raw flag string that the tests compare, such as "0",
     * "-1", "-2" or "-4".
     */
    static String flag(ListView list, int position) {
        return ((ActivityAppointmentBean.ListBean) list.getAdapter().getItem(position)).getBookingFlag();
    }

    /** A drag from y1 to y2 on the view. */
    static void drag(View view, float y1, float y2) {
        // All four events share the down time t and the x of 50. The middle move is at the halfway
        // point, so a drag from 20 to 400 passes through 210. When y1 is above y2 the drag pulls
        // down to refresh; when y1 is below y2 (400 to 20) it pushes up to load more.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y2, 0));
    }

    static AppointmentParticularActivity openActivity(ActivityAppointmentActivity list, int position) throws Exception {
        ListView lv = list.findViewById(R.id.lv_activity);
        // Clicks with the laid-out child at that position, so the row must be on screen;
        // getChildAt returns null for rows that are not laid out.
        lv.performItemClick(lv.getChildAt(position), position, position);
        return start(AppointmentParticularActivity.class, waitForStarted(list, AppointmentParticularActivity.class));
    }

    /**
     * Types the name, taps the male option only when sex is true, and picks a head count only when
     * people is above 0. It then types the mobile number and submits. Setting sex to false or
     * people to 0 leaves that field unset, which lets the validation test reach each check in
     * turn. The form is returned so the caller can inspect it.
     */
    static MyAppointmentActivity fill(MyAppointmentActivity form, String name, boolean sex, int people, String mobile) {
        type(form, R.id.ed_appointment_name, name);
        if (sex) {
            click(form, R.id.tv_appointment_man);
        }
        if (people > 0) {
            click(form, R.id.ed_appointment_renshu);
            // The dialog's items start at index 0, so a head count of 2 taps item 1.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(people - 1);
        }
        type(form, R.id.ed_appointment_mobile, mobile);
        click(form, R.id.tv_appointment_submit);
        return form;
    }

    @Test
    public void activityListNeedsLoginThenShowsBookableActivitiesAndReloadsOnPullDown() throws Exception {
        // The first attempt is made while logged out, so tapping the activity tile must open
        // LoginActivity instead of the list.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.hv_homepage_activity);
        waitForStarted(main, LoginActivity.class);

        registerAndLogin("book01");
        ActivityAppointmentActivity list = activityList();
        ListView lv = loaded(list, R.id.lv_activity, 4);
        // For a newly registered user, the first three rows carry the flags 0, -1 and -2. The flag
        // of row 3 is checked by the booking test later.
        assertEquals("0", flag(lv, 0));
        assertEquals("-1", flag(lv, 1));
        assertEquals("-2", flag(lv, 2));
        TextView title0 = lv.getChildAt(0).findViewById(R.id.tv_listmessage_title);
        TextView title1 = lv.getChildAt(1).findViewById(R.id.tv_listmessage_title);
        assertEquals("机器人编程体验课", title0.getText().toString());
        // The bookable row (flag 0) draws its title in ucrop_black, while the row flagged -1 draws
        // its title in yuyuegray.
        assertEquals(list.getResources().getColor(R.color.ucrop_black), title0.getCurrentTextColor());
        assertEquals(list.getResources().getColor(R.color.yuyuegray), title1.getCurrentTextColor());

        // Keeps the current adapter instance. A pull-down must install a new adapter, so the wait
        // compares identity rather than contents.
        Object before = lv.getAdapter();
        drag(list.findViewById(R.id.refresh_view), 20, 400);
        waitFor(() -> lv.getAdapter() != before);
    }

    @Test
    public void activityPageShowsTheDetailsAndFollowsTheBookingFlag() throws Exception {
        login("13900000003", "123456");
        ActivityAppointmentActivity list = activityList();
        loaded(list, R.id.lv_activity, 4);
        // The toasts are indexed by row. Row i opens the detail page for activityID i + 1, so row
        // 0 loads activityID=1 and must refuse with toasts[0].
        String[] toasts = {"违约3次，无法预约此活动", "人数满，无法预约此活动", "活动已过期，无法预约此活动"};
        for (int i = 0; i < 3; i++) {
            AppointmentParticularActivity page = openActivity(list, i);
            assertEquals(Urls.URL80 + "activityDetails.html?activityID=" + (i + 1),
                    shadowOf((WebView) page.findViewById(R.id.wv_appointment_particular)).getLastLoadedUrl());
            click(page, R.id.tv_appointment_particular);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bookingFormChecksItsFieldsInOrder() throws Exception {
        login("13800000000", "123456");
        // The form gets a blank ListBean, because this test only reaches the checks that raise
        // toasts before submission.
        Intent intent = new Intent().putExtra("activityAppointmentBean", new ActivityAppointmentBean.ListBean());
        MyAppointmentActivity form = start(MyAppointmentActivity.class, intent);
        // The female option must be laid out with a non-zero width.
        assertTrue(form.findViewById(R.id.tv_appointment_woman).getWidth() > 0);
        // In each case only one field is wrong and all the fields before it are valid, so the
        // toast that appears shows the order of the checks: name, sex, head count, mobile, then
        // mobile format. A fresh form is started each time so that earlier selections do not carry
        // over.
        fill(form, "", true, 2, "13800000000");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        form = start(MyAppointmentActivity.class, intent);
        fill(form, "张三", false, 2, "13800000000");
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        form = start(MyAppointmentActivity.class, intent);
        fill(form, "张三", true, 0, "13800000000");
        assertEquals("请选择预约人数", ShadowToast.getTextOfLatestToast());
        form = start(MyAppointmentActivity.class, intent);
        fill(form, "张三", true, 2, "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Reuses the last form, which already has a head count of 2, so passing 0 keeps that
        // count. The 7-digit number is present but must be rejected as malformed.
        fill(form, "张三", true, 0, "1380000");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingThenMyAppointmentsThenDeleteMakesItBookableAgain() throws Exception {
        registerAndLogin("book02");
        ActivityAppointmentActivity list = activityList();
        ListView lv = loaded(list, R.id.lv_activity, 4);
        // an activity that filled up since the list loaded: the server's refusal shows, the form stays
        Intent full = new Intent().putExtra("activityAppointmentBean", (ActivityAppointmentBean.ListBean) lv.getAdapter().getItem(1));
        // Row 1 is the one flagged -1. Submitting a valid form for it must bring back a refusal
        // toast and leave the form open.
        MyAppointmentActivity refused = fill(start(MyAppointmentActivity.class, full), "李四", true, 2, "13812345678");
        waitForToast("无法预约此活动");
        assertFalse(refused.isFinishing());

        // Row 3 is bookable. Tapping the book button finishes the detail page and starts the form
        // with that activity.
        AppointmentParticularActivity page = openActivity(list, 3);
        click(page, R.id.tv_appointment_particular);
        assertTrue(page.isFinishing());
        MyAppointmentActivity form = start(MyAppointmentActivity.class, waitForStarted(page, MyAppointmentActivity.class));
        // The ID-card field is typed before fill, which never touches it. The booking's detail
        // page must show this value later.
        type(form, R.id.ed_appointment_sfz, "33100219900101123X");
        fill(form, "李四", true, 2, "13812345678");
        // Waits for a dialog that is showing and whose message starts with the success text.
        // Tapping its positive button must then close the form.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("预约成功"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);

        Object before = lv.getAdapter();
        // Pausing and resuming the list screen reloads it, which installs a new adapter. After the
        // booking, row 3's flag must read "-4".
        listController.pause().resume();
        waitFor(() -> lv.getAdapter() != before);
        assertEquals("-4", flag(lv, 3));

        MineAppointmentActivity mine = start(MineAppointmentActivity.class);
        // This new account has exactly one booking, the activity on row 3.
        ListView bookings = loaded(mine, R.id.lv_appointment, 1);
        assertEquals("恐龙化石修复", ((TextView) bookings.getChildAt(0).findViewById(R.id.tv_listmessage_title)).getText().toString());
        bookings.performItemClick(bookings.getChildAt(0), 0, 0);
        AppointmentParticularActivity2 booking = start(AppointmentParticularActivity2.class, waitForStarted(mine, AppointmentParticularActivity2.class));
        String detail = shadowOf((WebView) booking.findViewById(R.id.wv_appointment_particular)).getLastLoadedUrl();
        assertTrue(detail.startsWith(Urls.URL80 + "bookingDetails.html?bkID="));
        // Fetches the details URL directly to read the page body, because the shadow WebView only
        // records the URL it loaded.
        try (InputStream in = new URL(detail).openStream()) { // the page as the web view fetches it
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("身份证：33100219900101123X"));
        }
        // Tapping the button on the booking's page deletes the booking, shows a toast and finishes
        // the page.
        click(booking, R.id.tv_appointment_particular);
        waitForToast("删除预约成功");
        assertTrue(booking.isFinishing());

        // After the deletion the booking list is empty, and a reload of the activity list must
        // bring row 3's flag back to "0".
        mine = start(MineAppointmentActivity.class);
        loaded(mine, R.id.lv_appointment, 0);
        listController.pause().resume();
        waitFor(() -> "0".equals(flag(lv, 3)));
    }

    @Test
    public void bookingScreensTellAFailedRequestAndDoNotResendIt() throws Exception {
        login("13800000000", "123456");
        // Inside this block the three screens are pointed at NO_SERVER, and each must show the
        // network-failure toast.
        withServerAt(NO_SERVER, () -> {
            AtomicInteger ended = endedRequests("Controller/");
            start(ActivityAppointmentActivity.class);
            waitForToast("网络连接失败请重试");
            // Clearing the toasts makes the next waitForToast depend on a toast raised by the next
            // screen, not on the one just seen.
            ShadowToast.reset();
            start(MineAppointmentActivity.class);
            waitForToast("网络连接失败请重试");
            ShadowToast.reset();
            // A blank MineAppointmentBean.ListBean is enough to reach the delete request.
            AppointmentParticularActivity2 booking = start(AppointmentParticularActivity2.class, new Intent().putExtra("mineAppointmentBean", new MineAppointmentBean.ListBean()));
            click(booking, R.id.tv_appointment_particular);
            waitForToast("网络连接失败请重试");
            // Settling before the count gives any repeated request time to appear, so a resend
            // would raise the count above 3.
            settle();
            assertEquals(3, ended.get()); // one request each, none sent again
        });
    }
}
