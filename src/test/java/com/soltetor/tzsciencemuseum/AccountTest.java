/*
 * Drives the app's account screens under Robolectric against the museum server that AppTest
 * starts: login, registration, password recovery and change, WeChat sign-in, logout, the mine tab,
 * profile, avatar upload and cinema tickets. Each test starts activities with the shared helpers,
 * types into fields and clicks. Server answers arrive later on the main looper, so the test then
 * waits for a toast, a started intent or a finishing activity. Results are read back from shared
 * preferences: "LonginSP" holds an int login state, while "mobileUserSP" and "WXUserSP" hold the
 * stored user as JSON. Tests that change a user first register a fresh mobile number, so tests
 * sharing the one server don't disturb each other.
 */
package com.soltetor.tzsciencemuseum;

import static com.soltetor.tzsciencemuseum.StartTest.avatarResource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.model.PictureSelectorActivity;
import com.soltetor.tzsciencemuseum.activity.FindPasswordActivity;
import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.activity.MainActivity;
import com.soltetor.tzsciencemuseum.activity.MineSettingActivity;
import com.soltetor.tzsciencemuseum.activity.MyCinemaTicketActivity;
import com.soltetor.tzsciencemuseum.activity.MyProfileActivity;
import com.soltetor.tzsciencemuseum.activity.RegisterActivity;
import com.soltetor.tzsciencemuseum.activity.UpdatePassworaActivity;
import com.soltetor.tzsciencemuseum.bean.MobileUserBean;
import com.soltetor.tzsciencemuseum.bean.WXUserBean;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class AccountTest extends AppTest {

    /**
     * Opens the named private preferences of the Robolectric application, which is the store the
     * assertions below read the app's login state and users from.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Parses the JSON under "user" in mobileUserSP and returns its inner user. Gson returns null
     * for an empty string, so calling this before any mobile login throws NullPointerException.
     */
    static MobileUserBean.UserBean storedUser() {
        return new Gson().fromJson(prefs("mobileUserSP").getString("user", ""), MobileUserBean.class).getUser();
    }

    /**
     * Asserts a rejected login: the given toast must show up within the wait limit and the login
     * screen must still be open, since the login helper treats finishing as success.
     */
    static void loginFails(String mobile, String password, String toast) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_login_username, mobile);
        type(login, R.id.ed_login_password, password);
        click(login, R.id.rl_login_login);
        waitForToast(toast);
        assertFalse(login.isFinishing());
    }

    /**
     * Goes through the avatar on the home screen, the path a visitor takes. A wrong password is
     * rejected first, then the right one logs in, and the still-running home screen must switch
     * its avatar.
     */
    @Test
    public void loginFromTheAvatarStoresTheUserAndShowsTheirAvatar() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.iv_headportrait);
        waitForStarted(main, LoginActivity.class);
        loginFails("13800000000", "wrong", "密码或用户名错误，请重试");
        login("13800000000", "123456");
        // The default 3 makes a missing key read as logged out, so only a written 0 passes; 0 is
        // the value a mobile-number login leaves here.
        assertEquals(0, prefs("LonginSP").getInt("Login", 3));
        assertEquals("13800000000", storedUser().getUMobile());
        ImageView avatar = main.findViewById(R.id.iv_headportrait);
        // The avatar changes asynchronously after login, so it is polled rather than checked once.
        waitFor(() -> StartTest.showsUserAvatar(avatar));
    }

    /**
     * Covers an empty number, a five-digit number, an empty password, and an unregistered number
     * the server rejects.
     */
    @Test
    public void loginChecksItsFieldsAndTheServerAnswers() throws Exception {
        loginFails("", "x", "请输入手机号");
        loginFails("12345", "x", "手机号码不正确");
        loginFails("13800000000", "", "请输入密码");
        loginFails("13011112222", "123456", "用户名不存在，请重试");
        // After four failed logins the login state must still read as logged out.
        assertEquals(3, prefs("LonginSP").getInt("Login", 3));
    }

    @Test
    public void registerCreatesAUserThatCanLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rl_login_register);
        waitForStarted(login, RegisterActivity.class);
        // registerAndLogin ends with a login, so the stored user must be the newly registered
        // number.
        String mobile = registerAndLogin("pass01");
        assertEquals(mobile, storedUser().getUMobile());
        // A new RegisterActivity is needed because the first one finished after registering. The
        // same number must now be refused.
        RegisterActivity again = start(RegisterActivity.class);
        type(again, R.id.ed_register_mobile, mobile);
        type(again, R.id.ed_register_password, "other");
        type(again, R.id.ed_register_password2, "other");
        click(again, R.id.rl_register_submit);
        waitForToast("该手机号已注册");
    }

    /**
     * The four cases share one activity, and every case overwrites all three fields. Each toast is
     * read straight after the click without waiting, so each rejection must show its toast before
     * click returns. The cases are an empty number, a seven-digit number, empty passwords and two
     * different passwords.
     */
    @Test
    public void registerChecksItsFields() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        String[][] cases = {{"", "a", "a", "请输入手机号"}, {"1380000", "a", "a", "手机号码不正确"},
                {"13800001111", "", "", "请输入密码"}, {"13800001111", "a", "b", "密码验证错误"}};
        for (String[] c : cases) {
            type(register, R.id.ed_register_mobile, c[0]);
            type(register, R.id.ed_register_password, c[1]);
            type(register, R.id.ed_register_password2, c[2]);
            click(register, R.id.rl_register_submit);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void findPasswordSetsANewPassword() throws Exception {
        String mobile = registerAndLogin("old111");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rl_login_forget);
        // The intent LoginActivity started is reused to build FindPasswordActivity, so the screen
        // gets whatever extras the login screen set.
        Activity find = start(FindPasswordActivity.class, waitForStarted(login, FindPasswordActivity.class));
        type(find, R.id.ed_register_mobile, mobile);
        type(find, R.id.ed_register_password, "new222");
        type(find, R.id.ed_register_password2, "new222");
        click(find, R.id.rl_register_submit);
        // Finishing is the sign that the new password was accepted.
        waitFor(find::isFinishing);
        // The old password must now fail and the new one succeed.
        loginFails(mobile, "old111", "密码或用户名错误，请重试");
        login(mobile, "new222");
    }

    @Test
    public void weChatLoginNeedsTheAppAndSendsOneRequestPerResume() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rl_login_wxlogin);
        // Nothing named com.tencent.mm is installed yet, so the click must show the toast at once.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        // Registers a package with WeChat's package name in the shadow package manager. A
        // controller-built LoginActivity is then used so it can be paused and resumed later.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        // Two clicks in a row must start only one request: after the first intent is popped, the
        // next one must be null.
        click(login, R.id.rl_login_wxlogin);
        click(login, R.id.rl_login_wxlogin);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("snsapi_userinfo", sent.getStringExtra("wx_scope"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A pause and resume allows one more request, so the third click starts another intent to
        // the WeChat package.
        controller.pause().resume();
        click(login, R.id.rl_login_wxlogin);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void weChatAnswersCancelledAndDeniedCloseTheEntry() throws Exception {
        // Each error code must show its own toast and finish the entry immediately, with no wait.
        Object[][] cases = {{-2, "用户取消！"}, {-4, "拒绝授权！"}};
        for (Object[] c : cases) {
            // The (int) cast unboxes the Integer stored in the Object array.
            Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("wx_errcode", (int) c[0]);
            WXEntryActivity entry = start(WXEntryActivity.class, answer);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void weChatOkAnswerLogsInTheWeChatUserAndAnEmptyCodeFails() throws Exception {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("wx_errcode", 0);
        // An empty code must end in the AccessToken failure toast and leave the login state at the
        // logged-out default.
        start(WXEntryActivity.class, new Intent(answer).putExtra("wx_code", ""));
        waitForToast("获取AccessToken失败！");
        assertEquals(3, prefs("LonginSP").getInt("Login", 3));

        // Clears recorded toasts so the showedToast check below sees only the login with a real
        // code.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class);
        weChatLogin("c0de42");
        assertFalse(ShadowToast.showedToast("获取AccessToken失败！")); // the code is exchanged once
        assertTrue(login.isFinishing());
        // A WeChat login leaves 1, unlike the 0 of a mobile login.
        assertEquals(1, prefs("LonginSP").getInt("Login", 3));
        WXUserBean user = new Gson().fromJson(prefs("WXUserSP").getString("user", ""), WXUserBean.class);
        // The server derives the union id and the nickname from the code, so code c0de42 gives
        // "union_c0de42" and a nickname ending in c0de42.
        assertEquals("union_c0de42", user.getUser().getUwUnionID());
        assertEquals("微信用户c0de42", ((TextView) mineTab().findViewById(R.id.tv_minefragment_nikename)).getText().toString());

        // a later answer goes on with the stored token, which sns/auth finds valid
        prefs("WXUserSP").edit().clear().commit();
        weChatLogin("c0de43");
        // WXUserSP was emptied first, so this user was written again by the second login, yet it
        // carries the first code's union id.
        assertEquals("union_c0de42", new Gson().fromJson(prefs("WXUserSP").getString("user", ""), WXUserBean.class).getUser().getUwUnionID());
    }

    @Test
    public void logoutForgetsTheUserAndRestoresTheDefaultAvatar() throws Exception {
        registerAndLogin("pass03");
        MainActivity main = start(MainActivity.class);
        ImageView avatar = main.findViewById(R.id.iv_headportrait);
        waitFor(() -> StartTest.showsUserAvatar(avatar));
        MineSettingActivity setting = start(MineSettingActivity.class);
        click(setting, R.id.rl_minesetting_logout);
        // Here the default is 0, so the 3 has to come from an actual write.
        assertEquals(3, prefs("LonginSP").getInt("Login", 0));
        // Both user stores must hold an empty string rather than be removed; a removed key would
        // return the null default and fail.
        assertEquals("", prefs("mobileUserSP").getString("user", null));
        assertEquals("", prefs("WXUserSP").getString("user", null));
        assertEquals(R.mipmap.headportrait_default, avatarResource(avatar));
        // The settings screen stays open right after logout and must be finishing once 1.5 s of
        // looper time has passed.
        assertFalse(setting.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(setting.isFinishing());
    }

    /**
     * Opens the home screen on the mine tab. Idling the looper runs the work posted by the tab
     * switch before the caller reads the tab's views.
     */
    static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_mine);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() throws Exception {
        MainActivity main = mineTab();
        // While signed out, a mine entry must lead to login instead.
        click(main, R.id.rl_mine_myshare);
        waitForStarted(main, LoginActivity.class);

        registerAndLogin("pass04");
        main = mineTab();
        assertEquals(storedUser().getUserName(), ((TextView) main.findViewById(R.id.tv_minefragment_nikename)).getText().toString());
        // entries and screens are parallel arrays matched by index. getNextStartedActivity removes
        // the intent it returns, so each click's intent is checked in turn.
        int[] entries = {R.id.rl_mine_myprofile, R.id.rl_mine_appointment, R.id.rl_mine_myshare, R.id.rl_mine_mycinematicket, R.id.rl_mine_mimesetting};
        String[] screens = {"MyProfileActivity", "MineAppointmentActivity", "MyShareActivity", "MyCinemaTicketActivity", "MineSettingActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }
    }

    @Test
    public void profileShowsTheStoredUserAndLeadsToPasswordChange() throws Exception {
        // The seeded account 13800000000 must come back with these name, area and signature
        // values.
        login("13800000000", "123456");
        MyProfileActivity profile = start(MyProfileActivity.class);
        assertEquals("科技迷", ((TextView) profile.findViewById(R.id.tv_myprofile_name)).getText().toString());
        assertEquals("浙江台州", ((TextView) profile.findViewById(R.id.tv_myprofile_area)).getText().toString());
        assertEquals("探索无止境", ((TextView) profile.findViewById(R.id.tv_myprofile_signature)).getText().toString());
        click(profile, R.id.rl_myprofile_password);
        waitForStarted(profile, UpdatePassworaActivity.class);
    }

    @Test
    public void passwordChangeChecksAndStoresTheAnswer() throws Exception {
        String mobile = registerAndLogin("pass05");
        UpdatePassworaActivity update = start(UpdatePassworaActivity.class);
        // The cases are an empty old password, a wrong old password, an empty confirmation and two
        // different new passwords, in that order.
        String[][] cases = {{"", "n", "n", "请输入原密码"}, {"bad", "n", "n", "原密码不正确"},
                {"pass05", "n", "", "请输入要修改的密码"}, {"pass05", "n1", "n2", "密码验证错误"}};
        for (String[] c : cases) {
            type(update, R.id.ed_updatepassword_oldpassword, c[0]);
            type(update, R.id.ed_updatepassword_newpassword1, c[1]);
            type(update, R.id.ed_updatepassword_newpassword2, c[2]);
            click(update, R.id.rl_updatepassword_save);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        type(update, R.id.ed_updatepassword_oldpassword, "pass05");
        // The new password contains & and +, which change meaning in URL-encoded text. The login
        // at the end shows the password arrived unchanged.
        type(update, R.id.ed_updatepassword_newpassword1, "p&55+x");
        type(update, R.id.ed_updatepassword_newpassword2, "p&55+x");
        click(update, R.id.rl_updatepassword_save);
        assertEquals(Urls.USERURL + "userController/updatePassword", VolleyRequestUtil.stringRequest.getUrl()); // the password goes in the body
        waitForToast("修改成功");
        assertTrue(update.isFinishing());
        // The stored user must carry the new password as soon as the change succeeds.
        assertEquals("p&55+x", storedUser().getPassword());
        loginFails(mobile, "pass05", "密码或用户名错误，请重试");
        login(mobile, "p&55+x");
    }

    @Test
    public void avatarUploadStoresTheNewHeadImage() throws Exception {
        registerAndLogin("pass06");
        String before = storedUser().getUHeadImg();
        MainActivity main = mineTab();
        click(main, R.id.hv_minefragment_portrait);
        // Builds the picker from the intent the avatar click started.
        PictureSelectorActivity picker = start(PictureSelectorActivity.class, waitForStarted(main, PictureSelectorActivity.class));
        // The picker must in turn ask the system for an image with ACTION_PICK.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a 40 by 40 opaque red PNG into the cache directory to serve as the picked image.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's URI back to the picker as a successful result.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload finishes asynchronously, so the test polls until the stored head image
        // differs from the one before.
        waitFor(() -> !storedUser().getUHeadImg().equals(before));
        // The new head image must point into the server's upload folder.
        assertTrue(storedUser().getUHeadImg().contains("/TZScienceMuseum/upload/head_0_"));
    }

    @Test
    public void cinemaTicketsListTheUsersTickets() throws Exception {
        login("13800000000", "123456");
        MyCinemaTicketActivity tickets = start(MyCinemaTicketActivity.class);
        ListView list = tickets.findViewById(R.id.iv_cinematicket);
        // Waits for the adapter to exist and hold both of the seeded user's tickets.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int[] icons = {R.mipmap.cinematicketunclaimed, R.mipmap.cinematicketget}; // receive flags 0 and 1
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            // The first row must carry the first ticket number and the unclaimed icon, and the
            // second row the second number and the claimed icon.
            assertEquals(i == 0 ? "MT2026120101" : "MT2026112802", ((TextView) row.findViewById(R.id.tv_cinematicketn_umber)).getText().toString());
            assertEquals(icons[i], resource((ImageView) row.findViewById(R.id.iv_cinematicketn)));
        }
    }
}
