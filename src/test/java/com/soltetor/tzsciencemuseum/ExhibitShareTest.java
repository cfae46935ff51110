/*
 * Tests the exhibit tab and its area lists, the share tab's paging and reload, recycled share
 * rows, the share page, and posting a new share. tab and exhibitUrl are also imported by
 * MessageWebTest, and the class reuses loaded and drag from BookingTest. Some tests swap the
 * server base URL with withServerAt, either for a small local HttpServer or for NO_SERVER, and
 * count finished requests with endedRequests.
 */
package com.soltetor.tzsciencemuseum;

import static com.soltetor.tzsciencemuseum.BookingTest.drag;
import static com.soltetor.tzsciencemuseum.BookingTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltetor.tzsciencemuseum.activity.ExhibitListActivity;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.MyShareActivity;
import com.soltetor.tzsciencemuseum.activity.ShareEditingActivity;
import com.soltetor.tzsciencemuseum.activity.ShareParticularActivity;
import com.soltetor.tzsciencemuseum.activity.WebViewActivity;
import com.soltetor.tzsciencemuseum.adapter.ShareListAdapter;
import com.soltetor.tzsciencemuseum.adapter.ShareParticularListCommentAdapter;
import com.soltetor.tzsciencemuseum.bean.ShareListBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.eventbusbean.EventBusBean;
import com.soltetor.tzsciencemuseum.util.DisplayUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ExhibitShareTest extends AppTest {

    /**
     * Idling the main looper after the click lets the tab switch run to completion before the
     * caller looks up the tab's views.
     */
    static MainActivity tab(int button) {
        MainActivity main = start(MainActivity.class);
        click(main, button);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the URL that the app must hand to WebViewActivity for an exhibit. The mobileFlag
     * parameter comes from DisplayUtil.getOnlyID, so the expected URL matches the device ID the
     * app sends. For example, exhibitUrl("1005") gives Urls.URL +
     * "app/exhibitDetails.html?exhibitID=1005&mobileFlag=" followed by that ID.
     */
    static String exhibitUrl(String exhibitID) {
        return Urls.URL + "app/exhibitDetails.html?exhibitID=" + exhibitID + "&mobileFlag=" + DisplayUtil.getOnlyID(RuntimeEnvironment.getApplication());
    }

    @Test
    public void exhibitTabShowsThreeFloorsAndTheTopThree() throws Exception {
        MainActivity main = tab(R.id.btn_push);
        LinearLayout floor1 = main.findViewById(R.id.ll_floor1);
        // Floor 1 and floor 3 each get two area tiles. Each tile's first child is a TextView
        // holding the area's name.
        waitFor(() -> floor1.getChildCount() == 2);
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_floor3)).getChildCount());
        assertEquals("宇宙探秘", ((TextView) ((ViewGroup) floor1.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("DNA 双螺旋", ((TextView) main.findViewById(R.id.tv_exhibit_top1)).getText().toString());
        assertEquals("火星车", ((TextView) main.findViewById(R.id.tv_exhibit_top2)).getText().toString());
        // The image of the first top exhibit opens exhibit 1005 in a WebViewActivity.
        click(main, R.id.iv_exhibit_top1);
        Intent page = waitForStarted(main, WebViewActivity.class);
        assertEquals(exhibitUrl("1005"), page.getStringExtra("url"));
    }

    @Test
    public void exhibitTabTakesAShortTopListAndAnAnswerAfterLeaving() throws Exception {
        // a museum whose top list holds one exhibit
        HttpServer oneTop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same body: an empty area list and a top list with a single entry.
        // Binding to port 0 lets the system choose a free port, which is read back for the base
        // URL.
        oneTop.createContext("/", exchange -> {
            byte[] body = "{\"list\":[],\"top3\":[{\"ex_id\":\"1005\",\"ex_name\":\"火星车\",\"imgName\":\"a.png\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        oneTop.start();
        try {
            withServerAt("http://127.0.0.1:" + oneTop.getAddress().getPort() + "/TZScienceMuseum/", () -> {
                AtomicInteger ended = endedRequests("FloorController/");
                tab(R.id.btn_push);
                // The tab must finish its one FloorController request against this answer with
                // only one top entry.
                waitFor(() -> ended.get() == 1);
            });
        } finally {
            oneTop.stop(0);
        }

        // In the second part, the screen is destroyed right after the tab opens, and its request
        // must still end exactly once with the screen gone.
        AtomicInteger ended = endedRequests("FloorController/");
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        click(left.get(), R.id.btn_push);
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy();
        waitFor(() -> ended.get() == 1);
    }

    @Test
    public void areaTileListsItsExhibitsAndOpensOne() throws Exception {
        MainActivity main = tab(R.id.btn_push);
        LinearLayout floor1 = main.findViewById(R.id.ll_floor1);
        waitFor(() -> floor1.getChildCount() == 2);
        floor1.getChildAt(1).performClick();
        Intent area = waitForStarted(main, ExhibitListActivity.class);
        // The second tile on floor 1 passes floorID 102 to the area list.
        assertEquals(102, area.getIntExtra("floorID", 0));
        ExhibitListActivity list = start(ExhibitListActivity.class, area);
        // The area list holds two exhibits. Row 0 shows its name, and its area field reads "45".
        ListView lv = loaded(list, R.id.lv_list, 2);
        assertEquals("光的折射", text(lv.getChildAt(0), R.id.tv_listitem_exhibitname));
        assertEquals("45", text(lv.getChildAt(0), R.id.tv_listitem_exhibitarea));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(exhibitUrl("1004"), waitForStarted(list, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void shareListLoadsMoreAndOpensASecondPageRow() throws Exception {
        MainActivity main = tab(R.id.btn_share);
        ListView lv = loaded(main, R.id.lv_share, 10);
        int fourPictures = 0;
        // Finds the first-page position of the post with this content. Its row is then built
        // off-screen with getView, so the position does not need to be visible.
        while (!"深海潜水器好酷".equals(((ShareListBean.ListBean) lv.getAdapter().getItem(fourPictures)).getSContent())) {
            fourPictures++;
        }
        View row = lv.getAdapter().getView(fourPictures, null, lv);
        GridView grid = row.findViewById(R.id.gv_listitem_share_iamge);
        // The post's image grid holds five entries, and the entry at index 2 has no image name.
        assertEquals(5, grid.getAdapter().getCount());
        assertNull(((ShareListBean.ListBean.ShareImgListBean) grid.getAdapter().getItem(2)).getImgName());

        // Selecting the last row and scrolling far past it, idling after each step, puts the list
        // at its bottom. The upward drag from 400 to 20 then loads the next page, which takes the
        // count past 11.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        lv.scrollListBy(100000);
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.findViewById(R.id.refresh_view), 400, 20);
        waitFor(() -> lv.getAdapter().getCount() > 11);
        ShareListBean.ListBean second = (ShareListBean.ListBean) lv.getAdapter().getItem(11);
        // Row 11 comes from the second page. A click with a null view is enough to open its share
        // page, which must carry that row's shareID.
        lv.performItemClick(null, 11, 11);
        Intent open = waitForStarted(main, ShareParticularActivity.class);
        assertEquals(second.getShareID(), open.getIntExtra("shareID", 0));

        // Back at the top, a pull-down reloads only the first page, so the count must return to
        // 10.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.findViewById(R.id.refresh_view), 20, 400);
        waitFor(() -> lv.getAdapter().getCount() == 10);
    }

    @Test
    public void shareTabRecoversFromAFailedLoadAndTakesANewView() throws Exception {
        // Counts ShareController requests over the whole test, both inside and outside the
        // NO_SERVER block.
        AtomicInteger ended = endedRequests("ShareController/");
        MainActivity main = start(MainActivity.class);
        withServerAt(NO_SERVER, () -> {
            click(main, R.id.btn_share);
            waitFor(() -> ended.get() == 1);
            settle();
            // The failed first load must not be retried on its own, even after settling.
            assertEquals(1, ended.get()); // not sent again
        });
        // Once the server is back, a pull-down must recover and show the 10 rows of the first
        // page.
        drag(main.findViewById(R.id.refresh_view), 20, 400);
        loaded(main, R.id.lv_share, 10);

        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment share = fragments.findFragmentByTag("share");
        // Detaching and attaching the share fragment makes it build a new view. Posting
        // EventBusBean(1) must then cause exactly one reload, which shows that the old view no
        // longer reacts.
        fragments.beginTransaction().detach(share).commitNow();
        fragments.beginTransaction().attach(share).commitNow();
        loaded(main, R.id.lv_share, 10);
        int before = ended.get();
        EventBus.getDefault().post(new EventBusBean(1));
        waitFor(() -> ended.get() == before + 1);
        settle();
        assertEquals(before + 1, ended.get()); // one reload: the new view alone is subscribed
    }

    /** Two posts: the first with a picture, the second without an image list. */
    static ShareListBean twoPosts(String headBase, String name) {
        // Gson builds two posts whose head images are at headBase + "upload/" + name + "-a.png"
        // and "-b.png". Only the first post has a shareImgList, with one image. With a name of
        // "list", the first head is headBase + "upload/list-a.png".
        return new Gson().fromJson("{\"list\":[{\"headImg\":\"" + headBase + "upload/" + name + "-a.png\",\"shareImgList\":[{\"imgName\":\"images/a.png\"}]},"
                + "{\"headImg\":\"" + headBase + "upload/" + name + "-b.png\"}]}", ShareListBean.class);
    }

    @Test
    public void aRecycledShareRowShowsOnlyItsOwnPost() throws Exception {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // ShareListAdapter is given heads under Urls.URL, while ShareParticularListCommentAdapter
        // is given heads that start at "upload/". Both adapters must pass the same recycling
        // check.
        BaseAdapter[] adapters = {new ShareListAdapter(twoPosts(Urls.URL, "list"), RuntimeEnvironment.getApplication()),
                new ShareParticularListCommentAdapter(twoPosts("", "page"), RuntimeEnvironment.getApplication())};
        for (BaseAdapter adapter : adapters) {
            View row = adapter.getView(0, null, parent);
            ImageView head = row.findViewById(R.id.iv_listitem_share_head);
            GridView grid = row.findViewById(R.id.gv_listitem_share_iamge);
            // The row is first bound to post 0, and the test waits for the head image before
            // storing it. Rebinding the same row to post 1 must replace the drawable and leave the
            // grid with no adapter or an empty one.
            waitFor(() -> head.getDrawable() != null);
            Drawable first = head.getDrawable();
            assertEquals(1, grid.getAdapter().getCount());
            adapter.getView(1, row, parent);
            assertNotSame(first, head.getDrawable());
            assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
        }
    }

    @Test
    public void sharePageShowsTheShareAndItsComments() throws Exception {
        ShareParticularActivity page = start(ShareParticularActivity.class, new Intent().putExtra("shareID", 2));
        // Share 2 loads one share row and two comments. The second comment has its own author and
        // text.
        ListView share = loaded(page, R.id.lv_shareparticular_share, 1);
        assertEquals("孩子最喜欢机器人乐队", text(share.getAdapter().getView(0, null, share), R.id.tv_listitem_content));
        ListView comments = loaded(page, R.id.lv_shareparticular_comment, 2);
        View comment = comments.getAdapter().getView(1, null, comments);
        assertEquals("游客2", text(comment, R.id.tv_listitem_sharecommentname));
        assertEquals("说得好！第 2 条评论", text(comment, R.id.tv_listitem_sharecommentcontent));
    }

    @Test
    public void newShareIsPostedAndShowsFirstOnTheShareTab() throws Exception {
        MainActivity main = tab(R.id.btn_share);
        // While logged out, the compose button must go to LoginActivity.
        click(main, R.id.iv_share_sharecompile);
        waitForStarted(main, LoginActivity.class);

        registerAndLogin("share1");
        main = tab(R.id.btn_share);
        ListView lv = loaded(main, R.id.lv_share, 10);
        click(main, R.id.iv_share_sharecompile);
        ShareEditingActivity edit = start(ShareEditingActivity.class, waitForStarted(main, ShareEditingActivity.class));
        // Sending with empty content must show a prompt. Once the content is filled in, sending
        // finishes the editor, and the share list that was already loaded must show the new post
        // at position 0.
        click(edit, R.id.tv_shareediting_send);
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.ed_shareediting_content, "第一次来科技馆，太好玩了");
        click(edit, R.id.tv_shareediting_send);
        waitFor(edit::isFinishing);
        waitFor(() -> "第一次来科技馆，太好玩了".equals(((ShareListBean.ListBean) lv.getAdapter().getItem(0)).getSContent()));

        MyShareActivity mine = start(MyShareActivity.class);
        ListView my = loaded(mine, R.id.lv_list, 1);
        assertEquals("第一次来科技馆，太好玩了", text(my.getChildAt(0), R.id.tv_listitem_content));
        my.performItemClick(my.getChildAt(0), 0, 0);
        // The user's own list holds just the new share, and opening it must pass a shareID above
        // 13.
        assertTrue(waitForStarted(mine, ShareParticularActivity.class).getIntExtra("shareID", 0) > 13);
    }
}
