/*
 * Tests the message tab's event and footprint lists, failure handling when no server answers, push
 * notifications and the launcher badge, the toast shown when the network is lost, the web view
 * screen's script and back handling, and the main screen's tab switching and double back to exit.
 * tab, exhibitUrl, loaded and avatarResource are imported from the other test classes. Push
 * behavior is checked through MiPushClient.notify, PushManager.tokenRequested and the broadcasts
 * recorded by the shadow application.
 */
package com.soltetor.tzsciencemuseum;

import static com.soltetor.tzsciencemuseum.BookingTest.loaded;
import static com.soltetor.tzsciencemuseum.ExhibitShareTest.exhibitUrl;
import static com.soltetor.tzsciencemuseum.ExhibitShareTest.tab;
import static com.soltetor.tzsciencemuseum.StartTest.avatarResource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.pushagent.api.PushManager;
import com.soltetor.tzsciencemuseum.activity.LaunchActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.WebViewActivity;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.TagUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageWebTest extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void messagesListTheNewestEventsAndGrayTheOnesRead() throws Exception {
        // The screen is built through a controller so the test can pause and resume it later,
        // which makes the list show the read state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.btn_message);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = loaded(main, R.id.lv_message, 4);
        TextView title = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_listmessage_title);
        assertEquals("4D 影院新片上映", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.ucrop_black), title.getCurrentTextColor());
        // Opening event 0 must mark it as read. After the pause and resume, row 0's title turns
        // gray while row 1 stays ucrop_black.
        lv.performItemClick(null, 0, 0);
        assertEquals(Urls.URL80 + "news/4.html", waitForStarted(main, WebViewActivity.class).getStringExtra("url"));
        controller.pause().resume();
        title = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_listmessage_title);
        assertEquals(main.getResources().getColor(R.color.gray), title.getCurrentTextColor());
        title = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_listmessage_title);
        assertEquals(main.getResources().getColor(R.color.ucrop_black), title.getCurrentTextColor());
    }

    @Test
    public void footprintsListTheExhibitPagesThisDeviceOpened() throws Exception {
        MainActivity main = tab(R.id.btn_message);
        loaded(main, R.id.lv_message, 4);
        // tv_message_push switches to the footprints list, which starts empty for this device.
        click(main, R.id.tv_message_push);
        ListView lv = loaded(main, R.id.lv_message, 0);

        // the exhibit page the app opens, fetched as its web view fetches it
        new URL(exhibitUrl("1010")).openStream().close();
        // Tapping again reloads the footprints, which must now list the exhibit whose page was
        // just fetched.
        click(main, R.id.tv_message_push);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("珊瑚礁", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_listmessage_title)).getText().toString());
        lv.performItemClick(null, 0, 0);
        Intent open = waitForStarted(main, WebViewActivity.class);
        assertEquals(exhibitUrl("1010"), open.getStringExtra("url"));
        // A footprint row opens the exhibit's URL with the extra flag set to 1.
        assertEquals(1, open.getIntExtra("flag", 0));
    }

    @Test
    public void messageTabsTellAFailedLoadAndDoNotResendIt() throws Exception {
        withServerAt(NO_SERVER, () -> {
            AtomicInteger events = endedRequests("EventReleaseController/");
            AtomicInteger footprints = endedRequests("TouristFootprintController/");
            MainActivity main = tab(R.id.btn_message);
            waitForToast("网络连接失败请重试");
            ShadowToast.reset();
            click(main, R.id.tv_message_push);
            waitForToast("网络连接失败请重试");
            settle();
            // Each list's failed load must end exactly once, even after settling.
            assertEquals(1, events.get()); // one request each, none sent again
            assertEquals(1, footprints.get());
        });
    }

    @Test
    public void pushNotificationClickOpensThePageAndArrivalSetsTheBadge() throws Exception {
        start(MainActivity.class);
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Starting the main screen must leave a badge count of 0 in the last broadcast, and a
        // MiPush registration ID must be set.
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
        assertNotNull(MiPushClient.getRegId(app()));

        // After notify with true, the next started activity must be WebViewActivity, with the
        // content appended to Urls.URL.
        MiPushClient.notify(app(), "app/news/2.html", true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Urls.URL + "app/news/2.html", page.getStringExtra("url"));

        // For a notify with false, both the long content and the short content must broadcast a
        // badge update of 1 that names LaunchActivity. The broadcasts are cleared after each pass
        // so the next pass reads only its own.
        for (String content : new String[]{"app/news/3.html", "news/3.html"}) { // a short text too
            MiPushClient.notify(app(), content, false);
            shadowOf(Looper.getMainLooper()).idle();
            broadcasts = shadowOf(app()).getBroadcastIntents();
            Intent badge = broadcasts.get(broadcasts.size() - 1);
            assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
            assertEquals(1, badge.getIntExtra("badge_count", 0));
            assertEquals(LaunchActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
            shadowOf(app()).clearBroadcastIntents();
        }
    }

    @Test
    public void honorDevicesUseHuaweiPush() {
        // Build.BRAND is set to HONOR by reflection, and tokenRequested is reset first, so a true
        // value afterwards can only come from this onCreate. The anonymous subclass attaches the
        // application as its base context before onCreate runs.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "HONOR");
        PushManager.tokenRequested = false;
        new WLApplication() {
            {
                attachBaseContext(app());
            }
        }.onCreate();
        assertTrue(PushManager.tokenRequested);
    }

    @Test
    public void lostConnectionIsToldToTheUser() {
        MainActivity main = start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null and then sending a connectivity broadcast must show
        // the network-lost toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageRunsItsScriptAfterLoadAndGoesBackThroughHistory() throws Exception {
        String url = Urls.URL80 + "news/1.html";
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("url", url));
        WebView web = activity.findViewById(R.id.wv_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Firing onPageFinished by hand must make the view load the script from TagUtils.getJs.
        // That script touches the 'header' element, and the avatar must show the default head
        // portrait.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(TagUtils.getJs(url), shadowOf(web).getLastLoadedUrl());
        assertTrue(TagUtils.getJs(url).contains("getElementById('header')"));
        assertEquals(R.mipmap.headportrait_default, avatarResource((ImageView) activity.findViewById(R.id.iv_headportrait)));

        // Back steps through the web history while canGoBack is true, and finishes the screen only
        // once canGoBack is false.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingAPageOpenedWithoutTheMainScreenStartsTheApp() {
        // With no main activity recorded, destroying the page must start LaunchActivity.
        WLApplication.setMainActivity(null);
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", Urls.URL80 + "news/1.html")).setup();
        page.pause().stop().destroy();
        assertEquals(LaunchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenSwitchesTabsAndLeavesOnSecondBack() throws Exception {
        MainActivity main = start(MainActivity.class);
        // buttons and tags are paired by index. After button i is tapped, only fragments 0 to i
        // are checked, because only those tabs have been opened. Among them only tag i may be
        // visible, and the tag is used as the assertion message.
        int[] buttons = {R.id.btn_message, R.id.btn_push, R.id.btn_share, R.id.btn_mine, R.id.btn_home};
        String[] tags = {"message", "push", "share", "mine", "home"};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j <= i; j++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
                assertEquals(tags[j], i == j, fragment.isVisible());
            }
        }
        // The first back press only shows a toast and keeps the screen. The second back press
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键,退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
