package com.soltetor.tzsciencemuseum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltetor.tzsciencemuseum.activity.LoginActivity;
import com.soltetor.tzsciencemuseum.constants.Urls;
import com.soltetor.tzsciencemuseum.util.VolleyRequestUtil;
import com.soltetor.tzsciencemuseum.wxapi.WXEntryActivity;

import museumserver.MuseumServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's tests: the museum server stand-in runs once for the whole suite, and the app
 * reaches it only through its own requests. Helpers wait for those requests and drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** An address of this machine where nothing answers, and the server address on it. */
    public static final String NO_HOST = "127.0.0.2";
    public static final String NO_SERVER = "http://" + NO_HOST + ":8080/TZScienceMuseum/";

    /**
     * Lets steps throw checked exceptions, which Runnable can't.
     */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app's requests going to this server, which no ping switches back. */
    public static void withServerAt(String url, Steps steps) throws Exception {
        // Both are restored in finally, so the next test sees the original addresses even after a
        // failure.
        String before = Urls.URL;
        String pingIP = Urls.PINGIP;
        Urls.URL = url;
        Urls.PINGIP = NO_HOST;
        try {
            steps.run();
        } finally {
            Urls.URL = before;
            Urls.PINGIP = pingIP;
        }
    }

    /**
     * Seeded from the clock below 10,000,000, e.g. a seed of 1234567 makes the first newMobile()
     * "13701234568".
     */
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    @BeforeClass
    public static void startServer() throws Exception {
        // the settings point the app at this machine: the ping at another of its addresses,
        // WeChat's sign-in API at the server stand-in
        System.setProperty("museum.pingip", "127.0.0.1");
        System.setProperty("wechat.api", "http://localhost:8080/");
        if (System.getProperty("museum.server.running") == null) {
            new MuseumServer().start(8080);
            System.setProperty("museum.server.running", "true");
        }
    }

    @After
    public void resetStatics() throws Exception {
        // Stops the request queue so answers of a finished test aren't delivered into the next
        // one.
        WLApplication.getRequestQueue().stop();
        // Clearing EventBus's default instance makes getDefault() build a new one, so subscribers
        // left by this test's screens get no later events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // "sHandler" is a static of WLApplication; it is cleared for the same reason.
        Field push = WLApplication.class.getDeclaredField("sHandler");
        push.setAccessible(true);
        push.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles the main looper before each check so pending callbacks run first; 20 ms sleeps
        // give network threads time between checks.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Gives requests still on their way time to end, then delivers their answers. */
    public static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the activity has started one of the given class, and returns that intent. */
    public static Intent waitForStarted(Activity from, Class<?> cls) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity consumes entries: intents for other classes started meanwhile
            // are dropped.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start and resume.
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The resource the image view shows. */
    public static int resource(ImageView view) {
        // Works only for drawables created from a resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so a click on a dead view
        // fails here.
        assertTrue(view.performClick());
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        // The counter is taken mod 100,000,000 and padded to 8 digits, giving an 11-digit number
        // starting with 137.
        return "137" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
    }

    /** Registers a new user through RegisterActivity and logs in through LoginActivity. */
    public static String registerAndLogin(String password) throws Exception {
        String mobile = newMobile();
        Activity register = start(com.soltetor.tzsciencemuseum.activity.RegisterActivity.class);
        type(register, R.id.ed_register_mobile, mobile);
        type(register, R.id.ed_register_password, password);
        type(register, R.id.ed_register_password2, password);
        click(register, R.id.rl_register_submit);
        // Read right after the click: the request being built is the register call.
        assertEquals(Urls.USERURL + "userController/register", VolleyRequestUtil.stringRequest.getUrl()); // the password goes in the body
        waitFor(register::isFinishing);
        login(mobile, password);
        return mobile;
    }

    public static LoginActivity login(String mobile, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_login_username, mobile);
        type(login, R.id.ed_login_password, password);
        click(login, R.id.rl_login_login);
        assertEquals(Urls.USERURL + "userController/login", VolleyRequestUtil.stringRequest.getUrl()); // the password goes in the body
        waitFor(login::isFinishing);
        return login;
    }

    /** Logs a WeChat user in as WXEntryActivity does when the WeChat app answers with this code. */
    public static void weChatLogin(String code) throws Exception {
        // Extras in the shape WXEntryActivity reads from WeChat's answer.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("wx_errcode", 0).putExtra("wx_code", code);
        WXEntryActivity entry = start(WXEntryActivity.class, answer);
        waitFor(entry::isFinishing);
    }

    /** Counts the app's requests to this controller that end from now on. */
    public static AtomicInteger endedRequests(String controller) {
        AtomicInteger ended = new AtomicInteger();
        // The listener stays on the queue; it counts only URLs containing the controller name.
        WLApplication.getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains(controller)) {
                ended.incrementAndGet();
            }
        });
        return ended;
    }
}
